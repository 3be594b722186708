package com.sytarix.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an OkHttp answer into onCallbackSuccess(call, body) for a 2xx response, or onFail(code,
 * message) with one of the codes below, both on the main thread.
 */
public abstract class ResponseSuccessFulCallback implements Callback {
    /** the request could not reach the server (connect or I/O failure) */
    public static final int ERROR_NETWORK = -1101;
    /** connect or read timed out */
    public static final int ERROR_TIMEOUT = -1102;
    /** the response body could not be read */
    public static final int ERROR_READ_BODY = -1103;
    /** the server answered with a status outside 2xx (for example 404) */
    public static final int ERROR_HTTP_STATUS = -1104;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract void onCallbackSuccess(Call call, String response);

    protected abstract void onFail(int errCode, String response);

    @Override
    public final void onFailure(Call call, IOException e) {
        postFail(e instanceof SocketTimeoutException ? ERROR_TIMEOUT : ERROR_NETWORK, String.valueOf(e));
    }

    @Override
    public final void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                postFail(ERROR_HTTP_STATUS, response.code() + " " + response.message());
                return;
            }
            ResponseBody body = response.body();
            final String content = body == null ? "" : body.string();
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onCallbackSuccess(call, content);
                }
            });
        } catch (IOException e) {
            postFail(ERROR_READ_BODY, String.valueOf(e));
        } finally {
            response.close();
        }
    }

    private void postFail(final int code, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFail(code, message);
            }
        });
    }
}
