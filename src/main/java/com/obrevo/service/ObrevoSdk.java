/*
 * Exposes a static entry point for a game-streaming client: init decrypts and checks the host's
 * init data, stores tenant credentials and starts a node-list request, and startGame validates a
 * JSON launch string, picks a streaming adapter and hands the session to it. All shared state
 * lives in the GameSdkManager singleton, including initSucceeded, gameAdapter, settingsPrefs and
 * mainHandler, and each public method reads or writes it. Calls have an order: init must run in
 * the main process first, because startGame and getNodeList report 6108 until it succeeds. Input,
 * pause/resume and transport setters forward to manager.gameAdapter and do nothing while it is
 * null. Optional features come from ServiceManager lookups, and each lookup that returns null is
 * skipped.
 */
package com.obrevo.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.GameData;
import com.obrevo.entities.PlatFormEnum;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.file_transfer.FileTransferUtils;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.game.input.InputProtoSerializer;
import com.obrevo.game.input.ProtoBufUtils;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.overlay.DevInfoPresenter;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.model.WLCGUserModelImpl;
import com.obrevo.playgame.mock.MockAliAdapter;
import com.obrevo.playgame.wl.WLCGAdapter;
import com.obrevo.protocol.ActivityStateService;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.protocol.GameEventListener;
import com.obrevo.protocol.NetworkMeasurer;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.SuperResolutionSoLoader;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.obrevo.utils.WLCGPingUtils;
import com.obrevo.utils.WLCGProcessUtils;
import com.eldanex.storage.GsonUtils;
import com.sytarix.bridge.entity.DeviceModeEntity;
import com.sytarix.bridge.entity.DeviceWhiteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own; every public method is static and works on
 * GameSdkManager.getInstance(), so the ObrevoSdk instance from getInstance carries nothing.
 */
public class ObrevoSdk {

    /**
     * volatile is what makes the double-checked locking below correct: without it, another thread
     * could see a non-null reference to an object whose construction has not finished.
     */
    private static volatile ObrevoSdk instance;

    /**
     * Private so that the two lazy accessors below are the only way to create the instance.
     */
    private ObrevoSdk() {
    }

