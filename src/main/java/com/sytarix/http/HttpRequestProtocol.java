package com.sytarix.http;

import java.util.Map;

/**
 * Asynchronous HTTP requests. The answer comes to the callback on the main thread; a request that
 * cannot be built (for example a malformed url) throws at once and calls nothing.
 */
public interface HttpRequestProtocol {

    void get(String url, ResponseSuccessFulCallback callback);

    /**
     * POST of the params as an url-encoded form.
     */
    void postParams(String url, Map<String, String> params, ResponseSuccessFulCallback callback);

    /**
     * POST of a JSON body with extra request headers.
     */
    void postJsonWithHeaders(String url, String json, Map<String, String> headers, ResponseSuccessFulCallback callback);
}
