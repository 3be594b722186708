/*
 * Acts as the single entry point for a cloud-gaming client. init starts a remote config fetch,
 * analytics setup, service registration and plugin loading, and innerInit finishes setup only once
 * all plugins are ready and a config outcome (success, failure or a 6-second timeout) exists. Most
 * public methods look up a service interface in CloudGameService and forward to it, doing nothing
 * when that service is absent. prepare gates on plugin readiness and inner init, defers a request
 * until plugins load, and starts an account-binding retry loop on a main-thread handler. Keyboard,
 * mouse, touch and gamepad input is routed to different servers by the game core's HID config and
 * by key-code ranges.
 */
package com.alibaba.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.base.analytics.CGPaasUTAdapter;
import com.alibaba.cloudgame.base.analytics.CGUTAdapter;
import com.alibaba.cloudgame.base.config.CGSwitchConfigManager;
import com.alibaba.cloudgame.base.utils.CGLogAdapter;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.model.CGGameSensorObj;
import com.alibaba.cloudgame.plugin.CGPluginManager;
import com.alibaba.cloudgame.plugin.PluginRecord;
import com.alibaba.cloudgame.plugin.event.CGGameEventAdapter;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventReportAdapter;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.model.CGGameCorePrepareObj;
import com.alibaba.cloudgame.service.model.CGHid;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;
import com.alibaba.cloudgame.service.model.CGMouseEventObj;
import com.alibaba.cloudgame.service.plugin_protocol.CGImageLoaderProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGWLinkPluginProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.OutAccountType;
import com.alibaba.cloudgame.service.plugin_protocol.TerminalEquipmentType;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.ThirdPartyLoginProtocolFacotry;
import com.alibaba.cloudgame.service.protocol.CGAccountProtocol;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGAppContextProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventReportProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeyboardMouseServerProtocol;
import com.alibaba.cloudgame.service.protocol.CGLaunchIfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;
import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGSwitchConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGUTProtocol;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.common.analytics.AlicloudCommonAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * State fields are shared by the public API, the plugin callback and the main-thread handler, so a
 * change to one flag affects all three paths.
 */
public class ACGGamePaasService {


    private static final String TAG = "ACGGamePaasService";
    /**
     * Returned by getVersion and also given to the analytics setup and to CGAnalyticsService as
     * the SDK version during init.
     */
    private static final String mVersion = "1.8.22121613-custom-sr4";
    /**
     * Used by reportPrepareEvent when isError is true; the %s receives the caller's reason text.
     */
    private static final String PREPARE_BREAK_FORMAT = "prepare state break the reason  is  %s ";

