/*
 * Watches OkHttp connection events and keeps the most recently seen remote address as an "ip:port"
 * string. Connect start, end and failure each overwrite it from the target socket address.
 * Acquiring a connection overwrites it from the connection's route. Callers read the address
 * through the getter, which returns a placeholder when nothing is held, and can reset it with
 * clearConnectIp between uses.
 */
package com.obrevo.listener;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Route;

@Deprecated
public class GetBandWidthEventListener extends EventListener {
    private final static String TAG = TAGUtils.buildLogTAG("BandWidthEventListener");
    /**
     * Holds the last resolved remote endpoint, usually "ip:port". It is only the bare IP when the
     * route could not be parsed in connectionAcquired. It is null after construction or after
     * clearConnectIp.
     */
    private String mConnectIp;

    public GetBandWidthEventListener() {
        Log.d(TAG, "create...");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // parseConnectIp throws when the socket address is unresolved, because getAddress() is
        // then null. The catch keeps that from escaping the OkHttp callback.
        try {
            parseConnectIp(inetSocketAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "connectStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        try {
            parseConnectIp(inetSocketAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "connectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        try {
            parseConnectIp(inetSocketAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed attempt still overwrites the held address. After a failure, getConnectIp
        // reports the endpoint that was tried, unless a later event replaces it.
        MyLog.d(TAG, "connectFailed: \ninetSocketAddress=" + (inetSocketAddress == null ? "null" : inetSocketAddress.toString()) + "\nproxy=" + (proxy == null ? "null" : proxy.toString()) + "\nprotocol=" + (protocol == null ? "null" : protocol.toString()) + "\nioe=" + (ioe == null ? "null" : ioe.toString()));
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
        /// connection.protocol() 协议类型：http HTTP/2 HTTP/1.x
        Protocol protocol = connection.protocol();
        Handshake handshake = connection.handshake();
        /// connection.route().socketAddress() 内容:  InetSocketAddress: ip:port
        InetAddress inetAddress = connection.socket().getInetAddress();
        Route route = connection.route();
        try {
            parseConnectIp(route.socketAddress());
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the socket's peer address, without a port, when the route address
            // cannot be read.
            if (inetAddress != null)
                mConnectIp = inetAddress.getHostAddress();
        }
        MyLog.d(TAG, "connectionAcquired: \nprotocol=" + (protocol == null ? "null" : protocol.toString()) + "\nhandshake=" + (handshake == null ? "null" : handshake.toString()) + "\ninetAddress=" + (inetAddress == null ? "null" : inetAddress.toString()) + "\nroute=" + (route == null ? "null" : route.toString()));
    }

    /**
     * 解析内容
     *
     * @param inetSocketAddress
     */
    private void parseConnectIp(InetSocketAddress inetSocketAddress) {
        int port = inetSocketAddress.getPort();
        mConnectIp = inetSocketAddress.getAddress().getHostAddress() + ":" + port;
    }

    /**
     * 清除缓存ip
     */
    public void clearConnectIp() {
        mConnectIp = null;
    }

    public String getConnectIp() {
        // A null or empty address gives the fixed placeholder, so callers always receive a
        // non-null string.
        if (TextUtils.isEmpty(mConnectIp)) {
            return "NULL_ConnectIP";
        }
        return mConnectIp;
    }
}
