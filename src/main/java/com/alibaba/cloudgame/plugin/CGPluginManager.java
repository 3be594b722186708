/*
 * Loads a fixed set of named remote plugins through AgilePluginManager, tracks each plugin's state
 * in pluginDataMap, and reports install and update outcomes as monitor records and game-event
 * broadcasts. The private constructor runs once, through the lazy InstanceHolder. It restores a
 * same-day DNS cache from shared preferences, registers the plugin entries and installs
 * DnsAwareResolver and DnsAwareSender, so plugin downloads and requests consult that cache; it
 * then uploads device info and starts the plugins that are not yet ready. Each plugin's init
 * listener calls back into setHasReady, the report methods and onPluginsInitResult, which folds
 * the per-plugin ready flags into the all-ready check. A connectivity receiver restarts unready
 * plugins when a network comes back, and a main-looper handler can post a delayed not-initialized
 * event until it is cancelled.
 */
package com.alibaba.cloudgame.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.PluginMonitorReporter;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.paassdk.PluginParamConfig;
import com.alibaba.cloudgame.plugin.download.CGPluginDownloadHelper;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpClient;
import com.alibaba.cloudgame.plugin.httpclient.HttpRequestTask;
import com.alibaba.cloudgame.plugin.network.DnsItem;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.cloudgame.service.CGTaskExecutorsService;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.event.CGGameEventUtil;
import com.alibaba.cloudgame.service.protocol.CGPluginManagerProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginMonitorProtocol;
import com.alibaba.cloudgame.util.AppInfoUtil;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.d_2;
import com.calbetra.agileplugin.g.d;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Plugin initialization management class
 */
public final class CGPluginManager implements CGPluginManagerProtocol {
    /**
     * Message code the handler reacts to; startInitTimer posts it after delayMillis, and
     * cancelInitTimer removes it along with every other pending message.
     */
    private final int MESSAGE_WHAT = 99;
    private static final String TAG = "CGPluginManager";
    /**
     * Application context stored by getInstance before the singleton is first built; the
     * constructor, the static helpers and the DNS fetch callbacks all read it.
     */
    static volatile Context mContext;
    /**
     * Replaced on every getInstance call, so only the most recently passed callback receives
     * onPluginReady and onPluginFailed.
     */
    private static volatile PluginCallBack mPluginCallBack;
    /**
     * All plugins share this one start time and each startPlugin call overwrites it, so a reported
     * install time is measured from the latest start, not from that plugin's own start.
     */
    private long startTime;
    private NetWorkChangeReceiver networkReceiver;
    /**
     * Latches after the first failure result so onPluginsInitResult broadcasts the failure events
     * once; startPlugin clears it on every start or restart, which allows another failure report.
     */
    private boolean failureReported = false;
    /**
     * Set by any plugin init failure and not cleared anywhere in this class; once it is true,
     * resolveHostIpIfLoaded returns an empty string.
     */
    boolean pluginLoadFailed = false;
    /**
     * Delay in milliseconds before the not-initialized event fires; 10000 is also the value
     * setInitTimeout falls back to.
     */
    public int delayMillis = 10000;
    /**
     * Cached per-plugin ready flags. They are refreshed only inside onPluginsInitResult on a
     * success result and read by isAllPluginReady, so they can lag behind the entries' own ready
     * flags.
     */
    private boolean emasReady = false;
    private boolean wlReady = false;
    private boolean gamecoreReady = false;
    private boolean joystickReady = false;
    private boolean acgseReady = false;
    private boolean thirdPartyReady = false;
    private boolean sceneReady = false;