    /**
     * Public int constants: -1 default, 0 close and 1 open for bitrate adaption, and -1 as a
     * default bitrate. Nothing in this class reads them; prepareAction only copies bitrateAdaption
     * and bitrate through to the core prepare object.
     */
    public static final int DEFAULT_BITRATE_ADAPTION = -1;
    public static final int CLOSE_BITRATE_ADAPTION = 0;
    public static final int OPEN_BITRATE_ADAPTION = 1;
    public static final int DEFAULT_BITRATE = -1;
    /**
     * Context, key and secret are captured by the first init call only, then reused by innerInit,
     * the bind-retry handler and the broadcast helpers; before init they are null.
     */
    private Context mContext;
    private String mAccessKey;
    private String mAccessSecret;
    /**
     * Player index for default gamepad dispatch. -1 means no index was set, and
     * defaultGenericMotionEvent, defaultKeyDown and defaultKeyUp then drop every event; stop and
     * clientStop reset it to -1.
     */
    private int mPlayerIndex = -1;
    // 静态内部类持有单例
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM initializes InstanceHolder, and so creates the instance, once on
         * the first getInstance call, without explicit locking.
         */
        static ACGGamePaasService instance = new ACGGamePaasService();
    }
    public static ACGGamePaasService getInstance() {
        return  InstanceHolder.instance;
    }

    private ACGGamePaasService(){
    }

    /**
     * Config payload from the host lookup. It stays "" when the request fails, times out, or the
     * response has no true success flag, and innerInit passes it as is to setConfigData.
     */
    private String mConfigDataStr = "";

    /**
     * mHasGetConfig turns true on the first config outcome, so later outcomes are ignored.
     * mHasInnerInit marks that innerInit completed and is never reset in this class.
     */
    private boolean mHasGetConfig = false;
    private boolean mHasInnerInit = false;

    /**
     * Delegates with an empty utdid string, which CGAnalyticsService.init receives unchanged.
     */
    public void init(Context context, String accessKey, String accessSecret) {
        init(context, accessKey, accessSecret, "");
    }

    /**
     * Set on the first init call and never cleared, so context, keys and service registrations all
     * come from that first call.
     */
    private boolean hasDoInit = false;
    public void init(Context context, String accessKey, String accessSecret, String utdid) {
        // A repeated init only re-announces state: it broadcasts init success if inner init
        // finished, otherwise asks the plugin manager to load missing plugins as a user-triggered
        // load. If all plugins are ready but the config is still pending, it does nothing.
        if(hasDoInit){
            if (mHasInnerInit) {
                sendInitSuccess();
            } else if (!isAllPluginReady()) {
                loadUnReadyPlugin("type_user");
            }
            return;
        }
        hasDoInit = true;
        mContext = context;
        mAccessKey = accessKey;
        mAccessSecret = accessSecret;
        // 使用本地保存的UUID设置utdid
        try {
            // The UUID from getUUIDForUtdid is passed to the call below; any Throwable it raises
            // is caught and only logged, so init goes on.
            com.ta.utdid2.device.d.aX(getUUIDForUtdid());
        } catch (Throwable t) {
            Log.e(TAG, "请更新utdid版本到2.5.2及以上");
        }

        Log.e(TAG,"begin init");
        int envAnalyProp = StorageTools.getPreferenceInt(mContext, "env_analy_paas");
        int envAndroidProp = StorageTools.getPreferenceInt(mContext, "env_android");
        Log.e(TAG,"begin init http");
        String bizSuffix = "cloud-game";
        // A value of 1 or 2 in either stored flag switches the analytics suffix to the pre
        // variant. For example env_analy_paas = 2 with env_android = 0 gives "cloud-game-pre" but
        // still uses the default config host below.
        if (envAnalyProp == 1 || envAnalyProp == 2 || envAndroidProp == 1 || envAndroidProp == 2) {
            bizSuffix = "cloud-game-pre";
        }

        // Only env_android 1 or 2 selects the pre config host. Both branches feed the same success
        // and failure handlers; this failure branch also prints the stack trace.
        if (envAndroidProp == 1 || envAndroidProp == 2) {
            String url = "https://pre-zennorio-config.aliyun.com/api/config/host?appKey=" + accessKey;
            CGHttpClient.getInstance().request(url, new CGHttpClient.Callback() {
                @Override
                public void onSuccess(String content) {
                    onGetConfigSuccess(content);
                }

                @Override
                public void onFail(Exception e) {
                    e.printStackTrace();
                    onGetConfigFail(e.getMessage());
                }
            });
        } else {
            String url = "https://zennorio-config.aliyun.com/api/config/host?appKey=" + accessKey;
            CGHttpClient.getInstance().request(url, new CGHttpClient.Callback() {
                @Override
                public void onSuccess(String content) {
                    onGetConfigSuccess(content);
                }

                @Override
                public void onFail(Exception e) {
                    onGetConfigFail(e.getMessage());
                }
            });
        }
        // Arms a 6000 ms timeout that makes the handler call onGetConfigFail("timeout"). Whichever
        // outcome comes first wins, because both handlers check and set mHasGetConfig and remove
        // this message.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(GET_CONFIG_TIMEOUT, 6000);
        }

        Log.e(TAG,"begin aliCA");
        // Fills an options object with the application context, access key, SDK version and the
        // suffix chosen above, then hands the resulting analytics instance to CGAnalyticsService
        // before that service's own init. The application context must be an Application,
        // otherwise the cast throws.
        AlicloudCommonAnalytics.a builder = new AlicloudCommonAnalytics.a();
        builder.db = (Application) mContext.getApplicationContext();
        builder.appKey = mAccessKey;
        builder.df = 5;
        builder.dg = true;
        builder.appVersion = getVersion();
        builder.dd = bizSuffix;
        AlicloudCommonAnalytics analytics = new AlicloudCommonAnalytics(builder, (byte) 0);
        CGAnalyticsService.getInstance().injectAlicloudCommonAnalyticsInstance(analytics);


        // Chain id "0" tags init-stage analytics; prepare later switches it to "10" and
        // requestRegionList to "20".
        CGAnalyticsService.getInstance().init(mContext, mAccessKey, mAccessSecret, utdid);
        CGAnalyticsService.getInstance().putChainId("0");
        CGAnalyticsService.getInstance().setSdkVersion(getVersion());
        Log.e(TAG,"begin registerService");
        // These adapters are registered before the plugin manager is created with mPluginCallBack,
        // so they are already in CloudGameService when plugin loading begins.
        CloudGameService.registerService(CGUTProtocol.class, new CGUTAdapter());
        CloudGameService.registerService(CGPaasUTProtocol.class, new CGPaasUTAdapter());
        CloudGameService.registerService(CGGameEventProtocol.class, new CGGameEventAdapter());
        CloudGameService.registerService(CGLogProtocol.class, new CGLogAdapter());
        CloudGameService.registerService(CGSwitchConfigProtocol.class, CGSwitchConfigManager.getInstance());
        CloudGameService.registerService(CGGameEventReportProtocol.class, new CGGameEventReportAdapter());
        CloudGameService.registerService(CGReportExtraInfoProtocol.class, new PluginRecord());
        LogUtil.e(TAG,"beginLoadPlugin");
        // The manager reports each plugin through mPluginCallBack. Until this line has run,
        // validPluginManager returns false and every plugin-dependent path in this class is a
        // no-op.
        mCGPluginManager = CGPluginManager.getInstance(context, mPluginCallBack);
        CloudGameService.registerService(CGPluginManagerProtocol.class, mCGPluginManager);
        if (mContext != null) {
            // The WebView user agent is read once on the main thread and stored under
            // "wv_user_agent". A null agent is stored as "", and the value is only read on KITKAT
            // or later.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // The runnable copies mContext when it is created, so the posted work uses the
                // context captured by this init call.
                final Context context;
                {
                    context = mContext;
                }
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        try {
                            WebView sysWeb = new WebView(context);
                            WebSettings wsettings = sysWeb.getSettings();
                            String ua = wsettings.getUserAgentString();
                            StorageTools.storeKV(context, "wv_user_agent", ua == null ? "" : ua, -1);
                            Log.e("a", "get user agent " + ua);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("a", "unsupport get user agent from webview");
                    }
                }
            });
        }
    }

    /**
     * Returns the UUID persisted in the NAME_ACG_PAAS preferences, or generates a random one and
     * stores it with apply so later launches get the same value. init sets mContext before calling
     * this; without a context a fresh UUID is returned each time and nothing is stored.
     */
    private String getUUIDForUtdid() {
        String uuid = "";
        if (mContext != null
                && mContext.getSharedPreferences("NAME_ACG_PAAS", Context.MODE_PRIVATE) != null
                && !TextUtils.isEmpty("UUID_FOR_UTDID")) {
            uuid = mContext.getSharedPreferences("NAME_ACG_PAAS", Context.MODE_PRIVATE).getString("UUID_FOR_UTDID", "");
        }

        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            if (mContext != null) {
                mContext.getSharedPreferences("NAME_ACG_PAAS", Context.MODE_PRIVATE).edit().putString("UUID_FOR_UTDID", uuid).apply();
            }

        }
        return uuid;
    }

    /**
     * Handler message ids: 100 is the config timeout and 101, declared below, is the
     * account-binding retry.
     */
    private static final int GET_CONFIG_TIMEOUT = 100;
    /**
     * Marks the config as received before parsing, so a malformed body still counts as the
     * outcome. The body must be JSON with a boolean success and, when true, model.data as a
     * string; a missing or non-boolean success throws inside the try and leaves mConfigDataStr at
     * "". innerInit runs either way.
     */
    private void onGetConfigSuccess(String content) {
        if (mHasGetConfig) {
            return;
        }
        mHasGetConfig = true;
        if (mHandler != null) {
            mHandler.removeMessages(GET_CONFIG_TIMEOUT);
        }
        try {
            JSONObject jsonObject = JSONObject.parseObject(content);
            Boolean success = (Boolean) jsonObject.get("success");
            if (success) {
                JSONObject modelJson = jsonObject.getJSONObject("model");
                mConfigDataStr = modelJson.getString("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        innerInit();
    }


    /**
     * Same first-outcome guard as onGetConfigSuccess. Setup proceeds with an empty config, and the
     * reason, for example "timeout", is sent as a monitor event in errorReason.
     */
    private void onGetConfigFail(String failReason) {
        if (mHasGetConfig) {
            return;
        }
        mHasGetConfig = true;
        if (mHandler != null) {
            mHandler.removeMessages(GET_CONFIG_TIMEOUT);
        }
        innerInit();
        Map<String, Object> args = new HashMap<>();
        args.put("errorReason", failReason);
        CGGameEventUtil.reportMonitorEvent("0", "init", "https", "api/config/host", null, "", "", args);
    }

    /**
     * 插件加载相关
     */
    CGPluginManager.PluginCallBack mPluginCallBack = new CGPluginManager.PluginCallBack() {
        @Override
        public void onPluginReady(String name) {
            printPluginsInstallLog(name, true);
            if (!isAllPluginReady()) {
                return;
            } else {
                if (validPluginManager()) {
                    getCGPluginManager().cancelInitTimer();
                }

                innerInit();
                if (mLastPrepareObj != null) {
                    // prepare runs before the field is cleared; since all plugins are ready at
                    // this point, it does not store the request again.
                    prepare(mLastPrepareObj);
                    mLastPrepareObj = null;
                }
            }
        }

        @Override
        public void onPluginFailed(String name) {
            // A failed plugin only causes a network-access report and a log line; this callback
            // neither retries nor clears a deferred prepare.
            CGGameEventUtil.submitNetworkAccessAction();
            printPluginsInstallLog(name, false);
        }
    };

    /**
     * Logs readiness only for the six known plugin names; any other name is ignored.
     */
    private void printPluginsInstallLog(String name, boolean isReady) {
        if ("emas-plugin".equals(name)) {
            LogUtil.e(TAG, "mEmasPluginReady = " + isReady);
        } else if ("wl-plugin".equals(name)) {
            LogUtil.e(TAG, "mIsvPluginReady = " + isReady);
        } else if ("gamecore-plugin".equals(name)) {
            LogUtil.e(TAG, "mGameCorePluginReady = " + isReady);
        } else if ("joystick-plugin".equals(name)) {
            LogUtil.e(TAG, "mJoyStickPluginReady = " + isReady);
        } else if ("com.alibaba.cloudgame.acgseplugin".equals(name)) {
            LogUtil.e(TAG, "mIsvSelfPluginReady = " + isReady);
        } else if ("thirdParty-plugin".equals(name)) {
            LogUtil.e(TAG, "mIsThirdPartyPluginReady " + isReady);
        }
    }

    /**
     * 检查pluginManager空指针
     */
    private boolean validPluginManager() {
        // Null until init creates the manager.
        if (getCGPluginManager() == null) {
            LogUtil.e(TAG, "未调用paassdk初始化方法");
            return false;
        }
        return true;
    }

    /**
     * Completes setup once, when all plugins are ready, a config outcome exists and setup has not
     * run yet. It is called from both config handlers and the plugin callback, so whichever of
     * those happens last does the work. Config data goes to the API config service first, then
     * keep-alive, app context and system info, HTTP defaults and the game core.
     */
    private void innerInit() {
        LogUtil.e(TAG, "innerInit() called " + " mHasGetConfig  :::" + mHasGetConfig + "    isAllPluginReady()  :::" + isAllPluginReady() + "     mHasInnerInit  :::  " + mHasInnerInit);
        if (isAllPluginReady() && mHasGetConfig && !mHasInnerInit) {
            // Requires the API config service to be registered once plugins are ready; this lookup
            // is not null-checked, unlike the services below.
            CloudGameService.getService(CGApiConfigProtocol.class).setConfigData(mContext, mAccessKey, mAccessSecret, mConfigDataStr);
            CGKeepAliveProtocol cgKeepAliveProtocol = CloudGameService.getService(CGKeepAliveProtocol.class);
            if(cgKeepAliveProtocol != null){
                cgKeepAliveProtocol.initAccsConfig(mContext, mAccessKey, mAccessSecret);
            }
            initProtocol(mContext, mAccessKey, mAccessSecret);
            CGHttpRequestProtocol httpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
            if (httpRequestProtocol != null) {
                httpRequestProtocol.initDefaultMtop(mContext, mAccessKey, mAccessSecret);
            }
            CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.init(mContext);
                // Builds a comma-joined provider list: with the single entry "2" the core receives
                // "2", and adding "3" would give "2,3".
                List<String> supportList = new ArrayList<String>();
                supportList.add("2");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < supportList.size(); i++) {
                    sb.append(supportList.get(i));
                    if (i != supportList.size() - 1) {
                        sb.append(',');
                    }
                }
                gameCoreProtocol.setSupportProviders(sb.toString());
            }
            // Set before the success broadcast and report, so any later init call takes the
            // sendInitSuccess branch and innerInit cannot run again.
            mHasInnerInit = true;
            sendInitSuccess();
            reportInit();

        }
    }

    /**
     * Broadcast type 10 with code 103010 announces init success; sendInitNotFinish uses code
     * 103020 for calls made before setup completes.
     */
    private void sendInitSuccess(){
        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 10, "103010", "sdk初始化成功", "0");
    }

    private void sendInitNotFinish(){
        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 10, "103020", "sdk初始化未完成", "0");
    }

    /**
     * 设置插件加载超时时间
     */
    public void prepare(CGGamePrepareObj cgGamePrepareObj, int timeout) {
        if (validPluginManager()) {
            CGPluginManager cgPluginManager = getCGPluginManager();
            cgPluginManager.delayMillis = 10000;
            if (timeout / 1000 > 0) {
                cgPluginManager.delayMillis = timeout;
            }
        }
        prepare(cgGamePrepareObj);
    }

    /**
     * Current prepare request; null after stopPreparing, which makes defaultKeyDown and
     * defaultKeyUp drop all key events.
     */
    private CGGamePrepareObj mCgGamePrepareObj;

    /**
     * Request deferred because plugins were not ready. The plugin callback replays it once all are
     * ready, stop and clientStop discard it, and only the latest deferred request is kept.
     */
    private CGGamePrepareObj mLastPrepareObj;

    /**
     * Order of checks: plugins ready, then inner init, then a null request means cancel. A
     * same-game request while the core is still dispatching or queueing is dropped after a monitor
     * report; only then are analytics, account and the core prepare updated.
     */
    public void prepare(final CGGamePrepareObj cgGamePrepareObj) {
        // 检查插件下载
        if (!isAllPluginReady()) {
            mLastPrepareObj = cgGamePrepareObj;
            sendPluginLoadingEventAndLoad();
            reportPrepareEvent("pluginErrorEventAndReload",false,"0");
            sendInitNotFinish();
            return;
        }

        // 检查init状态
        if (!mHasInnerInit) {

            sendInitNotFinish();
            return;
        }

        // Starts a start-triggered load of any plugins the manager still lists as not ready, even
        // though isAllPluginReady passed above.
        loadUnReadyPlugin("type_start");

        CGLaunchIfoProtocol protocol = CloudGameService.getService(CGLaunchIfoProtocol.class);
        if (protocol != null) {
            // Launch info is cleared on every prepare that gets this far, including the cancel
            // case below.
            protocol.setLaunchInfoJsonStr("");
        }
        // Stored before the duplicate check, so even a dropped duplicate becomes the request the
        // key handlers test against.
        mCgGamePrepareObj = cgGamePrepareObj;
        // 停止prepare
        if (mCgGamePrepareObj == null) {
            CGGameCoreProtocol protocol1 = CloudGameService.getService(CGGameCoreProtocol.class);
            if (protocol1 != null) {
                protocol1.stopDispatch();
            }
            return;
        }

        // 同一游戏正在调度或排队中，不重复prepare
        CGGameInfoProtocol gameInfoProtocol = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
        // Requires a non-null mixGameId on the request. A match with the core's current game id
        // while dispatching or queueing stops here, reported under code "10".
        if (gameInfoProtocol != null
                && mCgGamePrepareObj.mixGameId.equals(gameInfoProtocol.getMixGameId())
                && (gameInfoProtocol.isRequestingDispatch() || gameInfoProtocol.isQueueing())) {
            reportPrepareEvent("mixGameId equals:  " + (mCgGamePrepareObj.mixGameId.equals(gameInfoProtocol.getMixGameId())) + " ,isRequestingDispatch  " + gameInfoProtocol.isRequestingDispatch(),false,"10");
            return;
        }

        // 更新埋点基础参数
        CGAnalyticsService.getInstance().putChainId("10");
        CGGameEventUtil.putCGReportExtraInfo("10", "game_stage", 1);
        CGAnalyticsService.getInstance().setGameId(mCgGamePrepareObj.mixGameId);

        Map<String, Object> monitorDimensions = new HashMap<String, Object>();
        monitorDimensions.put("action", "prepare");
        CGGameEventUtil.reportMonitorChainGamingEvent("shedule", "paas", null, null, null, null
                , monitorDimensions);


        // 设置登录信息
        if (CloudGameService.getService(CGAccountProtocol.class) != null) {
            CloudGameService.getService(CGAccountProtocol.class).setAccountId(cgGamePrepareObj.userId);
            CloudGameService.getService(CGAccountProtocol.class).setAccountToken(cgGamePrepareObj.token);
        }
        CGGameEventUtil.putCGReportExtraInfo("10", "userId", cgGamePrepareObj.userId);

        // 执行方法
        prepareAction(cgGamePrepareObj,true);

        // Restarts account binding from attempt zero: any pending retry is removed and a bind runs
        // at once; the handler holds the retry limit.
        if(mHandler != null){
            mRetryBindAccsCount = 0;
            mHandler.removeMessages(RETRY_BIND_ACC);
            mHandler.sendEmptyMessage(RETRY_BIND_ACC);
        }
    }

    /**
     * Translates the public request into the core's prepare object. mixGameId and region are read
     * from mCgGamePrepareObj, which prepare set to this same request. The only shown caller passes
     * hasBindAcc true, and it is forwarded as the bindAppSuccess extra.
     */
    private void prepareAction(final CGGamePrepareObj cgGamePrepareObj, boolean hasBindAcc){
        // For tv requests CGSystemInfoProtocol must be registered; this lookup is not
        // null-checked.
        if(TextUtils.equals("tv",cgGamePrepareObj.deviceType)){
            CGSystemInfoProtocol cgSystemInfoProtocol = CloudGameService.getService(CGSystemInfoProtocol.class);
            cgSystemInfoProtocol.addParam("from", "AndroidTv");
        }
        // Game data is requested before the core prepare is sent.
        requestGameData(cgGamePrepareObj);

        // 构建gamecore的prepare参数
        CGGameCorePrepareObj cgGameCorePrepareObj = new CGGameCorePrepareObj();
        // Inverted flag: a request that enables its own custom pad turns the SDK's built-in pad
        // off, and the reverse.
        cgGameCorePrepareObj.enablePaasSdkGamePad = !cgGamePrepareObj.enableCustomGamePad;
        cgGameCorePrepareObj.mixGameId = mCgGamePrepareObj.mixGameId;
        cgGameCorePrepareObj.region = mCgGamePrepareObj.region;
        cgGameCorePrepareObj.userLevel = cgGamePrepareObj.userLevel;
        cgGameCorePrepareObj.userPriority = cgGamePrepareObj.userPriority;
        cgGameCorePrepareObj.autoReconnect = cgGamePrepareObj.autoReconnect;
        cgGameCorePrepareObj.gameCmdParam = cgGamePrepareObj.gameCmdParam;
        cgGameCorePrepareObj.linkPlay = cgGamePrepareObj.linkPlay;
        cgGameCorePrepareObj.gameSession = cgGamePrepareObj.gameSession;
        cgGameCorePrepareObj.force264 = cgGamePrepareObj.force264;
        cgGameCorePrepareObj.forceStart = cgGamePrepareObj.forceStart;
        cgGameCorePrepareObj.deviceType = cgGamePrepareObj.deviceType;
        cgGameCorePrepareObj.requireControllerData = cgGamePrepareObj.requireControllerData;
        // Caller extras are copied first, so a caller entry named bindAppSuccess is overwritten by
        // the next line.
        cgGameCorePrepareObj.extraParams.putAll(cgGamePrepareObj.extraParams);
        cgGameCorePrepareObj.extraParams.put("bindAppSuccess",hasBindAcc);

        // 将码率数据和链接类型传给gamecore
        cgGameCorePrepareObj.connectType = cgGamePrepareObj.connectType;
        cgGameCorePrepareObj.bitrateAdaption = cgGamePrepareObj.bitrateAdaption;
        cgGameCorePrepareObj.bitrate = cgGamePrepareObj.bitrate;
        cgGameCorePrepareObj.resolution = cgGamePrepareObj.resolution;
        cgGameCorePrepareObj.fps = cgGamePrepareObj.fps;
        cgGameCorePrepareObj.vipLevel = cgGamePrepareObj.vipLevel;
        cgGameCorePrepareObj.controllerIds = cgGamePrepareObj.controllerIds;
        cgGameCorePrepareObj.disableAutoReConnectInGame = cgGamePrepareObj.disableAutoReConnectInGame;

        CGGameCoreProtocol cgGameCoreProtocol = CloudGameService.getService(CGGameCoreProtocol.class);
        // Without a game core plugin the request is only logged; no event is broadcast.
        if (cgGameCoreProtocol != null) {
            cgGameCoreProtocol.prepare(cgGameCorePrepareObj);
        }else{
            LogUtil.e(TAG,"cgGameCoreProtocol  prepare null ,check gamecoreplugin install success");
        }
    }

    /**
     * Sends one scheduling monitor event: an error reason is formatted into _state with
     * PREPARE_BREAK_FORMAT, any other note goes into other, and errorCode is the event's first
     * argument. For example ("x", true, "0") yields _state = "prepare state break the reason  is
     * x ".
     */
    private static void reportPrepareEvent(String codeOrError, boolean isError, String errorCode) {
        Map<String, Object> monitorDimensions = new HashMap<String, Object>();
        if(isError){
            monitorDimensions.put("_state", String.format(PREPARE_BREAK_FORMAT, codeOrError));
        }else {
            monitorDimensions.put("other", codeOrError);
        }
        CGGameEventUtil.reportMonitorEvent(errorCode, "shedule", "paas", null, null, null, null, monitorDimensions);
    }

    /**
     * 取消prepare
     */
    public void stopPreparing() {
        // After setup, a null request makes prepare stop dispatch in the core. Before setup it
        // only clears a deferred request, re-triggers plugin loading and broadcasts
        // init-not-finished.
        prepare(null);
    }


    /**
     * Applies non-empty user id and token before asking the core to stop the given game; without a
     * core plugin nothing happens, not even the token update.
     */
    public void stopGaming(String gameId, String userId, String token) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            initUserToken(userId, token);
            gameCoreProtocol.stopGaming(gameId);
        }
    }


    public void start(Context context, FrameLayout view) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.start(context, view);
        }
    }


    /**
     * Drops any deferred prepare, cancels the plugin init timer and resets the player index to -1,
     * which turns off default gamepad and key routing, then calls serviceStop. mCgGamePrepareObj
     * is left as it was.
     */
    public void stop() {
        mLastPrepareObj = null;

        if (validPluginManager()) {
            getCGPluginManager().cancelInitTimer();
        }

        setDefaultGamepadIndex(-1);
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.serviceStop();
        }
    }


    /**
     * Same cleanup as stop; only the final core call differs.
     */
    public void clientStop() {
        mLastPrepareObj = null;
        if (validPluginManager()) {
            getCGPluginManager().cancelInitTimer();
        }

        setDefaultGamepadIndex(-1);
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.clientStop();
        }
    }

    public void pause() {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.servicePause();
        }
    }


    public void resume() {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.serviceResume();
        }
    }

    /**
     * Marks the source as custom and stamps the event with SystemClock.uptimeMillis, the same time
     * base as Android input event times. Null events are ignored.
     */
    public void customGamepadEvent(CGCustomGamepadEventObj customGamepadEventObj) {
        if (customGamepadEventObj != null) {
            customGamepadEventObj.source = "custom";
            // 设置事件时间(毫秒)
            customGamepadEventObj.eventTimestamp = SystemClock.uptimeMillis();

            CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.customGamepadEvent(customGamepadEventObj);
            }
        }
    }

    /**
     * Same timestamping as customGamepadEvent, without setting a source.
     */
    public void customKeyboardEvent(CGKeyboardEventObj keyboardEventObj) {
        if (keyboardEventObj != null) {
            // 设置事件时间(毫秒)
            keyboardEventObj.eventTimestamp = SystemClock.uptimeMillis();

            CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.customKeyboardEvent(keyboardEventObj);
            }
        }
    }

    public void customMouseEvent(CGMouseEventObj mouseEventObj) {
        if (mouseEventObj != null) {
            // 设置事件时间(毫秒)
            mouseEventObj.eventTimestamp = SystemClock.uptimeMillis();

            CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.customMouseEvent(mouseEventObj);
            }
        }
    }

    /**
     * Stores the index even when no gamepad service exists, so default routing starts once it is
     * not -1; passing -1 turns default dispatch off.
     */
    public void setDefaultGamepadIndex(int index) {
        mPlayerIndex = index;
        CGGamePadProtocol gamePadProtocol = (CGGamePadProtocol) CloudGameService.getService(CGGamePadProtocol.class);
        if (gamePadProtocol != null) {
            gamePadProtocol.setPlayerIdx(mPlayerIndex);
        }
    }

    /**
     * Mouse routing wins: when mouse HID is on and the key/mouse server identifies the device as a
     * mouse, the event goes there; otherwise it reaches the gamepad server only when physical HID
     * is on. Unlike the key handlers this does not require an active prepare.
     */
    public void defaultGenericMotionEvent(MotionEvent event) {
        if (event == null) {
            return;
        }

        if (mPlayerIndex == -1) {   // 未调用setDefaultGamepadIndex，不处理任何事件
            return;
        }
        // 配置中鼠标有配置，且是鼠标设备，则取鼠标的轴
        CGKeyboardMouseServerProtocol kmServer = (CGKeyboardMouseServerProtocol) CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
        if (kmServer != null && getHidConfig(CGHid.HID_MOUSE.getDesc()) && kmServer.isMousePid(event)) {
            kmServer.dispatchGenericMotionEventMouse(event);
        } else if (getHidConfig(CGHid.HID_PHYSICAL.getDesc())) {
            CGGamePadServerProtocol gamePadServer = (CGGamePadServerProtocol) CloudGameService.getService(CGGamePadServerProtocol.class);
            if (gamePadServer != null) {
                gamePadServer.dispatchGenericMotionEventGP(event, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
            }
        }
    }

    /**
     * Touch routing needs neither a player index nor a prepare. Mouse-device events go to the
     * mouse handler when mouse HID is on; everything else reaches the core only when touch HID is
     * on.
     */
    public void defaultTouchEvent(MotionEvent event) {
        if (event == null) {
            return;
        }

        CGKeyboardMouseServerProtocol kmServer = (CGKeyboardMouseServerProtocol) CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
        // 配置中鼠标有配置，且是鼠标设备，则取鼠标的点击事件
        if (kmServer != null && getHidConfig(CGHid.HID_MOUSE.getDesc()) && kmServer.isMousePid(event)) {
            kmServer.defaultTouchEventMouse(event);
        } else if (getHidConfig(CGHid.HID_TOUCH.getDesc())) {
            CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
            if (gameCoreProtocol != null) {
                gameCoreProtocol.defaultTouchEvent(event);
            }
        }
    }

    /**
     * Gamepad path first, then keyboard path; a key matching neither is dropped. Because && binds
     * tighter than ||, an enabled mouse HID alone sends any key to the keyboard server. For
     * example KEYCODE_BUTTON_A from a controller goes to the gamepad server, while KEYCODE_DPAD_UP
     * from a device named "USB Keyboard" fails the device test and reaches the keyboard server
     * through the D-pad range.
     */
    public void defaultKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent == null) {
            return;
        }
        if (mCgGamePrepareObj == null) {  // 未进入有效的prepare，不处理任何事件
            return;
        }
        if (mPlayerIndex == -1) {   // 未调用setDefaultGamepadIndex，不处理任何事件
            return;
        }

        // 物理手柄配置是物理手柄，且是手柄keycode区间，且不是键盘设备，输出到gameCore
        if (getHidConfig(CGHid.HID_PHYSICAL.getDesc()) && isGamePadKeyCodeRange(keyCode) && !isKeyboardDevice(keyEvent)) {
            CGGamePadServerProtocol gamePadServer = (CGGamePadServerProtocol) CloudGameService.getService(CGGamePadServerProtocol.class);
            if (gamePadServer != null) {
                gamePadServer.dispatchKeyEventGP(keyEvent, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
            }
            // 配置中键盘有配置且是键盘keycode，或者鼠标有配置(keyboard优先)，输出到键盘
        } else if ((getHidConfig(CGHid.HID_KEYBOARD.getDesc()) && isKeyboardCodeRange(keyCode)
                || getHidConfig(CGHid.HID_MOUSE.getDesc()))) {
            CGKeyboardMouseServerProtocol kmServer = (CGKeyboardMouseServerProtocol) CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
            if (kmServer != null) {
                kmServer.dispatchKeyEventKeyboard(keyEvent);
            }
        }
    }

    /**
     * Same gates and routing as defaultKeyDown, so a key-up follows the same branch as its
     * key-down when the HID config has not changed in between.
     */
    public void defaultKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyEvent == null) {
            return;
        }
        if (mCgGamePrepareObj == null) {  // 未进入有效的prepare，不处理任何事件
            return;
        }
        if (mPlayerIndex == -1) {   // 未调用setDefaultGamepadIndex，不处理任何事件
            return;
        }
        // 物理手柄配置是物理手柄，且是手柄keycode区间，且不是键盘设备，输出到gameCore
        if (getHidConfig(CGHid.HID_PHYSICAL.getDesc()) && isGamePadKeyCodeRange(keyCode) && !isKeyboardDevice(keyEvent)) {
            CGGamePadServerProtocol gamePadServer = (CGGamePadServerProtocol) CloudGameService.getService(CGGamePadServerProtocol.class);
            if (gamePadServer != null) {
                gamePadServer.dispatchKeyEventGP(keyEvent, mPlayerIndex, CGHid.HID_PHYSICAL.getDesc());
            }
            // 配置中键盘有配置且是键盘keycode，或者鼠标有配置(keyboard优先)，输出到键盘
        } else if ((getHidConfig(CGHid.HID_KEYBOARD.getDesc()) && isKeyboardCodeRange(keyCode)
                || getHidConfig(CGHid.HID_MOUSE.getDesc()))) {
            CGKeyboardMouseServerProtocol kmServer = (CGKeyboardMouseServerProtocol) CloudGameService.getService(CGKeyboardMouseServerProtocol.class);
            if (kmServer != null) {
                kmServer.dispatchKeyEventKeyboard(keyEvent);
            }
        }
    }

    /**
     * Retry message id; the counter and its limit are declared below the handler.
     */
    private static final int RETRY_BIND_ACC = 101;

    /**
     * Runs on the main looper, so bind retries and the config timeout execute on the UI thread. A
     * bind attempt runs while mRetryBindAccsCount is 0 to 20 and increments it, giving at most 21
     * attempts after each prepare reset.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RETRY_BIND_ACC:
                    if (mRetryBindAccsCount > MAX_BIND_ACC_COUNT) {
                        break;
                    }
                    LogUtil.e(TAG, "RETRY_BIND_ACC:retry bind, count:" + mRetryBindAccsCount);
                    ++mRetryBindAccsCount;
                    CGKeepAliveProtocol cgKeepAliveProtocol = CloudGameService.getService(CGKeepAliveProtocol.class);
                    if (cgKeepAliveProtocol != null) {
                        // The bind callback decides what follows: success removes pending retries,
                        // failure schedules another attempt.
                        cgKeepAliveProtocol.initDefaultAccs(mContext, mAccessKey, mAccessSecret, mBindAccsCallBack);
                    }else{
                        // Without a keep-alive service no further retry is scheduled, since only
                        // the bind callback reschedules.
                        reportPrepareEvent("cgKeepAliveProtocol is null ",true,"0");
                    }
                    break;
                case GET_CONFIG_TIMEOUT:
                    // Treats the missing response as a failure; a late HTTP reply is then ignored
                    // by the first-outcome guard.
                    onGetConfigFail("timeout");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reset to 0 by each prepare and never decremented.
     */
    private int mRetryBindAccsCount = 0;
    private static final int MAX_BIND_ACC_COUNT = 20;
    /**
     * Failure reports its code under "10" and schedules the next attempt 2000 ms later, replacing
     * any pending one; success removes pending retries. With constant failures this gives up to 21
     * attempts spread over about 40 seconds.
     */
    private CGKeepAliveProtocol.IBindAccsCallBack mBindAccsCallBack = new CGKeepAliveProtocol.IBindAccsCallBack() {
        @Override
        public void onBindAppSuccess() {
            LogUtil.e(TAG, "onBindAppSuccess");
            if (mHandler != null) {
                mHandler.removeMessages(RETRY_BIND_ACC);
            }
        }

        @Override
        public void onBindAppFail(int errorCode) {
            LogUtil.e(TAG, "onBindAppFail:" + errorCode);
            reportPrepareEvent("onBindAppFail errorCode "+ errorCode,true,"10");
            if (mHandler != null) {
                mHandler.removeMessages(RETRY_BIND_ACC);
                mHandler.sendEmptyMessageDelayed(RETRY_BIND_ACC, 2000);
            }
        }
    };

    public void sendTextToGame(String content) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.serviceSendCommand(content);
        }
    }


    /**
     * Forwards the range with the context captured by init, which is null if init has not run.
     */
    public void setBitrate(int minBitrate, int maxBitrate) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.setBitrate(mContext, minBitrate, maxBitrate);
            gameCoreProtocol.setBitrate(mContext, minBitrate, maxBitrate);
        }
    }

    public void setFps(int fps) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.setFps(fps);
        }
    }

    /**
     * Returns false when the game core plugin is absent, in which case nothing was set.
     */
    public boolean setHidConfig(String hid, boolean config) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            return gameCoreProtocol.setHidConfig(hid, config);
        }
        return false;
    }

    /**
     * The default input handlers call this for every event; with no game core every HID check is
     * false and all keyboard, mouse, gamepad and touch routing stops.
     */
    public boolean getHidConfig(String hid) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            return gameCoreProtocol.getHidConfig(hid);
        }
        return false;
    }

    /**
     * Same readiness gates as prepare, but nothing is deferred: a call blocked here is not
     * replayed later. Chain "20" tags region-list analytics.
     */
    public void requestRegionList(String region) {
        // 检查插件下载
        if (!isAllPluginReady()) {
            sendPluginLoadingEventAndLoad();
            sendInitNotFinish();
            return;
        }

        // 检查init状态
        if (!mHasInnerInit) {
            sendInitNotFinish();
            return;
        }

        CGAnalyticsService.getInstance().putChainId("20");
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.requestRegionList(region);
        }
    }


    /**
     * Returns "" when no game info service is registered, as getGameSession and
     * getCurrentControllerList also do.
     */
    public String getCurrentRegion() {
        CGGameInfoProtocol gameInfoProtocol = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
        if (gameInfoProtocol != null) {
            return gameInfoProtocol.getRegionCode();
        }
        return "";
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * If all plugins are ready, broadcasts type 30 code 301020 at once; otherwise starts a
     * user-triggered load of missing plugins with no broadcast here.
     */
    public void loadPlugin() {
        if (isAllPluginReady()) {
            CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301020", "远程游戏插件包加载成功", "0");
            return;
        } else {
            loadUnReadyPlugin("type_user");
        }
    }

    public String getGameSession() {
        CGGameInfoProtocol gameInfoProtocol = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
        if (gameInfoProtocol != null) {
            return gameInfoProtocol.getGameSession();
        }
        return "";
    }

    /**
     * Like requestRegionList, a blocked call is not replayed. Account id and token are set even
     * when empty, before the core query.
     */
    public void requestGameState(String userId, String token) {

        // 检查插件下载
        if (!isAllPluginReady()) {
            sendPluginLoadingEventAndLoad();
            sendInitNotFinish();
            return;
        }

        // 检查init状态
        if (!mHasInnerInit) {
            sendInitNotFinish();
            return;
        }


        if (CloudGameService.getService(CGAccountProtocol.class) != null) {
            CloudGameService.getService(CGAccountProtocol.class).setAccountId(userId);
            CloudGameService.getService(CGAccountProtocol.class).setAccountToken(token);
        }
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.requestGameState();
        }
    }


    public void sendDataToGame(byte[] data) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.sendDataToGame(data);
        }
    }

    /**
     * Returns "" without a core plugin; otherwise the core's value is returned unchanged.
     */
    public String getBizDataForServer() {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol == null) {
            return "";
        }
        return gameCoreProtocol.getBizDataForServer();
    }

    public String getCurrentControllerList() {
        CGGameInfoProtocol gameInfoProtocol = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
        if(gameInfoProtocol != null){
            return gameInfoProtocol.getCurrentControllerList();
        }
        return "";
    }

    /**
     * Loads the pad data for index from game info into the gamepad service; if either service is
     * missing nothing changes.
     */
    public void setControllerData(int index) {
        // 从游戏信息中取出对应index的GamePadData
        CGGamePadProtocol gamePadProtocol = (CGGamePadProtocol) CloudGameService.getService(CGGamePadProtocol.class);
        if (gamePadProtocol != null) {
            // 设置传递数据
            CGGameInfoProtocol cgGameInfoProtocol = (CGGameInfoProtocol) CloudGameService.getService(CGGameInfoProtocol.class);
            if (cgGameInfoProtocol == null) {
                return;
            }
            gamePadProtocol.setKeyBoardData(cgGameInfoProtocol.getGamePadData(index));
        }
    }

    /**
     * Returns null when the gamepad plugin is missing; getKeyLayoutInfo also returns null then,
     * unlike the "" of the info getters.
     */
    public View getControllerView() {
        CGGamePadProtocol gamePadProtocol = (CGGamePadProtocol) CloudGameService.getService(CGGamePadProtocol.class);
        if (gamePadProtocol != null) {
            return gamePadProtocol.getGamePadView();
        }
        return null;
    }


    public String getKeyLayoutInfo() {
        CGGamePadProtocol gamePadProtocol = (CGGamePadProtocol) CloudGameService.getService(CGGamePadProtocol.class);
        if (gamePadProtocol != null) {
            return gamePadProtocol.getKeyLayoutInfo();
        }
        return null;
    }

    /**
     * Resets the gamepad service; the index from setDefaultGamepadIndex is kept.
     */
    public void releaseControllerView() {
        CGGamePadProtocol gamePadProtocol = (CGGamePadProtocol) CloudGameService.getService(CGGamePadProtocol.class);
        if (gamePadProtocol != null) {
            gamePadProtocol.reset();
        }
    }

    /**
     * Registers straight with CloudGameService and needs no init.
     */
    public void registerControllerImageLoader(CGImageLoaderProtocol imageLoader) {
        CloudGameService.registerService(CGImageLoaderProtocol.class, imageLoader);
    }

    /**
     * Requests game data only when the request has a non-empty mixGameId, the core exists and all
     * plugins are ready; the map carries mixGameId and controllerIds, the latter possibly null.
     */
    private void requestGameData(CGGamePrepareObj gamePrepareObj) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gamePrepareObj != null && !TextUtils.isEmpty(gamePrepareObj.mixGameId) && gameCoreProtocol != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mixGameId", gamePrepareObj.mixGameId);
            map.put("controllerIds", gamePrepareObj.controllerIds);
            if (isAllPluginReady()) {
                gameCoreProtocol.requestGameData(map);
            }
        }
    }


    private CGPluginManager mCGPluginManager;

    /**
     * Null before the first init; code in this class checks it through validPluginManager.
     */
    public CGPluginManager getCGPluginManager() {
        return mCGPluginManager;
    }



    /**
     * 判断是否为手柄keyCode的区间
     */
    private static boolean isGamePadKeyCodeRange(int keyCode) {
        // 是手柄原本的keycode或者是键盘的gpad
        return KeyEvent.isGamepadButton(keyCode) || isKeyboardGpadCodeRange(keyCode);
    }

    /**
     * 判断是否为键盘keyCode的区间
     */
    private static boolean isKeyboardCodeRange(int keyCode) {
        // 不是手柄键范围的正常键
        return (!isGamePadKeyCodeRange(keyCode) && keyCode > 0 && (keyCode < 95 || keyCode <= 164)) ||
                // 是键盘的gpad
                isKeyboardGpadCodeRange(keyCode);
    }

    /**
     *  判断是否为键盘的gpad keycode
     */
    private static boolean isKeyboardGpadCodeRange(int keyCode) {
        // Matches KEYCODE_DPAD_UP through KEYCODE_DPAD_CENTER and codes 268 to 271 inclusive; both
        // range checks above accept these. isKeyboardCodeRange otherwise accepts a non-gamepad
        // code from 1 to 164: KEYCODE_A (29) passes, KEYCODE_BUTTON_A fails as a gamepad button,
        // and 200 fails.
        return (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
                || (keyCode >= 268 && keyCode <= 271);
    }

    /**
     * Classifies by device name only: true when the lowercased name contains "keyboard". An
     * unknown device id or a null name counts as not a keyboard, so D-pad keys from such devices
     * take the gamepad path.
     */
    private static boolean isKeyboardDevice(KeyEvent keyEvent) {
        InputDevice device = InputDevice.getDevice(keyEvent.getDeviceId());
        if (device != null) {
            String deviceName = device.getName();
            if (deviceName != null) {
                // 部分键盘名字带有keyboard字样
                return deviceName.toLowerCase().contains("keyboard");
            }
        }
        return false;
    }

    /**
     * False before init as well as while any plugin is missing.
     */
    private boolean isAllPluginReady() {
        return validPluginManager() && getCGPluginManager().isAllPluginReady();
    }

    //发送提示，并且重新下载全部缺省的插件
    private void sendPluginLoadingEventAndLoad() {
        // Broadcasts type 30 code 301040 and starts a load of missing plugins, then restarts the
        // manager's load timer: marks it started, cancels the current timer and posts message 99
        // on the manager's handler after delayMillis, which prepare(obj, timeout) may have
        // changed. Before init only the broadcast happens.
        LogUtil.e(TAG, "远程插件未初始化成功，开始加载");
        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301040", "远程游戏插件包正在加载中", "0");
        loadUnReadyPlugin("type_start");
        if (!validPluginManager()) {
            return;
        }
        CGPluginManager cgPluginManager = getCGPluginManager();
        cgPluginManager.hasStarted = true;
        cgPluginManager.cancelInitTimer();
        // 重新开始插件加载超时计时
        cgPluginManager.handler.sendEmptyMessageDelayed(99, cgPluginManager.delayMillis);
    }

    private void loadUnReadyPlugin(String type) {
        if (validPluginManager()) {
            getCGPluginManager().loadUnReadyPlugin(type);
        }
    }

    /**
     * Requires app-context and system-info services to be registered by the plugins; neither
     * lookup is null-checked. The device parameters collected by DeviceInfoUtil are added to the
     * system info.
     */
    private void initProtocol(Context context, String key, String secret) {
        CGAppContextProtocol appContextProtocol = CloudGameService.getService(CGAppContextProtocol.class);
        appContextProtocol.setAppContext(key, secret);
        CGSystemInfoProtocol cgSystemInfoProtocol = CloudGameService.getService(CGSystemInfoProtocol.class);
        DeviceInfoUtil deviceInfoUtil = new DeviceInfoUtil(context);
        cgSystemInfoProtocol.addParams(deviceInfoUtil.deviceParams);
    }

    /**
     * 上传sdk初始化成功事件
     */
    private void reportInit() {
        // Sends the initPaaS custom event merged with the chain "0" base arguments; nothing is
        // sent when the tracking service is absent.
        Map<String, Object> monitorDimensions = new HashMap<String, Object>();
        monitorDimensions.put("action", "initPaaS");
        monitorDimensions.putAll(CGAnalyticsService.getInstance().getNormalArgs("0"));
        CGPaasUTProtocol protocol = CloudGameService.getService(CGPaasUTProtocol.class);
        if(protocol != null){
            protocol.trackCustomEvent("", 0, "alicgPaaS", "init", "paas", monitorDimensions);
        }
    }

    public void setVideoSize(Context context, int size) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.setVideoSize(context, size);
        }
    }

    /**
     * 自适应码率
     */
    public void autoUDPBitrateAdjust(int on) {
        // Passes the int switch to the core unchanged.
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.autoUDPBitrateAdjust(on);
        }
    }

    /**
     * 重传
     */
    public void switchDataRetransmission(boolean on) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.switchDataRetransmission(on);
        }
    }


    public void switchForwardErrorCorrection(boolean on) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.switchForwardErrorCorrection(on);
        }
    }



    public void setAudioMute(Context context, boolean on) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.setAudioMute(context, on);
        }
    }

    public void retryConnectServer() {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.retryConnectServer();
        }
    }

    public void enableLowDelayAudio(boolean enable) {
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.enableLowDelayAudio(enable);
        }
    }

    private void reportMtopInit() {
        Map<String, String> monitorDimensions = new HashMap<String, String>();
        monitorDimensions.put("api", "init");
        monitorDimensions.put("action", "initMtop");
        monitorDimensions.putAll(CGAnalyticsService.getInstance().getNormalArgs("0"));
        CGUTProtocol protocol = CloudGameService.getService(CGUTProtocol.class);
        if(protocol != null){
            protocol.trackCustomEvent("", 0, "alicgPaaS", "init", "config", monitorDimensions);
            LogUtil.e(TAG, "reportInitMTop");
        }
    }

    // 授权相关

    ThirdPartyLoginProtocol mThirdPartyLoginProtocol;

    /**
     * Creates the login helper once, from the factory service and the application context; later
     * calls keep the first helper until releaseThirdparty. The factory service must be registered,
     * since its lookup is not null-checked.
     */
    public void initThirdParty(Context context, TerminalEquipmentType terminalEquipmentType) {
        if (mThirdPartyLoginProtocol == null) {
            ThirdPartyLoginProtocolFacotry thirdPartyLoginProtocolFacotry = CloudGameService.getService(ThirdPartyLoginProtocolFacotry.class);
            mThirdPartyLoginProtocol = thirdPartyLoginProtocolFacotry.create(context.getApplicationContext(), terminalEquipmentType);
        }
    }

    /**
     * Ignored until initThirdParty has run; user id and token are applied before the dialog opens.
     */
    public void bindWithDialog(Activity activity, OutAccountType outAccountType, String title, String userId, String token) {
        if (mThirdPartyLoginProtocol != null) {
            initUserToken(userId, token);
            mThirdPartyLoginProtocol.bindWithDialog(activity, outAccountType, title);
        }
    }

    /**
     * An empty id or token leaves the account service value unchanged, yet userId is still written
     * to the "10" report info, empty or not.
     */
    private void initUserToken(String userId, String token) {
        if (CloudGameService.getService(CGAccountProtocol.class) != null) {
            if (!TextUtils.isEmpty(userId)) {
                CloudGameService.getService(CGAccountProtocol.class).setAccountId(userId);
            }
            if (!TextUtils.isEmpty(token)) {
                CloudGameService.getService(CGAccountProtocol.class).setAccountToken(token);
            }
        }
        CGGameEventUtil.putCGReportExtraInfo("10", "userId", userId);
    }

    public void loginThirdparty(Activity activity, OutAccountType outAccountType, String userId, String token) {
        if (mThirdPartyLoginProtocol != null) {
            initUserToken(userId, token);
            mThirdPartyLoginProtocol.loginThirdparty(activity, outAccountType);
        }

    }

    public void queryThirdpartyBindSatus(OutAccountType outAccountType) {
        if (mThirdPartyLoginProtocol != null) {
            mThirdPartyLoginProtocol.queryBindSatus(outAccountType);
        }
    }

    /**
     * Passes the polling interval and maximum count to the helper unchanged.
     */
    public void loopQueryThirdpartyBindSatus(OutAccountType outAccountType, long time, int maxCount) {
        if (mThirdPartyLoginProtocol != null) {
            mThirdPartyLoginProtocol.loopQueryBindSatus(outAccountType, time, maxCount);
        }
    }

    public void cancelQueryThirdpartyLoop() {
        if (mThirdPartyLoginProtocol != null) {
            mThirdPartyLoginProtocol.cancelQueryLoop();
        }
    }

    /**
     * Lets the helper clean up and drops it, so the next initThirdParty creates a new one.
     */
    public void releaseThirdparty() {
        if (mThirdPartyLoginProtocol != null) {
            mThirdPartyLoginProtocol.onDestory();
            mThirdPartyLoginProtocol = null;
        }
    }

    /**
     * Null data is ignored; type and x, y, z are passed as separate values.
     */
    public void sendSensorData(CGGameSensorObj data){
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null && data != null) {
            gameCoreProtocol.sendSensorData(data.type,data.x,data.y,data.z);
        }
    }

    public void customeDisconnect(){
        CGGameCoreProtocol gameCoreProtocol = (CGGameCoreProtocol) CloudGameService.getService(CGGameCoreProtocol.class);
        if (gameCoreProtocol != null) {
            gameCoreProtocol.customeDisconnect();
        }
    }

    /**
     * This and the two methods below go to the link plugin service and do nothing when it is not
     * registered.
     */
    public void sendStrToClipboard(String str){
        CGWLinkPluginProtocol wLinkPluginProtocol = (CGWLinkPluginProtocol) CloudGameService.getService(CGWLinkPluginProtocol.class);
        if (wLinkPluginProtocol != null) {
            wLinkPluginProtocol.sendStrToClipboard(str);
        }
    }

    public void openNewInputMethod(boolean openNew){
        CGWLinkPluginProtocol wLinkPluginProtocol = (CGWLinkPluginProtocol) CloudGameService.getService(CGWLinkPluginProtocol.class);
        if (wLinkPluginProtocol != null) {
            wLinkPluginProtocol.openNewInputMethod(openNew);
        }
    }

    public void extraSetMethod(String key){
        CGWLinkPluginProtocol wLinkPluginProtocol = (CGWLinkPluginProtocol) CloudGameService.getService(CGWLinkPluginProtocol.class);
        if (wLinkPluginProtocol != null) {
            wLinkPluginProtocol.extraSetMethod(key);
        }
    }
}
