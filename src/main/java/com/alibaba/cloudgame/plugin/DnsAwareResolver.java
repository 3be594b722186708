/*
 * Download hook installed into the plugin framework: before handing a download to the manager's
 * downloader, it makes sure a DNS cache exists. When dnsResponse is null it fetches one over HTTP
 * and lets DnsFetchCallback continue the download.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpClient;
import com.calbetra.agileplugin.e.b;

final class DnsAwareResolver implements b {
    final CGPluginManager manager;

    DnsAwareResolver(CGPluginManager manager) {
        this.manager = manager;
    }

    /**
     * The arguments pass unchanged to downloader.download, either now or after the fetch
     * completes.
     */
    @Override
    public void a(final String s, final String s1, final String s2, final b.a aVal) {
        if (this.manager.dnsResponse == null) {
            String dnsReq = "http://203.0.113.10/YOUR_HTTPDNS_ACCOUNT_ID/resolve?host=cdn.example,mirror-a.example,mirror-b.example";
            HttpClient.get(dnsReq, null, null, new DnsFetchCallback(this, s, s1, s2, aVal));
        } else {
            this.manager.downloader.download(s, s1, s2, aVal);
        }

    }

    @Override
    public int t() {
        return 0;
    }
}
