/*
 * Callback contract: an auth string on success, or a message and code on error.
 */
package com.obrevo.utils;

public abstract class WLCGCallbackResult {
    public abstract void onSuccess(String authStr);
    public abstract void onError(String msg,int code);
}
