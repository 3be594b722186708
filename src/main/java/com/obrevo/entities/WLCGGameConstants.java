/*
 * Central table of integer codes and string keys used for reporting, plus three classifiers that
 * sort a report code into error, info or warning. Each classifier is a pure static check that
 * compares the given int against fixed ReportCode and SuperResolutionReportCode constants, and the
 * info check also accepts three inclusive numeric ranges. As written the three sets share no code,
 * and a code none of them lists, such as ReportCode.report_extinfo (6135), makes all three return
 * false. Nested interfaces group the rest: cache path templates, a date format, counts, delays,
 * error codes and JSON or config keys, all implicitly public static final.
 */
package com.obrevo.entities;

import java.text.SimpleDateFormat;

public class WLCGGameConstants {
    /**
     * A fixed JSON object text with a single "vendors" key, kept as a ready-made string rather
     * than built at runtime.
     */
    public static final String ALI_VENDORS = "{\"vendors\":\"阿里PAAS\"}";

    /**
     * 错误上报
     *
     * @param reportCode
     * @return 是否为错误上报
     */
    public static boolean isErrorReportCode(int reportCode) {
        // Membership is exact equality against twelve constants; for example 6136
        // (bandwidthOrConsumetime_islessthan0) returns true, while the neighbouring 6135 returns
        // false.
        if (reportCode == WLCGGameConstants.ReportCode.test_bandwidth_responseCode_not200
                || reportCode == WLCGGameConstants.ReportCode.test_bandwidth_has_exception
                || reportCode == WLCGGameConstants.ReportCode.test_bandwidth_success_butis0
                || reportCode == WLCGGameConstants.ReportCode.first_connect_report_6043
                || reportCode == WLCGGameConstants.ReportCode.first_connect_report_6041
                || reportCode == WLCGGameConstants.ReportCode.first_connect_report_6075
                || reportCode == WLCGGameConstants.ReportCode.background_to_foreground_report_1110
                || reportCode == WLCGGameConstants.ReportCode.bandwidthOrConsumetime_islessthan0
                || reportCode == WLCGGameConstants.ReportCode.report_get_tenantconfig_fail
                || reportCode == WLCGGameConstants.ReportCode.startgame_with_mockali
                || reportCode == WLCGGameConstants.ReportCode.reconnect_failed
                || reportCode == WLCGGameConstants.ReportCode.dot_sdk_has_error) {
            return true;
        }
        return false;
    }

    /**
     * 信息上报
     *
     * @param reportCode
     * @return 是否为信息上报
     */
    public static boolean isInfoReportCode(int reportCode) {
        // Besides single constants, three inclusive ranges count as info: 6322 to 6324
        // (dot_openSensor through dot_customOperatorForType), 6400 to 6418 (dot_setBitrateByLevel
        // through dot_getMediaCodecType) and 6430 to 6450, which covers every
        // SuperResolutionReportCode constant. Because the ranges are numeric, an unnamed value
        // inside them such as 6439 is also info, and a new constant placed inside a range becomes
        // info without any change here.
        if (reportCode == ReportCode.change_cdn_address
                || reportCode == ReportCode.send_bandwidth_uuid_to_paas
                || reportCode == ReportCode.call_sendStr_to_x86_clipboard
                || reportCode == ReportCode.receive_str_from_x86_clipboard
                || reportCode == ReportCode.dot_sensor
                || reportCode == ReportCode.dot_white_list
                || reportCode == ReportCode.dot_touch
                || reportCode == ReportCode.dot_startgame
                || reportCode == ReportCode.decoder_name
                || reportCode == ReportCode.decoder_support_lowlatency
                || reportCode == ReportCode.decoder_huawei_support_lowlatency
                || reportCode == ReportCode.dot_init
                || reportCode == ReportCode.dot_init_Ali
                || reportCode == ReportCode.need_open_ime
                || reportCode == ReportCode.need_open_browser
                || reportCode == ReportCode.report_get_tenantconfig_success
                || reportCode == ReportCode.send_bandwidth_uuid_to_paas_afterstartgame
                || reportCode == ReportCode.Receive_GS_ServerVersion
                || reportCode == ReportCode.REPORT_CONNECT_INFO
                || reportCode == ReportCode.dot_sendMSGToGame
                || reportCode == ReportCode.dot_reconnectServer
                || (reportCode >= ReportCode.dot_openSensor && reportCode <= ReportCode.dot_customOperatorForType)
                || (reportCode >= ReportCode.dot_setBitrateByLevel && reportCode <= ReportCode.dot_getMediaCodecType)
                || reportCode == ReportCode.dot_set_game_resolution
                || (reportCode >= SuperResolutionReportCode.request_config_failed && reportCode <= SuperResolutionReportCode.srs_failed_report_to_app)) {
            return true;
        }
        return false;
    }

