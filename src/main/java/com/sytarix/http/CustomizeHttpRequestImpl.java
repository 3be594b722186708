/*
 * Sends GET, form POST and JSON POST requests asynchronously through one OkHttpClient per
 * instance, handing each call to a ResponseSuccessFulCallback through enqueue. Instances come only
 * from the nested Builder, which holds the timeouts and an optional EventListener until create()
 * copies them into a client derived from one static base client. Each request method builds its
 * Request before enqueueing, so a bad url throws in the caller's thread and the callback is never
 * reached.
 */
package com.sytarix.http;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HttpRequestProtocol over one OkHttpClient, built with its own timeouts and, optionally, an
 * EventListener that sees the connection events of every call.
 */
public class CustomizeHttpRequestImpl implements HttpRequestProtocol {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared base for every instance; clients made from it with newBuilder share its connection
     * pool and dispatcher while keeping their own timeouts and listener.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final OkHttpClient mClient;

    private CustomizeHttpRequestImpl(Builder builder) {
        // The write timeout takes readTimeoutMs as well, so setTimeout(1000) gives 1000 ms for
        // connect, read and write alike.
        OkHttpClient.Builder clientBuilder = BASE_CLIENT.newBuilder()
                .connectTimeout(builder.connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.readTimeoutMs, TimeUnit.MILLISECONDS);
        // With no listener set, the client keeps whatever event listener it inherits from
        // BASE_CLIENT.
        if (builder.listener != null) {
            clientBuilder.eventListener(builder.listener);
        }
        mClient = clientBuilder.build();
    }

    @Override
    public void get(String url, ResponseSuccessFulCallback callback) {
        Request request = new Request.Builder().url(url).get().build();
        mClient.newCall(request).enqueue(callback);
    }

    @Override
    public void postParams(String url, Map<String, String> params, ResponseSuccessFulCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped rather than passed to
                // FormBody.Builder.add; a null map sends an empty form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        mClient.newCall(request).enqueue(callback);
    }

    @Override
    public void postJsonWithHeaders(String url, String json, Map<String, String> headers, ResponseSuccessFulCallback callback) {
        // A null json is sent as an empty body, still labelled with the JSON content type.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, json == null ? "" : json));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces any earlier value under the same name, so only one value
                    // per name is sent.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        mClient.newCall(builder.build()).enqueue(callback);
    }

    public static class Builder {
        private EventListener listener;
        /**
         * Both timeouts default to HttpRequestFactory.DEFAULT_TIMEOUT_MS, 10000 ms, until
         * setTimeout changes them.
         */
        private long connectTimeoutMs = HttpRequestFactory.DEFAULT_TIMEOUT_MS;
        private long readTimeoutMs = HttpRequestFactory.DEFAULT_TIMEOUT_MS;

        public Builder setListener(EventListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Package-private, so only code in this package, such as HttpRequestFactory, can change
         * the timeouts.
         */
        Builder setTimeout(long timeoutMs) {
            this.connectTimeoutMs = timeoutMs;
            this.readTimeoutMs = timeoutMs;
            return this;
        }

        public CustomizeHttpRequestImpl create() {
            return new CustomizeHttpRequestImpl(this);
        }
    }
}
