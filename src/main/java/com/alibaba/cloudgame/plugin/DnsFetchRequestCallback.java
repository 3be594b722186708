/*
 * Finishes a plugin request that DnsAwareSender deferred until the DNS fetch ends, sending it
 * through the manager either way.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.network.DnsResponse;
import com.alibaba.fastjson.JSONObject;
import com.calbetra.agileplugin.e.c;

import java.util.Map;

final class DnsFetchRequestCallback extends HttpCallbacks.StringCallback {
    final DnsAwareSender sender;
    final String url;
    final Map map;
    final c.a listener;

    DnsFetchRequestCallback(DnsAwareSender sender, String url,
                            Map map, c.a listener){
        this.sender = sender;
        this.url = url;
        this.map = map;
        this.listener = listener;
    }

    /**
     * Parses, date-stamps and persists the cache exactly as DnsFetchCallback does, logging the raw
     * response first. It then resolves the target IP from the new cache, which gives "" if parsing
     * failed or the host has no entry.
     */
    @Override
    public void onSuccess(Object res) {
        String response = (String) res;
        LogUtil.e("CGDownloaderHelper", "onResponse2 =" + response);
        try {
            sender.manager.dnsResponse = JSONObject.parseObject(response, DnsResponse.class);
            if (null != sender.manager.dnsResponse) {
                sender.manager.dnsResponse.mValidTime = CGPluginManager.getCurrentDate();
                if (null != CGPluginManager.mContext) {
                    CGPluginManager.savePreference(CGPluginManager.mContext, "PLUGIN_DNS", JSONObject.toJSONString(sender.manager.dnsResponse));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //拿到dns,继续执行
        sender.manager.sendRequest(url, sender.manager.resolveHostIp(url), map, listener);
    }

    /**
     * Sends with an empty target IP rather than consulting the cache; dnsResponse stays unchanged,
     * so the next request fetches again.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        //拿不到dns,继续执行
        sender.manager.sendRequest(url, "", map, listener);
    }

}
