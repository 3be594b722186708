/*
 * Stands in for a service inside a plugin. The first onStartCommand, onBind or onRebind calls
 * checkInit, which loads the real service class, attaches the plugin context by reflection and
 * calls its onCreate, either at once or on the main thread after PluginProxy reports a successful
 * install. Start commands that arrive earlier are queued and replayed by init. Earlier binds get a
 * ProxyBinder, whose transactions block on mWaitInitLock until init signals when they arrive off
 * the main thread, and are queued with copied parcels when they arrive on it. Once ready, calls
 * are forwarded after the intent's class loader is set from the plugin side.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.config.RuntimeConfig;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.util.IntentHelper;
import com.calbetra.agileplugin.util.StringUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PluginProxyService extends Service {

    // real service object in plugin.
    private Service mRealServiceObject;

    /**
     * Written inside mWaitInitLock by init, so waiting binder threads wake once it turns true; the
     * forwarding methods read it without the lock.
     */
    private boolean mInitSuccess = false;
    private final Object mWaitInitLock = new Object();

    /**
     * Filled while init has not succeeded. Init replays start commands first, then transactions,
     * and clears each list afterwards.
     */
    private List<StartCommandTask> mStartCommandTasks = new ArrayList<StartCommandTask>();
    private List<BinderTransactTask> mBinderTransactTasks = new ArrayList<BinderTransactTask>();

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first checkInit call, before the disabled check, so loading is attempted at most
     * once per proxy instance, even when it fails.
     */
    protected boolean hasInit = false;

    public abstract String getPluginName();

    public abstract String getServiceName();

    //TAG
    private final String TAG = StringUtils.toTag(getPluginName());

    public boolean isPluginReady() {
        return AgilePluginManager.getInstance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            PluginClassLoader classLoader = AgilePluginManager.getInstance().getPlugin(getPluginName()).classLoader;
            PluginContext pluginContext = AgilePluginManager.getInstance().getPlugin(getPluginName()).context;
            Class<?> loadClass = null;
            if (AgilePluginManager.getInstance().getPlugin(getPluginName()).isOptimized()) {
                loadClass = classLoader.loadClass(PluginProxy.getOptComponentName(getPluginName(), getServiceName()));
            } else {
                loadClass = classLoader.loadOwnClass(getServiceName());
            }
            mRealServiceObject = (Service) loadClass.newInstance();
            // The plugin context is attached before onCreate, so context calls the real service
            // makes while being created already resolve against the plugin.
            attachPluginContext(mRealServiceObject, pluginContext);
            mRealServiceObject.onCreate();

            // notifyAll releases every binder thread waiting in ProxyBinder.onTransact; they then
            // see mInitSuccess true and forward.
            synchronized (mWaitInitLock) {
                mInitSuccess = true;
                mWaitInitLock.notifyAll();
            }

            // Replayed start commands discard the returned start mode, whereas the live path
            // returns it to the platform.
            for (StartCommandTask startCommandTask : mStartCommandTasks) {
                startCommandTask.execute(mRealServiceObject, classLoader);
            }
            mStartCommandTasks.clear();

            for (BinderTransactTask bindTransactTask : mBinderTransactTasks) {
                bindTransactTask.execute(mRealServiceObject, classLoader);
            }
            mBinderTransactTasks.clear();
        } catch (Exception e) {
            // A null plugin record or a failed class load ends here with mInitSuccess false.
            Logger.error(TAG, "service init fail: ", e);
            mInitSuccess = false;
        }
    }

    private void attachPluginContext(Service obj, Context pluginContext) {
        try {
            // attachBaseContext is protected in ContextWrapper, so it is looked up there and made
            // accessible. A failure is only logged, and init still goes on to call onCreate.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(obj, pluginContext);
        } catch (Exception e) {
            Logger.error(TAG, "service attachBaseContext fail: ", e);
        }
    }

    @Override
    public void onCreate() {
        // No loading happens here; the intent that may carry the plugin info extra only reaches
        // the later start or bind calls.
        super.onCreate();
    }

    protected void checkInit(Intent intent) {
        if (hasInit) {
            return;
        }
        hasInit = true;

        if (RuntimeConfig.isDisabled()) {
            return;
        }
        if (isPluginReady()) {
            init();
        } else {
            // When the intent carries an agile_plugin_info extra that parses to a PluginInfo,
            // installation uses that info; otherwise it goes by plugin name.
            PluginProxy pluginProxy = null;
            PluginInfo pluginInfo = null;
            if (intent != null) {
                pluginInfo = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            }
            if (pluginInfo == null) {
                pluginProxy = new PluginProxy(getPluginName());
            } else {
                pluginProxy = new PluginProxy(pluginInfo);
            }
            pluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkInit(intent);
        if (mInitSuccess) {
            IntentHelper.setClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onStartCommand(intent, flags, startId);
        } else {
            Logger.error(TAG, "delay start command for intent: " + intent + ", service: " + getServiceName());
            mStartCommandTasks.add(StartCommandTask.create(intent, flags, startId));
            // While loading is deferred, the platform receives the base Service result for this
            // start.
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public void onDestroy() {
        // The base onDestroy runs first; the real service is destroyed only if it was created
        // successfully.
        super.onDestroy();
        if (this.mInitSuccess) {
            mRealServiceObject.onDestroy();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // No checkInit here. Before init succeeds, the base unbind result is returned.
        if (mInitSuccess) {
            IntentHelper.setClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onUnbind(intent);
        } else {
            return super.onUnbind(intent);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            IntentHelper.setClassLoader(intent, mRealServiceObject.getClassLoader());
            mRealServiceObject.onRebind(intent);
        }
        // super.onRebind runs in both cases, after any forwarding.
        super.onRebind(intent);
    }

    /**
     * Returned from onBind while the real service is not ready. It keeps the bind intent so the
     * real onBind can be called with it later, and it caches the resulting binder.
     */
    class ProxyBinder extends Binder {
        private Intent mIntent;
        private IBinder mIBinder;

        ProxyBinder(Intent intent) {
            this.mIntent = intent;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null keeps in-process callers from using a local interface, so every call
            // arrives through onTransact, where it can be delayed or forwarded.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                                     int flags) throws RemoteException {
            // Only non-main threads block here: init itself runs on the main thread, so waiting
            // there would stop it from ever signalling. A single wait is used, so an interrupt or
            // spurious wake-up falls through to the queueing branch below.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                synchronized (mWaitInitLock) {
                    if (!mInitSuccess) {
                        try {
                            Logger.error(TAG, "wait for service init: " + getServiceName());
                            mWaitInitLock.wait();
                            Logger.error(TAG, "service init success: " + getServiceName());
                        } catch (InterruptedException e) {

                        }
                    }
                }
            }
            // Reached on the main thread, or off it if the wait ended early. The call is queued
            // and reported as handled by returning true.
            if (!mInitSuccess) {
                Logger.error(TAG, "delay transact, code: " + code + ", service: " + getServiceName());
                mBinderTransactTasks.add(BinderTransactTask.create(mIntent, code, data, reply, flags));
                return true;
            }
            IntentHelper.setClassLoader(mIntent, mRealServiceObject.getClass().getClassLoader());
            // The real binder is fetched once, by running the real service's onBind on the main
            // thread through a FutureTask. A binder thread posts the task and blocks in get until
            // the main thread has run it.
            if (mIBinder == null) {
                FutureTask futureTask = new FutureTask(new ServiceBindCallable(mIntent, mRealServiceObject));
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    futureTask.run();
                } else {
                    mHandler.post(futureTask);
                }
                try {
                    mIBinder = (IBinder) futureTask.get();
                } catch (Exception e) {
                    Logger.error(TAG, "get binder exception.", e);
                }
            }
            // If onBind returned null or threw, the call falls back to Binder's default handling.
            if (mIBinder != null) {
                return mIBinder.transact(code, data, reply, flags);
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Wraps the real service's onBind so that ProxyBinder's FutureTask can run it on the main
     * thread and return its binder.
     */
    static class ServiceBindCallable implements Callable<IBinder> {
        private Intent intent;
        private Service service;

        private ServiceBindCallable(Intent intent, Service service) {
            this.intent = intent;
            this.service = service;
        }

        @Override
        public IBinder call() {
            return service.onBind(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            IntentHelper.setClassLoader(intent, mRealServiceObject.getClassLoader());
            return mRealServiceObject.onBind(intent);
        } else {
            Logger.error(TAG, "return proxy binder for intent: " + intent);
            return new ProxyBinder(intent);
        }
    }

    /**
     * Captures one deferred onStartCommand call with its original flags and start id.
     */
    static class StartCommandTask {
        Intent mIntent;
        int mFlags;
        int mStartId;

        private StartCommandTask() {
        }

        public static StartCommandTask create(Intent intent, int flags, int startId) {
            StartCommandTask task = new StartCommandTask();
            task.mIntent = intent;
            task.mFlags = flags;
            task.mStartId = startId;
            return task;
        }

        void execute(Service obj, ClassLoader classLoader) {
            String tag = StringUtils.toTag("StartCommandTask");
            Logger.error(tag, "execute delay start command for service: " + obj);
            IntentHelper.setClassLoader(mIntent, classLoader);
            obj.onStartCommand(mIntent, mFlags, mStartId);
        }
    }

    static class BinderTransactTask {
        Intent mIntent;
        int mCode;
        Parcel mData;
        Parcel mReply;
        int mFlags;

        private BinderTransactTask() {
        }

        /**
         * Copies both parcels into newly obtained ones and rewinds them to position 0, so the task
         * does not depend on the caller's parcels after onTransact returns. Anything written to
         * mReply at replay goes to this copy.
         */
        public static BinderTransactTask create(Intent intent, int code, Parcel data, Parcel reply, int flags) {
            BinderTransactTask task = new BinderTransactTask();
            task.mIntent = intent;
            task.mCode = code;
            task.mData = Parcel.obtain();
            task.mData.appendFrom(data, 0, data.dataSize());
            task.mData.setDataPosition(0);

            task.mReply = Parcel.obtain();
            task.mReply.appendFrom(reply, 0, reply.dataSize());
            task.mReply.setDataPosition(0);

            task.mFlags = flags;
            return task;
        }

        /**
         * Calls the real onBind again for each replayed task and forwards the transaction when it
         * yields a binder. Both copied parcels are recycled in the finally block, so a task can
         * run only once.
         */
        void execute(Service obj, ClassLoader classLoader) throws RemoteException {
            try {
                IntentHelper.setClassLoader(mIntent, classLoader);
                IBinder binder = obj.onBind(mIntent);
                if (binder != null) {
                    String tag = StringUtils.toTag("BinderTransactTask");
                    Logger.error(tag, "execute delay transact, code: " + mCode + ", service: " + obj);
                    binder.transact(mCode, mData, mReply, mFlags);
                }
            } finally {
                mData.recycle();
                mReply.recycle();
            }
        }
    }

}
