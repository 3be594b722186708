package com.obrevo.model;

import java.util.List;

/**
 * Result of a server request: the response text (and a list where the caller has one), or a
 * failure code.
 */
public interface OnLoadResultListener {

    <T> void onSuccess(String result, List<T> list);

    void onFailure(int code, String msg);
}
