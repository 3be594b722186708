package com.obrevo.listener;

/**
 * Result of requesting the super-resolution model list and downloading its models.
 */
public interface RequestSuperResolutionListener {
    void onSuccess(String msg);

    void onFail(int code, String msg);
}
