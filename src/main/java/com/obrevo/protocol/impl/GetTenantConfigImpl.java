/*
 * Fetches a tenant's configuration by requesting a ping page named from an MD5 of the tenant key,
 * then passes the response text to the caller's listener. The request uses a lazily built HTTP
 * client whose ParseIpEventListener records the connected IP. That IP goes into the success report
 * (6139) or failure report (6138). The listener, key and URL are stored in fields that the
 * callbacks read, so each call overwrites what a still-pending earlier call will report.
 */
package com.obrevo.protocol.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.game.log.GameLog;
import com.obrevo.listener.ParseIpEventListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.model.OnLoadResultListener;
import com.obrevo.protocol.TenantConfigProvider;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGMD5Utils;
import com.sytarix.http.CustomizeHttpRequestImpl;
import com.sytarix.http.HttpRequestProtocol;
import com.sytarix.http.ResponseSuccessFulCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 类描述：获取租户配置
 */
public class GetTenantConfigImpl implements TenantConfigProvider {

    private static final String TAG = TAGUtils.buildLogTAG("GetTenantConfig");

    private ParseIpEventListener mParseIpEventListener;
    private CustomizeHttpRequestImpl mCustomizeHttpRequest;
    private OnLoadResultListener mResultListener;
    private String mTenantKey;
    private String mPingurl;


    @Override
    public void getTenantConfig(String tenantKey, OnLoadResultListener resultListener) {

        Log.d(TAG, "start getTenantConfig");

        mResultListener = resultListener;
        mTenantKey = tenantKey;

        // Resulting shape: prefix + "/ping15" + md5 + ".html", with GameSdkManager.ispTag inserted
        // before ".html" when default nodes are not used.
        if (GameSdkManager.useDefaultNodes) {
            //url格式为 /ping15 + md5（tenantKey） + .html
            mPingurl = "/ping15" + WLCGMD5Utils.md5(mTenantKey, "Android") + ".html";
        } else {
            //url格式为 /ping15 + md5（tenantKey） + isp + .html
            mPingurl = "/ping15" + WLCGMD5Utils.md5(mTenantKey, "Android") + GameSdkManager.ispTag + ".html";
        }

        String uriPrefix = GameSdkManager.tenantConfigUrl;

        // After a node switch, the backup config host becomes the prefix.
        if (GameSdkManager.nodeSwitched) {
            uriPrefix = GameSdkManager.tenantConfigBackupUrl;
        }

        mPingurl = uriPrefix + mPingurl;
        // The current millisecond timestamp makes every request URL distinct.
        mPingurl = mPingurl + "?ts=" + System.currentTimeMillis();

        new StringBuilder("pingUrl: ").append(mPingurl);
        GameLog.getInstance();

        getHttpRequest().get(mPingurl, new ResponseSuccessFulCallback() {
            @Override
            protected void onCallbackSuccess(Call call, String response) {

                Log.d(TAG, "getTenantConfig success");

                new StringBuilder("租户[").append(mTenantKey).append("]配置为: ").append(response);
                GameLog.getInstance();

                // The report is sent before the listener is called, so an exception in the
                // listener cannot skip it.
                reportGetTenantConfig(6139, mPingurl, null);

                mResultListener.onSuccess(response, null);
            }

            @Override
            protected void onFail(int code, String msg) {

                Log.e(TAG, "getTenantConfig failed: " + code);

                reportGetTenantConfig(6138, mPingurl, code + "," + msg);

                // Only the code reaches the listener; the message goes only into the report.
                mResultListener.onFailure(code, null);
            }
        });
    }

    /**
     * Client and listener are created on first use and reused; reportGetTenantConfig relies on
     * this having run so that mParseIpEventListener is set.
     */
    private HttpRequestProtocol getHttpRequest() {
        if (mParseIpEventListener == null) {
            mParseIpEventListener = new ParseIpEventListener();
        }
        if (mCustomizeHttpRequest == null) {
            mCustomizeHttpRequest = new CustomizeHttpRequestImpl.Builder()
                    .setListener(mParseIpEventListener)
                    .create();
        }
        return mCustomizeHttpRequest;
    }

    private void reportGetTenantConfig(int code, String pingUrl, String msg) {

        try {
            JSONObject wlcgJsonObject = new JSONObject();
            wlcgJsonObject.put("url", pingUrl);
            // Looks up the IP the listener recorded for this URL.
            wlcgJsonObject.put("ip", mParseIpEventListener.getConnectIP(pingUrl));

            // The success path passes null, so failInfo appears only in failure reports.
            if (!TextUtils.isEmpty(msg)) {
                wlcgJsonObject.put("failInfo", msg);
            }

            new StringBuilder("will report code=").append(code).append(",").append(wlcgJsonObject.toString());
            GameLog.getInstance();

            WLCGReportFactory.getInstance().reportSdkInfo(GameSdkManager.application, code, wlcgJsonObject.toString());
        } catch (Exception e) {
            // Any error while building or sending the report is swallowed, so the caller's
            // callback still runs.
            e.printStackTrace();
        }

    }
}
