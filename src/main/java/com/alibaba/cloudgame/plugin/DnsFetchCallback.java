/*
 * Finishes a plugin download that DnsAwareResolver deferred until the DNS fetch ends; the download
 * proceeds whether the fetch succeeded or failed.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.e.b;

final class DnsFetchCallback extends HttpCallbacks.StringCallback {
    final DnsAwareResolver resolver;
    final String url;
    final String tag;
    final String extra;
    final b.a callback;

    DnsFetchCallback(DnsAwareResolver resolver, String url,
                            String tag,
                            String extra, b.a callback){
        this.resolver = resolver;
        this.url = url;
        this.tag = tag;
        this.extra = extra;
        this.callback = callback;
    }

    /**
     * Parses the response into the manager's cache, stamps it with today's date and persists it as
     * JSON, so a later constructor run on the same day reuses it. A parse error is only logged,
     * and the download still goes ahead.
     */
    @Override
    public void onSuccess(Object res) {
        String response = (String) res;
        try {
            // If parsing throws, this assignment never happens and dnsResponse keeps its previous
            // value.
            resolver.manager.dnsResponse = JSONObject.parseObject(response, DnsResponse.class);
            if (null != resolver.manager.dnsResponse) {
                resolver.manager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                if (null != CGPluginManager.mContext) {
                    CGPluginManager.savePreference(CGPluginManager.mContext, "PLUGIN_DNS", JSONObject.toJSONString(resolver.manager.dnsResponse));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //拿到dns,继续执行
        resolver.manager.downloader.download(url, tag, extra, callback);
    }

    /**
     * A failed fetch leaves dnsResponse unchanged, so the next download fetches again; this
     * download goes ahead without the cache.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        //拿不到dns,继续执行
        resolver.manager.downloader.download(url, tag, extra, callback);
    }

}
