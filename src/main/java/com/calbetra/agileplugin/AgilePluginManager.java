/*
 * Keeps one process-wide registry of plugin records, built from the plugin descriptions loaded
 * when the host initializes. It drives each plugin through an ordered series of install steps up
 * to a requested stop step, and then through repeated update checks. Install requests that arrive
 * before initialization for a name not yet registered are queued, and replayed once a matching
 * record is registered. Install work is submitted to TaskExecutor under the plugin's name, and the
 * step sequence runs under the record's install lock. Outcomes reach the per-plugin init listeners
 * and the EventBus, and then an update runnable is scheduled that reposts itself on a dedicated
 * handler thread and notifies update listeners.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.dynamic.DynamicContext;
import com.calbetra.agileplugin.dynamic.DynamicPluginManager;
import com.calbetra.agileplugin.dynamic.PluginIntentRouter;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginInitResult;
import com.calbetra.agileplugin.entity.PluginUpdateResult;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.update.UpdateListener;
import com.calbetra.agileplugin.utils.CacheUtils;
import com.calbetra.agileplugin.utils.DeviceUtils;
import com.calbetra.agileplugin.utils.FileHelper;
import com.calbetra.agileplugin.utils.IntentHelper;
import com.calbetra.agileplugin.utils.StringUtils;
import com.calbetra.agileplugin.storage.PluginDirectory;
import com.calbetra.agileplugin.storage.PluginStorage;
import com.calbetra.agileplugin.network.NetworkUtils;
import com.calbetra.agileplugin.event.EventBus;
import com.calbetra.agileplugin.event.EventFactory;
import com.calbetra.agileplugin.event.EventMessage;
import com.calbetra.agileplugin.log.LogEntry;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.task.TaskScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Obtained only through getInstance because the constructor is private; the single instance owns
 * the handler thread used for delayed update work.
 */
public class AgilePluginManager {
    /**
     * How long to wait by default before checking if should update things
     */
    private int mUpdateInterval = 1000 * 60 * 60 * 2;

    /**
     * Bound to the looper of the thread started in the constructor, so delayed update runnables
     * posted here run on that thread.
     */
    private Handler mHandler;

    /**
     * isTryAgain compares a runnable's own retry count with this limit, so counts 0 through 4
     * still allow a 15-second network retry.
     */
    private static final int TRY_UPGRADE_NUM_MAX = 5;

    /**
     * Set by markStopped; once true, the install callback no longer schedules an update check
     * after a finished install.
     */
    private boolean mStopped = false;

    public PluginListener mListener = null;

    /**
     * Holds the error from a failed description load; runInstall attaches it as the cause of the
     * -301 error it reports for a name with no record.
     */
    private AgilePluginException mInitException = null;

    /**
     * Set by initialize after descriptions are registered; after that scheduleInstall stops
     * queuing unknown names and runs them straight away, so they fail with -301 instead of
     * waiting.
     */
    private boolean mInitialized = false;

    /**
     * Queued install requests, guarded by the mPlugins lock; registerPlugins drains the ones whose
     * names become known, and the load-failure path in addPluginInfos drains all of them.
     */
    private final List<PendingInit> mPendingInits = new ArrayList<PendingInit>();

    /**
     * The per-name lists are plain ArrayLists; they are added to in notifyInitState and removed
     * from in removeInitListener, and both run as work submitted to TaskExecutor under the plugin
     * name.
     */
    private ConcurrentHashMap<String, ArrayList<PluginInitListener>> mInitListeners
            = new ConcurrentHashMap<String, ArrayList<PluginInitListener>>();

    /**
     * Every read and change of these per-name lists in this class happens while holding this map's
     * monitor, so notification and list edits never overlap.
     */
    public final ConcurrentHashMap<String, ArrayList<UpdateListener>> mUpdateListeners
            = new ConcurrentHashMap<String, ArrayList<UpdateListener>>();

    /**
     * Records keyed by plugin name; registerPlugins only adds names that are absent and never
     * replaces an existing record; writes and queue handling synchronize on this map.
     */
    final HashMap<String, PluginRecord> mPlugins = new HashMap<String, PluginRecord>();
    /**
     * Latest failed install result per plugin; an entry is removed when a later attempt ends with
     * status 12.
     */
    private HashMap<String, PluginInitResult> mInstallFailures =
            new HashMap<String, PluginInitResult>();
    /**
     * Collects update results that have status 1 with pendingApply set; getUpdatedPlugins returns
     * this list itself.
     */
    private ArrayList<PluginUpdateResult> mUpdatedPlugins = new ArrayList<PluginUpdateResult>();
    /**
     * The last list passed to registerPlugins, returned by getPluginInfos.
     */
    private List<PluginInfo> mPluginInfos;

    /**
     * Filled by ignorePlugin; the install callback skips scheduling update checks for these names.
     */
    private HashSet<String> mIgnoredPlugins = new HashSet<String>();

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile AgilePluginManager sInstance;

    /**
     * Both this and mHostApplication are saved once in initialize and reused when
     * installPluginAtStep registers a description that is not yet known.
     */
    private ClassLoader mClassLoader;
    private Application mHostApplication;

