/*
 * Keeps a singleton that lazily builds and caches two HttpRequestProtocol objects: one with the
 * 10000 ms default timeouts and one with 1000 ms for connect, read and write.
 */
package com.sytarix.http;

/**
 * The shared request objects: one with the default timeout, one that gives up after one second.
 */
public final class HttpRequestFactory {
    /**
     * Package-private so CustomizeHttpRequestImpl.Builder can use it as its default.
     */
    static final long DEFAULT_TIMEOUT_MS = 10000L;
    private static final long ONE_SECOND_MS = 1000L;
    private static final HttpRequestFactory INSTANCE = new HttpRequestFactory();

    private HttpRequestProtocol mDefaultTimeoutHttpRequest;
    private HttpRequestProtocol m1SecTimeoutHttpRequest;

    private HttpRequestFactory() {
    }

    public static HttpRequestFactory getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized, so concurrent first calls still create one instance that all callers then
     * share.
     */
    public synchronized HttpRequestProtocol getDefaultTimeoutHttpRequest() {
        if (mDefaultTimeoutHttpRequest == null) {
            mDefaultTimeoutHttpRequest = new CustomizeHttpRequestImpl.Builder().create();
        }
        return mDefaultTimeoutHttpRequest;
    }

    public synchronized HttpRequestProtocol get1SecTimeoutHttpRequest() {
        if (m1SecTimeoutHttpRequest == null) {
            m1SecTimeoutHttpRequest = new CustomizeHttpRequestImpl.Builder().setTimeout(ONE_SECOND_MS).create();
        }
        return m1SecTimeoutHttpRequest;
    }
}