    /**
     * 警告上报
     *
     * @param reportCode
     * @return 是否为警告上报
     */
    public static boolean isWarnReportCode(int reportCode) {
        // Matches five named constants plus the bare literal 6176, which has no named constant
        // here; for example 6171 (decoder_inputbuffer_error) is a warning, not an error.
        if (reportCode == ReportCode.test_bandwidth_sockettimeout_will_retry
                || reportCode == ReportCode.decoder_create_error
                || reportCode == ReportCode.decoder_inputbuffer_error
                || reportCode == ReportCode.decoder_outputbuffer_error
                || reportCode == ReportCode.dot_udppingerror
                || reportCode == 6176) {
            return true;
        }
        return false;
    }

    /**
     * Relative path templates for String.format, filled in argument order: superSo_download takes
     * two %s arguments, superSo_unzip and superSo_Info take one, and both superScript templates
     * take three. Passing too few arguments makes String.format throw
     * MissingFormatArgumentException.
     */
    public interface cacehDir {
        String superSo_download = "superScript/%s/srso/download/%s";
        String superSo_unzip = "superScript/%s/srso/unzip";
        String superSo_Info = "superScript/%s/superSoInfo.txt";
        String superScript_download = "superScript/%s/%s/%s/download";
        String superScript_unzip = "superScript/%s/%s/%s/unzip";

    }

    /**
     * 格式
     */
    public interface Format {
        /**
         * A single SimpleDateFormat instance, created when the interface is initialised and shared
         * by every caller; the pattern gives a 24-hour time to the second.
         */
        SimpleDateFormat timeFormat_full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 参数
     */
    public interface Count {
        /**
         * 保持连接，最大次数
         */
        int keep_alive_maxCount = 30;
    }

    /**
     * 错误码
     */
    public interface ErrorCode {
        /**
         * These values are separate from the report codes. download_failed here is 107, while
         * SuperResolutionReportCode.download_failed is 6431, so the qualifying interface decides
         * which value a caller gets.
         */
        int download_failed = 107;//下载失败
        int check_md5=-1403;//md5校验错误
        int AVAILABLE_SPACE_NOT_ENOUGH = -1012;//可用空间不足
        int CREATE_DIR_FAIL = -1011;//创建文件夹失败
        int unzip_failed = -1402;//解压失败
        int superScript_so_notExists = -1399;//支持超分，超分so不存在
        int json_parse_failed = -1400;//json解析失败
        int decrypt_failed = -1401;//解密失败
        int check_local_srso_error = 1411;//本地存储的超分包md5信息校验错误
        int check_md5_super_resolution_so_info_failed = -1410;// 超分信息(superSoInfo)文件MD5校验失败
        int protobuf_serialize_fail=-1300;//protobuf序列化失败
        int read_bandwidth_file_has_exception = -1201;//读取带宽配置文件，出现异常
        int not_support_gyroscope = -1211;//SENSOR_TYPE_GYROSCOPE is null
        int not_support_rotation_vector = -1212;//SENSOR_TYPE_GAME_ROTATION_VECTOR is null
        int sensormanager_is_null = -1210;//sensormanager is null
        int request_bandwidth_file_response_isnull = -1200;//请求带宽配置文件，response为null
        int isInMultiWindowMode = -1803;//是否是分屏形式启动应用

    }


    /**
     * Values feed the classifiers above. The number in the first_connect_report_ and
     * background_to_foreground_report_ names is not the constant's value
     * (first_connect_report_6043 holds 6044), so compare against the constant and never against
     * the name's number.
     */
    public interface ReportCode {