    /**
     * Double-checked lazy creation: the first caller builds the manager, and with it the handler
     * thread, inside the class lock; later callers get the stored instance without locking.
     */
    public static AgilePluginManager getInstance() {
        if (sInstance == null) {
            synchronized (AgilePluginManager.class) {
                if (sInstance == null) {
                    sInstance = new AgilePluginManager();
                }
            }
        }
        return sInstance;
    }

    private AgilePluginManager() {
        HandlerThread handlerThread = new HandlerThread("AgilePluginHandler");
        handlerThread.start();
        // start must come before getLooper, because HandlerThread.getLooper waits for the running
        // thread to prepare its looper.
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Clears the files under the dynamic context's cache directory, then resets that context's
     * tracker when one is set.
     */
    private static void clearCache(Context context) {
        CacheUtils.clear(context, DynamicPluginManager.getInstance().dynamicContext.cacheDir);
        DynamicContext dynamicContext = DynamicPluginManager.getInstance().dynamicContext;
        if (dynamicContext.tracker != null) {
            dynamicContext.tracker.reset();
        }
    }

    /**
     * Passes the caller's request code and options to the router unchanged.
     */
    private static void routeActivity(PluginInfo pluginInfo, Activity activity, Intent intent,
                                      int requestCode, Bundle options) {
        PluginIntentRouter.startActivity(pluginInfo, activity, intent, requestCode, options);
    }

    /**
     * Calls the router's dispatch with null as its fourth argument; startPluginService below makes
     * the same call.
     */
    private static void dispatchIntent(PluginInfo pluginInfo, Intent intent,
                                       Context context) {
        PluginIntentRouter.dispatchIntent(pluginInfo, intent, context, null);
    }

    private static boolean bindPluginService(PluginInfo pluginInfo, Intent intent,
                                             ServiceConnection conn, int flags, Context context) {
        return PluginIntentRouter.bindService(pluginInfo, intent, conn, flags, context);
    }

    /**
     * Starts the service through PluginIntentRouter.startService and returns the ComponentName
     * that call gives back.
     */
    private static ComponentName resolveComponent(PluginInfo pluginInfo, Intent intent,
                                                  Context context) {
        return PluginIntentRouter.startService(pluginInfo, intent, context);
    }

    /**
     * A name with no record returns the uri unchanged; otherwise the router rewrites it using that
     * record's plugin info.
     */
    private Uri resolveUri(String pluginName, Uri uri) {
        PluginRecord plugin = getPlugin(pluginName);
        if (plugin == null) {
            return uri;
        }
        return PluginIntentRouter.resolveUri(plugin.mPluginInfo, uri);
    }

    /**
     * Passes a null class loader, so records that registerPlugins creates from this path get null
     * as their loader.
     */
    private void initWithApplication(Application application) {
        initialize(application, null);
    }

    private Application getHostApplication() {
        return mHostApplication;
    }

    /**
     * Runs only once: a second call is logged and ignored because mHostApplication is already set.
     * Descriptions are registered before mInitialized becomes true, so queued requests for names
     * found in the load are replayed during addPluginInfos. After that the host's own package info
     * is read and passed to DynamicPluginManager.
     */
    public final void initialize(Application application, ClassLoader classLoader) {
        if (mHostApplication != null) {
            Log.e(StringUtils.buildTag("init"), "had init plugin info...");
            return;
        }
        PluginInitializer.init(application);
        mHostApplication = application;
        mClassLoader = classLoader;
        addPluginInfos(application, classLoader);
        // Set even when the description load failed, so from here on requests for unknown names go
        // straight to runInstall.
        mInitialized = true;
        try {
            // Each query fills only the arrays its flags request, so the activities come from the
            // second result and the services, receivers and providers from the third. These arrays
            // are copied onto the meta-data result before it is handed on.
            PackageInfo dynamicPluginPackageArchiveInfo =
                    application.getPackageManager().getPackageInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA);
            PackageInfo callback = application.getPackageManager().getPackageInfo(
                    application.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            PackageInfo metaData = application.getPackageManager().getPackageInfo(
                    application.getPackageName(),
                    PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_SERVICES);
            dynamicPluginPackageArchiveInfo.activities = callback.activities;
            dynamicPluginPackageArchiveInfo.services = metaData.services;
            dynamicPluginPackageArchiveInfo.receivers = metaData.receivers;
            dynamicPluginPackageArchiveInfo.providers = metaData.providers;
            DynamicPluginManager.getInstance().init(mHostApplication, dynamicPluginPackageArchiveInfo);
            Log.e(StringUtils.buildTag("initPlugin"), "init dynamic plugin manager success!");
        } catch (Exception e) {
            // The error is only logged; the registry and mInitialized are already set above, so
            // install requests are still handled.
            Log.e(StringUtils.buildTag("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    /**
     * Loads the descriptions through IntentHelper and registers them. If the load or the
     * registration throws, the error is kept with id -300 and every queued request is run at once.
     * A request whose name has no record then reports a -301 failure that carries this error.
     */
    private void addPluginInfos(Application application, ClassLoader classLoader) {
        Logger.e(StringUtils.buildTag("init"), ("add plugin info for application: " + application
                + ", classloader: " + classLoader));
        try {
            registerPlugins(IntentHelper.loadPluginInfos(application), application, classLoader);
        } catch (Exception e) {
            mInitException = new AgilePluginException(-300, e);
            synchronized (mPlugins) {
                for (PendingInit pendingInit : mPendingInits) {
                    runInstall(pendingInit.name, pendingInit.mStep, pendingInit.mInitListener,
                            pendingInit.mUpdateListener);
                }
                mPendingInits.clear();
            }
        }
    }

    /**
     * Creates a record for each description whose name is new, then replays and removes the queued
     * requests whose names are now registered. Example: for descriptions [a, b] where a is already
     * present, only b gets a record, and a queued request for b runs here. runInstall takes the
     * mPlugins lock again, which Java monitors allow on the thread that already holds it.
     */
    private void registerPlugins(List<PluginInfo> infos, Application application,
                                 ClassLoader classLoader) {
        synchronized (mPlugins) {
            mPluginInfos = infos;
            for (PluginInfo pluginInfo : infos) {
                if (!mPlugins.containsKey(pluginInfo.name)) {
                    PluginRecord pluginRecord = new PluginRecord(classLoader, application,
                            pluginInfo.name, pluginInfo);
                    mPlugins.put(pluginInfo.name, pluginRecord);
                }
            }
            // An explicit iterator lets matching entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<PendingInit> iterator = mPendingInits.iterator();
            while (iterator.hasNext()) {
                PendingInit pendingInit = iterator.next();
                if (mPlugins.containsKey(pendingInit.name)) {
                    runInstall(pendingInit.name, pendingInit.mStep, pendingInit.mInitListener,
                            pendingInit.mUpdateListener);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Full install: the stop step is INSTALL_APPLICATION, and no update listener is attached.
     */
    public final void installPlugin(PluginInfo pluginInfo, PluginInitListener initListener) {
        installPluginAtStep(pluginInfo, InstallStep.INSTALL_APPLICATION, initListener);
    }

    /**
     * Registers the given description first when its name is unknown, using the application and
     * class loader saved by initialize. The request then finds its record and runs at once instead
     * of being queued.
     */
    public final void installPluginAtStep(PluginInfo pluginInfo, InstallStep stopStep,
                                          PluginInitListener initListener) {
        synchronized (mPlugins) {
            if (!mPlugins.containsKey(pluginInfo.name)) {
                List<PluginInfo> infos = new ArrayList<PluginInfo>(1);
                infos.add(pluginInfo);
                registerPlugins(infos, mHostApplication, mClassLoader);
            }
        }
        scheduleInstall(pluginInfo.name, stopStep, initListener, null);
    }

    /**
     * For a name that is unknown before initialize has run, the request is queued until a matching
     * description is registered.
     */
    public final void installPluginByName(String pluginName, PluginInitListener initListener,
                                          UpdateListener updateListener) {
        scheduleInstall(pluginName, InstallStep.INSTALL_APPLICATION, initListener, updateListener);
    }

    /**
     * The unknown-name check, the initialization check and the queue insert all happen under the
     * mPlugins lock, so registerPlugins cannot drain the queue between them. runInstall is called
     * after the lock is released.
     */
    private void scheduleInstall(String pluginName, InstallStep stopStep,
                                 PluginInitListener initListener, UpdateListener updateListener) {
        synchronized (mPlugins) {
            if (!mPlugins.containsKey(pluginName) && !mInitialized) {
                PendingInit pendingInit = new PendingInit(pluginName, stopStep, initListener,
                        updateListener);
                mPendingInits.add(pendingInit);
                return;
            }
        }
        runInstall(pluginName, stopStep, initListener, updateListener);
    }

    /**
     * Holds an install request so that it can be replayed later with the same stop step and
     * listeners. equals compares only the name and ignores the listeners and the step.
     */
    static final class PendingInit {
        String name;
        PluginInitListener mInitListener;
        UpdateListener mUpdateListener;
        InstallStep mStep;

        PendingInit(String pluginName, InstallStep stopStep, PluginInitListener initListener,
                    UpdateListener updateListener) {
            name = pluginName;
            mInitListener = initListener;
            mUpdateListener = updateListener;
            mStep = stopStep;
        }

        @Override
        public final boolean equals(Object other) {
            if (other == this) {
                return true;
            }
            if (!(other instanceof PendingInit)) {
                return false;
            }
            PendingInit another = (PendingInit) other;
            return (name == null ? another.name == null : name.equals(another.name));
        }
    }

    /**
     * With no record, this builds a finished result with error -301 that wraps mInitException,
     * gives it to the listener and posts event type 4 at once. Otherwise the work is submitted to
     * TaskExecutor under the plugin name: the listeners are registered first, and an install pass
     * runs only for status 11, 14 or 15.
     */
    private void runInstall(final String pluginName, final InstallStep stopStep,
                            final PluginInitListener pluginInitListener,
                            final UpdateListener pluginUpdateListener) {
        final PluginRecord plugin;
        synchronized (mPlugins) {
            plugin = mPlugins.get(pluginName);
        }
        if (plugin == null) {
            Logger.e(StringUtils.buildTag(pluginName), "install plugin fail, can not find the plugin.");
            PluginInitResult result = new PluginInitResult(pluginName);
            AgilePluginException agilePluginException = new AgilePluginException(
                    -301, mInitException);
            result.setError(agilePluginException.exceptionId, agilePluginException);
            result.finish();
            if (pluginInitListener != null) {
                pluginInitListener.onInitFailure(result);
            }
            EventBus.post(EventFactory.create(pluginName, 4, result));
            return;
        }
        // Posted before any work starts, carrying the record's result as it stands, which may be
        // left over from an earlier pass.
        EventBus.post(EventFactory.create(pluginName, 6, plugin.mInitResult));
        TaskExecutor.execute(pluginName, new Runnable() {
            @Override
            public void run() {
                // Passes false for supportInstallFail, so a record already at 15 does not report
                // failure here. The listener is kept instead and hears the outcome of this new
                // attempt.
                notifyInitState(plugin.mPluginName, pluginInitListener, false);
                // The update listener is attached even when no install pass follows, so it still
                // hears later update checks.
                addUpdateListener(plugin.mPluginName, pluginUpdateListener);
                // Example: for a record at 12, notifyInitState has already called onInitSuccess,
                // so the task returns here; a record at 13 only gets the listener added.
                if (plugin.mInitStatus != 14 && plugin.mInitStatus != 15 && plugin.mInitStatus != 11) {
                    return;
                }
                // Passed to the stop-step checks, to the error handler and to the application
                // task. It chooses its branch from the record's status, not from the result: 12
                // clears any stored failure and notifies success; 14 notifies suspension; any
                // other status is stored in mInstallFailures and notified as failure. Success and
                // failure also post event type 4. Any exception thrown inside, including from a
                // listener, is printed and swallowed.
                PluginRecord.InstallCallback callback = new PluginRecord.InstallCallback() {
                    @Override
                    public final void onInstallFinished(PluginInitResult result) {
                        try {
                            int initStatus = plugin.mInitStatus;
                            switch (initStatus) {
                                case 12:
                                    Logger.d(StringUtils.buildTag(pluginName),
                                            "install plugin success, version: "
                                                    + plugin.getVersion() + ", init time: "
                                                    + result.getInitTime());
                                    mInstallFailures.remove(pluginName);
                                    if (mInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners =
                                                mInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener listener : listeners) {
                                                listener.onInitSuccess(result);
                                            }
                                        }
                                    }
                                    EventBus.post(EventFactory.create(pluginName, 4, result));
                                    break;
                                case 14:
                                    if (mInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners =
                                                mInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener listener : listeners) {
                                                listener.onInitSuspend(result);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    mInstallFailures.put(pluginName, result);
                                    Logger.e(StringUtils.buildTag(pluginName),
                                            "install plugin fail, error code: "
                                                    + result.mErrorCode, result.mException);
                                    if (mInitListeners.containsKey(pluginName)) {
                                        ArrayList<PluginInitListener> listeners =
                                                mInitListeners.get(pluginName);
                                        if (listeners != null) {
                                            for (PluginInitListener listener : listeners) {
                                                listener.onInitFailure(result);
                                            }
                                        }
                                    }
                                    EventBus.post(EventFactory.create(pluginName, 4, result));
                                    break;
                            }
                            // A suspended install (14) never schedules an update check; every
                            // other outcome does, unless markStopped was called or the name is in
                            // mIgnoredPlugins.
                            if (initStatus != 14) {
                                if (!mStopped && !mIgnoredPlugins.contains(pluginName)) {
                                    scheduleUpdate(plugin);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // A previous pass that already reached or passed the requested stop step is
                // reported at once from the stored result, without taking the install lock.
                // compareTo on an enum follows the declaration order of its constants.
                if (plugin.mInitResult.mInstallStep.compareTo(stopStep) >= 0) {
                    callback.onInstallFinished(plugin.mInitResult);
                    return;
                }
                // The finally block after the step sequence releases this lock, including on the
                // stop-step returns inside that sequence.
                plugin.mInstallLock.lock();
                plugin.mInitResult.setInstallStep(InstallStep.INSTALL_PRE_INIT);
                // While this pass runs the status is 13, so any runInstall call arriving meanwhile
                // fails the status check above and only registers its listeners.
                plugin.mInitStatus = 13;
                // prefer an apk file placed in the debug apk directory
                if (DeviceUtils.isDebug() && plugin.mPluginInfo != null) {
                    // When the description gives no apk name, the plugin name plus .apk is used;
                    // for example, a plugin named demo looks for demo.apk in the debug directory.
                    String apkName = TextUtils.isEmpty(plugin.mPluginInfo.apkName)
                            ? plugin.mPluginName + ".apk" : plugin.mPluginInfo.apkName;
                    String apkPath = PluginStorage.getDebugApkDir() + File.separator + apkName;
                    File apkFile = new File(apkPath);
                    if (apkFile.exists() && apkFile.isFile()) {
                        if (plugin.mPluginInfo != null) {
                            plugin.mPluginInfo.apkPath = apkPath;
                        }
                        plugin.mPluginInfo.md5 = null;
                        plugin.mFromLocalApk = true;
                    }
                }
                plugin.prepareInstall();
                plugin.resetInstallState();
                // files of the current install that must not be deleted
                HashSet<String> keepFiles = new HashSet<String>();
                keepFiles.add(PluginStorage.get(plugin.mApplication)
                        .getInstallPath(plugin.mPluginName, plugin.mInstallName));
                // The source apk is kept only when no explicit apkPath is set, that is, when
                // neither the description nor the debug override gave one.
                if (TextUtils.isEmpty(plugin.mPluginInfo.apkPath)) {
                    keepFiles.add(plugin.getSourceApkPath());
                }
                keepFiles.add(PluginStorage.get(plugin.mApplication).getApkPath(plugin.mPluginName));
                File installedFile = PluginDirectory.findInstalledFile(plugin.mApplication,
                        plugin.mPluginName);
                if (installedFile != null) {
                    installedFile.renameTo(new File(installedFile.getParent(), plugin.mInstallName));
                }
                // Deletes everything in the install directory except the paths gathered in
                // keepFiles, removing leftovers of earlier passes before the steps run.
                FileHelper.deleteExcept(plugin.getInstallDir(), keepFiles);
                try {
                    // Each step runs only while the stored step is still before it. The step is
                    // recorded before its work starts, so after an error the result names the step
                    // that failed. When isStopStep, given the stop step and the callback, returns
                    // true, the pass ends at that step.
                    if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_APK) < 0) {
                        plugin.mInitResult.setInstallStep(InstallStep.INSTALL_APK);
                        plugin.installApk();
                        if (plugin.isStopStep(stopStep, callback)) {
                            return;
                        }
                    }
                    if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                        plugin.mInitResult.setInstallStep(InstallStep.INSTALL_PACKAGE_INFO);
                        plugin.installPackageInfo();
                        if (plugin.isStopStep(stopStep, callback)) {
                            return;
                        }
                    }
                    // Plugins without dynamic proxy support skip the loaded-apk step entirely and
                    // move on to the native library step.
                    if (plugin.supportDynamicProxy()) {
                        Log.e(plugin.TAG, "this plugin support dynamic proxy.");
                        if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                            plugin.mInitResult.setInstallStep(InstallStep.INSTALL_LOADED_APK);
                            plugin.installLoadedApk();
                            if (plugin.isStopStep(stopStep, callback)) {
                                return;
                            }
                        }
                    }
                    if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_SO) < 0) {
                        plugin.mInitResult.setInstallStep(InstallStep.INSTALL_SO);
                        plugin.installSo();
                        if (plugin.isStopStep(stopStep, callback)) {
                            return;
                        }
                    }
                    if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_DEX) < 0) {
                        plugin.mInitResult.setInstallStep(InstallStep.INSTALL_DEX);
                        plugin.installDex();
                        if (plugin.isStopStep(stopStep, callback)) {
                            return;
                        }
                    }
                    if (plugin.mInitResult.mInstallStep.compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                        plugin.mInitResult.setInstallStep(InstallStep.INSTALL_CONTEXT);
                        // The created context is stored on the record; this is the last step done
                        // under the install lock.
                        plugin.mPluginContext = plugin.createPluginContext();
                        if (plugin.isStopStep(stopStep, callback)) {
                            return;
                        }
                    }
                } catch (AgilePluginException e) {
                    plugin.onInstallError(e, callback);
                    return;
                } catch (Exception e) {
                    plugin.onInstallError(new AgilePluginException(-1000, e), callback);
                    return;
                } finally {
                    plugin.mInstallLock.unlock();
                }
                // The application step runs after the lock is released. With
                // AgilePluginConfig.sInstallSync set it runs on the current task thread; otherwise
                // it is posted to TaskExecutor and this runnable returns at once.
                Runnable applicationTask = new InstallApplicationTask(plugin, callback);
                if (AgilePluginConfig.sInstallSync) {
                    applicationTask.run();
                    return;
                }
                TaskExecutor.post(applicationTask);
            }
        });
    }

    /**
     * Only the install callback reads this flag, before it schedules an update check.
     */
    private void markStopped() {
        mStopped = true;
    }

    /**
     * Only the install callback checks this set; updateAllPlugins and updatePlugin schedule checks
     * regardless of it.
     */
    private void ignorePlugin(String pluginName) {
        mIgnoredPlugins.add(pluginName);
    }

    /**
     * Creates a separate update runnable for every registered record, each starting with its own
     * retry count at zero.
     */
    private void updateAllPlugins() {
        for (PluginRecord pluginRecord : mPlugins.values()) {
            scheduleUpdate(pluginRecord);
        }
    }

    private void updatePlugin(String pluginName) {
        PluginRecord pluginRecord = mPlugins.get(pluginName);
        if (pluginRecord != null) {
            scheduleUpdate(pluginRecord);
        }
    }

    /**
     * With a network, the runnable goes to TaskScheduler with a delay of 100. Without one, it is
     * posted on mHandler after 15,000 ms while its retry count is below TRY_UPGRADE_NUM_MAX, and
     * otherwise after mUpdateInterval. A new runnable starts at count 0, so for example the first
     * offline call raises it to 1 and retries after 15 s.
     */
    private void scheduleUpdate(PluginRecord plugin) {
        UpdateRunnable updateRunnable = new UpdateRunnable(plugin);
        if (NetworkUtils.isNetworkAvailable(plugin.mApplication)) {
            TaskScheduler.schedule(updateRunnable, 100);
        } else {
            Logger.e(StringUtils.buildTag(plugin.mPluginName), "network is unavailable, try again...");
            if (updateRunnable.isTryAgain()) {
                updateRunnable.tryAgain();
                mHandler.postDelayed(updateRunnable, 15000L);
            } else {
                mHandler.postDelayed(updateRunnable, mUpdateInterval);
            }
        }
    }

    /**
     * Runs one update check for a record and then reposts itself on mHandler, so checks keep
     * repeating: after a failure at half the interval, after a plain success at the full interval.
     * For example, with the default interval a failure retries after 3,600,000 ms.
     */
    class UpdateRunnable implements Runnable {
        private PluginRecord mPlugin;
        /**
         * Counts short offline retries; isTryAgain allows another one while this is below
         * TRY_UPGRADE_NUM_MAX, which is 5.
         */
        private int mTryUpgradeCount = 0;

        UpdateRunnable(PluginRecord plugin) {
            this.mPlugin = plugin;
        }

        boolean isTryAgain() {
            return mTryUpgradeCount < TRY_UPGRADE_NUM_MAX;
        }

        void tryAgain() {
            mTryUpgradeCount++;
        }

        @Override
        public void run() {
            // The status of the result picks the path: -2 ends quietly with no notification and no
            // repost, -1 is a failure, and any other value counts as success.
            PluginUpdateResult result = mPlugin.update();
            String pluginName = result.pluginName;
            if (result.status == -2) {
                return;
            } else if (result.status == -1) {
                Logger.e(StringUtils.buildTag(pluginName), "update plugin fail, error code: "
                        + result.errorCode, result.exception);
                // Removing any queued copy of this runnable first keeps at most one instance of it
                // pending on mHandler.
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, mUpdateInterval / 2);
                synchronized (mUpdateListeners) {
                    ArrayList<UpdateListener> listeners = mUpdateListeners.get(pluginName);
                    if (listeners != null) {
                        for (UpdateListener listener : listeners) {
                            listener.onUpdateFailure(result);
                        }
                    }
                }
                EventBus.post(EventFactory.create(pluginName, 5, result));
                return;
            } else {
                Logger.d(StringUtils.buildTag(pluginName), "update plugin success.");
                // An update that is waiting to be applied is collected for the host, and this
                // runnable is not reposted, which ends its periodic checks.
                if (result.status == 1 && result.pendingApply) {
                    mUpdatedPlugins.add(result);
                } else {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, mUpdateInterval);
                }
            }
            // Reached only for success statuses; listeners hear success, and event type 5 carries
            // the same result as on the failure path.
            synchronized (mUpdateListeners) {
                ArrayList<UpdateListener> listeners = mUpdateListeners.get(pluginName);
                if (listeners != null) {
                    for (UpdateListener listener : listeners) {
                        listener.onUpdateSuccess(result);
                    }
                }
            }
            EventBus.post(EventFactory.create(pluginName, 5, result));
        }
    }

    /**
     * A null name or a name with no record gives 11; otherwise the result is the record's current
     * status.
     */
    private int getPluginStatus(String pluginName) {
        if (pluginName == null) {
            return 11;
        }
        PluginRecord pluginRecord = mPlugins.get(pluginName);
        if (pluginRecord != null) {
            return pluginRecord.mInitStatus;
        }
        return 11;
    }

    /**
     * Unlike the install path, this passes supportInstallFail as true, so a plugin already at 15
     * reports failure at once instead of keeping the listener. Empty names and null listeners are
     * ignored.
     */
    private void addInitListenerAsync(final String pluginName, final PluginInitListener listener) {
        if (!TextUtils.isEmpty(pluginName) && listener != null) {
            TaskExecutor.execute(pluginName, new Runnable() {
                @Override
                public void run() {
                    notifyInitState(pluginName, listener, true);
                }
            });
        }
    }

    /**
     * A listener already in the plugin's list is ignored. Otherwise the record's status decides:
     * 12 calls onInitSuccess and does not register the listener; 15, when supportInstallFail is
     * true, calls onInitFailure and does not register it; 14 calls onInitSuspend and still
     * registers it; any other status, or no record, only registers it. Example: a new listener for
     * a plugin at 14 hears the suspension now and is kept for the next outcome.
     */
    private void notifyInitState(String pluginName, PluginInitListener listener,
                                 boolean supportInstallFail) {
        if (listener != null) {
            ArrayList<PluginInitListener> listeners = null;
            if (mInitListeners.containsKey(pluginName)) {
                listeners = mInitListeners.get(pluginName);
                if (listeners != null && listeners.contains(listener)) {
                    return;
                }
            }
            PluginRecord plugin = mPlugins.get(pluginName);
            if (plugin != null) {
                int initStatus = plugin.mInitStatus;
                if (initStatus == 12) {
                    listener.onInitSuccess(plugin.mInitResult);
                    return;
                } else if (initStatus == 15 && supportInstallFail) {
                    listener.onInitFailure(plugin.mInitResult);
                    return;
                } else if (initStatus == 14) {
                    listener.onInitSuspend(plugin.mInitResult);
                }
            }
            if (mInitListeners.containsKey(pluginName)) {
                listeners = mInitListeners.get(pluginName);
            }
            if (listeners == null) {
                listeners = new ArrayList<PluginInitListener>();
                mInitListeners.put(pluginName, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Does nothing for an unknown plugin or a null listener; otherwise the removal is submitted
     * through TaskExecutor under the plugin name, as the add paths are, rather than made on the
     * caller's thread.
     */
    public final void removeInitListener(final String pluginName, final PluginInitListener listener) {
        PluginRecord plugin = mPlugins.get(pluginName);
        if (plugin != null && listener != null) {
            TaskExecutor.execute(pluginName, new Runnable() {
                @Override
                public void run() {
                    if (mInitListeners.containsKey(pluginName)) {
                        ArrayList<PluginInitListener> listeners = mInitListeners.get(pluginName);
                        if (listeners != null) {
                            listeners.remove(listener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Skips null listeners and ones already in the list, and creates the list on first use. The
     * check-and-add runs under the monitor that UpdateRunnable holds while it iterates, so a
     * listener is never added in the middle of a notification.
     */
    private void addUpdateListener(String pluginName, UpdateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mUpdateListeners) {
            ArrayList<UpdateListener> listeners = null;
            if (mUpdateListeners.containsKey(pluginName)) {
                listeners = mUpdateListeners.get(pluginName);
                if (listeners != null && listeners.contains(listener)) {
                    return;
                }
            }
            if (mUpdateListeners.containsKey(pluginName)) {
                listeners = mUpdateListeners.get(pluginName);
            }
            if (listeners == null) {
                listeners = new ArrayList<UpdateListener>();
                mUpdateListeners.put(pluginName, listeners);
            }
            listeners.add(listener);
        }
    }

    /**
     * Takes the same monitor as notification; removing a listener that is absent, or one for a
     * plugin with no list, changes nothing.
     */
    private void removeUpdateListener(String pluginName, UpdateListener listener) {
        synchronized (mUpdateListeners) {
            if (mUpdateListeners.containsKey(pluginName)) {
                ArrayList<UpdateListener> listeners = mUpdateListeners.get(pluginName);
                if (listeners != null) {
                    listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Hands the message to EventBus.dispatch, while install and update results in this class go
     * through EventBus.post.
     */
    private static void postEvent(EventMessage eventMessage) {
        EventBus.dispatch(eventMessage);
    }

    private static long getPluginSize(Context context, String pluginName) {
        long size = 0;
        size += FileHelper.sizeOf(PluginStorage.get(context).getPluginDir(pluginName));
        size += FileHelper.sizeOfDir(PluginStorage.get(context).getPluginDataDir(pluginName));
        return size;
    }

    /**
     * Takes the same two measurements as getPluginSize, but from the backup storage instead of the
     * main one.
     */
    private static long getBackupSize(Context context, String pluginName) {
        long size = 0;
        size += FileHelper.sizeOf(PluginStorage.getBackup(context).getPluginDir(pluginName));
        size += FileHelper.sizeOfDir(PluginStorage.getBackup(context).getPluginDataDir(pluginName));
        return size;
    }

    /**
     * Returns false, deleting nothing, when a record exists with a status other than 11. Otherwise
     * it deletes the shared-preference files whose names start with agile_plugin_ plus the name
     * with dots turned into underscores, then the plugin, data, backup and cache directories.
     * Example: com.demo.x gives the prefix agile_plugin_com_demo_x_. The && chain stops at the
     * first delete that returns false, and the method then returns false.
     */
    private boolean uninstallPlugin(Context context, String pluginName) {
        if (context != null && pluginName != null) {
            Log.e("APlugin", "uninstall plugin: " + pluginName);
            PluginRecord plugin = getPlugin(pluginName);
            if (plugin != null && plugin.mInitStatus != 11) {
                return false;
            }
            File dir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
            if (FileHelper.deleteWithPrefix(dir, "agile_plugin_" + pluginName.replace(".", "_") + "_") &&
                    FileHelper.deleteExcept(PluginStorage.get(context).getPluginDir(pluginName), null) &&
                    FileHelper.deleteExcept(PluginStorage.get(context).getPluginDataDir(pluginName), null) &&
                    FileHelper.deleteExcept(PluginStorage.getBackup(context).getPluginDir(pluginName), null) &&
                    FileHelper.deleteExcept(PluginStorage.getBackup(context).getPluginDataDir(pluginName), null) &&
                    FileHelper.deleteExcept(PluginStorage.get(context).getPluginCacheDir(pluginName), null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes every entry of the plugin root directory except those named as the config, plugins,
     * backup and cache directories.
     */
    private static void clearPluginPrefs(Context context) {
        HashSet<String> fileNames = new HashSet<String>();
        fileNames.add(PluginStorage.get(context).getConfigDirName());
        fileNames.add(PluginStorage.get(context).getPluginsDirName());
        fileNames.add(PluginStorage.get(context).getBackupDirName());
        fileNames.add(PluginStorage.get(context).getCacheDirName());
        FileHelper.deleteExcept(PluginStorage.get(context).getRootDir(), fileNames);
    }

    @Deprecated
    private List<PluginRecord> getAllPlugins() {
        return new ArrayList<PluginRecord>(mPlugins.values());
    }

    /**
     * Returns a new list, so callers can change it without touching the registry; the records in
     * it are the same objects.
     */
    private List<PluginRecord> getAllPluginRecords() {
        return new ArrayList<PluginRecord>(mPlugins.values());
    }

    private boolean hasPendingUpdates() {
        return mUpdatedPlugins.size() > 0;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter what
     * hasPendingUpdates reports.
     */
    private ArrayList<PluginUpdateResult> getUpdatedPlugins() {
        return mUpdatedPlugins;
    }

    private boolean hasInstallFailures() {
        return mInstallFailures.size() > 0;
    }

    /**
     * Returns the live map that hasInstallFailures also reads.
     */
    private HashMap<String, PluginInitResult> getInstallFailures() {
        return mInstallFailures;
    }

    /**
     * Takes effect the next time an update is scheduled or a runnable reposts itself; posts
     * already queued keep their old delay.
     */
    private void setUpdateInterval(int updateIntervalInMS) {
        mUpdateInterval = updateIntervalInMS;
    }

    /**
     * Returns null when no record exists for the name.
     */
    public final PluginRecord getPlugin(String pluginName) {
        return mPlugins.get(pluginName);
    }

    private static void postLog(LogEntry logEntry) {
        Logger.log(logEntry);
    }

    private static void setDebug(boolean set) {
        DeviceUtils.setDebug(set);
    }

    /**
     * Checks the directory of the plugin's current version. listFiles returns null for a missing
     * or unreadable directory, and that case counts as not empty; only an existing directory with
     * zero entries gives true.
     */
    private boolean isPluginDirEmpty(String pluginName) {
        String file = PluginStorage.get(mHostApplication).getVersionDir(pluginName,
                PluginDirectory.getCurrentVersion(mHostApplication, pluginName));
        File pluginDir = new File(file);
        File[] files = pluginDir.listFiles();
        if (files == null) {
            return false;
        }
        return files.length <= 0;
    }

    /**
     * True when the current-version directory is empty, or when the md5 of the stored apk differs
     * from the record's description. An unknown plugin, or a description with no name or md5,
     * gives false; this includes a description whose md5 the debug-apk path cleared.
     */
    private boolean needsReinstall(String pluginName) {
        PluginRecord pluginRecord = getPlugin(pluginName);
        if (pluginRecord != null) {
            PluginInfo pluginInfo = pluginRecord.mPluginInfo;
            if (pluginInfo != null && pluginInfo.name != null && pluginInfo.md5 != null) {
                boolean isEmpty = isPluginDirEmpty(pluginInfo.name);
                if (isEmpty) {
                    return true;
                }
                String md5 = IntentHelper.getMd5(mHostApplication,
                        PluginStorage.get(mHostApplication).getApkPath(pluginInfo.name));
                return !pluginInfo.md5.equals(md5);
            }
        }
        return false;
    }

    /**
     * The same test as needsReinstall, applied to a description passed in rather than to a
     * registered record's, so it also works for plugins that are not registered.
     */
    private boolean needsUpdate(PluginInfo pluginInfo) {
        if (pluginInfo != null && pluginInfo.name != null && pluginInfo.md5 != null) {
            boolean isEmpty = isPluginDirEmpty(pluginInfo.name);
            if (isEmpty) {
                return true;
            }
            String md5 = IntentHelper.getMd5(mHostApplication,
                    PluginStorage.get(mHostApplication).getApkPath(pluginInfo.name));
            return !pluginInfo.md5.equals(md5);
        }
        return false;
    }

    private void setListener(PluginListener listener) {
        mListener = listener;
    }

    private PluginListener getListener() {
        return mListener;
    }

    @Deprecated
    private static void reserved() {
    }

    private List<PluginInfo> getPluginInfos() {
        return mPluginInfos;
    }

    /**
     * Makes the same router call as dispatchIntent, with null as the fourth argument.
     */
    private static void startPluginService(PluginInfo pluginInfo, Intent target, Context context) {
        PluginIntentRouter.dispatchIntent(pluginInfo, target, context, null);
    }

    /**
     * True only at status 12; a null or unknown name falls back to 11 and gives false.
     */
    public final boolean isPluginReady(String pluginName) {
        int initStatus = 11;
        if (pluginName != null) {
            PluginRecord pluginRecord = mPlugins.get(pluginName);
            if (pluginRecord != null) {
                initStatus = pluginRecord.mInitStatus;
            }
        }
        return initStatus == 12;
    }

    /**
     * 1000*60*60 = 3,600,000 ms.
     */
    private static final int ONE_HOUR = 1000 * 60 * 60;
    /**
     * 7,200,000 ms, equal to the default value of mUpdateInterval.
     */
    private static final int HOUR_2 = 2 * ONE_HOUR;
    /**
     * 3,600,000 / 2 = 1,800,000 ms.
     */
    private static final int HALF_HOUR = ONE_HOUR / 2;
}
