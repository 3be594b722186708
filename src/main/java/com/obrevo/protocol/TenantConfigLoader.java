/*
 * Declares an asynchronous-style load of tenant configuration for an app key, with the result sent
 * to an OnLoadResultListener.
 */
package com.obrevo.protocol;

import com.obrevo.model.OnLoadResultListener;

public interface TenantConfigLoader {
    void getTenantConfig(String appKey, OnLoadResultListener listener);
}
