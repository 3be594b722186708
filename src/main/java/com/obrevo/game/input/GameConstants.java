/*
 * Gathers the string keys and fixed numbers that other classes share, in one interface. Strings
 * serve as request path pieces, parameter names and setting keys, and the ints give result codes,
 * timeouts, a retry count and a set of ascending option values. An interface's fields are
 * implicitly public, static and final, so any class can read them as GameConstants.NAME, or by
 * bare name if it implements the interface. Nothing here holds state or needs a call order.
 */
package com.obrevo.game.input;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it;
 * after changing a value, recompile those classes or they keep the old one.
 */
public interface  GameConstants {
    /**
     * Values that end in "/" are meant to have a further segment appended by plain concatenation,
     * e.g. APICLIENT + VERIFY gives "sdk/verify".
     */
    String APICLIENT = "sdk/";
    String CLIENT = "client/";
    String TEST_USER = "test-user/";
    String GET_NEW_VERSION = "get_new_version/";
    String GET_CODE_RATE = "get_code_rate";
    String GET_CONFIG = "get_config";
    String PAGE_BY_TENANT_ID = "page_by_tenant_id";
    String EXCHANGE = "exchange"; // 大厅登录换取
    String VERIFY = "verify";// sdk登录
    String AUTH = "auth";
    String ACTIVATION = "activation";// 激活游戏
    String VERSION = "versions";
    String VIDEO_BITRATE_POSTION = "VideoBitrate";
    /**
     * These are the same numbers as the HTTP statuses OK (200), Internal Server Error (500) and
     * Unauthorized (401), so a response status can be compared with them directly.
     */
    int RESULT_CODE_SUCCUSS = 200;
    int RESULT_CODE_ERROR = 500;
    int RESULT_CODE_TOKEN_ERROR = 401;
    // Setting相关
    String INSTANCEID = "instanceId";
    String NODEID = "nodeId";
    String TOKEN = "token";
    String TYPE = "type";
    String GAMEID = "gameId";
    String PERF_KEY_VIDEO_BITRATE = "perf_key_video_bitrate";
    String RECEIVEDATETIME = "ReceiveDateTime";
    String OPENVIBRATION = "OpenVibration";
    String RTIME = "requestTime";
    String TENANTID = "tenantId";//租户id
    String TENANTSECRETKEY = "tenantSecretKey";//密钥
    String TENANTKEY = "tenantKey";//密钥
    String REFRESHTOKEN = "refreshToken";
    String PACKNAME = "packName";
    String USERID = "userId";
    String SECRET = "secret";

    String SET_XML_NAME = "gamemsdk_set_xml";

    // 登录相关
    String LOGIN = "login";// 登录
    String APP_INITIALIZE = "appinitialize";// 游戏初始化

    //游戏初始化参数

    String PID = "pid";
    String VER ="ver";
    String CUSTOM_VER ="customVer";
    String UUID = "uuid";
    String RECORD_ID = "recordid";

    //开始游戏
    String START_GAME_AGREEMENT = "start_game_Agreement";//开始游戏的消息协议前缀
    String START_GAME_PARAM = "start_game_param"; //开始游戏传参名称
    String START_GAME_CMD = "start_game_cmd"; //开始游戏cmd
    String START_GAME = "start_game";//开始游戏

    //INPUT参数

    String INPUT_PROTOBUF = "input_protobuf";
    String OS = "os";
    String MODEL = "model";

    //保存相关

    String SAVE_ID = "saveId";

    String SERIAL_ID = "serialId";
    String SAVE_DATA = "save_data";

    /**
     * The two values differ, so a value compared with INVALID_VALUE never matches DEFAULT_VALUE.
     */
    int DEFAULT_VALUE = 0;
    int INVALID_VALUE = -1;

    /**
     * Four ascending options from 1500 to 6500; this code states no unit for them.
     */
    int BETTORS_1500 = 1500;
    int BETTORS_2500 = 2500;
    int BETTORS_4000 = 4000;
    int BETTORS_6500 = 6500;

    String VIDEO_CODEC ="video_codec";
    String IS_UDP = "is_udp";
    String EXT_INFO = "ext_info";
    String CHANNEL = "channel";
    String REGISTER_KEY = "register_key";
    String MOUSE_MOVE_SPEED = "mouse_move_speed";
    String MSG_LEVEL = "msg_level";
    int DEFAULT_THRESHOLD = 800;

    // 请求超时时间(单位:毫秒)
    int TIMEOUT_SHORT = 10*1000;
    int TIMEOUT_MEDIUM = 30*1000;
    int TIMEOUT_LONG = 60*1000;

    // 自动选线
    String OPEN_AUTO_SELECT = "open_auto_select";
    String AUTO_SELECT_LINE_ID = "auto_select_lineid";
    String AUTO_SELECT_NODE_ID = "auto_select_nodeid";
    String XIAOMI_SDK_CHANNEL  = "XIAOMI_SDK";
    String CODEC_ERROR_TIME = "codec_error_time";
    String CUSTOM_SESSION_ID = "customSessionId";
    //多区服远端选线
    String SELECT_SERVER = "select_server";
    String SERVER_REGION_ID = "server_regionid";
    //网络延迟保存 ping_delay
    String PING_DELAY = "ping_delay";
    String BIND_USER_FIELD = "bindUser";

    String SECRET_KEY = "secretKey";

    //调度相关
    String TENANT_SECRET = "tenantSecret";
    String NETWORK = "network";

    String GSM_DISPATCH = "gsmDispatch";

    String SN_ID = "sn_id";
    String BIND_USER_ID = "bind_user_id";
    String BIND_USER = "bind_user";

    /**
     * These also end in "/", so an id can be appended to them the same way as to APICLIENT.
     */
    String SAVE_DEL_PATH = "save_del/";
    String LAST_SAVE_PATH = "last_save/";

    int MAX_RETRY = 2;
    String USE_SO_DEVICE = "use_so_device";

    String SDK_BASE_URL = "https://api.example/sdk/";
    String BASE_URL = "https://api.example/";
    String CODEC_TYPE= "codecType";
    String CONNECT_TYPE = "connectType";
    String GS_ID = "gsId";
    String SERVER_LOCATION = "server_location";
    String REGION_ID = "regionId"; //地域id
    String GAME_MODE  = "gameMode";
    String NET_TYPE  = "nettype";
    String GAME_IDS  = "gameids";
    String SDK_VERSION = "V3.18.2-240319-26.1.0-bate-best";
}
