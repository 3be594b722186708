/*
 * Stands in for a broadcast receiver inside a plugin. The constructor either loads the real
 * receiver class at once, when the plugin is ready, or asks PluginProxy to load it on the main
 * thread after a successful install. Broadcasts arriving before then are stored as ReceiveTask
 * entries, and init replays them in arrival order right after creating the real receiver. Every
 * delivery, live or replayed, uses the plugin's Application as the context and sets the intent's
 * class loader from the plugin side.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.config.RuntimeConfig;
import com.calbetra.agileplugin.util.IntentHelper;
import com.calbetra.agileplugin.util.StringUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginProxyReceiver extends BroadcastReceiver {

    private BroadcastReceiver mRealReceiverObject;

    private boolean mInitSuccess = false;

    /**
     * Filled by onReceive while the real receiver is missing and emptied by init after replay. If
     * the class cannot be found, or init throws, the entries remain.
     */
    private List<ReceiveTask> mReceiveTasks = new ArrayList<ReceiveTask>();

    //TAG
    private String TAG = "APlugin";

    /**
     * initBeforeConstructor runs even when the runtime is disabled, unlike in the provider proxy.
     * This first log line still uses the default TAG because TAG is only derived afterwards.
     */
    public PluginProxyReceiver() {
        Logger.error(TAG, "init receiver: " + getReceiverName());
        initBeforeConstructor();
        if (RuntimeConfig.isDisabled()) {
            return;
        }
        TAG = StringUtils.toTag(getPluginName());

        // When the plugin is already ready, init runs synchronously inside the constructor, so the
        // first onReceive can forward directly.
        if (isPluginReady()) {
            init();
        } else {
            new PluginProxy(getPluginName()).startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
    }

    public abstract String getPluginName();

    public abstract String getReceiverName();

    protected void initBeforeConstructor() {
    }

    public boolean isPluginReady() {
        return AgilePluginManager.getInstance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            PluginClassLoader classLoader = AgilePluginManager.getInstance().getPlugin(getPluginName()).classLoader;
            String receiverName = getReceiverName();
            Class<?> loadClass = null;
            if (AgilePluginManager.getInstance().getPlugin(getPluginName()).isOptimized()) {
                // receiverName is overwritten so that the not-found log reports the suffixed name
                // actually tried.
                receiverName = PluginProxy.getOptComponentName(getPluginName(), getReceiverName());
                loadClass = classLoader.loadClass(receiverName);
            } else {
                loadClass = classLoader.loadOwnClass(receiverName);
            }
            if (loadClass != null) {
                mRealReceiverObject = (BroadcastReceiver) loadClass.newInstance();
                mInitSuccess = true;
                Application application = AgilePluginManager.getInstance().getPlugin(getPluginName()).application;
                // Replays stored broadcasts in arrival order, with the plugin Application as
                // context, then clears the list.
                for (ReceiveTask receiveTask : mReceiveTasks) {
                    receiveTask.execute(mRealReceiverObject, application, classLoader);
                }
                mReceiveTasks.clear();
            } else {
                Logger.error(TAG, "receiver init fail, can not found class: " + receiverName);
            }
        } catch (Exception e) {
            // Any failure, including a null plugin record, only prints the trace.
            e.printStackTrace();
            mInitSuccess = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.error(TAG, "receiver intent: " + intent + " at " + getReceiverName());
        if (mInitSuccess) {
            // The incoming context is not passed on; the real receiver always gets the plugin's
            // Application.
            IntentHelper.setClassLoader(intent, mRealReceiverObject.getClass().getClassLoader());
            Application application = AgilePluginManager.getInstance().getPlugin(getPluginName()).application;
            mRealReceiverObject.onReceive(application, intent);
        } else {
            Logger.error(TAG, "receiver intent: " + intent + " at " + getReceiverName() + ", but plugin not init complete.");
            // Keeps the original context and intent. Nothing limits how many broadcasts accumulate
            // before init.
            mReceiveTasks.add(ReceiveTask.create(context, intent));
        }
    }

    static class ReceiveTask {
        Context mContext;
        Intent mIntent;

        private ReceiveTask() {
        }

        public static ReceiveTask create(Context context, Intent intent) {
            ReceiveTask task = new ReceiveTask();
            task.mIntent = intent;
            task.mContext = context;
            return task;
        }

        /**
         * Delivers to the context argument, which init supplies as the plugin Application.
         */
        void execute(BroadcastReceiver obj, Context context, ClassLoader classLoader) {
            String tag = StringUtils.toTag("ReceiveTask");
            Logger.error(tag, "execute delay receive task for receiver: " + obj);
            IntentHelper.setClassLoader(mIntent, classLoader);
            obj.onReceive(context, mIntent);
        }
    }

}
