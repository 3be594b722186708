package com.sytarix.bridge.listener;

/**
 * Stand-in for the host app's result callback interface
 * com.sytarix.bridge.listener.WLCGResultListener (outside code, implemented by the host). Only the
 * members the plug-in calls.
 */
public interface WLCGResultListener {

    void succes(String result);

    void error(int code, String message);
}