    /**
     * 获取单例
     */
    private static ObrevoSdk obtainInstance() {
        // Same double-checked pattern as getInstance: the unlocked read skips the lock once the
        // instance exists, and the second check inside the lock stops two racing threads from each
        // creating one.
        if (instance == null) {
            synchronized (ObrevoSdk.class) {
                if (instance == null) {
                    instance = new ObrevoSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Lazily creates the single instance, taking the class lock only on the first calls while
     * instance is still null.
     */
    public static ObrevoSdk getInstance() {
        if (instance == null) {
            synchronized (ObrevoSdk.class) {
                if (instance == null) {
                    instance = new ObrevoSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param serverUrl 云游戏服务地址，为空时使用初始化数据中的 url
     * @param context   application
     * @param initKey   初始化key
     * @param initData  初始化数据
     */
    public static void init(String serverUrl, Application context, String initKey, String initData) {

        // Logs the same build string that getSDKVersion returns.
        Log.i("SDK_VERSION", "---------- V4.6.0_240319_26.1.0 -----------");
        GameSdkManager manager = GameSdkManager.getInstance();
        // Secondary processes of the app return before any state is touched, so
        // GameSdkManager.application stays null there and startGame in those processes reports
        // 6100.
        boolean mainProcess = WLCGProcessUtils.isMainProcess(context);
        if (!mainProcess) {
            Log.w(GameSdkManager.TAG, "current is not mainProcess,will not init!!!!");
            return;
        }
        // Repeat calls return here once an init has succeeded, so the steps below run again only
        // after a failed one.
        if (manager.sdkInitialized && manager.initSucceeded) {
            Log.w(GameSdkManager.TAG, "已经调用wl的init！");
            return;
        }
        GameSdkManager.application = context;

        // Registration runs on every call that gets past the guard above, so a retry after a
        // failed init registers the context again.
        ActivityStateService activityStateService = ServiceManager.getService(ActivityStateService.class);
        if (null != activityStateService) {
            activityStateService.register(context);
        }
        manager.mMyUser = MyUser.getInstances();
        manager.mMyUser.initSharedPreferences(context);
        manager.sdkInitialized = true;
        // The preferences object is created once and reused across re-inits.
        if (manager.settingsPrefs == null)
            manager.settingsPrefs = context.getSharedPreferences("wlcg_sdk_setting", Context.MODE_PRIVATE);

        CpuModelProvider cpuModelService = ServiceManager.getService(CpuModelProvider.class);
        if (null != cpuModelService) {
            cpuModelService.initCpuModel(context, manager.settingsPrefs);
        }

        // Example: a stored tenant key "A" and a new initKey "B" wipe all SDK settings and user
        // data. On a first init, with no stored key, nothing is wiped. Tenant keys are only stored
        // after a successful check further down, so a failed init never triggers this wipe on the
        // next call.
        if (StringUtils.isNotEmpty(initKey) && StringUtils.isNotEmpty(manager.mMyUser.getTenantKey())
                && !initKey.equals(manager.mMyUser.getTenantKey())) {
            manager.settingsPrefs.edit().clear().commit();
            manager.mMyUser.clearData();
        }
        // Written after the possible wipe above, so the debug flag survives a tenant switch.
        manager.settingsPrefs.edit().putBoolean("wlcg_open_debug", manager.debugEnabled).commit();

        manager.userModel = new WLCGUserModelImpl(context);
        // Drops any callbacks still queued from an earlier init, such as a NodeListTimeoutTask
        // posted by getNodeList, so they cannot fire against the state reset below.
        if (manager.mainHandler != null) {
            manager.mainHandler.removeCallbacksAndMessages(null);
        } else {
            manager.mainHandler = new Handler(Looper.getMainLooper());
        }
        // Node-request state is reset before the new request starts. initKey and initData are kept
        // so the 6108 message in startGame can show what was passed.
        manager.nodeError = "";
        manager.nodeRequesting = false;
        manager.refreshScheduled = false;
        manager.initKey = initKey;
        manager.initParams = initData;

        try {
            // Decrypts initData using initKey. Any exception here lands in the outer catch, which
            // leaves initSucceeded unchanged and skips node requests.
            String decodeData = WLCGENCUtils
                    .decryptByAES(initData, initKey, EncryptModeEnum.METHODKEY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);

            Map<String, String> map = WLCGConfigUtils.getDataToMap(decodeData);
            String key = map.get("key");
            // The decrypted init data must carry a "key" that contains initKey. If it does not,
            // init stops here with initSucceeded false, and startGame and getNodeList report 6108
            // until an init with matching data succeeds.
            if (StringUtils.isEmpty(key) || !key.contains(initKey)) {
                manager.initSucceeded = false;
                MyLog.e("初始化----》》", "key 不一致，初始化失败。。。。");
                return;
            } else {
                manager.initSucceeded = true;
            }

            // The tenant key is stored only after the key check passes, and it becomes the value
            // compared at the start of the next init.
            manager.mMyUser.setTenantKey(initKey);
            manager.mMyUser.setSecret(map.get("secret"));
            FileTransferUtils.init(GameSdkManager.application);
            SuperResolutionSoLoader superResolutionSoLoader = ServiceManager.getService(SuperResolutionSoLoader.class);
            if (superResolutionSoLoader != null) {
                superResolutionSoLoader.request(GameSdkManager.application, manager.initKey);
            }
            // A failure while storing secretKey is printed and does not abort the rest of init.
            try {
                String secretKey = map.get("secretKey");
                manager.mMyUser.setSecretKey(secretKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a null serverUrl falls back to the "url" entry of the decrypted data; an empty
            // string is stored as given.
            if (serverUrl != null) {
                GameSdkManager.serverUrl = serverUrl;
            } else {
                GameSdkManager.serverUrl = map.get("url");
            }

            // When the server URL contains the fixed marker checked here, collection switches to
            // paasCollectDedicatedUrl and isDedicatedServer is set. Nothing in init clears them
            // again, so a later init with a different URL keeps both.
            if (StringUtils.isNotEmpty(GameSdkManager.serverUrl) && GameSdkManager.serverUrl.contains("mihoyo")) {
                GameSdkManager.paasCollectUrl = GameSdkManager.paasCollectDedicatedUrl;
                GameSdkManager.isDedicatedServer = true;
            }
            // Starts the node-list fetch that getNodeList later depends on.
            manager.requestNodeList(false);
            // Looper.myQueue() is the calling thread's queue, so InnerIdleTask runs once that
            // thread goes idle; a thread without a Looper fails here and the exception is
            // swallowed below.
            Looper.myQueue().addIdleHandler(manager.new InnerIdleTask());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化白名单
     */
    public static void setPluginDecoderWhiteList(String whiteListJson) {
        // Each whitelist list is matched case-insensitively against Build.MODEL through each
        // entry's getM(). A match sets the matching manager flag to true.
        GameSdkManager manager = GameSdkManager.getInstance();
        Log.d(GameSdkManager.TAG, "setPluginDecoderWhiteList " + whiteListJson);
        // When parsing yields null, or the model is empty, all four flags are forced to false and
        // the method returns.
        manager.deviceWhiteList = GsonUtils.parseObject(whiteListJson, DeviceWhiteEntity.class);
        String model = android.os.Build.MODEL;
        if (manager.deviceWhiteList == null || TextUtils.isEmpty(model)) {
            Log.w(GameSdkManager.TAG, "useOpenGLRender: mDeviceWhiteEntity is null ");
            manager.useOpenGLRender = false;
            manager.use1080VideoFormat = false;
            manager.useHuaweiLowLatency = false;
            manager.useFixNDKRendGrayBars = false;
            return;
        }
        List<DeviceModeEntity> openglList = manager.deviceWhiteList.getOpenGL();
        // A null or empty list forces its flag to false. When the list has entries but none match,
        // the flag keeps whatever value it had before this call. The same rule holds for the three
        // lists that follow.
        if (openglList == null || openglList.isEmpty()) {
            Log.w(GameSdkManager.TAG, "useOpenGLRender: openglList is null ");
            manager.useOpenGLRender = false;
        } else {
            for (DeviceModeEntity entity : openglList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    manager.useOpenGLRender = true;
                    break;
                }
            }
        }
        // Gray-bar rendering list; same matching rule as the OpenGL list.
        List<DeviceModeEntity> rendGrayBars = manager.deviceWhiteList.getRendGrayBars();
        if (rendGrayBars == null || rendGrayBars.isEmpty()) {
            Log.w(GameSdkManager.TAG, "useFixNDKRendGrayBars: rendGrayBars is null ");
            manager.useFixNDKRendGrayBars = false;
        } else {
            for (DeviceModeEntity deviceModeEntity : rendGrayBars) {
                if (model.equalsIgnoreCase(deviceModeEntity.getM())) {
                    manager.useFixNDKRendGrayBars = true;
                    break;
                }
            }
        }

        // Video-format list controlling use1080VideoFormat.
        List<DeviceModeEntity> videoFormatList = manager.deviceWhiteList.getVideoFormat();
        if (videoFormatList == null || videoFormatList.isEmpty()) {
            Log.w(GameSdkManager.TAG, "use1080VideoFormat: videoFormatList is null ");
            manager.use1080VideoFormat = false;
        } else {
            for (DeviceModeEntity entity : videoFormatList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    manager.use1080VideoFormat = true;
                    break;
                }
            }
        }

        // Low-latency list controlling useHuaweiLowLatency.
        List<DeviceModeEntity> huaweiLowLatencyList = manager.deviceWhiteList.getHuaweiLowLatency();
        if (huaweiLowLatencyList == null || huaweiLowLatencyList.isEmpty()) {
            Log.w(GameSdkManager.TAG, "useHuaweiLowLatency: huaweiLowLatencyList is null ");
            manager.useHuaweiLowLatency = false;
        } else {
            for (DeviceModeEntity entity : huaweiLowLatencyList) {
                if (model.equalsIgnoreCase(entity.getM())) {
                    manager.useHuaweiLowLatency = true;
                    break;
                }
            }
        }
    }
    /**
     * 启动游戏
     *
     * @param activity       上下文
     * @param gameViewLayout 游戏
     * @param surfacetype    视频的播放模式，仅支持 0 和 1，其他值按 0 处理
     * @param sdkMsg         启动配置信息（JSON）
     * @param listener       服务监听回调
     */
    public static void startGame(@NonNull final Activity activity,
                                 @NonNull FrameLayout gameViewLayout,
                                 @NonNull final int surfacetype, @NonNull String sdkMsg, @NonNull
                                         WLCGListener listener) {
        // Error codes go to the listener through reportStartError, and each early return leaves
        // the previous game state alone apart from the flags noted below.
        GameSdkManager manager = GameSdkManager.getInstance();
        // The @NonNull annotations are not enforced at runtime, hence the explicit checks. A null
        // application means init never reached the point where it stores the context. Without a
        // listener nothing can be reported, so the call returns silently.
        if (null == GameSdkManager.application || null == activity || null == gameViewLayout || null == sdkMsg || null == listener) {
            if (null != listener) {
                GameSdkManager.reportStartError(6100, "启动参数缺失", listener);
            }
            return;
        }
        // initSucceeded is set only by init's key check, so any start before a successful init
        // fails with 6108.
        if (!manager.initSucceeded) {
            GameSdkManager.reportStartError(6108, "初始化参数校验失败，请检查并重新初始化,initKey=" + manager.initKey + ",initParams=" + manager.initParams, listener);
            return;
        }

        // Cleared before validation, so even a start request that later fails leaves isGameRunning
        // false.
        manager.gameRunning = false;
        int defaultSurfaceType;
        // Example: surfacetype 2 becomes 0; only 0 and 1 pass through.
        if (surfacetype == 1 || surfacetype == 0) {
            defaultSurfaceType = surfacetype;
        } else {
            defaultSurfaceType = 0;
        }
        // 版本过低，无法启动游戏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

            GameSdkManager.reportStartError(6068, "当前系统版本过低，无法正常启动游戏", listener);
            Log.e(GameSdkManager.TAG, "当前系统版本过低，无法正常启动游戏");

            return;
        }
        // The hash of the raw sdkMsg is compared against earlier starts. It is stored under
        // lastgamedatamd5 only after every check below has passed, just before the adapter starts,
        // so rejected strings can be retried.
        String sdkMsgMD5 = WLCGMD5Utils.encode(sdkMsg);
        if (manager.isDuplicateGame(sdkMsgMD5)) {
            GameSdkManager.reportStartError(6120, "同一个调度串重复请求启动游戏", listener);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(sdkMsg);
            String auth = jsonObject.optString("auth");
            String verify = jsonObject.optString("verify");
            // verify must equal the MD5 of auth exactly, compared with String.equals, so letter
            // case matters. Either field missing gives 6101, and a mismatch gives 6102.
            String md5 = WLCGMD5Utils.md5(auth);
            if (StringUtils.isEmpty(auth)
                    || StringUtils.isEmpty(verify)) {
                GameSdkManager.reportStartError(6101, "启动游戏参数缺失,auth=" + auth + ",verify=" + verify, listener);
                return;
            } else if (!verify.equals(md5)) {
                GameSdkManager.reportStartError(6102, "启动游戏参数校验错误,verify=" + verify + ",md5=" + md5 + ",auth=" + auth, listener);
                return;
            }
            // auth is decrypted without a caller key, using the ONLY_AESKEY mode, and then split
            // into a map; a null map gives 6103.
            String decodeData = WLCGENCUtils.decryptByAES(auth, null, EncryptModeEnum.ONLY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
            Map<String, String> map = WLCGConfigUtils.getDataToMap(decodeData);
            if (null == map) {
                GameSdkManager.reportStartError(6103, "启动游戏参数不完整,decode=" + decodeData, listener);
                return;
            }
            // limitCode is optional. If it is missing or not numeric, parseInt throws and the
            // game runs without a limit.
            GameSdkManager.limitCode = 0;
            try {
                // optString returns an empty string for a missing key, which makes parseInt throw
                // and leaves limitCode at 0.
                GameSdkManager.limitCode = Integer.parseInt(jsonObject.optString("limitCode"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing or non-numeric "c" throws NumberFormatException, which the outer catch
            // reports as 6104. Example: "21" stays 21, while "20" becomes 18. These are the same
            // two values getMediaCodecType returns.
            int mediacodeType = Integer.parseInt(map.get("c"));
            //当前只支持 18 和 21，其他值按 18 处理
            if (mediacodeType != 18 && mediacodeType != 21) {
                mediacodeType = 18;
            }
            // 1: obrevo, 2: ali
            int provide = 1;
            // optString gives an empty string when "provide" is absent, so the default provider 1
            // is kept; contains matches the token anywhere in the value.
            if (jsonObject.optString("provide").contains("ali")) {
                provide = 2;
            }

            if (provide == 1) {
                manager.gameAdapter = new WLCGAdapter();
            } else if (provide == 2) {
                // Provider 2 uses the adapter the host registered in aliGameAdapter, and falls
                // back to MockAliAdapter when none was registered.
                if (manager.aliGameAdapter != null) {
                    manager.gameAdapter = manager.aliGameAdapter;
                } else {
                    manager.gameAdapter = new MockAliAdapter();
                }
            } else {
                manager.gameAdapter = new WLCGAdapter();
            }
            // The decrypted map is re-serialized and embedded as the "gameparame" string, so the
            // adapter receives it inside jsonObject.toString() below.
            jsonObject.put("gameparame", GsonUtils.toJSONString(map));
            // lowDelayAudio is applied only here, so enableLowDelayAudio must be called before
            // startGame to take effect for this session.
            manager.gameAdapter.enableLowDelayAudio(manager.lowDelayAudio);
            // With debug open, the dev-info overlay wraps the host's listener.
            manager.gameListener = manager.debugEnabled ? new DevInfoPresenter(listener, activity, gameViewLayout, provide) : listener;

            try {
                // Reporting failures are logged and do not stop the launch; the last argument is
                // true only for provider 2.
                manager.dotStartGame(jsonObject, mediacodeType, defaultSurfaceType, provide == 2, manager.gameListener);
            } catch (Exception e) {
                Log.e(GameSdkManager.TAG, "startGame 打点出错");
                e.printStackTrace();
            }
            WLCGReportFactory.getInstance();
            // Reports start event 6153 together with the ping UUID from node measurement.
            WLCGReportFactory.reportSdkInfo(GameSdkManager.application, 6153, manager.pingUuid);
            GameEventListener gameEventListener = ServiceManager.getService(GameEventListener.class);
            if (null != gameEventListener) {
                if (provide == 2) {
                    gameEventListener.onStartGame(PlatFormEnum.ALI);
                } else {
                    gameEventListener.onStartGame(PlatFormEnum.OBREVO);
                }
            }
            // commit writes synchronously, so the hash is on disk before the adapter starts. If
            // startGame below throws, the hash stays stored even though 6104 is reported.
            manager.settingsPrefs.edit().putString("lastgamedatamd5", sdkMsgMD5).commit();
            // Every adapter receives the normalized surface type and codec and the augmented JSON,
            // not the raw sdkMsg.
            manager.gameAdapter.startGame(activity, gameViewLayout, defaultSurfaceType, mediacodeType, jsonObject.toString(), manager.gameListener);
            // 注册失败回调
            ProtoBufUtils protoBufUtils = ProtoBufUtils.getInstance();
            // Both serializers get fresh failure reporters bound to the manager on each start,
            // replacing those from the previous game.
            protoBufUtils.failListener = new ProtobufFailReporterV1(manager);

            InputProtoSerializer inputProtoSerializer = InputProtoSerializer.getInstance();
            inputProtoSerializer.failListener = new ProtobufFailReporterV2(manager);

        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("startGame", "Error:" + e.getLocalizedMessage());
            GameSdkManager.reportStartError(6104, "启动参数解析失败，请检查参数,sdkMsg=" + sdkMsg + "\nerror=" + e, listener);
        }
    }

    /**
     * 是否开启debug
     *
     * @param open
     */
    public static void openDebug(boolean open) {
        // startGame reads manager.debugEnabled on each start to decide whether the dev-info
        // overlay wraps the listener.
        GameSdkManager.getInstance().openDebug(open);
    }

    /**
     * 根据档次，选择不同的码率
     */
    public static String setBitrateByLevel(int bitrate) {

        // Returns whatever string the manager produces for the given level.
        return GameSdkManager.getInstance().setBitrateByLevel(bitrate);
    }

    /**
     * 退出游戏
     *
     * @param mode
     */
    public static void exitGame(boolean mode) {
        // The mode flag is passed straight through to the manager.
        GameSdkManager.getInstance().exitGame(mode);
    }

    private static void exitGame() {
        GameSdkManager.getInstance().exitGame(true);
    }

    /**
     * 设置视频质量等级
     *
     * @param qualityGrade 质量等级
     */
    public static void setVideoQuality(int qualityGrade) {
        // Forwarded to the manager's setVideoSize.
        GameSdkManager.getInstance().setVideoSize(qualityGrade);
    }

    /**
     * 设置码率
     *
     * @param bitRate 码率
     */
    public static void setBitrate(int bitRate) {
        GameSdkManager.getInstance().setBitrate(bitRate);
    }

    /**
     * 发送消息
     */
    public static void sendMSGToGame(String msg) {
        GameSdkManager.getInstance().sendMSGToGame(msg);
    }

    /**
     * 是否开启震动
     **/
    private static void OpenVibration(boolean openVibration) {
        // The preference is written even when no game is running; the adapter is only told when
        // one exists.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.settingsPrefs)
            manager.settingsPrefs.edit().putBoolean("wlcg_OpenVibration", openVibration).commit();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.OpenVibration(openVibration);
        }

    }

    /**
     * 获取消息列表
     *
     * @return
     */
    public static List<GameData> getMessageForGame() {
        GameSdkManager manager = GameSdkManager.getInstance();
        return manager.getMessageForGame();
    }


    /**
     * 发送通知，暂停
     */
    public static void onPause() {
        // Does nothing while manager.gameAdapter is null.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onPause();
        }
    }

    /**
     * 唤醒通知,恢复
     */
    public static void onResume() {
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onResume();
        }
    }

    /**
     * 设置视频模式
     *
     * @param type 模式
     */
    public static void setVideoMode(int type) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Forwarded as setReceiveDateTime on the manager.
        manager.setReceiveDateTime(type);
    }

    /**
     * 设置屏幕是否响应触摸事件
     *
     * @param override false：屏幕不响应触摸事件，true：屏幕响应触摸事件
     */
    public static void openTouchForSurfaceView(boolean override) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.openTouchForSurfaceView(override);
    }
    /**
     * 重新连接服务器
     */
    public static void reconnectServer() {

        GameSdkManager manager = GameSdkManager.getInstance();
        // Dot 6321 is reported even when no adapter exists to reconnect.
        GameSdkManager.reportDot(6321, "app call reconnectServer");
        if (null != manager.gameAdapter) {
            manager.gameAdapter.reconnectServer();
        }

    }

    public static void openAutoReconnectServer(boolean auto) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.openAutoReconnectServer(auto);
    }

    /**
     * 相当于实体手柄的按钮
     *
     * @param eventCode 事件码
     * @param keyCode   按键
     * @param event     动作
     */
    public static void onGamePadButton(int eventCode, int keyCode, int event) {
        // Like every input forwarder below, the event is dropped silently while
        // manager.gameAdapter is null, and it reaches whichever adapter the last startGame chose.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onGamePadButton(eventCode, keyCode, event);
        }
    }

    /**
     * 相当于手柄摇杆的移动坐标
     *
     * @param eventCode 事件码
     * @param xkey      按键
     * @param x_value   X轴移动偏移量
     * @param y_value   Y轴移动偏移量
     */
    public static void onGamePadAxis(int eventCode, int xkey, int x_value, int y_value) {
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onGamePadAxis(eventCode, xkey, x_value, y_value);
        }
    }

    /**
     * 相当于实体键盘的事件
     *
     * @param eventCode 事件码
     * @param keyCode   键盘码
     */
    public static void onKeyBoardEvent(int eventCode, int keyCode) {
        // Keyboard codes are forwarded unchanged.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onKeyBoardEvent(eventCode, keyCode);
        }
    }

    /**
     * 相当于实体鼠标的事件
     *
     * @param eventType 事件类型
     * @param opType    操作类型
     * @param x         X坐标
     * @param y         Y坐标
     */
    public static void onCustomMouseEvent(int eventType, int opType, int x, int y) {
        // Coordinates are passed as given, with no scaling in this layer.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onCustomMouseEvent(eventType, opType, x, y);
        }
    }

    /**
     * 传递触摸事件
     *
     * @param event event用于传递事件的MotionEvent对象
     */
    public static void onCustomTouchEvent(MotionEvent event) {
        // The MotionEvent is passed by reference; this layer does not copy or recycle it.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.onCustomTouchEvent(event);
        }
    }

    /**
     * 用于传递实体按键的按下事件
     *
     * @param event
     */
    public static void onKeyDown(KeyEvent event) {
        // Forwarded to the adapter's handleKeyDown.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.handleKeyDown(event);
        }
    }

    /**
     * 用于传递实体按键的抬起事件
     *
     * @param event
     */
    public static void onKeyUp(KeyEvent event) {
        // Forwarded to the adapter's handleKeyUp.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.handleKeyUp(event);
        }
    }

