/*
 * Coordinates a game-streaming session through a lazily created singleton whose static fields also
 * act as process-wide configuration for other classes. Loading the class loads the native library
 * and registers service implementations in ServiceManager. init validates the encrypted tenant
 * parameters, restores per-tenant preferences and starts the node-list fetch; the parsed result
 * fills the static tunables, stores the speed-test line list and schedules periodic refreshes.
 * getNodeList and pingNodes measure those lines, and startGame checks the launch string, picks a
 * GamePlugin adapter and hands the session to it. Most runtime setters report a dot, may persist
 * to settingsPrefs and forward to gameAdapter when one exists, so init must run first.
 */
package com.obrevo.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.GameData;
import com.obrevo.entities.ISPEntity;
import com.obrevo.entities.PlatFormEnum;
import com.obrevo.entities.SdkExtraSetEnum;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.entities.WLCGGameConstants;
import com.obrevo.file_transfer.FileTransferUtils;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.game.input.InputProtoSerializer;
import com.obrevo.game.input.ProtoBufUtils;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.listener.OpenSuperResolutionListener;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.model.IWLCGUserModel;
import com.obrevo.model.OnLoadResultListener;
import com.obrevo.model.WLCGUserModelImpl;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.playgame.mock.MockAliAdapter;
import com.obrevo.playgame.wl.WLCGAdapter;
import com.obrevo.protocol.ActivityStateService;
import com.obrevo.protocol.BandWidthProtocol;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.protocol.GameEventListener;
import com.obrevo.protocol.GameInterceptor;
import com.obrevo.protocol.GameReporter;
import com.obrevo.protocol.GameSessionResettable;
import com.obrevo.protocol.GameStartListener;
import com.obrevo.protocol.NetworkMeasurer;
import com.obrevo.protocol.SdkReporter;
import com.obrevo.protocol.SerializeFailService;
import com.obrevo.protocol.SuperResolutionHandler;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.SuperResolutionService;
import com.obrevo.protocol.SuperResolutionSoLoader;
import com.obrevo.protocol.TenantConfigProvider;
import com.obrevo.protocol.TouchReportFilter;
import com.obrevo.protocol.impl.ActivityStateImpl;
import com.obrevo.protocol.impl.CanReportProSerializeFailImpl;
import com.obrevo.protocol.impl.GetBandWidthImpl;
import com.obrevo.protocol.impl.GetCpuModelImpl;
import com.obrevo.protocol.impl.GetTenantConfigImpl;
import com.obrevo.protocol.impl.HandleSuperResolutionImpl;
import com.obrevo.protocol.impl.InitSuperResolutionModeImpl;
import com.obrevo.protocol.impl.InterceptStartGameInfoImpl;
import com.obrevo.protocol.impl.MeasureNetworkSpeedImpl;
import com.obrevo.protocol.impl.ProxyGamePlatformDataImpl;
import com.obrevo.protocol.impl.ReportSdkInfoFromStartGameInfoImpl;
import com.obrevo.protocol.impl.ReportStatisticsDataImpl;
import com.obrevo.protocol.impl.ReportToPaasImpl;
import com.obrevo.protocol.impl.ReportTouchFibonacciIntervalImpl;
import com.obrevo.protocol.impl.RequestSuperResolutionImpl;
import com.obrevo.protocol.impl.RequestSuperResolutionSoImpl;
import com.obrevo.utils.WLCGCallbackResult;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.obrevo.utils.WLCGPingUtils;
import com.obrevo.utils.WLCGProcessUtils;
import com.obrevo.utils.network.NetworkFactory;
import com.eldanex.storage.GsonUtils;
import com.sytarix.bridge.entity.DeviceModeEntity;
import com.sytarix.bridge.entity.DeviceWhiteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSdkManager {
    public static final String TAG = TAGUtils.buildLogTAG("StartService");
    // 内部单例
    private static volatile GameSdkManager instance;
    // Android Application 上下文
    public static Application application;
    // 统一的网络请求服务地址
    public static String serverUrl;
    // 缓存的设备标识
    public static String deviceId;
    /**
     * Filled lazily by getDeviceId from the wl_hotfix_sdk preferences; an empty stored value makes
     * every call read the preferences again.
     */
    public String cachedDeviceId;
    // 游戏运行参数集合
    public static List<GameData> gameDataList = new ArrayList<>();
    /**
     * bitRateValues and bitRateNames are parallel arrays paired by index (2500 with SD, 4000 with
     * HD). BitrateConfigCallback replaces both together, and buildDefaultBitrateConfig walks
     * bitRateValues.length, so the names array must be at least as long.
     */
    public static Integer[] bitRateValues = new Integer[]{2500, 4000};
    public static String[] bitRateNames = new String[]{"SD", "HD"};
    /**
     * Holds a display name from bitRateNames, not a number; it becomes the defaultRate entry of
     * buildDefaultBitrateConfig.
     */
    public static String defaultBitRate = "HD";
    /**
     * Set by queryOperators from the operator response; cleared to null on a request failure or an
     * empty app id.
     */
    public static ISPEntity ispEntity;
    public static String paasCollectUrl = "https://paas-collect.zennorio.example";
    public static String paasCollectDedicatedUrl = "https://paas-collect-customer.zennorio.example";
    public static String dedicatedConfigUrl = "https://customer-config.zennorio.example";
    public static String dedicatedConfigBackupUrl = "https://customer-config-ks.zennorio.example";
    // 节点配置地址(nodeSwitched 时用备用地址)
    public static String tenantConfigUrl = "https://config.zennorio.example";
    public static String tenantConfigBackupUrl = "https://config-ks.zennorio.example";
    // 超分so配置地址
    public static String srSoConfigUrl = "https://sr-config.example";
    // 网络测速/心跳相关参数
    public static int pingTimeOut = 500;
    public static int pingThreads = 10;
    public static int bandwidthTestTime = 4000;
    public static int pingMaxDownloadSize = 1024;
    public static int pingCount = 4;
    public static int connectTimeout = 20000;
    public static int readTimeout = 60000;
    public static int logFrequency = 30;
    public static String broadbandUrl = "http://customer-speed.zennorio.example/download";
    public static String broadbandUrlBackup = "http://customer-speed-ks.zennorio.example/download";
    public static int broadbandInterval = 180;
    // 码率上限，0 表示不限制
    public static int limitCode = 0;
    // 是否专属链路
    public static boolean isDedicatedServer = false;
    // 默认客户编码
    public static String customerCode = "CUS001";
    // 默认的传感器配置
    public static double sensorX = 2.5D;
    public static double sensorY = 2.6D;
    public static double defaultSensorScale = 1.9922944E06;
    // 传感器默认开关(未设置 wlcg_open_sensor 时)
    public static boolean sensorDefaultOpen = false;
    /**
     * Operator tag from queryOperators or from the cached nodeList_tag preference. When non-empty,
     * a failed fetch on default nodes may switch back to tag-specific nodes.
     */
    public static String ispTag = "";
    public static int velocityDiffer = 10;
    /**
     * Set when no measurable node is available (errors 6017 or 6018, an empty cached list, or a
     * failure starting the measurement). Cleared by the next forwarded successful measurement.
     */
    public static boolean pingFailedFlag = false;
    // 默认线路兜底
    public static boolean useDefaultNodes = true;
    public static boolean nodeSwitched = false;
    /**
     * ispTimeout and ispFetchCount keep these defaults until parseNodeList reads ispTimeOut and
     * getIspNum; velocityDiffer and logFrequency are replaced the same way.
     */
    public static long ispTimeout = 500L;
    public static int ispFetchCount = 5;

    /**
     * Returns a read-only view backed by the shared list, so later additions or exitGame's clear
     * show through it. A null or empty list gives null rather than an empty view.
     */
    public static List<GameData> getMessageForGame() {
        if (gameDataList != null && gameDataList.size() > 0) {
            // 提供只读视图
            return Collections.unmodifiableList(gameDataList);
        }
        return null;
    }

    // 加载本地库并注册服务
    static {
        // Loads the native library only above API 15. startGame separately refuses to run below
        // API 16, so any session that passes that check has the library loaded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            System.loadLibrary("WLCGCore");
        }
        // 注册服务桥接
        ServiceManager.registerService(GameEventListener.class, new ProxyGamePlatformDataImpl());
        ServiceManager.registerService(GameStartListener.class, new ReportStatisticsDataImpl());
        ServiceManager.registerService(BandWidthProtocol.class, new GetBandWidthImpl());
        ServiceManager.registerService(GameInterceptor.class, new InterceptStartGameInfoImpl());
        ServiceManager.registerService(GameSessionResettable.class, new ReportTouchFibonacciIntervalImpl());
        // Registers the same object as GameSessionResettable under a second interface, so this
        // line must follow the one that creates it; both lookups then share one instance and its
        // state.
        ServiceManager.registerService(TouchReportFilter.class, ServiceManager.getService(GameSessionResettable.class));
        ServiceManager.registerService(SdkReporter.class, new ReportToPaasImpl());
        ServiceManager.registerService(GameReporter.class, new ReportSdkInfoFromStartGameInfoImpl());
        ServiceManager.registerService(TenantConfigProvider.class, new GetTenantConfigImpl());
        ServiceManager.registerService(SerializeFailService.class, new CanReportProSerializeFailImpl());
        ServiceManager.registerService(SuperResolutionSoLoader.class, new RequestSuperResolutionSoImpl());
        ServiceManager.registerService(SuperResolutionManager.class, new RequestSuperResolutionImpl());
        ServiceManager.registerService(ActivityStateService.class, new ActivityStateImpl());
        ServiceManager.registerService(SuperResolutionService.class, new InitSuperResolutionModeImpl());
        ServiceManager.registerService(SuperResolutionHandler.class, new HandleSuperResolutionImpl());
        ServiceManager.registerService(NetworkMeasurer.class, new MeasureNetworkSpeedImpl());
        ServiceManager.registerService(CpuModelProvider.class, new GetCpuModelImpl());
    }

    // 设备白名单与渲染功能
    DeviceWhiteEntity deviceWhiteList;
    /**
     * Timestamps from recordKeepAlive, reported in batches of 30 and flushed by exitGame.
     */
    private List<String> keepAliveList;
    // 是否已调用 init
    boolean sdkInitialized;
    // 主线程调度器
    public Handler mainHandler;
    // 游戏适配器
    GamePlugin aliGameAdapter;
    /**
     * Set once initAli succeeds, so later non-broadband parses reuse the prepared aliGameAdapter
     * instead of rebuilding it.
     */
    private boolean aliInited;
    public GamePlugin gameAdapter;
    // 网络测量/节点状态
    boolean nodeListRequesting = false;
    // 低延迟音频开关
    boolean lowDelayAudio = true;
    /**
     * True while a non-broadband node request is in flight; requestNodeList refuses to start
     * another, and parseNodeList or onFailure clears it. Periodic refreshes pass true and never
     * set it, so they cannot block an init request.
     */
    boolean nodeRequesting = false;
    // 节点错误缓存
    String nodeError = "";
    // 调试开关
    boolean debugEnabled = false;
    /**
     * retryingNodes makes a retry skip re-reading the cached tag, so onFailure's fallback choices
     * stand. retryCount counts attempts against retryLimit, and parseNodeList resets both.
     */
    private boolean retryingNodes = false;
    private int retryCount = 0;
    /**
     * The default is 300000 ms. parseNodeList replaces it from nodeRefreshTime given in minutes,
     * so 10 gives 600000, and the new value applies from the next repost.
     */
    private long nodeRefreshInterval = 5 * 60 * 1000L; // ms
    // 定时刷新节点配置
    private Runnable nodeRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Fetches in broadband mode, so a refresh neither sets nodeRequesting nor re-runs
            // initAli, then reposts itself. init's removeCallbacksAndMessages cancels the loop.
            GameSdkManager.this.requestNodeList(true);
            GameSdkManager.this.mainHandler.postDelayed(GameSdkManager.this.nodeRefreshTask, GameSdkManager.this.nodeRefreshInterval);
        }
    };
    // 游戏运行态
    public boolean gameRunning = false;
    public boolean useOpenGLRender = false;
    public boolean use1080VideoFormat = false;
    public boolean useHuaweiLowLatency = false;
    public boolean useFixNDKRendGrayBars = false;
    /**
     * Read through getExtraDataPeriod. parseNodeList overrides it from app_extradata_periodtime
     * only for positive values and forwards the new value through sendExtraSetting.
     */
    public int extraDataPeriod = 2000;
    // 网络测速服务开关
    boolean useNetworkMeasure = true;

    // 设置是否使用网络测速服务
    private void setUseNetworkMeasure(boolean on) {
        this.useNetworkMeasure = on;
    }

    /**
     * Retries allowed after a failure before retryNodeList falls back to the cached parameters;
     * requestNodeList raises it to 2 when a cached operator tag exists.
     */
    private int retryLimit = 1;
    /**
     * isInit means a non-broadband fetch has parsed the node configuration. initSucceeded means
     * init's key check passed, and it gates startGame and getNodeList.
     */
    boolean isInit = false;
    boolean initSucceeded = false;
    String initKey;
    String initParams;
    /**
     * Id of the latest bandwidth test, set by testBandwidth and cleared by pingNodes. It is
     * attached to startGame's 6153 report and to getBizData.
     */
    String pingUuid;
    // 应用侧监听
    WLCGListener gameListener;
    // 用户模型与持久化
    IWLCGUserModel userModel;
    MyUser mMyUser;
    SharedPreferences settingsPrefs;
    public List<ServerLineEntity> serverLines;
    // 是否已安排节点定时刷新
    boolean refreshScheduled = false;
    private long lastNodeRefreshTime;

    // 统一获取 GameSdkManager 单例
    public static GameSdkManager getInstance() {
        // Double-checked locking: the volatile field lets the unsynchronized first read see a
        // fully built instance, and the second check inside the lock stops two threads from
        // creating separate managers.
        if (instance == null) {
            synchronized (GameSdkManager.class) {
                if (instance == null) {
                    instance = new GameSdkManager();
                }
            }
        }
        return instance;
    }

    private GameSdkManager() {
    }

    private String getDeviceId() {
        // Reads through the static application, so this needs init to have stored it.
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = application.getSharedPreferences("wl_hotfix_sdk", Context.MODE_PRIVATE).getString("app_device_id", "");
        }
        return cachedDeviceId;
    }

    // 按机型白名单决定渲染与解码相关开关
    private void setPluginDecoderWhiteList(String whiteListJson) {
        Log.d(TAG, "setPluginDecoderWhiteList " + whiteListJson);
        // A null parse result or an empty Build.MODEL turns all four feature flags off. Otherwise
        // each list is checked on its own with a case-insensitive exact model match. A match sets
        // that flag, an absent or empty list clears it, and a present list without a match leaves
        // the flag as it was.
        deviceWhiteList = (DeviceWhiteEntity) GsonUtils.parseObject(whiteListJson, DeviceWhiteEntity.class);
        String model = Build.MODEL;
        if (deviceWhiteList == null || TextUtils.isEmpty(model)) {
            Log.w(TAG, "useOpenGLRender: mDeviceWhiteEntity is null ");
            useOpenGLRender = false;
            use1080VideoFormat = false;
            useHuaweiLowLatency = false;
            useFixNDKRendGrayBars = false;
            return;
        }
        List<DeviceModeEntity> openGLList = deviceWhiteList.getOpenGL();
        if (openGLList != null && !openGLList.isEmpty()) {
            for (DeviceModeEntity entity : openGLList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    useOpenGLRender = true;
                    break;
                }
            }
        } else {
            Log.w(TAG, "useOpenGLRender: openglList is null ");
            useOpenGLRender = false;
        }
        List<DeviceModeEntity> rendGrayBarsList = deviceWhiteList.getRendGrayBars();
        if (rendGrayBarsList != null && !rendGrayBarsList.isEmpty()) {
            for (DeviceModeEntity entity : rendGrayBarsList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    useFixNDKRendGrayBars = true;
                    break;
                }
            }
        } else {
            Log.w(TAG, "useFixNDKRendGrayBars: rendGrayBars is null ");
            useFixNDKRendGrayBars = false;
        }
        List<DeviceModeEntity> videoFormatList = deviceWhiteList.getVideoFormat();
        if (videoFormatList != null && !videoFormatList.isEmpty()) {
            for (DeviceModeEntity entity : videoFormatList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    use1080VideoFormat = true;
                    break;
                }
            }
        } else {
            Log.w(TAG, "use1080VideoFormat: videoFormatList is null ");
            use1080VideoFormat = false;
        }
        List<DeviceModeEntity> huaweiLowLatencyList = deviceWhiteList.getHuaweiLowLatency();
        if (huaweiLowLatencyList != null && !huaweiLowLatencyList.isEmpty()) {
            for (DeviceModeEntity entity : huaweiLowLatencyList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    useHuaweiLowLatency = true;
                    break;
                }
            }
            return;
        }
        Log.w(TAG, "useHuaweiLowLatency: huaweiLowLatencyList is null ");
        useHuaweiLowLatency = false;
    }

    private boolean isUseOpenGLRender() {
        return useOpenGLRender;
    }

    private boolean isUse1080VideoFormat() {
        return use1080VideoFormat;
    }

    private boolean isUseHuaweiLowLatency() {
        return useHuaweiLowLatency;
    }

    private boolean isUseFixNDKRendGrayBars() {
        String model = Build.MODEL;
        // Two hard-coded model strings turn the gray-bar fix on even when the whitelist did not;
        // once set here, the flag stays true.
        if (!useFixNDKRendGrayBars && !TextUtils.isEmpty(model)
                && (model.equalsIgnoreCase("SM-S9010") || model.equalsIgnoreCase("SM-S9110"))) {
            useFixNDKRendGrayBars = true;
        }
        return useFixNDKRendGrayBars;
    }

    private int getExtraDataPeriod() {
        return extraDataPeriod;
    }

    private void init(String productKey, Application application, String tenantIdentifier, String params) {
        // 仅在主进程执行初始化，避免多进程重复初始化问题
        if (!WLCGProcessUtils.isMainProcess(application)) {
            Log.w(TAG, "current is not mainProcess,will not init!!!!");
            return;
        }
        // Only a completed, validated init is skipped; a call whose key check failed may run again
        // with new parameters.
        if (sdkInitialized && initSucceeded) {
            Log.w(TAG, "已经调用wl的init！");
            return;
        }
        // 缓存应用上下文，供后续初始化与工具类使用
        GameSdkManager.application = application;
        // 注册 Activity 生命周期监听
        ActivityStateService stateService = ServiceManager.getService(ActivityStateService.class);
        if (stateService != null) stateService.register(application);
        // 初始化用户模型（单例）
        mMyUser = MyUser.getInstances();
        mMyUser.initSharedPreferences(application);
        sdkInitialized = true;
        // 初始化持久化存储
        if (settingsPrefs == null) {
            settingsPrefs = application.getSharedPreferences("wlcg_sdk_setting", Context.MODE_PRIVATE);
        }

        CpuModelProvider service = ServiceManager.getService(CpuModelProvider.class);
        if (service != null) {
            service.initCpuModel(application, settingsPrefs);
        }

        // A tenant different from the one remembered in MyUser wipes wlcg_sdk_setting and the user
        // data. Cached node lists, tags and launch hashes are therefore not carried from one
        // tenant to the next.
        if (StringUtils.isNotEmpty(tenantIdentifier) && StringUtils.isNotEmpty(mMyUser.getTenantKey()) && !tenantIdentifier.equals(mMyUser.getTenantKey())) {
            settingsPrefs.edit().clear().commit();
            mMyUser.clearData();
        }
        // Rewrites the debug preference from the field, so a value set by openDebug before init
        // survives.
        settingsPrefs.edit().putBoolean("wlcg_open_debug", debugEnabled).commit();
        userModel = new WLCGUserModelImpl(application);
        // 清空主线程 Handler 的待处理消息
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        } else {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        nodeError = "";
        nodeRequesting = false;
        refreshScheduled = false;
        // 缓存 init 参数
        initKey = tenantIdentifier;
        initParams = params;
        try {
            // 解析 PaaS 返回的 init 参数，校验租户 key 并保存 secret
            String decrypted = WLCGENCUtils.decryptByAES(params, tenantIdentifier, EncryptModeEnum.METHODKEY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
            Map<String, String> dataMap = WLCGConfigUtils.getDataToMap(decrypted);
            String paramKey = dataMap.get("key");
            if (!StringUtils.isNotEmpty(paramKey) || !paramKey.contains(tenantIdentifier)) {
                this.initSucceeded = false;
                MyLog.e("初始化-----》》", "key 不一致，初始化失败。。。。");
                return;
            }

            this.initSucceeded = true;
            this.mMyUser.setTenantKey(tenantIdentifier);
            this.mMyUser.setSecret(dataMap.get("secret"));
            FileTransferUtils.init(GameSdkManager.application);
            SuperResolutionSoLoader soLoader = ServiceManager.getService(SuperResolutionSoLoader.class);
            if (soLoader != null) {
                soLoader.request(GameSdkManager.application, this.initKey);
            }

            try {
                String secretKey = dataMap.get("secretKey");
                this.mMyUser.setSecretKey(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An explicit productKey wins over the url in the payload. A url containing "customer"
            // switches statistics to the dedicated collect address and sets isDedicatedServer, and
            // nothing here switches either back.
            if (productKey != null) {
                serverUrl = productKey;
            } else {
                serverUrl = dataMap.get("url");
            }

            if (StringUtils.isNotEmpty(serverUrl) && serverUrl.contains("customer")) {
                paasCollectUrl = paasCollectDedicatedUrl;
                isDedicatedServer = true;
            }

            // 首次拉取节点列表
            this.requestNodeList(false);
            // 空闲时上报初始化、查询运营商并初始化网络组件
            Looper.myQueue().addIdleHandler(new InnerIdleTask());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerDotListeners() {
        // Installs the two serialization-failure reporters on the serializer singletons; startGame
        // calls this after the adapter starts, and exitGame removes both through
        // unregisterDotListeners.
        ProtoBufUtils.getInstance().failListener = new ProtobufFailReporterV1(GameSdkManager.this);
        InputProtoSerializer.getInstance().failListener = new ProtobufFailReporterV2(GameSdkManager.this);
    }

    private static void unregisterDotListeners() {
        ProtoBufUtils.getInstance().failListener = null;
        InputProtoSerializer.getInstance().failListener = null;
    }

    public final void exitGame(boolean exitFlag) {
        // Flushes the keep-alive timestamps collected since the last batch of 30 before the
        // session is torn down.
        if (this.keepAliveList != null && this.keepAliveList.size() > 0) {
            reportDot(6323, "keepAliveForGame:" + GsonUtils.toJSONString(this.keepAliveList));
            this.keepAliveList.clear();
        }

        GameEventListener ev = ServiceManager.getService(GameEventListener.class);
        if (ev != null) ev.onGameExit();
        // The adapter is dropped after exiting, so every forwarding method becomes a no-op until
        // the next startGame.
        if (this.gameAdapter != null) {
            this.gameAdapter.exitGame(exitFlag);
            this.gameAdapter = null;
        }

        // gameDataList is shared static state, so this clear also empties any view returned by
        // getMessageForGame.
        if (gameDataList != null && gameDataList.size() > 0) {
            gameDataList.clear();
        }

        this.nodeListRequesting = false;
        this.gameRunning = false;
        unregisterDotListeners();
        this.gameListener = null;
    }

    /**
     * 推流启动入口：完成参数校验、适配器选择并启动游戏。
     *
     * @param activity       宿主界面
     * @param parentLayout   渲染容器
     * @param channelFlag    连接类型（0 或 1，其它值按 0 处理）
     * @param sdkExtraData   App 侧透传的启动参数
     * @param listenerParams 启动监听回调
     */
    private void startGame(Activity activity, FrameLayout parentLayout, int channelFlag, String sdkExtraData, WLCGListener listenerParams) {
        // Any missing argument fails with 6100, but only when a listener exists to receive it;
        // with a null listener the call returns silently.
        if (application != null && activity != null && parentLayout != null && sdkExtraData != null && listenerParams != null) {
            if (!this.initSucceeded) {
                reportStartError(6108, "初始化参数校验失败，请检查并重新初始化,initKey=" + this.initKey + ",initParams=" + this.initParams, listenerParams);
                return;
            }

            this.gameRunning = false;
            int connectType = 0;
            // Only 0 and 1 are valid connection types; any other value, such as 3, becomes 0.
            if (channelFlag != 1 && channelFlag != 0) {
                connectType = 0;
            } else {
                connectType = channelFlag;
            }

            if (android.os.Build.VERSION.SDK_INT < 16) {
                reportStartError(6068, "当前系统版本过低，无法正常启动游戏", listenerParams);
                Log.e(TAG, "当前系统版本过低，无法正常启动游戏");
                return;
            }

            // The MD5 of the whole launch string is compared with the last recorded start here. It
            // is stored only after every check has passed, just before the adapter starts, so a
            // rejected launch can be retried with the same string.
            String md5 = WLCGMD5Utils.encode(sdkExtraData);
            if (this.isDuplicateGame(md5)) {
                reportStartError(6120, "同一个调度串重复请求启动游戏", listenerParams);
                return;
            }

            try {
                JSONObject sdkJSON = new JSONObject(sdkExtraData);
                String auth = sdkJSON.optString("auth");
                String verify = sdkJSON.optString("verify");
                // verify must equal the MD5 of auth. auth is then decrypted in ONLY_AESKEY mode
                // into the parameter map that later reaches the adapter as gameparame.
                String calcVerify = WLCGMD5Utils.md5(auth);
                if (StringUtils.isEmpty(auth) || StringUtils.isEmpty(verify)) {
                    reportStartError(6101, "启动游戏参数缺失,auth=" + auth + ",verify=" + verify, listenerParams);
                    return;
                }

                if (!verify.equals(calcVerify)) {
                    reportStartError(6102, "启动游戏参数校验错误,verify=" + verify + ",md5=" + calcVerify + ",auth=" + auth, listenerParams);
                    return;
                }

                String decode = WLCGENCUtils.decryptByAES(auth, (String) null, EncryptModeEnum.ONLY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
                Map<String, String> gameparameMap = WLCGConfigUtils.getDataToMap(decode);
                if (gameparameMap == null) {
                    reportStartError(6103, "启动游戏参数不完整,decode=" + decode, listenerParams);
                    return;
                }

                // Reset before parsing, so this launch does not inherit the previous cap. A
                // missing or non-numeric limitCode throws inside the inner try and leaves 0, which
                // setBitrate treats as no cap.
                limitCode = 0;
                try {
                    limitCode = Integer.parseInt(sdkJSON.optString("limitCode"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A missing c value throws and ends in error 6104; any number other than 18 or 21
                // falls back to 18.
                int codecType = Integer.parseInt(gameparameMap.get("c"));
                if (codecType != 18 && codecType != 21) {
                    codecType = 18;
                }

                int provide = 1;
                // A provide value containing "ali" selects the adapter prepared by initAli, or a
                // new MockAliAdapter if none exists; every other value uses WLCGAdapter.
                if (sdkJSON.optString("provide").contains("ali")) {
                    provide = 2;
                }

                if (provide == 1) {
                    this.gameAdapter = new WLCGAdapter();
                } else if (provide == 2) {
                    if (this.aliGameAdapter != null) {
                        this.gameAdapter = this.aliGameAdapter;
                    } else {
                        this.gameAdapter = new MockAliAdapter();
                    }
                } else {
                    this.gameAdapter = new WLCGAdapter();
                }

                // Stores the decrypted map back into the JSON as a string; dotStartGame parses it
                // again, and the adapter receives it inside sdkJSON.
                sdkJSON.put("gameparame", GsonUtils.toJSONString(gameparameMap));
                this.gameAdapter.enableLowDelayAudio(this.lowDelayAudio);
                this.gameListener = listenerParams;
                try {
                    // A failure while recording the session is logged and the start goes on. This
                    // includes the RuntimeException that dotStartGame raises on bad JSON.
                    this.dotStartGame(sdkJSON, codecType, connectType, this.gameAdapter instanceof MockAliAdapter, this.gameListener);
                } catch (Exception e) {
                    Log.e(TAG, "startGame 打点出错");
                    e.printStackTrace();
                }

                // 这里进行打点
                com.obrevo.WLCGReportFactory.getInstance();
                com.obrevo.WLCGReportFactory.reportSdkInfo(application, 6153, this.pingUuid);

                GameEventListener ev = ServiceManager.getService(GameEventListener.class);
                if (ev != null) {
                    ev.onStartGame(this.gameAdapter instanceof MockAliAdapter ? PlatFormEnum.ALI : PlatFormEnum.OBREVO);
                }

                settingsPrefs.edit().putString("lastgamedatamd5", md5).commit();
                this.gameAdapter.startGame(activity, parentLayout, connectType, codecType, sdkJSON.toString(), this.gameListener);
                this.registerDotListeners();
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e("startGame", "Error:" + e.getLocalizedMessage());
                // Every other failure in parsing or starting, such as a non-JSON launch string,
                // reports 6104 with the raw string and the exception.
                reportStartError(6104, "启动参数解析失败，请检查参数,sdkMsg=" + sdkExtraData + "\nerror=" + e, listenerParams);
            }
        } else if (listenerParams != null) {
            reportStartError(6100, "启动参数缺失", listenerParams);
        }

    }

    /**
     * 解析启动参数，写入用户信息并上报启动打点
     */
    final void dotStartGame(JSONObject sdkJSON, int codeType, int channelFlag, boolean isALi, WLCGListener hotFixListener) {
        new StringBuilder("dotStartGame: ").append(GsonUtils.toJSONString(sdkJSON));
        GameLog.logStartGame();
        try {
            String nodeId;
            String gameId;
            String uuid;
            String gsId;
            String mixGameId;
            // gameparame is the map string stored by startGame; only the keys read below are
            // copied into MyUser.
            String gameparame = sdkJSON.optString("gameparame");
            JSONObject gameJSON = new JSONObject(gameparame);
            String recordId = gameJSON.optString("r");
            String tenantKey = gameJSON.optString("t");
            String instanceId = gameJSON.optString("i");
            nodeId = gameJSON.optString("n");
            // For the mock adapter, the game id comes from the top-level mixGameId field, and an
            // empty ext is replaced by a fixed JSON default. Otherwise both come from the map.
            if (isALi) {
                mixGameId = gameJSON.optString("ext");
                if (TextUtils.isEmpty(mixGameId)) {
                    Log.w(TAG, "ali pass ext is empty,use default!!!");
                    mixGameId = "{\"vendors\":\"阿里PAAS\"}";
                }
                gameId = sdkJSON.optString("mixGameId");
            } else {
                mixGameId = gameJSON.optString("ext");
                gameId = gameJSON.optString("g");
            }

            String userId = gameJSON.optString("u");
            uuid = gameJSON.optString("d");
            String serverLocation = gameJSON.optString("mr");
            gsId = gameJSON.optString("gi");
            MyLog.d(TAG, "ext=" + mixGameId);
            if (hotFixListener != null) {
                // Sends the ext payload to the app as event 6135 before the session starts; an
                // empty ext is only logged.
                if (!TextUtils.isEmpty(mixGameId)) {
                    hotFixListener.startGameInfo(6135, mixGameId);
                } else {
                    Log.w(TAG, "dotStartGame: extInfo is empty");
                }
            }

            this.mMyUser.setUuId(uuid);
            this.mMyUser.setUserId(userId);
            this.mMyUser.setRecordId(recordId);
            // Overwrites the tenant key with the launch payload's t value. Later node fetches,
            // parseNodeList and initAli use it as their key.
            this.mMyUser.setTenantKey(tenantKey);
            this.mMyUser.setInstanceId(instanceId);
            this.mMyUser.setNodeId(nodeId);
            this.mMyUser.setGameId(gameId);
            this.mMyUser.setExtInfo(mixGameId);
            this.mMyUser.setServerLocation(serverLocation);
            this.mMyUser.setGsId(gsId);
            this.mMyUser.setConnectType(channelFlag);
            this.mMyUser.setCodecType(codeType);
            com.obrevo.WLCGReportFactory.getInstance();
            com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(application, 6180, "call startGame");
            SuperResolutionManager service = ServiceManager.getService(SuperResolutionManager.class);
            // Without a registered SuperResolutionManager, GameActivity's static flag turns super
            // resolution off for this session.
            if (service != null) {
                service.parsePassSdkMsg(gameJSON, gameAdapter, hotFixListener);
            } else {
                GameActivity.sSuportSr = false;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 判断当前启动请求是否与上一次相同（用于防抖）
     */
    final boolean isDuplicateGame(String md5) {
        try {
            // Enforced only when openVerificationForLastGameData has stored true. A null
            // settingsPrefs or any read error counts as not a duplicate.
            boolean verification = settingsPrefs.getBoolean("verificationForlastgamedatamd5", false);
            if (verification) {
                String lastGameDataMD5 = settingsPrefs.getString("lastgamedatamd5", "");
                if (StringUtils.isNotEmpty(lastGameDataMD5) && md5.equals(lastGameDataMD5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 调试与运行时 API
    public final void openDebug(boolean switchFlag) {
        reportDot(6417, "openDebug:" + switchFlag);
        this.debugEnabled = switchFlag;
        WLinkConfig.openDebug(this.debugEnabled);
        SharedPreferences prefs = this.settingsPrefs;
        if (prefs != null) {
            prefs.edit().putBoolean("wlcg_open_debug", switchFlag).commit();
        }

    }

    public final String setBitrateByLevel(int bitrate) {
        reportDot(6400, "setBitrateByLevel:" + bitrate);
        GamePlugin adapter = this.gameAdapter;
        // Returns the adapter's answer, or an empty string when no session is running.
        return adapter != null ? adapter.setBitrateByLevel(bitrate) : "";
    }

    private void OpenVibration(boolean open) {
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putBoolean("wlcg_OpenVibration", open).commit();
        }
        if (this.gameAdapter != null) {
            gameAdapter.OpenVibration(open);
        }
    }

    private void onPause() {
        if (this.gameAdapter != null) {
            this.gameAdapter.onPause();
        }
    }

    private void onResume() {
        if (this.gameAdapter != null) {
            this.gameAdapter.onResume();
        }
    }

    public final void setReceiveDateTime(int msTime) {
        reportDot(6415, "setReceiveDateTime:" + msTime);
        SharedPreferences prefs = this.settingsPrefs;
        if (prefs != null) {
            prefs.edit().putInt("wlcg_ReceiveDateTime", msTime).commit();
        }

    }

    public final void openTouchForSurfaceView(boolean switchFlag) {
        reportDot(6416, "openTouchForSurfaceView:" + switchFlag);
        SharedPreferences prefs = this.settingsPrefs;
        if (prefs != null) {
            prefs.edit().putBoolean("wlcg_open_touch", switchFlag).commit();
        }

    }

    private void enableLowDelayAudio(boolean enable) {
        this.lowDelayAudio = enable;
    }

    private void setGamePadUserIndex(int index) {
        if (this.gameAdapter != null) {
            this.gameAdapter.setGamePadUserIndex(index);
        }
    }

    public final void openSensor(boolean open) {
        reportDot(6322, "openSensor:" + open);
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putBoolean("wlcg_open_sensor", open).commit();
        }

        if (this.gameAdapter != null) {
            this.gameAdapter.openSensor(open);
        }
    }

    public final void autoBitrateAdjust(int forceBitrate) {
        reportDot(6402, "autoBitrateAdjust:" + forceBitrate);
        if (this.gameAdapter != null) {
            this.gameAdapter.autoBitrateAdjust(forceBitrate);
        }
    }

    private void reconnectServer() {
        reportDot(6321, "app call reconnectServer");
        if (this.gameAdapter != null) {
            this.gameAdapter.reconnectServer();
        }
    }


    public final void openAutoReconnectServer(boolean open) {
        reportDot(6413, "openAutoReconnectServer:" + open);
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putBoolean("wlcg_openAutoReconnectServer", open).commit();
        }
    }

    public final void recordKeepAlive() {
        try {
            if (this.keepAliveList == null) {
                this.keepAliveList = new ArrayList();
            }

            // At 30 stored timestamps, the batch is reported as dot 6323 and cleared before the
            // new one is added, so each report holds exactly 30 entries and exitGame flushes the
            // rest. The adapter's enableCursor still runs if recording failed.
            if (this.keepAliveList.size() >= 30) {
                reportDot(6323, "keepAliveForGame:" + GsonUtils.toJSONString(this.keepAliveList));
                this.keepAliveList.clear();
            }
            this.keepAliveList.add(WLCGGameConstants.Format.timeFormat_full.format(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.gameAdapter != null) {
            this.gameAdapter.enableCursor();
        }

    }

    public final void openVerificationForLastGameData(boolean open) {
        reportDot(6414, "openVerificationForLastGameData:" + open);
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putBoolean("verificationForlastgamedatamd5", open).commit();
        }

    }

    public final void setFps(int defaultFPS) {
        reportDot(6407, "setFps:" + defaultFPS);
        if (this.gameAdapter != null) {
            this.gameAdapter.setFps(defaultFPS);
        }

    }

    /**
     * 处理游戏手柄按键
     */
    private void onGamePadButton(int keyCode, int action, int value) {
        if (this.gameAdapter != null) {
            this.gameAdapter.onGamePadButton(keyCode, action, value);
        }

    }

    private void onGamePadAxis(int type, int axis, int valueX, int valueY) {
        if (this.gameAdapter != null) {
            this.gameAdapter.onGamePadAxis(type, axis, valueX, valueY);
        }

    }

    private void onKeyBoardEvent(int keyCode, int action) {
        if (this.gameAdapter != null) {
            this.gameAdapter.onKeyBoardEvent(keyCode, action);
        }

    }

    private void onCustomMouseEvent(int mouseParameter, int action, int x, int y) {
        if (this.gameAdapter != null) {
            this.gameAdapter.onCustomMouseEvent(mouseParameter, action, x, y);
        }

    }

    private void onCustomTouchEvent(MotionEvent motionEvent) {
        if (this.gameAdapter != null) {
            this.gameAdapter.onCustomTouchEvent(motionEvent);
        }

    }

    private void onKeyDownEvent(KeyEvent keyEvent) {
        if (this.gameAdapter != null) {
            this.gameAdapter.handleKeyDown(keyEvent);
        }

    }

    private void onKeyUpEvent(KeyEvent keyEvent) {
        if (this.gameAdapter != null) {
            this.gameAdapter.handleKeyUp(keyEvent);
        }

    }

    private void defaultOnGenericMotionEvent(MotionEvent motionEvent) {
        if (this.gameAdapter != null) {
            this.gameAdapter.defaultOnGenericMotionEvent(motionEvent);
        }

    }

    private String getSDKVersion() {
        // Falls back to a fixed version string when no adapter exists.
        return this.gameAdapter != null ? this.gameAdapter.getSDKVersion() : "V4.6.0_240319_26.1.0";
    }

    public final void setAVLagThreshold(int videoTime, int audioTime) {
        reportDot(6403, "setAVLagThreshold:videoTime=" + videoTime + ",audioTime=" + audioTime);
        if (this.settingsPrefs != null) {
            // Persists both thresholds as one string; for example, 300 and 200 become "300_200".
            this.settingsPrefs.edit().putString("wlcg_AVLagThreshold", videoTime + "_" + audioTime).commit();
        }

        if (this.gameAdapter != null) {
            this.gameAdapter.setAVLagThreshold(videoTime, audioTime);
        }

    }

    public final void setDecodeFailedTime(int time) {
        reportDot(6404, "setDecodeFailedTime:" + time);
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putInt("wlcg_DecodeFailedTime", time).commit();
        }

        if (this.gameAdapter != null) {
            this.gameAdapter.setDecodeFailedTime(time);
        }

    }

    private void setIndexQueueMaxCache(int maxCache) {
        if (this.gameAdapter != null) {
            this.gameAdapter.setIndexQueueMaxCache(maxCache);
        }

    }

    final void requestNodeList(boolean isNodeBroadBand) {
        // Nothing happens offline or while a non-broadband request is in flight. A broadband
        // refresh still passes this check during an init fetch, because it never sets the flag.
        if (WLCGConfigUtils.isNetworkConnected(application) && !nodeRequesting) {
            // On a fresh attempt, a cached operator tag from queryOperators selects tag-specific
            // nodes and raises the retry limit to 2. During retries this is skipped, so the
            // fallback decisions made in onFailure are not undone.
            if (this.settingsPrefs != null && !retryingNodes) {
                String nodeTag = this.settingsPrefs.getString("nodeList_tag", (String) null);
                if (StringUtils.isNotEmpty(nodeTag)) {
                    ispTag = nodeTag;
                    useDefaultNodes = false;
                    retryLimit = 2;
                }
            }

            if (!isNodeBroadBand) {
                nodeRequesting = true;
            }

            Log.e("<<node>>---》》》", String.valueOf(System.currentTimeMillis()));
            TenantConfigProvider service = ServiceManager.getService(TenantConfigProvider.class);
            if (service != null) {
                service.getTenantConfig(mMyUser.getTenantKey(), new OnLoadResultListener() {
                    @Override
                    public <T> void onSuccess(String params, List<T> nodeBroadBand) {
                        Log.e("<<node>>---》》》", "---success----");
                        //缓存node 列表获取参数用于本地重试
                        if (settingsPrefs != null) {
                            // Caches the raw encrypted response so that retryNodeList can fall
                            // back to the last good configuration when every retry fails.
                            settingsPrefs.edit().putString("nodeList_parames", params).commit();
                        }
                        parseNodeList(params, isNodeBroadBand);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // 获取不到节点信息,重新初始化
                        Log.e("<<node>>---》》》", "---error----" + errorCode);
                        nodeError = "未拿到节点信息，请重新初始化(" + errorCode + ")";
                        // Fallback ladder on tag-specific nodes: error -1104 first sets
                        // nodeSwitched and restarts the count, a second -1104 drops to default
                        // nodes, and any other error drops to defaults at once. On default nodes,
                        // the first failure sets nodeSwitched and retries tag nodes if a tag is
                        // known, otherwise it limits retries to one.
                        if (errorCode == -1104 && !useDefaultNodes) {
                            if (!nodeSwitched) {
                                Log.e("<<node>>---》》》", "node TAG 切换 ---- >>>");
                                nodeSwitched = true;
                                retryCount = 0;
                            } else if (!useDefaultNodes) {
                                useDefaultNodes = true;
                            }
                        } else if (!useDefaultNodes) {
                            useDefaultNodes = true;
                        } else if (!nodeSwitched) {
                            Log.e("<<node>>---》》》", "node 切换 ---- >>>");
                            nodeSwitched = true;
                            retryCount = 0;
                            if (StringUtils.isNotEmpty(ispTag)) {
                                useDefaultNodes = false;
                            } else {
                                retryLimit = 1;
                            }
                        }

                        // Clearing isInit and nodeRequesting lets getNodeList and NodeCheckTask
                        // see the failure, and lets the retry pass the in-flight guard.
                        if (!isNodeBroadBand) {
                            isInit = false;
                            nodeRequesting = false;
                        }
                        // 标记重试，超出次数后解析缓存的参数
                        retryingNodes = true;
                        retryNodeList(isNodeBroadBand);
                    }
                });
            } else {
                Log.e(TAG, "getNodeListForServer GetTenantConfigProtocol is null ");
            }
        }

    }

    private void retryNodeList(boolean isNodeBroadBand) {
        //增加重试次数
        retryCount++;
        if (retryingNodes && retryCount <= retryLimit) {
            requestNodeList(isNodeBroadBand);
            return;
        }
        if (retryingNodes) {
            retryingNodes = false;
        }
        retryCount = 0;
        nodeSwitched = false;
        //重置之后 处理初始化参数
        SharedPreferences prefs = this.settingsPrefs;
        if (prefs != null) {
            parseNodeList(prefs.getString("nodeList_parames", ""), isNodeBroadBand);
        }
    }

    /**
     * 开启或关闭超分辨率
     */
    public final void openSuperResolution(boolean open) {
        // Does nothing when no SuperResolutionManager is registered. On success, the resize
        // parameter is reported as dot 6435 and passed to the handler. The running adapter resizes
        // itself when the service resized successfully; otherwise the handler turns super
        // resolution on without a resize. Errors are reported under the same dot.
        SuperResolutionManager service = ServiceManager.getService(SuperResolutionManager.class);
        if (service != null) {
            service.doSuperResolutionResize(open, new OpenSuperResolutionListener() {
                @Override
                public void succes(boolean resizeSuccess, String openSuperResolutionParameter) {
                    Log.w(TAG, "openSuperResolution success " + resizeSuccess + " " + openSuperResolutionParameter);
                    GameSdkManager.reportDot(6435, openSuperResolutionParameter);
                    SuperResolutionHandler resolutionHandler = ServiceManager.getService(SuperResolutionHandler.class);
                    if (resolutionHandler != null) {
                        resolutionHandler.callResize(openSuperResolutionParameter);
                    }

                    if (gameAdapter != null) {
                        if (resizeSuccess) {
                            gameAdapter.resize(openSuperResolutionParameter);
                        } else if (resolutionHandler != null) {
                            resolutionHandler.openSuperResolutionWithoutResize(gameAdapter, gameListener, openSuperResolutionParameter);
                        }
                    }

                }

                @Override
                public void error(int errorCode, String errorMsg) {
                    Log.w(TAG, "openSuperResolution error: code=" + errorCode + " " + errorMsg);
                    GameSdkManager.reportDot(6435, WLCGConfigUtils.genErrorReportMsg(errorCode, (open ? "开启超分" : "关闭超分") + "失败：" + errorMsg, "").toString());
                }
            });
        }

    }

    private void setGameResolution(int w, int h) {
        reportDot(6426, w + "x" + h);
        if (this.gameAdapter != null) {
            this.gameAdapter.setGameResolution(w, h);
        }

    }

    private void setForceUseGetRotation(boolean force) {
        if (this.gameAdapter != null) {
            this.gameAdapter.setForceUseGetRotation(force);
        }

    }

    private void testDecodeError() {
        if (this.gameAdapter != null) {
            this.gameAdapter.testDecodeError();
        }

    }

    /**
     * 解析节点配置并缓存，首次成功后启动定时刷新
     */
    private void parseNodeList(String params, boolean nodeBroadBandTest) {
        try {
            if (StringUtils.isNotEmpty(params)) {
                // Decrypted with the current tenant key in METHODKEY_AESKEY_MD5 mode. A decryption
                // or JSON error jumps to the outer catch, which records the parse error without
                // touching any tunable.
                String param = WLCGENCUtils.decryptByAES(params, this.mMyUser.getTenantKey(), EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
                JSONObject paramJson = new JSONObject(param);

                // Each group of tunables sits in its own try, so a bad value skips only the rest
                // of its group. A non-numeric velocityDiffer, for instance, leaves nodeRefreshTime
                // unread, while logFreq and the operator settings still apply.
                try {
                    String logFrequency = paramJson.optString("logFreq");
                    if (StringUtils.isNotEmpty(logFrequency)) {
                        GameSdkManager.logFrequency = Integer.parseInt(logFrequency);
                    }
                } catch (Exception ignored) {
                }

                try {
                    String velocity = paramJson.optString("velocityDiffer");
                    if (StringUtils.isNotEmpty(velocity)) {
                        GameSdkManager.velocityDiffer = Integer.parseInt(velocity);
                    }

                    String nodeTime = paramJson.optString("nodeRefreshTime");
                    if (StringUtils.isNotEmpty(nodeTime)) {
                        nodeRefreshInterval = Long.parseLong(nodeTime) * 60L * 1000L;
                    }
                } catch (Exception ignored) {
                }

                try {
                    String ispTimeout = paramJson.optString("ispTimeOut");
                    if (StringUtils.isNotEmpty(ispTimeout)) {
                        GameSdkManager.ispTimeout = Long.parseLong(ispTimeout);
                    }

                    String ispFetchCount = paramJson.optString("getIspNum");
                    if (StringUtils.isNotEmpty(ispFetchCount)) {
                        GameSdkManager.ispFetchCount = Integer.parseInt(ispFetchCount);
                    }
                } catch (Exception ignored) {
                }

                // optInt keeps the current value when threads or timeOut are missing.
                GameSdkManager.pingThreads = paramJson.optInt("threads", GameSdkManager.pingThreads);
                GameSdkManager.pingTimeOut = paramJson.optInt("timeOut", GameSdkManager.pingTimeOut);

                try {
                    String bandwidthTestTimeStr = paramJson.optString("bandwidthTime");
                    int newBroadbandInterval;
                    if (StringUtils.isNotEmpty(bandwidthTestTimeStr)) {
                        GameSdkManager.bandwidthTestTime = Integer.parseInt(bandwidthTestTimeStr);
                    }

                    String pingMaxDownloadDatas = paramJson.optString("pingMaxDownloadData");
                    if (StringUtils.isNotEmpty(pingMaxDownloadDatas)) {
                        pingMaxDownloadSize = Integer.parseInt(pingMaxDownloadDatas);
                    }

                    String pingNumTmp = paramJson.optString("pingNum");
                    if (StringUtils.isNotEmpty(pingNumTmp)) {
                        pingCount = Integer.parseInt(pingNumTmp);
                    }

                    String broadbandUrlStr = paramJson.optString("broadbandUrl");
                    if (StringUtils.isNotEmpty(broadbandUrlStr)) {
                        broadbandUrl = broadbandUrlStr;
                    }

                    String broadbandUrlBakStr = paramJson.optString("broadbandUrlBak");
                    if (StringUtils.isNotEmpty(broadbandUrlBakStr)) {
                        broadbandUrlBackup = broadbandUrlBakStr;
                    }

                    // optInt returns 0 for a missing key, so only positive broadbandInterval and
                    // app_extradata_periodtime values replace the defaults. A new extra-data
                    // period is also pushed to a running adapter.
                    newBroadbandInterval = paramJson.optInt("broadbandInterval");
                    if (newBroadbandInterval > 0) {
                        broadbandInterval = newBroadbandInterval;
                    }

                    int newExtraDataPeriod = paramJson.optInt("app_extradata_periodtime");
                    if (newExtraDataPeriod > 0) {
                        extraDataPeriod = newExtraDataPeriod;
                        sendExtraSetting(SdkExtraSetEnum.getExtraAppDataPeridTime, String.valueOf(newExtraDataPeriod));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // wlcg_node_list is the line list that pingNodes measures later, and wlcg_ext
                    // is the ext payload that initAli decrypts.
                    this.settingsPrefs.edit().putString("wlcg_node_list", paramJson.optString("lines")).commit();
                    this.settingsPrefs.edit().putString("wlcg_ext", paramJson.optString("ext")).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only a non-broadband fetch marks the node configuration ready and prepares the
                // mock adapter; periodic refreshes just update the tunables and the stored lists.
                if (!nodeBroadBandTest) {
                    this.isInit = true;
                    this.initAli(paramJson.optString("ext"));
                }

                // refreshScheduled keeps one refresh loop per init, since the task reposts itself.
                if (!this.refreshScheduled) {
                    this.refreshScheduled = true;
                    this.scheduleNodeRefresh();
                }
            } else {
                this.nodeError = "未拿到节点信息，请重新初始化(null)";
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.nodeError = "未拿到节点信息，请重新初始化(解析异常)";
            Log.e("<<node>>---》》》", "解析失败。。。。");
        }

        // Runs after success and failure alike, ending the in-flight request and the whole retry
        // cycle.
        if (!nodeBroadBandTest) {
            this.nodeRequesting = false;
        }

        if (this.retryingNodes) {
            this.retryingNodes = false;
        }

        this.retryCount = 0;
        nodeSwitched = false;
    }

    private void sendExtraSetting(SdkExtraSetEnum extraSetting, String data) {
        if (this.gameAdapter != null) {
            this.gameAdapter.setExtraSetting(extraSetting, data);
        }

    }

    private void sendDataToGame(byte[] inData, int size) {
        if (this.gameAdapter != null) {
            this.gameAdapter.sendDataToGame(inData, size);
        }

        GameEventListener ev = ServiceManager.getService(GameEventListener.class);
        if (ev != null) ev.sendDataToGame(inData, size);
    }

    public final void testBandwidth(BandWidthEntity bandWidthEntity) {
        // Ignored until serverLines has been set. Each test gets a new pingUuid, which links the
        // ping report, the 6132 report and later start reports.
        if (this.serverLines != null) {
            try {
                this.pingUuid = UUID.randomUUID().toString();
                com.obrevo.WLCGReportFactory.getInstance();
                com.obrevo.WLCGReportFactory.reportPingResult(application, this.pingUuid, bandWidthEntity, this.serverLines);
                com.obrevo.WLCGReportFactory.getInstance();
                com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(application, 6132, this.pingUuid);
                int reportFlag = 0;
                // A failed test with error -1200 or -1201 reports 6129, any other failure reports
                // 6128, and a successful test with bandwidth at or below zero reports 6131. A
                // reportFlag of 0 means nothing extra is reported.
                if (!bandWidthEntity.speedTestSuccess()) {
                    Log.e(TAG, "test bandWidth happen exception：" + GsonUtils.toJSONString(bandWidthEntity));
                    int code = bandWidthEntity.getErrorCode();
                    if (code != -1201 && code != -1200) {
                        reportFlag = 6128;
                    } else {
                        reportFlag = 6129;
                    }
                } else if (bandWidthEntity.getBandWidth() <= 0.0D) {
                    Log.e(TAG, "test bandWidth compelete，but bandWidth is less than zero!!!");
                    reportFlag = 6131;
                }

                if (reportFlag > 0) {
                    com.obrevo.WLCGReportFactory.getInstance();
                    com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(application, reportFlag, GsonUtils.toJSONString(bandWidthEntity));
                } else {
                    MyLog.d(TAG, "test bandwidth success!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Callers must pass a non-null listener. The app receives the code together with customerCode,
     * and the same code and message are reported before start.
     */
    static void reportStartError(int code, String msg, WLCGListener listener) {
        listener.startGameError(code, customerCode, msg);
        com.obrevo.WLCGReportFactory.getInstance();
        com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(application, code, msg);
    }

    private void sendStrToClipboard(String content) {
        if (this.gameAdapter != null) {
            this.gameAdapter.sendStrToClipboard(content);
            this.gameAdapter.notifyEvent(6133, "发送数据到x86剪贴板");
        }

    }

    private void getBitrateConfig(ResutCallBackListener hotFixResutCallBackListener) {
        // Before init there is no user model, so the defaults are returned synchronously.
        // Otherwise the answer arrives through BitrateConfigCallback after it has refreshed the
        // static tables.
        if (this.userModel == null) {
            // 无模型时直接返回默认码率
            hotFixResutCallBackListener.succes(GsonUtils.toJSONString(buildDefaultBitrateConfig()));
        } else {
            this.userModel.getBitConfig(new BitrateConfigCallback(this, hotFixResutCallBackListener));
        }

    }

    /**
     * Builds a fresh map from the current statics, for example {defaultRate=HD, bitRate={SD=2500,
     * HD=4000}}. Duplicate names collapse into one entry holding the later value.
     */
    static Map<String, Object> buildDefaultBitrateConfig() {
        Map<String, Object> map = new HashMap();
        map.put("defaultRate", defaultBitRate);
        Map<String, Integer> bitMap = new HashMap();

        for (int i = 0; i < bitRateValues.length; ++i) {
            bitMap.put(bitRateNames[i], bitRateValues[i]);
        }

        map.put("bitRate", bitMap);

        return map;
    }

    private void cusDisconnect() {
        if (this.gameAdapter != null) {
            this.gameAdapter.cusDisconnect();
        }

    }

    /**
     * Posts NodeCheckTask 3000 ms later to retry the node fetch if the configuration is still
     * missing; it relies on init having created mainHandler.
     */
    private void scheduleNodeCheck() {
        if (GameSdkManager.application != null) {
            mainHandler.postDelayed(new NodeCheckTask(this), 3000);
        }

    }

    public final void pingNodes(ResutCallBackListener pingCallBack) {
        try {
            // 读取缓存的节点列表并触发测速
            String nodeList = this.settingsPrefs.getString("wlcg_node_list", "");
            if (StringUtils.isNotEmpty(nodeList)) {
                this.pingUuid = "";
                Log.e("测速列表----》》》", "start ping .....");
                ResutCallBackListener pingCallbackV2 = new ResutCallBackListener() {
                    @Override
                    public void succes(String speedSpec) {
                        Log.e("测速列表----》》》", "start ping success .....");
                        // Results pass through only while nodeListRequesting is set, and each one
                        // clears it, so each getNodeList request gets at most one answer. A direct
                        // caller must set the flag first, or the answer is dropped.
                        if (GameSdkManager.this.nodeListRequesting) {
                            GameSdkManager.this.nodeListRequesting = false;
                            GameSdkManager.pingFailedFlag = false;
                            pingCallBack.succes(speedSpec);
                        }

                    }

                    @Override
                    public void error(int errorCode, String errorMsg) {
                        Log.e("测速列表----》》》", "start ping error ....." + errorCode);
                        MyLog.e("ping_error", errorMsg);
                        if (GameSdkManager.this.nodeListRequesting) {
                            GameSdkManager.this.nodeListRequesting = false;
                            // Errors 6017 and 6018 set pingFailedFlag; every forwarded error is
                            // also reported before start.
                            if (errorCode == 6017 || errorCode == 6018) {
                                GameSdkManager.pingFailedFlag = true;
                            }

                            pingCallBack.error(errorCode, errorMsg);
                            com.obrevo.WLCGReportFactory.getInstance();
                            com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(application, errorCode, errorMsg);
                        }
                    }
                };
                // 优先使用注册的测速服务，否则回退到内置 ping 实现
                NetworkMeasurer netTester = ServiceManager.getService(NetworkMeasurer.class);

                // Uses the registered NetworkMeasurer when useNetworkMeasure allows it, otherwise
                // the built-in ping; getNodeList checks the busy state of the same choice.
                if (useNetworkMeasure && netTester != null) {
                    netTester.measure(nodeList, pingCallbackV2);
                } else {
                    WLCGPingUtils.getInstance().startPing(nodeList, pingCallbackV2);
                }
            } else {
                Log.e("node ping ----》》》", "start ping null .....");
                pingFailedFlag = true;
                pingCallBack.error(6018, "没有可用测速节点");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("node ping ----》》》", "start ping convert error  .....");
            pingFailedFlag = true;
            pingCallBack.error(6018, "没有可用测速节点");
        }

    }

    private void getNodeList(ResutCallBackListener listener) {
        if (listener == null) {
            Log.e(TAG, "getNodeList: listener is null!!!");
            return;
        }
        if (!this.initSucceeded) {
            listener.error(6108, "初始化参数校验失败，请检查并重新初始化");
            return;
        }
        // Set before any branch, so that the later ping callback or NodeListTimeoutTask can
        // deliver a result; the offline branch clears it itself.
        this.nodeListRequesting = true;
        if (!this.isInit) {
            if (!WLCGConfigUtils.isNetworkConnected(application)) {
                this.nodeListRequesting = false;
                listener.error(6114, "初始化失败，未拿到节点信息，请检查网络");
                return;
            }
            // Starts a fetch only if none is in flight, then waits 6000 ms. NodeListTimeoutTask
            // pings if the configuration has arrived by then and fails the listener otherwise.
            if (!this.nodeRequesting) {
                Log.e("node ping ----》》》", "init error ..... re initing...");
                requestNodeList(false);
            }
            // 等待节点拉取结果，超时后回调失败
            mainHandler.postDelayed(new NodeListTimeoutTask(this, listener), 6000L);
            return;
        }
        NetworkMeasurer netTester = ServiceManager.getService(NetworkMeasurer.class);
        // When a measurement is already running, nothing new starts; its result goes to the
        // listener given when it started, not to this one.
        if (useNetworkMeasure && netTester != null ? !netTester.isMeasureNetworkIng() : !WLCGPingUtils.getInstance().isPinging) {
            Log.e("node ping ----》》》", " start  initing... initPingUrls");
            pingNodes(listener);
            return;
        }
        Log.v(TAG, "is node pinging");
    }

    private void initAli(String aliParams) {
        // An empty ext or an earlier success skips the rest. A decryption or parse failure leaves
        // aliInited false, so the next non-broadband parse tries again. The prepared adapter is
        // stopped right away and kept for startGame.
        if (StringUtils.isNotEmpty(aliParams)) {
            if (this.aliInited) {
                Log.w(TAG, "已经init阿里了");
            } else {
                try {
                    String param = WLCGENCUtils.decryptByAES(aliParams, this.mMyUser.getTenantKey(), EncryptModeEnum.METHODKEY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
                    Map<String, String> gameparameMap = WLCGConfigUtils.getDataToMap(param);
                    gameparameMap.get("key");
                    gameparameMap.get("secret");
                    this.aliGameAdapter = new MockAliAdapter();
                    this.aliGameAdapter.stopStream();
                    this.aliInited = true;
                    reportDot(6301, "initAli");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "initALi :" + e.getLocalizedMessage());
                }

            }
        }
    }

    private String getAliBizData() {
        return this.aliGameAdapter != null ? this.aliGameAdapter.getBizData() : null;
    }

    /**
     * 取消注册事件
     */
    private static void unRegisterEvent() {
        try {
            // 反初始化网络组件
            unInitNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initNetwork() {
        NetworkFactory.getInstance().init(application);
    }

    static void unInitNetwork() {
        NetworkFactory.getInstance().unInit(application);
    }

    /**
     * 运营商配置：查询当前用户的接入运营商并缓存节点标签
     */
    public final void queryOperators(String appId, ResutCallBackListener hotFixResutCallBackListener) {
        Log.d(TAG, "---开始获取运营商消息---");
        // userModel comes from init, so this must run after it. On success, the parsed entity and
        // its tag become the static operator state and are saved as isp_entity and nodeList_tag;
        // the tag makes the next fresh requestNodeList ask for tag-specific nodes. Parse errors
        // are swallowed, and the listener still receives the raw result.
        if (StringUtils.isNotEmpty(appId)) {
            userModel.getOperators(appId, new WLCGCallbackResult() {
                @Override
                public void onSuccess(String result) {
                    Log.d(GameSdkManager.TAG, "onSuccess: 运营商消息成功");

                    try {
                        ISPEntity isp = (ISPEntity) GsonUtils.parseObject(result, ISPEntity.class);
                        GameSdkManager.ispEntity = isp;
                        GameSdkManager.ispTag = isp.getTag();
                        if (settingsPrefs != null) {
                            settingsPrefs.edit().putString("isp_entity", result).commit();
                            if (StringUtils.isNotEmpty(ispTag)) {
                                settingsPrefs.edit().putString("nodeList_tag", ispTag).commit();
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    if (hotFixResutCallBackListener != null) {
                        hotFixResutCallBackListener.succes(result);
                    }

                }

                @Override
                public void onError(String errorInfo, int errorCode) {
                    Log.e(TAG, "运营商消息 -- >> 接口请求失败");
                    ispEntity = null;
                    if (hotFixResutCallBackListener != null) {
                        hotFixResutCallBackListener.error(errorCode, errorInfo);
                    }

                }
            });
        } else {
            // An empty app id clears the cached operator and fails with -1.
            ispEntity = null;
            MyLog.e(TAG, "destruction:  6100 参数缺失");
            if (hotFixResutCallBackListener != null) {
                hotFixResutCallBackListener.error(-1, "租户信息为null");
            }
        }

    }

    public final void customOperatorForType(String type) {
        reportDot(6324, "customOperatorForType:" + type);
        if (this.gameAdapter != null) {
            this.gameAdapter.customOperatorForType(type);
        }
    }

    private boolean isGameRunning() {
        return gameRunning;
    }

    public final void setCursorMode(int cursorModeType) {
        reportDot(6410, "setCursorMode:" + cursorModeType);
        if (this.gameAdapter != null) {
            this.gameAdapter.setCursorMode(cursorModeType);
        }

    }

    public final void openNewInputMethod(boolean open) {
        reportDot(6409, "openNewInputMethod:" + open);
        if (this.gameAdapter != null) {
            this.gameAdapter.openNewInputMethod(open);
        }

    }

    public final void setVideoSize(int newScreenOrientation) {
        reportDot(6401, "setVideoSize:" + newScreenOrientation);
        if (this.settingsPrefs != null) {
            this.settingsPrefs.edit().putInt("wlcg_VideoSize", newScreenOrientation).commit();
        }

        if (this.gameAdapter != null) {
            gameAdapter.setScreenOrientation(newScreenOrientation);
        }

    }

    public final void setBitrate(int bitrate) {
        reportDot(6405, "setBitrate:" + bitrate);
        if (this.gameAdapter != null) {
            // A limitCode of 0 means no cap. With limitCode 3000, a request of 4000 is sent as
            // 3000, while 2500 passes unchanged.
            if (GameSdkManager.limitCode != 0 && bitrate > GameSdkManager.limitCode) {
                this.gameAdapter.setBitrate(GameSdkManager.limitCode);
            } else {
                this.gameAdapter.setBitrate(bitrate);
            }
        }

    }

    private void switchForwardErrorCorrection(boolean enable) {
        if (this.gameAdapter != null) {
            this.gameAdapter.switchForwardErrorCorrection(enable);
        }

    }

    private void switchDataRetransmission(boolean enable) {
        if (this.gameAdapter != null) {
            this.gameAdapter.switchDataRetransmission(enable);
        }
    }

    public final void setCustomSensorParameter(double x, double y) {
        reportDot(6408, "setCustomSensorParameter:x=" + x + ",y=" + y);
        Log.d(TAG, "setCustomSensorParameter: x=" + x + " y=" + y);
        // Stored in the statics even when no session is running.
        GameSdkManager.sensorX = x;
        GameSdkManager.sensorY = y;
        if (this.gameAdapter != null) {
            this.gameAdapter.setCustomSensorParameter(x, y);
        }

    }

    /**
     * 发送数据到游戏端
     */
    public final void sendMSGToGame(String parameter) {
        reportDot(6320, "sendMSGToGame");
        if (this.gameAdapter != null) {
            this.gameAdapter.sendMSGToGame(parameter);
        }
    }

    private void scheduleInitFileTransfer() {
        // Repeats the file-transfer and super-resolution library requests that init makes after a
        // successful key check.
        FileTransferUtils.init(application);
        SuperResolutionSoLoader service = ServiceManager.getService(SuperResolutionSoLoader.class);
        if (service != null) {
            service.request(application, this.initKey);
        }

    }

    private String getExtData() {
        Map<String, String> extMap = new HashMap();
        extMap.put("aliData", this.aliGameAdapter != null ? this.aliGameAdapter.getBizData() : null);
        return GsonUtils.toJSONString(extMap);
    }

    private void scheduleNodeRefresh() {
        if (this.mainHandler != null) {
            this.mainHandler.postDelayed(this.nodeRefreshTask, this.nodeRefreshInterval);
        }

    }

    public static void reportDot(int wlcgGameSdkMethodKey, String message) {
        // A missing application is only logged; the report is still attempted with it.
        if (application == null) {
            Log.e(TAG, "还没有进行初始化就上报打点了!");
        }

        com.obrevo.WLCGReportFactory.getInstance();
        com.obrevo.WLCGReportFactory.reportSdkInfo(application, wlcgGameSdkMethodKey, message);
    }

    private static void clearCachedState() {
    }

    private static void releaseResources() {
    }

    private static void resetSessionState() {
    }

    private static void notifyDisconnect() {
    }

    private String getBizData() {
        // Adds the current pingUuid. When a SuperResolutionManager is registered, it also adds its
        // enable flag as "1" or "0" and one extension-parameter entry per downloaded
        // super-resolution item, serialized as a JSON list.
        Map<String, String> map = WLCGConfigUtils.getDeviceInfo();
        map.put("uuid", this.pingUuid);
        SuperResolutionManager service = ServiceManager.getService(SuperResolutionManager.class);
        if (service != null) {
            List<SuperReslutionDownInfo> allDownInfo = service.getSuperResolutionDownInfoList();
            List<String> superResolutionExtJsons = new ArrayList<>();
            Iterator<SuperReslutionDownInfo> iterator = allDownInfo.iterator();

            while (iterator.hasNext()) {
                SuperReslutionDownInfo info = iterator.next();
                superResolutionExtJsons.add(info.getSuperResolutionInfo().getSuperResolutionExtParams());
            }

            map.put("superResolutionEnable", service.superResolutionEnable() ? "1" : "0");
            map.put("superResolutionExtParams", GsonUtils.toJSONString(superResolutionExtJsons));
        }

        String bizData = GsonUtils.toJSONString(map);
        "bizData:".concat(String.valueOf(bizData));
        GameLog.logBizData();
        return bizData;
    }

    /**
     * Runs once when the init thread's queue goes idle: it reports init, queries operators with
     * the init key and starts the network component. Returning false removes it from the queue.
     */
    class InnerIdleTask implements MessageQueue.IdleHandler {
        InnerIdleTask() {
        }

        @Override
        public boolean queueIdle() {
            Log.d(TAG, "wlcgsdkInnerIdleTask start");
            GameSdkManager.reportDot(6300, "init");
            GameSdkManager.this.queryOperators(GameSdkManager.this.initKey, (ResutCallBackListener) null);
            NetworkFactory.getInstance().init(GameSdkManager.application);
            Log.d(TAG, "wlcgsdkInnerIdleTask end");
            return false;
        }
    }
}
