/*
 * Adapts an HttpClient GET result to the framework's c.a listener: success wraps the content and
 * length in an e.d result, and failure wraps the code and message in ErrorResponse.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.plugin.httpclient.HttpCallbacks;
import com.alibaba.cloudgame.plugin.httpclient.HttpResponse;
import com.alibaba.cloudgame.plugin.network.ErrorResponse;
import com.calbetra.agileplugin.e.c;

final class GetRequestCallback extends HttpCallbacks.ResponseCallback {
    final CGPluginManager manager;
    final c.a listener;

    GetRequestCallback(CGPluginManager manager, c.a listener){
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object res) {
        HttpResponse response = (HttpResponse) res;
        // contentLength is narrowed to int, so a length above Integer.MAX_VALUE wraps around, for
        // example 3000000000 becomes -1294967296.
        listener.a(new com.calbetra.agileplugin.e.d(response.content, (int) response.contentLength));
    }

    @Override
    public void onFailure(int code, String r1) {

        listener.b(new ErrorResponse(code, r1));
    }

}
