/*
 * Shared string and int constants for the SDK: keys for stored settings, request parameter and
 * JSON field names, server API paths, result codes and a few numeric settings. As interface fields
 * they are implicitly public, static and final, so classes use them as WLCGSetting.NAME or by
 * implementing the interface.
 */
package com.obrevo.utils;

public interface WLCGSetting {
    String WLCGCONFIG = "wlcg_sdk_setting";
    String OPENAUTORECONNECTSERVER = "wlcg_openAutoReconnectServer";

    /**
     * The SDK version string is fixed in code.
     */
    String WLCG_SDK_VERSION = "V4.6.0_240319_26.1.0";   //sdk的版本号

    String PING_ALI = "BizData";

    String TEST_USER = "/sdk/test/api/";

    /**
     * Built by concatenation, giving "/sdk/test/api/config".
     */
    String TEST_USER_BING = TEST_USER+"config";


    String TENANTID = "tenantId";
    String TENANTSECRETKEY = "tenantSecretKey";
    String SECRET = "secret";
    String CHANNEL = "channel";
    String DEVICEID = "deviceId";
    String SIGNMETHOD = "signMethod";
    String TIMESTAMP = "timestamp";
    String SIGN = "sign";
    String VERSION = "version";

    String DATA = "data";
    String USERID = "userId";
    String CODE = "code";
    String MSG = "msg";


    /**
     * These API paths each begin with a slash, unlike the plain key names around them.
     */
    String SDK_GET_CONFIG_FOR_SERVER = "/sdk/api/get_config";
    String SDK_GET_NODE_LIST_FOR_SERVER = "/sdk/api/ping_node_list";
    String SDK_SEND_DATA_TO_SERVER = "/collect/mb/producer";
    String SDK_SEND_PINGRESUT_TO_SERVER = "/collect/mb/test_speed";
    String SDK_GET_ISP = "/sdk_api/getIsp";
    String SDK_CRASH_DATA_TO_SERVER = "/collect/mb/crash_producer";


    String  PAGE_BY_TENANT_ID = "page_by_tenant_id";
    String INSTANCE_NODE = "instance_node";
    String GET_CODE_RATE = "get_code_rate";

    String IPS_ENTITY = "isp_entity";

    String KEY = "key";
    String GET_CONFIG = "get_config";
    String TYPE = "type";
    String TOKEN = "token";
    String VERSIONCODE = "version_code";
    /**
     * These segments end with a slash, so another segment can be appended directly, as in "sdk/" +
     * "config".
     */
    String APICLIENT = "sdk/";
    String CLIENT = "client/";
    String GAMEID = "gameId";
    String CPU_MODEL = "cpu_model";
    String PACKNAME = "packName";
    String NODEID = "nodeId";
    String RTIME = "requestTime";
    String TENANTKEY = "tenantKey";
    String INSTANCEID = "instanceId";
    String LAST_ANALYZED_CPU_MODEL_TIME = "last_analyzed_cpu_model_time";

    String RECEIVEDATETIME = "wlcg_ReceiveDateTime";


    String OPENDEBUG = "wlcg_open_debug";
    String OPENTOUCH = "wlcg_open_touch";
    String WLCG_ALI_EXT = "wlcg_ext";
    String OPENVIBRATION = "wlcg_OpenVibration";
    String AVLAGTHRESHOLD = "wlcg_AVLagThreshold";
    String VIDEO_BITRATE_POSTION = "wlcg_VideoBitrate";
    String PERF_KEY_VIDEO_BITRATE = "wlcg_perf_key_video_bitrate";
    String VIDEOSIZE = "wlcg_VideoSize";
    String WLCG_GAME_RESOLUTIONRATIO = "wlcg_resolutionratio";
    String WLCG_OPEN_SENSOR = "wlcg_open_sensor";




    int MEDIACODEC_H264 = 18;
    int MEDIACODEC_H265 = 21;


    /**
     * These result codes are numerically equal to HTTP 500, 200 and 401.
     */
    int RESULT_CODE_ERROR = 500;

    int RESULT_CODE_SUCCUSS = 200;
    int RESULT_CODE_TOKEN_ERROR = 401;


    String START_GAME = "start_game";
    /**
     * Unlike START_GAME, this value is a path with a leading slash.
     */
    String TEST_START_GAME = "/test_start_game";
    String AUTH = "auth";

  String EXCHANGE = "exchange";
  String ACTIVATION = "activation";
  String VERIFY = "verify";

    String LASTGAMEDATAMD5 = "lastgamedatamd5";
    String VERIFICATIONFORLASTGAMEDATAMD5 = "verificationForlastgamedatamd5";
    String FIRSTSIGN = "firstSign";


    String OS = "os";
    String OSCATEGORY = "osCategory";
    String OSTYPE = "osType";

    String REQUESTID = "requestId";
    String REFRESHTOKEN = "refreshToken";
    String GET_NEW_VERSION = "get_new_version";

    String DECODEFAILEDTIME = "wlcg_DecodeFailedTime";

    String NODEFORTAG = "nodeList_tag";
    String NODELISTPARMES = "nodeList_parames";
    String NODE_LIST_URL = "wlcg_node_list";

    /**
     * Each constant's value matches the number in its name.
     */
    int BETTORS_1500 = 1500;
    int BETTORS_2500 = 2500;
    int BETTORS_4000 = 4000;
    int BETTORS_6500 = 6500;

    /**
     * Ends with a slash, like APICLIENT and CLIENT.
     */
    String GAME_LIST = "game_list/";
}
