/*
 * Contract for loading a tenant's configuration asynchronously through a result listener.
 */
package com.obrevo.protocol;

import com.obrevo.model.OnLoadResultListener;

public interface TenantConfigProvider {
    void getTenantConfig(String tenantId, OnLoadResultListener loadResultListener);
}
