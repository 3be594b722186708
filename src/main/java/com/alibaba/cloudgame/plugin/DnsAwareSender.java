/*
 * Request hook installed into the plugin framework: it resolves the target through the manager's
 * DNS cache and sends through sendRequest. When dnsResponse is null it fetches the cache first,
 * and DnsFetchRequestCallback sends afterwards.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpClient;
import com.calbetra.agileplugin.e.c;

import java.util.Map;

final class DnsAwareSender implements c {
    final CGPluginManager manager;

    DnsAwareSender(CGPluginManager manager) {
        this.manager = manager;
    }

    /**
     * Resolution uses resolveHostIp, not resolveHostIpIfLoaded, so earlier plugin failures do not
     * turn it off.
     */
    @Override
    public void a(final String s, final Map<String, String> map, final c.a aVal) {
        if (this.manager.dnsResponse == null) {
            String dnsReq = "http://203.0.113.10/YOUR_HTTPDNS_ACCOUNT_ID/resolve?host=cdn.example,mirror-a.example,mirror-b.example";

            HttpClient.get(dnsReq, null, null, new DnsFetchRequestCallback(this, s, map, aVal));
        } else {
            manager.sendRequest(s, manager.resolveHostIp(s), map, aVal);
        }
    }

}