    /**
     * hasStarted 是否开始
     */
    public boolean hasStarted;
    /**
     * Bound to the main looper, so the delayed not-initialized report runs on the main thread; any
     * message other than MESSAGE_WHAT is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT) {
                reportPluginNotInitialized();
            }
        }
    };

    /**
     * Stores the callback and the application context before touching InstanceHolder. The order
     * matters because the first access builds the singleton, and its constructor reads mContext.
     * Later calls still overwrite both statics but never rerun the constructor.
     */
    public static CGPluginManager getInstance(Context context, PluginCallBack pluginCallBack) {
        mPluginCallBack = pluginCallBack;
        mContext = context.getApplicationContext();
        return InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder on first use, so the singleton is created exactly once, on
     * the first getInstance call.
     */
    static final class InstanceHolder {
        static CGPluginManager instance = new CGPluginManager();

        private InstanceHolder() {
        }
    }

    /**
     * Called only for plugins not flagged as not-dependent; onPluginFailed fires on every failed
     * attempt, including attempts that are then retried.
     */
    public interface PluginCallBack {
        void onPluginReady(final String pluginName);

        void onPluginFailed(final String pluginName);
    }

    private CGPluginManager() {
        // Restores the DNS cache persisted by the fetch callbacks. It is dropped unless its
        // mValidTime equals today's yyyy-MM-dd stamp, so an entry saved on an earlier day leaves
        // dnsResponse null and the next resolve fetches again.
        String preference = getPreference(mContext, DNS_PREFS);
        if (!TextUtils.isEmpty(preference)) {
            try {
                dnsResponse = JSONObject.parseObject(preference, DnsResponse.class);
                if (null != dnsResponse) {
                    if (!dnsResponse.mValidTime.equals(getCurrentDate())) {
                        dnsResponse = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The downloader has to exist before the resolver hook is installed, because
        // DnsAwareResolver hands every download to it.
        downloader = new CGPluginDownloadHelper(mContext);

        //register plugins obj for state manager
        registerPlugins();

        // Sets up the plugin framework with the context and its class loader; the cast to
        // Application relies on mContext being the application context that getInstance supplies.
        com.calbetra.agileplugin.a_2.init(mContext);
        ClassLoader dex2Apkl = mContext.getClassLoader();
        AgilePluginManager.aa().a((Application) mContext, dex2Apkl);

        // Installs the DNS-aware download and request hooks; both read dnsResponse from this
        // instance.
        com.calbetra.agileplugin.e.a.a(new DnsAwareResolver(this));
        com.calbetra.agileplugin.e.a.a(new DnsAwareSender(this));

        uploadDeviceInfo();

        // Every registered plugin is started at construction, with load type TYPE_INIT recorded in
        // its install reports.
        loadUnReadyPlugin(TYPE_INIT);

        // Listens for connectivity changes so that unready plugins are retried when a network
        // returns.
        networkReceiver = new NetWorkChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        if (mContext != null) {
            mContext.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Registers eight plugin entries. The second argument marks a plugin as excluded. The third
     * marks it not-dependent, which keeps it out of the overall success and failure handling and
     * routes it through startPluginIfNeeded. Scene and biz-helper are always not-dependent, and
     * biz-helper is excluded unless useBizHelperPlugin is set.
     */
    private void registerPlugins() {
        addPluginData(EMAS_PLUGIN, PluginParamConfig.excludeEmasPlugin, false);
        addPluginData(WL_PLUGIN, PluginParamConfig.excludeWlPlugin, PluginParamConfig.wlPluginNotDependent);
        addPluginData(GAMECORE_PLUGIN, PluginParamConfig.excludeGamecorePlugin, false);
        addPluginData(JOYSTICK_PLUGIN, PluginParamConfig.excludeJoystickPlugin, false);
        addPluginData(ACGSE_PLUGIN, PluginParamConfig.excludeAcgsePlugin, PluginParamConfig.acgsePluginNotDependent);
        addPluginData(THIRD_PARTY_PLUGIN, PluginParamConfig.excludeThirdPartyPlugin, false);
        addPluginData(SCENE_PLUGIN, PluginParamConfig.excludeScenePlugin, true);
        addPluginData(BIZ_HELPER_PLUGIN, !PluginParamConfig.useBizHelperPlugin, true);
    }

    private void initAgilePlugin() {
        com.calbetra.agileplugin.a_2.init(mContext);
        ClassLoader classLoader = mContext.getClassLoader();
        AgilePluginManager.aa().a((Application) mContext, classLoader);
        com.calbetra.agileplugin.e.a.a(new DnsAwareResolver(this));
        com.calbetra.agileplugin.e.a.a(new DnsAwareSender(this));
        uploadDeviceInfo();
        loadUnReadyPlugin(TYPE_INIT);
    }

    /**
     * True only when the acgse entry exists, is not excluded and has its ready flag set; an empty
     * map gives false.
     */
    private boolean isAcgsePluginReady() {
        if (pluginDataMap != null && !pluginDataMap.isEmpty()) {
            CGPluginDataObj pluginData = pluginDataMap.get(ACGSE_PLUGIN);
            if (pluginData != null && !pluginData.mExcludePlugin && pluginData.mIsPluginReady) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first non-null entry for a name, so registering the same name again never resets
     * its exclude, dependency or ready state; a key that maps to null is replaced.
     */
    private void addPluginData(String pluginName, boolean isExclude, boolean notDependentPlugin) {
        if (pluginDataMap.containsKey(pluginName)) {
            if (pluginDataMap.get(pluginName) != null) {
                return;
            }
        }

        CGPluginDataObj pluginDataObj = new CGPluginDataObj();
        pluginDataObj.mPluginName = pluginName;
        pluginDataObj.mExcludePlugin = isExclude;
        pluginDataObj.mNotDependentPlugin = notDependentPlugin;
        pluginDataMap.put(pluginName, pluginDataObj);
    }

    /**
     * Logs an error and broadcasts a game event. It is static because it needs only mContext, and
     * the handler calls it.
     */
    private static void reportPluginNotInitialized() {
        LogUtil.e(TAG, "远程插件未初始化成功");

        CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301010", "远程游戏插件包未加载成功", "0");
    }

    /**
     * Starts or restarts one plugin. An existing entry first has its old init listener passed to
     * the c call, its old update listener removed from the list held under its name in eN, and its
     * attempt count reset to 1. A name with no entry gets a fresh one. New listeners are then
     * stored on the entry and registered through the a call, and a CGPluginStart record is sent
     * when a monitor service exists.
     */
    private void startPlugin(final String pluginName, final String type) {
        // Each start allows onPluginsInitResult to report a failure again.
        failureReported = false;
        CGPluginDataObj pluginDataObje = pluginDataMap.get(pluginName);
        if (null == pluginDataObje) {
            pluginDataMap.put(pluginName, createPluginDataObj(pluginName));
        } else {
            AgilePluginManager.aa().c(pluginName, pluginDataObje.mPluginInitListener);
            AgilePluginManager manager = AgilePluginManager.aa();
            // The list is edited under a lock on eN. ArrayList.remove matches by equals, which
            // PluginUpdateListener does not override, so only the exact stored instance is
            // removed.
            synchronized (manager.eN) {
                if (manager.eN.containsKey(pluginName)) {
                    ArrayList<d> updateListeners = manager.eN.get(pluginName);
                    if (updateListeners != null) {
                        updateListeners.remove(pluginDataObje.mPluginUpdateListener);
                    }
                }
            }
            // Restarts the attempt count that onInitFailure increments before each retry.
            pluginDataObje.mCurrentInstallCount = 1;
        }

        // The entry is read again after the branch, so a newly created entry is the one the
        // listeners capture.
        final CGPluginDataObj pluginData = pluginDataMap.get(pluginName);
        startTime = System.currentTimeMillis();

        d_2 initListener = new d_2() {
            @Override
            public void onInitSuspend(com.calbetra.agileplugin.entity.b result) {
                // A suspended init is reported like a failure, but it triggers no retry, no
                // failure flag and no callback.
                reportInstallFailure(result, pluginData, type);
            }

            @Override
            public void onInitSuccess(com.calbetra.agileplugin.entity.b result) {
                // The ready flag is set before reporting and before onPluginsInitResult, which
                // reads the ready flags to decide whether all plugins have loaded.
                setHasReady(pluginName);
                reportInstallSuccess(result, pluginData, type);
                if (!pluginData.mNotDependentPlugin) {
                    onPluginsInitResult(true);
                    //普通插件关键插件加载完成要通知
                    if (null != mPluginCallBack) {
                        mPluginCallBack.onPluginReady(pluginName);
                    }
                }
            }

            @Override
            public void onInitFailure(com.calbetra.agileplugin.entity.b result) {
                reportInstallFailure(result, pluginData, type);
                pluginLoadFailed = true;
                // Retries through the a call with this same init listener for as long as
                // needTryAgain allows, reusing the stored update listener when one is set. A
                // dependent plugin reports overall failure only when retries stop.
                if (pluginData.needTryAgain()) {
                    pluginData.mCurrentInstallCount++;
                    AgilePluginManager.aa().a(
                            pluginName, this, pluginData.mPluginUpdateListener == null ?
                                    new PluginUpdateListener(pluginName) :
                                    pluginData.mPluginUpdateListener
                    );
                } else {
                    if (!pluginData.mNotDependentPlugin) {
                        onPluginsInitResult(false);
                    }
                }
                if (!pluginData.mNotDependentPlugin) {
                    //普通插件关键插件加载失败要通知
                    if (null != mPluginCallBack) {
                        mPluginCallBack.onPluginFailed(pluginName);
                    }
                }
            }
        };

        // The listeners are stored on the entry before they are registered, so a later restart can
        // find and detach them.
        d updateListener = new PluginUpdateListener(pluginName);
        setUpdateListener(pluginName, updateListener);
        setInitListener(pluginName, initListener);
        AgilePluginManager.aa().a(pluginName, initListener, updateListener);

        try {
            // Monitoring is optional: without a CGPluginMonitorProtocol service the start is not
            // reported, and any exception here is only logged.
            CGPluginMonitorProtocol pluginMonitor = CloudGameService.getService(CGPluginMonitorProtocol.class);
            if (pluginMonitor == null) {
                return;
            }
            Map<String, Object> reportArgs = new HashMap<>();
            reportArgs.put("monitorType", "CGPluginStart");
            reportArgs.put("mPluginName", pluginName);
            pluginMonitor.report(reportArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards update outcomes for one plugin name to the update reporters. Results whose ko is 0
     * are dropped, and the entry is looked up by name when the callback fires.
     */
    final class PluginUpdateListener implements d {
        private String mPluginName;

        PluginUpdateListener(String name) {
            mPluginName = name;
        }

        @Override
        public void a(com.calbetra.agileplugin.entity.d result) {
            if (result.ko == 0) {
                return;
            }
            reportUpdateSuccess(result, pluginDataMap.get(mPluginName), true);
        }

        @Override
        public void b(com.calbetra.agileplugin.entity.d result) {
            if (result.ko == 0) {
                return;
            }
            reportUpdateFailure(result, pluginDataMap.get(mPluginName), true);
        }

    }

    /**
     * Only ever sets the flag; nothing in this class clears mIsPluginReady, so a plugin that
     * became ready stays ready.
     */
    private void setHasReady(String name) {
        if (pluginDataMap == null) {
            return;
        }
        CGPluginDataObj pluginData = pluginDataMap.get(name);
        if (pluginData == null) {
            return;
        }
        pluginData.mIsPluginReady = true;
    }

    /**
     * Stores the listener only on an existing entry and ignores unknown names, so startPlugin
     * makes sure the entry exists before calling this.
     */
    private void setInitListener(String name, d_2 listener) {
        if (pluginDataMap == null) {
            return;
        }
        CGPluginDataObj pluginDataObj = pluginDataMap.get(name);
        if (pluginDataObj == null) {
            return;
        }
        pluginDataObj.mPluginInitListener = listener;
    }

    /**
     * Same rule as setInitListener: an unknown name is ignored.
     */
    private void setUpdateListener(String name, d listener) {
        if (pluginDataMap == null) {
            return;
        }
        CGPluginDataObj pluginData = pluginDataMap.get(name);
        if (pluginData == null) {
            return;
        }
        pluginData.mPluginUpdateListener = listener;
    }

    /**
     * Builds an entry that carries only its name; the exclude and not-dependent fields keep the
     * object's defaults.
     */
    private static CGPluginDataObj createPluginDataObj(String pluginName) {
        CGPluginDataObj pluginData = new CGPluginDataObj();
        pluginData.mPluginName = pluginName;
        return pluginData;
    }

    private void destroy() {
        cancelInitTimer();
    }

    /**
     * Builds a failed-install record. Version code and name come from the object S returns for the
     * plugin and fall back to "0" when it returns null. The stack trace of jX, when present,
     * becomes mErrorException, and jV's name() becomes mCurrentStep. The install time uses the
     * shared startTime: a start at 1000 ms and a failure at 3500 ms gives 2500.
     */
    private void reportInstallFailure(final com.calbetra.agileplugin.entity.b result, final CGPluginDataObj pluginDataObj, final String type) {
        int resultCode = result.mErrorCode;
        com.calbetra.agileplugin.b_2 pluginRecord = AgilePluginManager.aa().S(pluginDataObj.mPluginName);
        String pluginVerCode = "0";
        String pluginVerName = "0";
        if (pluginRecord != null) {
            pluginVerCode = pluginRecord.bl();
            pluginVerName = pluginRecord.bm();
        }
        String error = "";
        if (result.jX != null) {
            error = Log.getStackTraceString(result.jX);
        }

        final CGPluginMonitorObj obj = new CGPluginMonitorObj();
        obj.mPluginName = pluginDataObj.mPluginName;
        obj.mPluginVerCode = pluginVerCode;
        obj.mPluginVerName = pluginVerName;
        obj.mInstallTime = System.currentTimeMillis() - startTime;
        obj.mIsInstallSuccess = false;
        obj.mCurrentInstallCount = pluginDataObj.mCurrentInstallCount;
        obj.mTimeDetail = result.cy();
        obj.mErrorDetail = "";
        obj.mErrorCode = String.valueOf(resultCode);
        obj.mLoadType = type;
        obj.mErrorException = error;
        obj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        if (result.jV != null) {
            obj.mCurrentStep = result.jV.name();
        }
        reportMonitorEvent(obj);
    }

    /**
     * Fills the same fields as a failure record, minus the error details, with mIsInstallSuccess
     * set to true.
     */
    private void reportInstallSuccess(final com.calbetra.agileplugin.entity.b result, final CGPluginDataObj pluginDataObj, final String type) {
        com.calbetra.agileplugin.b_2 pluginRecord = AgilePluginManager.aa().S(pluginDataObj.mPluginName);
        String pluginVerCode = "0";
        String pluginVerName = "0";
        if (pluginRecord != null) {
            pluginVerCode = pluginRecord.bl();
            pluginVerName = pluginRecord.bm();
        }

        CGPluginMonitorObj pluginMonitorObj = new CGPluginMonitorObj();
        pluginMonitorObj.mPluginName = pluginDataObj.mPluginName;
        pluginMonitorObj.mPluginVerCode = pluginVerCode;
        pluginMonitorObj.mPluginVerName = pluginVerName;
        pluginMonitorObj.mInstallTime = System.currentTimeMillis() - startTime;
        pluginMonitorObj.mIsInstallSuccess = true;
        pluginMonitorObj.mCurrentInstallCount = pluginDataObj.mCurrentInstallCount;
        pluginMonitorObj.mTimeDetail = result.cy();
        pluginMonitorObj.mLoadType = type;
        pluginMonitorObj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        reportMonitorEvent(pluginMonitorObj);
    }

    /**
     * Update records set mIsUpdateType, which makes reportMonitorEvent skip PluginMonitorReporter;
     * the from and to versions and the error code are copied from kr, ks and errorCode.
     */
    private static void reportUpdateSuccess(com.calbetra.agileplugin.entity.d result,
                                            CGPluginDataObj pluginDataObj, boolean updated) {
        CGPluginMonitorObj obj = new CGPluginMonitorObj();
        obj.mPluginName = pluginDataObj.mPluginName;
        obj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        obj.mIsUpdateType = updated;
        obj.mIsUpdateSuccess = true;
        obj.mUpdateFromVersion = result.kr;
        obj.mUpdateToVersion = result.ks;
        obj.mUpdateErrorCode = String.valueOf(result.errorCode);
        reportMonitorEvent(obj);
    }

    /**
     * Same as reportUpdateSuccess, with the stack trace of cB added as mErrorException.
     */
    private static void reportUpdateFailure(com.calbetra.agileplugin.entity.d result,
                                            CGPluginDataObj pluginDataObj, boolean updated) {
        CGPluginMonitorObj obj = new CGPluginMonitorObj();
        obj.mPluginName = pluginDataObj.mPluginName;
        obj.mNotDependentPlugin = pluginDataObj.mNotDependentPlugin;
        obj.mIsUpdateType = updated;
        obj.mIsUpdateSuccess = false;
        obj.mUpdateFromVersion = result.kr;
        obj.mUpdateToVersion = result.ks;
        obj.mUpdateErrorCode = String.valueOf(result.errorCode);
        obj.mErrorException = Log.getStackTraceString(result.cB);
        reportMonitorEvent(obj);
    }

    /**
     * Sends every record as an init/mtop/loadPlugin monitor event with _state set to
     * mIsInstallSuccess; install records, unlike update records, also go to PluginMonitorReporter.
     * Exceptions are caught and logged, so a reporting error never reaches the listener that
     * called in.
     */
    private static void reportMonitorEvent(CGPluginMonitorObj obj) {
        try {
            HashMap<String, Object> eventExtData = new HashMap<>();
            eventExtData.put("_state", obj.mIsInstallSuccess);
            CGGameEventUtil.reportMonitorEvent(String.valueOf(0),
                    "init",
                    "mtop",
                    "loadPlugin",
                    obj,
                    obj.mPluginName,
                    String.valueOf(obj.mRemoteDownload), eventExtData);
            if (!obj.mIsUpdateType) {
                PluginMonitorReporter.report(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置初始化超时时间
     */
    private void setInitTimeout(int time) {
        // Values under one second fall back to 10000 ms: 800 gives 800 / 1000 = 0 and keeps the
        // default, while 1500 gives 1 and sets delayMillis to 1500.
        delayMillis = 10 * 1000;
        int seconds = time / 1000;
        if (seconds > 0) {
            delayMillis = time;
        }
    }

    /**
     * Removes every pending message and callback on the handler, not just MESSAGE_WHAT.
     */
    public void cancelInitTimer() {
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Walks every entry. Not-dependent, non-excluded, unready plugins go through
     * startPluginIfNeeded, and any entry whose isPluginReady() is false is then passed to
     * startPlugin. startPlugin only puts on a key the map already holds, which is not a structural
     * change, so the key-set iterator stays valid.
     */
    public void loadUnReadyPlugin(String type) {
        if (pluginDataMap == null || pluginDataMap.isEmpty()) {
            return;
        }
        Set<String> pluginKeys = pluginDataMap.keySet();
        if (pluginKeys != null && !pluginKeys.isEmpty()) {
            Iterator<String> iterator = pluginKeys.iterator();
            while (iterator.hasNext()) {
                final String pluginName = iterator.next();
                CGPluginDataObj pluginData = pluginDataMap.get(pluginName);
                startPluginIfNeeded(pluginData, type);
                if (pluginData != null && !pluginData.isPluginReady()) {
                    startPlugin(pluginName, type);
                }
            }
        }

    }

    /**
     * Checks six cached flags only; the scene and biz-helper states are not part of the result.
     */
    public boolean isAllPluginReady() {
        return emasReady && wlReady && gamecoreReady && joystickReady && acgseReady && thirdPartyReady;
    }

    /**
     * On failure, broadcasts the failure events once per start cycle, guarded by failureReported,
     * adds a start-failure event when hasStarted is set, and cancels the timer. On success, copies
     * seven entries' isPluginReady() into the cached flags; once all six checked flags are true,
     * it clears the download path and reports a Paas.All success record.
     */
    private void onPluginsInitResult(final boolean success) {
        if (failureReported) {
            return;
        }

        if (!success) {
            failureReported = true;
            CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301030", "远程游戏插件包加载失败", "0");
            CGGameEventUtil.sendACGGameEventBroadcast(mContext, 10, "103030", "sdk初始化失败", "0");
            if (hasStarted) {
                CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301050", "远程游戏插件包加载失败-启动失败", "0");
            }
            cancelInitTimer();
            return;
        }

        CGPluginDataObj pluginDataObje = pluginDataMap.get(EMAS_PLUGIN);
        if (null != pluginDataObje) {
            emasReady = pluginDataObje.isPluginReady();
        }

        pluginDataObje = pluginDataMap.get(WL_PLUGIN);
        if (null != pluginDataObje) {
            wlReady = pluginDataObje.isPluginReady();
        }

        pluginDataObje = pluginDataMap.get(GAMECORE_PLUGIN);
        if (null != pluginDataObje) {
            gamecoreReady = pluginDataObje.isPluginReady();
        }

        pluginDataObje = pluginDataMap.get(JOYSTICK_PLUGIN);
        if (null != pluginDataObje) {
            joystickReady = pluginDataObje.isPluginReady();
        }

        pluginDataObje = pluginDataMap.get(ACGSE_PLUGIN);
        if (null != pluginDataObje) {
            acgseReady = pluginDataObje.isPluginReady();
        }
        pluginDataObje = pluginDataMap.get(THIRD_PARTY_PLUGIN);
        if (null != pluginDataObje) {
            thirdPartyReady = pluginDataObje.isPluginReady();
        }
        pluginDataObje = pluginDataMap.get(SCENE_PLUGIN);
        if (null != pluginDataObje) {
            sceneReady = pluginDataObje.isPluginReady();
        }


        //全部插件加载成功
        if (isAllPluginReady()) {
            // Leftover downloads are removed only after every plugin in the all-ready check has
            // loaded.
            if (null != downloader && !TextUtils.isEmpty(downloader.downloadPath)) {
                CGPluginDownloadHelper.clearDownloadPath(downloader.downloadPath);
            }

            CGGameEventUtil.sendACGGameEventBroadcast(mContext, 30, "301020", "远程游戏插件包加载成功", "0");
            CGPluginMonitorObj obj = new CGPluginMonitorObj();
            obj.mPluginName = "Paas.All";
            obj.mIsInstallSuccess = true;
            // Measured from the latest startPlugin call, not from the first one.
            obj.mInstallTime = System.currentTimeMillis() - startTime;
            PluginMonitorReporter.report(obj);
        }
    }

    /**
     * Maps an integer type to one entry: 2 to wl, 1 and 5 to acgse, 9999 to biz-helper. Any other
     * type, an empty map or a missing entry gives false. It reads mIsPluginReady directly, not the
     * cached flags.
     */
    @Override
    public boolean isPluginSuccessByIsv(int pluginType) {
        LogUtil.e(TAG, "isPluginSuccessByIsv " + pluginType);
        CGPluginDataObj pluginDataObje;
        if (pluginDataMap.isEmpty()) {
            return false;
        }

        switch (pluginType) {

            case 2:
                pluginDataObje = pluginDataMap.get(WL_PLUGIN);
                if (null != pluginDataObje) {
                    return pluginDataObje.mIsPluginReady;
                }
                return false;

            case 1:
            case 5:
                pluginDataObje = pluginDataMap.get(ACGSE_PLUGIN);
                if (null != pluginDataObje) {
                    LogUtil.e(TAG, "acgsePluginDataObj.mIsPluginReady:" + pluginDataObje.mIsPluginReady);
                    return pluginDataObje.mIsPluginReady;
                }
                return false;

            case 9999:
                pluginDataObje = pluginDataMap.get(BIZ_HELPER_PLUGIN);
                if (null != pluginDataObje) {
                    LogUtil.e(TAG, "bizHelperPlugin Ready:" + pluginDataObje.mIsPluginReady);
                    return pluginDataObje.mIsPluginReady;
                }
                return false;

            default:
                return false;
        }
    }

    /**
     * Marks the start and replaces any pending message with a single MESSAGE_WHAT due delayMillis
     * later; a failure result or cancelInitTimer removes it.
     */
    private void startInitTimer() {
        hasStarted = true;
        cancelInitTimer();
        handler.sendEmptyMessageDelayed(MESSAGE_WHAT, delayMillis);
    }

    /**
     * Starts only plugins that are not-dependent, not excluded and not ready; null entries are
     * skipped.
     */
    private void startPluginIfNeeded(CGPluginDataObj pluginDataObje, String type) {
        if (null == pluginDataObje || !pluginDataObje.mNotDependentPlugin || pluginDataObje.mExcludePlugin) {
            return;
        }
        if (!pluginDataObje.mIsPluginReady) {
            LogUtil.e(TAG, "pluginName:" + pluginDataObje.mPluginName + "  mIsPluginReady:" + pluginDataObje.mIsPluginReady);
            startPlugin(pluginDataObje.mPluginName, type);
        }
    }

    /**
     * Each connectivity broadcast records the access-type transition. After the first connected
     * broadcast, which is skipped, each later one asks the manager to start its unready plugins.
     * The manager is held weakly, so the receiver does nothing once the manager is gone.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        private final WeakReference<CGPluginManager> managerRef;
        private SimpleDateFormat mSimpleDateFormat;
        /**
         * Millisecond-precision timestamp pattern used for the transition records.
         */
        private static final String CONST_TIME_STAMP_FORMAT = "yyyyMMddHHmmssSSS";

        /**
         * Counts skipped connected broadcasts: the first one after construction is ignored, and
         * every later connected broadcast triggers a reload.
         */
        private long skipCount = 0L;
        private String lastChangeTime;
        private String lastAccessType;

        public NetWorkChangeReceiver(CGPluginManager manager) {
            managerRef = new WeakReference<>(manager);
            mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
            lastChangeTime = getTimestampFormat().format(System.currentTimeMillis());
            lastAccessType = "unknown";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean wifiConnected;
                boolean mobileConnected;

                if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
                    CGGameEventUtil.submitNetworkAccessAction();

                    wifiConnected = false;
                    mobileConnected = false;

                    // Below API 21 it queries wifi and mobile by type. From 21 it scans all
                    // networks and sets a flag for any connected network of either type.
                    if (Build.VERSION.SDK_INT < 21) {
                        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                            wifiConnected = true;
                        }
                        if (mobNetInfo != null && mobNetInfo.isConnected()) {
                            mobileConnected = true;
                        }
                    } else {
                        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network[] networks = connectMgr.getAllNetworks();
                        NetworkInfo networkInfo;
                        if (null != networks) {
                            for (Network mNetwork : networks) {
                                networkInfo = connectMgr.getNetworkInfo(mNetwork);
                                if (null != networkInfo && networkInfo.isConnected()) {
                                    switch (networkInfo.getType()) {
                                        case ConnectivityManager.TYPE_WIFI:
                                            wifiConnected = true;
                                            break;
                                        case ConnectivityManager.TYPE_MOBILE:
                                            mobileConnected = true;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // The transition is recorded even when nothing is connected, in which case the
                    // new type is "unknown".
                    updateNetworkState(wifiConnected, mobileConnected);

                    if (!wifiConnected && !mobileConnected) {
                        return;
                    }

                    //网络状态改变 到可用的时候  通知去检测初始化插件，加载失败的插件
                    if (skipCount < 1) {
                        skipCount++;
                        return;
                    }
                    CGPluginManager manager = managerRef.get();
                    if (null != manager) {
                        // The reload passes TYPE_NETWORK_CHANGE, so the resulting install records
                        // carry that load type.
                        manager.loadUnReadyPlugin(TYPE_NETWORK_CHANGE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the new access type and a fresh timestamp: "1" for wifi, which wins when both are
         * up, "0" for mobile, otherwise "unknown". The old and new pair is then submitted to
         * CGTaskExecutorsService.
         */
        private void updateNetworkState(boolean wifiConnected, boolean mobileConnected) {
            String previousAccessType = lastAccessType;
            String previousAccessTimestamp = lastChangeTime;

            if (wifiConnected) {
                lastAccessType = "1";
            } else if (mobileConnected) {
                lastAccessType = "0";
            } else {
                lastAccessType = "unknown";
            }

            lastChangeTime = getTimestampFormat().format(System.currentTimeMillis());

            CGTaskExecutorsService.getInstance().submit(new NetworkAccessEvent(
                    previousAccessType, previousAccessTimestamp,
                    lastAccessType, lastChangeTime
            ));
        }

        /**
         * Recreates the formatter whenever it is null.
         */
        private SimpleDateFormat getTimestampFormat() {
            if (null == mSimpleDateFormat) {
                mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
            }
            return mSimpleDateFormat;
        }

        /**
         * Publishes one transition as a JSON object under the monitor_access global info key.
         */
        static class NetworkAccessEvent implements Runnable {
            String lastAccessType;
            String lastAccessTypeTimestamp;
            String changeAccessType;
            String changeAccessTypeTimestamp;

            public NetworkAccessEvent(String lastAccessType, String lastAccessTypeTimestamp,
                                      String changeAccessType, String changeAccessTypeTimestamp) {
                this.lastAccessType = lastAccessType;
                this.lastAccessTypeTimestamp = lastAccessTypeTimestamp;
                this.changeAccessType = changeAccessType;
                this.changeAccessTypeTimestamp = changeAccessTypeTimestamp;
            }

            @Override
            public void run() {
                JSONObject jobj = new JSONObject();
                jobj.put("lastAccess", lastAccessType);
                jobj.put("lastAccessTimestamp", lastAccessTypeTimestamp);
                jobj.put("changeAccess", changeAccessType);
                jobj.put("changeAccessTimestamp", changeAccessTypeTimestamp);
                CGGameEventUtil.putCGGlobalInfo("monitor_access", jobj);
            }
        }
    }

    /**
     * Created in the constructor; DnsAwareResolver and DnsFetchCallback hand plugin downloads to
     * it.
     */
    CGPluginDownloadHelper downloader;

    /**
     * Java runs this initializer before the constructor body, so registerPlugins can already use
     * the map; it is a plain HashMap with no locking.
     */
    private Map<String, CGPluginDataObj> pluginDataMap = new HashMap<String, CGPluginDataObj>();

    // plugin prefs store
    private static final String DNS_PREFS = "PLUGIN_DNS";
    /**
     * Per-day cache of DNS answers; while it is null, the next download or request fetches it
     * first. The constructor and both fetch callbacks assign it.
     */
    public DnsResponse dnsResponse;

    /**
     * These names are the keys of pluginDataMap and the names passed to AgilePluginManager.
     */
    final static String EMAS_PLUGIN = "emas-plugin";
    final static String WL_PLUGIN = "wl-plugin";
    final static String GAMECORE_PLUGIN = "gamecore-plugin";
    final static String JOYSTICK_PLUGIN = "joystick-plugin";
    final static String ACGSE_PLUGIN = "com.alibaba.cloudgame.acgseplugin";
    final static String THIRD_PARTY_PLUGIN = "thirdParty-plugin";
    final static String SCENE_PLUGIN = "com.alibaba.cloudgame.scene.plugin";
    final static String BIZ_HELPER_PLUGIN = "com.alibaba.cloudgame.bizHelperPlugin";

    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Load types that end up as mLoadType in install records.
     */
    public static final String TYPE_NETWORK_CHANGE = "type_network_change";
    public static final String TYPE_INIT = "type_init";
    public static final String TYPE_USER = "type_user";
    public static final String TYPE_START = "type_start";

    /**
     * Writes synchronously with commit into the PLUGIN_DNS file; the fetch callbacks also use
     * "PLUGIN_DNS" as the key, which is the key the constructor reads back.
     */
    public static void savePreference(Context context, final String key, final String value) {
        if (null != context) {
            context.getSharedPreferences(DNS_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        }
    }

    /**
     * Day stamp that marks DNS cache validity; it builds a new formatter on every call, so no
     * formatter state is shared.
     */
    public static String getCurrentDate() {
        long time = System.currentTimeMillis();
        Date currentDate = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return formatter.format(currentDate);

    }

    /**
     * Returns "" for a null context or an empty key, the same value as a missing entry.
     */
    private static String getPreference(Context context, final String key) {
        if (null == context || TextUtils.isEmpty(key)) {
            return "";
        }
        return context.getSharedPreferences(DNS_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * @param url 请求链接
     * @return ip地址
     * @return_type String
     * @description 解析dns返回的数据 获取对应url的ip地址
     */
    public String resolveHostIp(String url) {
        // Returns the first cached IP of the first DNS item whose host equals the URL's host. No
        // cache, no match or an empty IP list gives "", and a malformed URL leaves host empty. For
        // a URL on host cdn.example with an item listing two IPs, the first IP is returned.
        String hostip = "";
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 解析dns返回的数据
        if (null != dnsResponse) {
            if (dnsResponse.dns != null && !dnsResponse.dns.isEmpty()) {
                for (DnsItem item : dnsResponse.dns) {
                    // The loop stops at the first host match even when that item has no IPs.
                    if (item.host.equals(host)) {
                        if (null != item.ips && !item.ips.isEmpty()) {
                            hostip = item.ips.get(0);
                        }
                        break;
                    }
                }
            }
        }
        return hostip;
    }

    /**
     * 插件加载失败后返回空串，否则返回url对应的dns缓存ip
     */
    public String resolveHostIpIfLoaded(String url) {
        // Same lookup as resolveHostIp, except that any earlier plugin init failure makes it
        // return "".
        if(pluginLoadFailed){
            return "";
        }
        String hostip = "";
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 解析dns返回的数据
        if (null != dnsResponse) {
            if (dnsResponse.dns != null && !dnsResponse.dns.isEmpty()) {
                for (DnsItem item : dnsResponse.dns) {
                    if (item.host.equals(host)) {
                        if (null != item.ips && !item.ips.isEmpty()) {
                            hostip = item.ips.get(0);
                        }
                        break;
                    }
                }
            }
        }
        return hostip;
    }

    /**
     * 发送请求
     */
    final void sendRequest(String url, String targetIp, Map<String, String> headers, com.calbetra.agileplugin.e.c.a callback) {
        // With no headers the request is a GET through HttpClient; with headers it is sent as a
        // POST task. targetIp comes from the DNS cache and may be empty.
        if (headers == null || headers.isEmpty()) {
            HttpClient.get(url, targetIp, headers, new GetRequestCallback(this, callback));
        } else {
            HttpCallbacks.ResponseCallback requestCallback = new PostRequestCallback(this, callback);
            new HttpRequestTask("POST", url, targetIp, headers, requestCallback).execute();
        }
    }

    /**
     * Collects the utdid, the app version and the device-info JSON and passes the map to the a
     * call of com.calbetra.agileplugin.g.a; any exception is only logged.
     */
    private static void uploadDeviceInfo() {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("utdid", com.ta.utdid2.device.a.getUtdid(mContext));
            map.put("appVersion", AppInfoUtil.getVersionName(mContext));
            map.put("reqUpdateProperty", buildDeviceInfo(mContext).toString());
            com.calbetra.agileplugin.g.a.a(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value except utdid is URL-encoded with the one-argument URLEncoder.encode, which uses
     * the platform default charset. If an exception occurs, whatever was filled so far is
     * returned.
     */
    private static JSONObject buildDeviceInfo(Context context) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("device_model", URLEncoder.encode(android.os.Build.MODEL));
            jobj.put("utdid", com.ta.utdid2.device.a.getUtdid(mContext));
            jobj.put("app_package", URLEncoder.encode(context.getPackageName()));
            jobj.put("package_name", URLEncoder.encode(context.getPackageName()));
            jobj.put("version_code", URLEncoder.encode(String.valueOf(AppInfoUtil.getVersionCode(mContext))));
            jobj.put("firmware", URLEncoder.encode(Build.VERSION.RELEASE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

}
