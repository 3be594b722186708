/*
 * Listens for system network changes through a ConnectivityManager callback and reduces them to
 * NetworkTypeEnum values handed to one listener. init must run first: it stores the listener,
 * builds a request over the Wi-Fi, cellular, Bluetooth, VPN and Ethernet transports, and registers
 * the inner callback. unUnit clears the listener and unregisters the callback. The inner class
 * shares the outer fields, reading capabilities through the stored manager and reporting through
 * the stored listener. Availability and validated capability changes map to WIFI, MOBILE or
 * CONNECTED, and a loss maps to NOT_CONNECTED only when no active connection remains.
 */
package com.obrevo.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.obrevo.entities.NetworkTypeEnum;
import com.obrevo.mobile.utils.TAGUtils;

/**
 * 通过 ConnectivityManager.NetworkCallback 监听网络变化
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class NetworkCallback {
    private static final String TAG = TAGUtils.buildLogTAG("NetworkCallback");
    private NetworkTypeUpdateListener mNetworkTypeUpdateListener;
    private NetworkCallbackImpl mNetworkCallbackImpl;
    private ConnectivityManager mConnectivityManager;

    public void init(Context context, NetworkTypeUpdateListener networkTypeUpdateListener) {
        Log.d(TAG, "init");
        mNetworkTypeUpdateListener = networkTypeUpdateListener;
        mNetworkCallbackImpl = new NetworkCallbackImpl();
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Wi-Fi Aware exists from API 26 and LoWPAN from API 27, so those transports are added
        // only where the platform defines them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
        }
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            builder.addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN);
        }
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        NetworkRequest networkRequest = builder.build();
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            // The request lists several transports, so the callback fires for a network that
            // carries any one of them.
            mConnectivityManager.registerNetworkCallback(networkRequest, mNetworkCallbackImpl);
        } else {
            Log.e(TAG, "init:ConnectivityManager is null");
        }
    }

    public void unUnit(Context context) {
        // Clearing the listener first means that any callbacks still arriving are dropped in
        // updateNetworkType.
        mNetworkTypeUpdateListener = null;
        Log.d(TAG, "unUnit");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If init never ran, mNetworkCallbackImpl is null and there is nothing to unregister.
        if (connectivityManager != null && mNetworkCallbackImpl != null) {
            connectivityManager.unregisterNetworkCallback(mNetworkCallbackImpl);
        } else {
            Log.e(TAG, "init:ConnectivityManager is null");
        }
    }

    class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
        private NetworkCallbackImpl() {
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            // Capabilities are read through the manager stored by init. When the manager or the
            // capabilities are missing, nothing is reported.
            if (mConnectivityManager != null) {
                NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    return;
                }
                // Wi-Fi is tested before cellular, so a network carrying both is reported as WIFI.
                // Unlike onCapabilitiesChanged, this path does not require validation, so a Wi-Fi
                // network with no working internet access is still reported as WIFI as soon as it
                // appears.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    updateNetworkType(NetworkTypeEnum.WIFI, "onAvailable");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    updateNetworkType(NetworkTypeEnum.MOBILE, "onAvailable");
                } else {
                    updateNetworkType(NetworkTypeEnum.CONNECTED, "onAvailable");
                }
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // NOT_CONNECTED is reported only when no other network is connected, so losing
            // cellular after Wi-Fi is up keeps the Wi-Fi type.
            NetworkInfo activeNetworkInfo = mConnectivityManager == null ? null : mConnectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                updateNetworkType(NetworkTypeEnum.NOT_CONNECTED, "onLost");
            }
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Only validated networks are reported here, so a capability change on a network that
            // has not passed validation leaves the last reported type in place.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    updateNetworkType(NetworkTypeEnum.WIFI, "onCapabilitiesChanged");
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    updateNetworkType(NetworkTypeEnum.MOBILE, "onCapabilitiesChanged");
                } else {
                    updateNetworkType(NetworkTypeEnum.CONNECTED, "onCapabilitiesChanged");
                }
            }
        }

        /**
         * 更新当前的网络模式
         */
        private void updateNetworkType(NetworkTypeEnum networkType, String from) {
            // Before init or after unUnit there is no listener, and the update is discarded.
            if (mNetworkTypeUpdateListener != null) {
                mNetworkTypeUpdateListener.onUpdate(networkType, from);
            }
        }
    }
}