    /**
     * 用于传递一些额外的事件（包括摇杆）
     *
     * @param event
     */
    public static void defaultOnGenericMotionEvent(MotionEvent event) {
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.defaultOnGenericMotionEvent(event);
        }
    }

    public static void ensureInitialized() {
        // Calls GameSdkManager.getInstance() and discards the result; whatever that call does on
        // first use is the method's only effect. ensureReady and ensureStarted below do the same.
        GameSdkManager.getInstance();
    }

    /**
     * 设置音视频不同步参数:
     *
     * @param times      不同步阀值(ms)
     * @param bufferSize 缓存包个数
     */
    public static void setAVLagThreshold(int times, int bufferSize) {
        // times is in milliseconds and bufferSize counts packets, per the parameter docs; both go
        // to the manager unchanged.
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.setAVLagThreshold(times, bufferSize);
    }

    /**
     * 设置音视频解码失败阈值:
     *
     * @param times 解码失败阈值
     */
    private static void setDecodeFailedTime(int times) {
        // Forwarded unchanged to the manager.
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.setDecodeFailedTime(times);
    }

    public static void ensureReady() {
        GameSdkManager.getInstance();
    }

    public static void ensureStarted() {
        GameSdkManager.getInstance();
    }

    // -----------------扩展接口->与游戏进行消息通讯

    /**
     * 将数据发送给游戏内部
     *
     * @param data 数据信息
     * @param size 数据长度
     */
    public static void sendDataToGame(byte[] data, int size) {
        // The data goes to the adapter and to the GameEventListener service independently, and
        // each side is skipped on its own when absent.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            manager.gameAdapter.sendDataToGame(data, size);
        }

        GameEventListener gameEventListener = ServiceManager.getService(GameEventListener.class);
        if (null != gameEventListener) {
            gameEventListener.sendDataToGame(data, size);
        }
    }

    public static void unRegisterEvent() {
        GameSdkManager.getInstance();
        // Failures while tearing down network registration are printed and swallowed, so callers
        // never see an exception.
        try {
            GameSdkManager.unInitNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取ping 后的大区信息
     *
     * @param listener
     */
    public static void getNodeList(ResutCallBackListener listener) {
        // A null listener cannot be told anything, so the call just logs and returns.
        GameSdkManager manager = GameSdkManager.getInstance();
        if (listener == null) {
            Log.e(GameSdkManager.TAG, "getNodeList: listener is null!!!");
            return;
        }
        if (!manager.initSucceeded) {
            listener.error(6108, "初始化参数校验失败，请检查并重新初始化");
            return;
        }
        // Set before the branches below; the no-network path clears it again before reporting
        // 6114.
        manager.nodeListRequesting = true;
        // When the node list has not loaded yet, a new request starts unless one is already
        // running. The listener is then handed to NodeListTimeoutTask after 6000 ms. mainHandler
        // exists here because initSucceeded implies init already created it.
        if (!manager.isInit) {
            //防止初始化失败，当前检测网络
            boolean networkConnected = WLCGConfigUtils.isNetworkConnected(GameSdkManager.application);
            if (!networkConnected) {
                manager.nodeListRequesting = false;
                listener.error(6114, "初始化失败，未拿到节点信息，请检查网络");
                return;
            }
            if (!manager.nodeRequesting) {
                Log.e("node ping ----》》》", "init error ..... re initing...");
                manager.requestNodeList(false);
            }
            manager.mainHandler.postDelayed(new NodeListTimeoutTask(manager, listener), 6000);
            return;
        }
        NetworkMeasurer networkMeasurer = ServiceManager.getService(NetworkMeasurer.class);
        // With network measuring enabled and a NetworkMeasurer service present, that service
        // decides whether a measurement is running; otherwise WLCGPingUtils.isPinging does. While
        // one runs, this call returns without calling the listener.
        if ((manager.useNetworkMeasure && null != networkMeasurer) ? networkMeasurer.isMeasureNetworkIng() : WLCGPingUtils.getInstance().isPinging) {
            Log.v(GameSdkManager.TAG, "is node pinging");
            return;
        }
        // Starts a fresh node ping whose results go to the listener.
        Log.e("node ping ----》》》", " start  initing... initPingUrls");
        // 获取节点 ping值
        manager.pingNodes(listener);
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public static String getBizData() {
        GameSdkManager manager = GameSdkManager.getInstance();
        // The device-info map is extended in place with the ping UUID, so the uuid matches the one
        // sent with start event 6153.
        Map<String, String> map = WLCGConfigUtils.getDeviceInfo();
        map.put("uuid", manager.pingUuid);

        // With a super-resolution service, its enable flag becomes "1" or "0", and each download
        // entry's ext-params string is collected into a list. That list is stored as a JSON array
        // string inside the map, so it ends up double-encoded in the result.
        SuperResolutionManager service = ServiceManager.getService(SuperResolutionManager.class);
        if (null != service) {
            List<SuperReslutionDownInfo> superResolutionDownInfoList = service.getSuperResolutionDownInfoList();
            List<String> values = new ArrayList<>();
            for (SuperReslutionDownInfo downInfo : superResolutionDownInfoList) {
                values.add(downInfo.getSuperResolutionInfo().getSuperResolutionExtParams());
            }
            map.put("superResolutionEnable", service.superResolutionEnable() ? "1" : "0");
            map.put("superResolutionExtParams", GsonUtils.toJSONString(values));
        }


        String bizData = GsonUtils.toJSONString(map);

        GameLog.log();
        return bizData;
    }

    /**
     * 获取第三方平台的扩展参数
     *
     * @return
     */
    public static String getExtData() {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Holds a single "aliData" entry, which is null when no adapter was registered.
        Map<String, String> map = new HashMap<>();
        map.put("aliData", manager.aliGameAdapter != null
                ? manager.aliGameAdapter.getBizData() : null);
        return GsonUtils.toJSONString(map);
    }

    public static void getBitrateConfig(final ResutCallBackListener listener) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Before init creates userModel, the default bitrate config is returned synchronously.
        // After that, the answer arrives asynchronously through BitrateConfigCallback.
        if (manager.userModel == null) {
            listener.succes(GsonUtils.toJSONString(GameSdkManager.buildDefaultBitrateConfig()));
            return;
        }
        manager.userModel.getBitConfig(new BitrateConfigCallback(manager, listener));
    }

    /**
     * 是否开启低延时音频
     *
     * @param lowDelayAudio
     */
    public static void enableLowDelayAudio(boolean lowDelayAudio) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Only stored; startGame applies it to the next adapter, and a running game is not
        // changed.
        manager.lowDelayAudio = lowDelayAudio;
    }

    /*
    设置手柄号
         */
    public static void setGamePadUserIndex(int value) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Dropped while no adapter exists.
        if (null != manager.gameAdapter) {
            manager.gameAdapter.setGamePadUserIndex(value);
        }
    }

    /**
     * 是否打开手机传感器的使用
     */
    public static void openSensor(boolean openSensor) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.openSensor(openSensor);
    }

    /**
     * 码率自动调节接口
     *
     * @param mode 自动调节码率开关
     */
    public static void autoBitrateAdjust(int mode) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.autoBitrateAdjust(mode);
    }

    /**
     * 设置数据传输模式
     *
     * @param wpsRetransmission 超时重传
     */
    public static void switchDataRetransmission(boolean wpsRetransmission) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Dropped while no adapter exists; otherwise toggles timeout retransmission on the current
        // adapter.
        if (null != manager.gameAdapter) {
            manager.gameAdapter.switchDataRetransmission(wpsRetransmission);
        }
    }

    /**
     * 设置数据传输模式
     *
     * @param wpsFEC 前向纠错
     */
    public static void switchForwardErrorCorrection(boolean wpsFEC) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Dropped while no adapter exists; otherwise toggles forward error correction on the
        // current adapter.
        if (null != manager.gameAdapter) {
            manager.gameAdapter.switchForwardErrorCorrection(wpsFEC);
        }
    }

    public static void resetSession() {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Delegates to the manager's recordKeepAlive.
        manager.recordKeepAlive();
    }


    /***
     * 是否开启最近使用游戏校验
     * */
    public static void openVerificationForLastGameData(boolean open) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.openVerificationForLastGameData(open);
    }

    public static void setFps(int fps) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.setFps(fps);
    }

    public static void setCustomSensorParameter(double faceThreshold,
                                                double momentumThreshold) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.setCustomSensorParameter(faceThreshold, momentumThreshold);
    }

    /**
     * 获取可用的解码类型：支持 H265 时为 21，否则为 18
     * @return
     */
    public static int getMediaCodecType() {
        // Returns 21 when an H.265 codec is usable and 18 otherwise, the same two codec values
        // startGame accepts in the "c" field.
        return WLCGConfigUtils.isCanUseH265Codec() ? 21 :
                18;
    }

    public static void customOperatorForType(String operateType) {
        GameSdkManager manager = GameSdkManager.getInstance();
        manager.customOperatorForType(operateType);
    }

    public static boolean isGameRunning() {
        // startGame sets this false at the beginning of each start; otherwise it returns whatever
        // the manager last stored.
        return GameSdkManager.getInstance().gameRunning;
    }

    /**
     * 设置光标模式
     *
     * @param cursorMode 光标模式
     */
    public static void setCursorMode(int cursorMode) {
        GameSdkManager.getInstance().setCursorMode(cursorMode);
    }

    /**
     * 打开新的输入法发包
     *
     * @param openNewInputMethod
     */
    public static void openNewInputMethod(boolean openNewInputMethod) {
        GameSdkManager.getInstance().openNewInputMethod(openNewInputMethod);
    }

    /**
     * 发送剪切板数据
     *
     * @param string
     */
    public static void sendStrToClipboard(String string) {
        GameSdkManager manager = GameSdkManager.getInstance();
        if (null != manager.gameAdapter) {
            // After sending the text, event 6133 is raised on the same adapter; with no adapter
            // neither happens.
            manager.gameAdapter.sendStrToClipboard(string);
            manager.gameAdapter.notifyEvent(6133, "发送数据到x86剪贴板");
        }
    }

    /**
     * 开启超分
     *
     * @param openSuperResolution
     */
    public static void openSuperResolution(boolean openSuperResolution) {
        GameSdkManager.getInstance().openSuperResolution(openSuperResolution);
    }

    /**
     * 设置游戏分辨率
     *
     * @param width  宽
     * @param height 高
     */
    public static void setGameResolution(int width, int height) {
        GameSdkManager manager = GameSdkManager.getInstance();
        // Dot 6426 carries the size as "WIDTHxHEIGHT", e.g. "1920x1080", and is reported even when
        // no adapter exists.
        GameSdkManager.reportDot(6426, width + "x" + height);
        if (null != manager.gameAdapter) {
            manager.gameAdapter.setGameResolution(width, height);
        }
    }

    public static void extraSetStringParam(int key, String value) {
        MyLog.i("extraSetMethod[String]", "comming soon ,type:" + key + " value:" + value);
    }

    public static void extraSetIntParam(int key, int value) {
        MyLog.i("extraSetMethod[int]", "comming soon ,type:" + key + " value:" + value);
    }

    public static void extraSetBooleanParam(int key, boolean value) {
        MyLog.i("extraSetMethod[boolean]", "comming soon ,type:" + key + " value:" + value);
    }

    public static void extraGetParam() {
        MyLog.i("extraGetMethod", "comming soon");
    }


    public static String getSDKVersion() {
        // Same string that init writes to the log.
        return "V4.6.0_240319_26.1.0";
    }
}
