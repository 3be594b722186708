/*
 * Server requests of the SDK; each method returns nothing and delivers its result to the listener
 * passed in.
 */
package com.obrevo.model;

import com.obrevo.utils.WLCGCallbackResult;

/**
 * Requests to the SDK server.
 */
public interface IWLCGUserModel {

    @Deprecated
    void getNodeListForServer(OnLoadResultListener listener);

    void getBitConfig(OnLoadResultListener listener);

    void getOperators(String tenantKey, WLCGCallbackResult listener);
}