        int Receive_GS_ServerVersion = 6067;//接受GS返回的版本号码
        /*带宽检测*/
        int test_bandwidth_responseCode_not200 = 6128;//带宽检测，请求码非200
        int test_bandwidth_has_exception = 6129;//带宽检测，出现异常
        int test_bandwidth_success_butis0 = 6131;//带宽检测，网络检测成功，但带宽数据为0
        int test_bandwidth_sockettimeout_will_retry = 6126;//带宽检测，socket超时，将重试
        /*首次连接上报*/
        int first_connect_report_6043 = 6044;
        int first_connect_report_6041 = 6071;
        int first_connect_report_6075 = 6072;
        /*后台初次进入前台1110*/
        int background_to_foreground_report_1110 = 6064;
        /*信息上报*/
        int REPORT_CONNECT_INFO = 6626;//连接信息上报
        int change_cdn_address = 6127;//更换CDN地址
        int send_bandwidth_uuid_to_paas = 6132;//发送带宽数据到PAAS
        int send_bandwidth_uuid_to_paas_afterstartgame = 6153;//开始游戏后，发送带宽数据到PAAS
        int call_sendStr_to_x86_clipboard = 6133;//发送字符串到电脑剪切板
        int receive_str_from_x86_clipboard = 6134;//从电脑剪切板接收字符串
        int dot_sensor = 6164;//传感器配置上报
        int dot_white_list = 6166;//白名单处理类型
        int dot_touch =6167;
        int dot_startgame = 6180;
        int dot_init = 6300;
        int dot_init_Ali = 6301;
        /**
         * dot_setBitrateByLevel through dot_getMediaCodecType must stay consecutive from 6400 to
         * 6418, because isInfoReportCode selects them by range rather than by name.
         */
        int dot_setBitrateByLevel = 6400;
        int dot_setVideoScreen = 6401;
        int dot_autoBitrateAdjust = 6402;
        int dot_setAVLagThreshold = 6403;
        int dot_setDecodeFailedTime = 6404;
        int dot_setBitrate = 6405;
        int dot_setVideoArea = 6406;
        int dot_setFps = 6407;
        int dot_setCustomSensorParameter = 6408;
        int dot_openNewInputMethod = 6409;
        int dot_setCursorMode = 6410;
        int dot_switchChannelEncrypt = 6411;
        int dot_switchAudioChannel = 6412;
        int dot_openAutoReconnectServer = 6413;
        int dot_openVerificationForLastGameData = 6414;
        int dot_setReceiveDateTime = 6415;
        int dot_openTouchForSurfaceView = 6416;
        int dot_openDebug = 6417;
        int dot_getMediaCodecType = 6418;
        int dot_reconnectServer = 6321;
        /**
         * dot_openSensor (6322) and dot_customOperatorForType (6324) bound an info range, so
         * dot_keepAliveForGame (6323) counts as info only because it sits between them.
         */
        int dot_openSensor = 6322;
        int dot_keepAliveForGame = 6323;
        int dot_customOperatorForType = 6324;
        int dot_sendMSGToGame = 6320;
        int dot_set_game_resolution = 6426;
        int decoder_name = 6173;
        int decoder_support_lowlatency = 6174;
        int decoder_huawei_support_lowlatency = 6175;
        int decoder_create_error = 6170;
        int decoder_inputbuffer_error = 6171;
        int decoder_outputbuffer_error = 6172;
        int dot_udppingerror = 6168;
        int dot_sdk_has_error = 6999;//SDK存在问题
        int reconnect_failed = 6143;//重连失败

        int need_open_ime = 6077;
        int need_open_browser = 6079;

        /*租户配置相关*/
        int report_get_tenantconfig_success = 6139;
        int report_get_tenantconfig_fail = 6138;
        int startgame_with_mockali = 6109;

        int bandwidthOrConsumetime_islessthan0 = 6136;//接受带宽，返回的是负数值
        /**
         * Listed in none of the three classifiers, so all of them return false for it.
         */
        int report_extinfo = 6135;
    }

    /**
     * The constants are out of numeric order but all lie in 6430..6450, the bounds
     * isInfoReportCode takes from request_config_failed and srs_failed_report_to_app. A value
     * moved outside that span would stop counting as info.
     */
    public interface SuperResolutionReportCode {
        int no_available_super_resolution_mode = 6436;
        int open_super_resolution = 6435;
        int check_support = 6432;
        int resolution = 6447;
        int srs_failed_report_to_app = 6450;
        int dot_use_super_resolution_so = 6437;
        int dot_vendor_file_path = 6438;
        int check_support_report_to_app = 6449;
        int failed_morethan20count = 6443;
        int resize_retry_failed = 6444;
        int resize_state = 6445;
        int resize_state_byStream = 6446;


        int request_config_failed = 6430;
        int download_failed = 6431;
        int init_failed = 6433;
        int request_srs_white_list_failed = 6434;


    }

    /**
     * Field names used as keys inside a report JSON object.
     */
    public interface reprotJsonParams {
        String errorCode = "errorCode";
        String errorMsg = "errorMsg";
        String exception = "exception";
    }

    /**
     * 延迟时间
     */
    public interface Time {
        /**
         * 下载超分脚本的重试延迟(ms)
         */
        int download_super_script_retry_delaytime = 3000;
    }

    public interface PaasConfigKey {
        String getAppExtraDataPeriodTime = "app_extradata_periodtime";
    }
}
