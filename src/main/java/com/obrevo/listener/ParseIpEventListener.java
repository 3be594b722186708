/*
 * Records which remote "ip:port" each OkHttp request URL connected to, or tried to connect to, in
 * a map keyed by the full URL string. Both connection failure and connection acquisition feed the
 * same private parser, which overwrites any earlier entry for that URL. Each event is also written
 * to the Android log and the game debug trace. Callers look up an address afterwards with
 * getConnectIP, passing the same URL string.
 */
package com.obrevo.listener;

import com.obrevo.game.log.GameDebugLog;
import com.obrevo.mobile.utils.TAGUtils;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Route;

public class ParseIpEventListener extends EventListener {
    private final static String TAG = TAGUtils.buildLogTAG("ParseIpEventListener");
    /**
     * Maps the request URL, as produced by HttpUrl.toString(), to the last "ip:port" seen for it.
     * Entries are never removed.
     */
    private HashMap<String, String> mHashMap;

    public ParseIpEventListener() {
        mHashMap = new HashMap<>();
    }


    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed attempt is recorded too. The map then holds the endpoint that failed until a
        // later event for the same URL replaces it.
        parseConnectIp(call, inetSocketAddress);
        StringBuilder sb = new StringBuilder();
        sb.append("connectFailed: \ninetSocketAddress=")
                .append((inetSocketAddress == null ? "null" : inetSocketAddress.toString()))
                .append("\nproxy=").append((proxy == null ? "null" : proxy.toString()))
                .append("\nprotocol=").append((protocol == null ? "null" : protocol.toString()))
                .append("\nioe=").append((ioe == null ? "null" : ioe.toString()));
        Log.d(TAG, sb.toString());
        GameDebugLog.debugTrace();
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        /// connection.protocol() 协议类型：http HTTP/2 HTTP/1.x
        Protocol protocol = connection.protocol();
        Handshake handshake = connection.handshake();
        /// connection.route().socketAddress() 内容:  InetSocketAddress: ip:port
        InetAddress inetAddress = connection.socket().getInetAddress();
        Route route = connection.route();
        // Overwrites any address recorded by an earlier failed attempt for this URL, so a retry
        // that succeeds ends with the working endpoint.
        parseConnectIp(call, route.socketAddress());

        StringBuilder sb = new StringBuilder();
        sb.append("connectionAcquired: \nprotocol=").append((protocol == null ? "null" : protocol.toString()))
                .append("\nhandshake=")
                .append((handshake == null ? "null" : handshake.toString()))
                .append("\ninetAddress=")
                .append((inetAddress == null ? "null" : inetAddress.toString()))
                .append("\nroute=")
                .append((route == null ? "null" : route.toString()));
        Log.d(TAG, sb.toString());
        GameDebugLog.debugTrace();
    }


    /**
     * 解析内容
     *
     * @param inetSocketAddress
     */
    private void parseConnectIp(Call call, InetSocketAddress inetSocketAddress) {
        // Every error is swallowed here, including an unresolved address whose getAddress() is
        // null. In that case the map keeps its previous entry for the URL.
        try {
            int port = inetSocketAddress.getPort();
            String newIp = inetSocketAddress.getAddress().getHostAddress() + ":" + port;
            HttpUrl httpUrl = call.request().url();
            String url = httpUrl.toString();
            // Keys on the full URL, including path and query. Two requests to the same host with
            // different paths get separate entries.
            mHashMap.put(url, newIp);
            StringBuilder sb = new StringBuilder();
            sb.append("url:").append(url).append(",ip:")
                    .append(newIp).append(",host:")
                    .append(httpUrl.host()).append(",port:")
                    .append(httpUrl.port());
            Log.d(TAG, sb.toString());
            GameDebugLog.debugTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The lookup needs the exact URL string, and a missing entry returns the fixed placeholder
     * rather than null.
     */
    public String getConnectIP(String url) {
        String s = mHashMap.get(url);
        if (s == null) {
            return "NULL_ConnectIP";
        }
        return s;
    }

}
