/*
 * Turns a connectivity change into a NetworkTypeEnum and hands it to the listener given at
 * construction. onReceive ignores the intent and calls analysisNetworkInfo. That method reads the
 * current active network from ConnectivityManager, then checks the WiFi and mobile entries on
 * their own, and passes the result to updateNetworkType. When WiFi is connected and mobile data is
 * not, it also tells GameSdkManager's gameAdapter, if one is set, to disconnect.
 */
package com.obrevo.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.obrevo.entities.NetworkTypeEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.service.GameSdkManager;

/**
 * 监听网络变更的广播
 *
 */
public class NetStateBroadcast extends BroadcastReceiver {
    private final static String TAG = TAGUtils.buildLogTAG(NetStateBroadcast.class.getSimpleName());

    /**
     * Null when built with the no-argument constructor; results are then computed and dropped in
     * updateNetworkType.
     */
    private NetworkTypeUpdateListener mNetworkTypeUpdateListener;

    public NetStateBroadcast() {

    }

    public NetStateBroadcast(NetworkTypeUpdateListener mNetworkTypeUpdateListener) {
        this.mNetworkTypeUpdateListener = mNetworkTypeUpdateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are never read, so every delivered broadcast triggers a fresh query
        // of the current state.
        analysisNetworkInfo(context);
    }

    private void analysisNetworkInfo(Context context) {
        // Stays NOT_CONNECTED when the manager or the active network is missing. For example, with
        // no default network getActiveNetworkInfo returns null, and the listener still gets
        // NOT_CONNECTED.
        NetworkTypeEnum networkType = NetworkTypeEnum.NOT_CONNECTED;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectMgr) {
            NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
            if (null != activeNetInfo) {
                if (activeNetInfo.isConnected()) {
                    // Only mobile and WiFi get their own value; a connected network of any other
                    // type, such as ethernet, reports CONNECTED.
                    switch (activeNetInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            networkType = NetworkTypeEnum.MOBILE;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            networkType = NetworkTypeEnum.WIFI;
                            break;
                        default:
                            networkType = NetworkTypeEnum.CONNECTED;
                            break;
                    }
                } else {
                    networkType = NetworkTypeEnum.NOT_CONNECTED;
                }
            } else {
                Log.e(TAG, "activeNetInfo is null");
            }

            NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo moboleInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // getNetworkInfo returns null for a type the device does not support, so on a device
            // without a mobile radio this whole check is skipped.
            if (null != wifiInfo && null != moboleInfo) {
                if (wifiInfo.isConnected() && moboleInfo.isConnected()) {

                } else if (wifiInfo.isConnected() && !moboleInfo.isConnected()) {
                    Log.e(TAG, "CU_Android_CONNECTS-->>WIFI已连接,移动数据已断开");
                    GameSdkManager gameSdk = GameSdkManager.getInstance();
                    if (null != gameSdk.gameAdapter) {
                        gameSdk.gameAdapter.cusDisconnect();
                    }
                } else if (!wifiInfo.isConnected() && moboleInfo.isConnected()) {

                } else {
                    // neither wifi nor mobile data is connected: the type computed above is sent
                    Log.e(TAG, "neither wifi nor mobile data is connected");
                }
            }

        } else {
            Log.e(TAG, "ConnectivityManager is null");
        }

        // The listener receives the type computed above in every case.
        updateNetworkType(networkType, "analysisNetworkInfo");
    }

    private void updateNetworkType(NetworkTypeEnum networkType, String trigger) {
        if (null != mNetworkTypeUpdateListener) {
            mNetworkTypeUpdateListener.onUpdate(networkType, trigger);
        }
    }
}
