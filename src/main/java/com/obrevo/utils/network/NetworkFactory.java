/*
 * Process-wide singleton that installs one network watcher and routes its updates. For any
 * connected type, the listener built in init posts a NodeCheckTask to GameSdkManager's main
 * handler after 3000 ms, but only when GameSdkManager.application is set. It passes every type,
 * NOT_CONNECTED included, to the registered SdkReporter. The watcher is either a NetworkCallback
 * or a NetStateBroadcast registered for connectivity changes, chosen by useNetworkCallback, and
 * isInit pairs each init with one unInit.
 */
package com.obrevo.utils.network;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.obrevo.entities.NetworkTypeEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.SdkReporter;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.NodeCheckTask;
import com.obrevo.service.ServiceManager;

/**
 * 网络工厂类
 *
 */
public class NetworkFactory {
    private final static String TAG = TAGUtils.buildLogTAG(NetworkFactory.class.getSimpleName());
    private boolean isInit = false;
    private NetworkCallback mNetworkCallback;
    private NetStateBroadcast mNetStateBroadcast;

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and class
     * initialization makes that happen once.
     */
    static final class InsatnceHolder {
        private static final NetworkFactory INSTANCE = new NetworkFactory();

        private InsatnceHolder() {

        }
    }

    private NetworkFactory() {

    }

    public static final NetworkFactory getInstance() {
        return InsatnceHolder.INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init: context is null");
            return;
        }

        if (isInit) {
            Log.w(TAG, "already has init!!!!");
            return;
        }

        Log.d(TAG, "start init");

        // Set before the watcher is created, so a repeated init returns early instead of
        // registering a second watcher.
        isInit = true;

        NetworkTypeUpdateListener listener = new NetworkTypeUpdateListener() {
            @Override
            public void onUpdate(NetworkTypeEnum networkTypeEnum, String action) {
                Log.d(TAG, "onUpdate: " + networkTypeEnum.toString() + " " + action);
                switch (networkTypeEnum) {
                    case CONNECTED:
                    case WIFI:
                    case MOBILE:
                        GameSdkManager gameSdk = GameSdkManager.getInstance();
                        if (null != GameSdkManager.application) {
                            // Nothing removes earlier posts, so several connected updates in quick
                            // succession each queue their own check.
                            gameSdk.mainHandler.postDelayed(new NodeCheckTask(gameSdk), 3000);
                        }
                        break;
                    default:
                        break;
                }
                SdkReporter reporter = ServiceManager.getService(SdkReporter.class);
                if (null != reporter) {
                    reporter.setNetworkTypeEnum(networkTypeEnum);
                }


            }
        };

        if (useNetworkCallback()) {
            mNetworkCallback = new NetworkCallback();
            mNetworkCallback.init(context, listener);
        } else {
            mNetStateBroadcast = new NetStateBroadcast(listener);
            IntentFilter intentFilter = new IntentFilter();
            // Same action string as ConnectivityManager.CONNECTIVITY_ACTION.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mNetStateBroadcast, intentFilter);
        }
    }

    private boolean useNetworkCallback() {
        // The same predicate drives init and unInit, so teardown always targets the backend that
        // setup created.
        if (Build.VERSION.SDK_INT >= 100) {
            return true;
        } else {
            return false;
        }
    }

    public void unInit(Context context) {
        if (context == null) {
            Log.e(TAG, "unInit: context is null");
            return;
        }
        if (!isInit) {
            Log.w(TAG, "already has unInit!!!!");
            return;
        }

        Log.d(TAG, "start unInit");

        // The watcher fields are not cleared, so a later init replaces them with new instances.
        isInit = false;

        if (useNetworkCallback()) {
            if (null != mNetworkCallback) {
                mNetworkCallback.unUnit(context);
            }
        } else {
            if (null != mNetStateBroadcast) {
                context.unregisterReceiver(mNetStateBroadcast);
            }
        }
    }
}
