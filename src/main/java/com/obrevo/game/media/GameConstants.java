/*
 * Shared string keys, request path segments, result codes, timeouts and a few numeric settings.
 * The values are literal spellings: renaming a constant is harmless, but editing a value changes
 * every string built from it. Mixed-case values such as "OpenVibration" and "start_game_Agreement"
 * keep that exact case. Values ending in a slash are path segments, so another segment can be
 * appended directly after them.
 */
package com.obrevo.game.media;

public interface GameConstants {
    /**
     * APICLIENT, CLIENT and TEST_USER each end in a slash for joining with a following name, such
     * as "sdk/" + VERIFY giving "sdk/verify".
     */
    String APICLIENT = "sdk/";
    String CLIENT = "client/";
    String TEST_USER = "test-user/";

    String GET_CONFIG = "get_config";
    String APP_INITIALIZE = "appinitialize";
    String VERIFY = "verify";

    String AUTH = "auth";
    String EXCHANGE = "exchange";
    String REFRESHTOKEN = "refreshToken";
    String SECRET = "secret";

    String START_GAME = "start_game";
    String GET_CODE_RATE = "get_code_rate";

    String LOGIN = "login";

    String CHANNEL = "channel";

    String VERSION = "versions";

    String GET_NEW_VERSION = "get_new_version/";

    String PAGE_BY_TENANT_ID = "page_by_tenant_id";

    String TYPE = "type";
    String OS = "os";

    String TOKEN = "token";
    String GAMEID = "gameId";
    String PACKNAME = "packName";

    String VIDEO_BITRATE_POSTION = "VideoBitrate";
    String REGISTER_KEY = "register_key";

    String SDK_VERSION = "V3.18.2-231122-24.0.0-bate-best";

    String TENANTID = "tenantId";
    String USERID = "userId";
    String INSTANCEID = "instanceId";

    String TENANTKEY = "tenantKey";
    String TENANTSECRETKEY = "tenantSecretKey";
    String NODEID = "nodeId";
    String IS_UDP = "is_udp";

    String PID = "pid";
    String VER = "ver";
    String CUSTOM_VER = "customVer";

    String PERF_KEY_VIDEO_BITRATE = "perf_key_video_bitrate";
    String EXT_INFO = "ext_info";

    int DEFAULT_SCALE = 800;

    String MOUSE_MOVE_SPEED = "mouse_move_speed";
    String VIDEO_CODEC = "video_codec";
    String MSG_LEVEL = "msg_level";

    String UUID = "uuid";
    String OPENVIBRATION = "OpenVibration";//震动
    String RECORD_ID = "recordid";
    String RTIME = "requestTime";
    String RECEIVEDATETIME = "ReceiveDateTime";

    /**
     * Result codes 200, 500 and 401 reuse the HTTP status numbers for success, server error and
     * unauthorized. RESULT_CODE_INVALID further down is -1, outside that range.
     */
    int RESULT_CODE_SUCCUSS = 200;
    int RESULT_CODE_ERROR = 500;
    int RESULT_CODE_TOKEN_ERROR = 401;

    /**
     * Timeouts are in milliseconds: 10, 30 and 60 seconds.
     */
    int TIMEOUT_SHORT_MS = 10_000;
    int TIMEOUT_MEDIUM_MS = 30_000;
    int TIMEOUT_LONG_MS = 60_000;
    String OPEN_AUTO_SELECT = "open_auto_select";
    String AUTO_SELECT_LINE_ID = "auto_select_lineid";
    String AUTO_SELECT_NODE_ID = "auto_select_nodeid";
    String CODEC_ERROR_TIME = "codec_error_time";
    String MODEL = "model";
    String CUSTOM_SESSION_ID = "customSessionId";
    String SELECT_SERVER = "select_server";
    String SERVER_REGION_ID = "server_regionid";
    String PING_DELAY = "ping_delay";
    String USE_SO_DEVICE = "use_so_device";
    String BIND_USER_CAMEL = "bindUser";
    String SECRET_KEY = "secretKey";
    String TENANT_SECRET = "tenantSecret";
    String NETWORK = "network";

    String GSM_DISPATCH = "gsmDispatch";

    String BASE_URL = "https://api.example/";
    /**
     * Written out in full rather than derived from BASE_URL: it equals BASE_URL followed by
     * APICLIENT's value. If BASE_URL is edited, this must be edited to match.
     */
    String SDK_BASE_URL = "https://api.example/sdk/";

    int MAX_RETRY = 2;
    String ACTIVATION = "activation";
    String SN_ID = "sn_id";
    String BIND_USER_ID = "bind_user_id";
    String BIND_USER = "bind_user";


    String CODEC_TYPE = "codecType";
    String CONNECT_TYPE = "connectType";

    String GS_ID = "gsId";
    String SERVER_LOCATION = "server_location";
    String REGION_ID = "regionId";
    String GAME_MODE = "gameMode";
    String NET_TYPE = "nettype";
    String GAME_IDS = "gameids";

    String SAVE_DATA = "save_data";

    String SAVE_DEL = "save_del/";

    int BETTORS_4000 = 4000;
    int BETTORS_6500 = 6500;
    int BETTORS_2500 = 2500;
    int RESULT_CODE_INVALID = -1;
    int BETTORS_1500 = 1500;
    int ZERO = 0;
    // 存档ID标识
    String SAVE_ID = "saveId";

    // 序列号标识
    String SERIAL_ID = "serialId";
    // 存档API路径
    String LAST_SAVE = "last_save/";
    // 输入协议类型配置项
    String INPUT_PROTOBUF = "input_protobuf";
    // 启动游戏命令参数
    String START_GAME_CMD = "start_game_cmd";
    // 启动游戏参数配置
    String START_GAME_PARAM = "start_game_param";
    // 启动游戏协议配置
    String START_GAME_AGREEMENT = "start_game_Agreement";

    // 配置文件名
    String SET_XML_FILE_NAME = "gamemsdk_set_xml";

    // XIAOMI SDK标识
    String XIAOMI_SDK = "XIAOMI_SDK";

}
