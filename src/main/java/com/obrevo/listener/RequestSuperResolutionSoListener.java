package com.obrevo.listener;

import com.obrevo.entities.RemoteSuperResolutionSoEntity;

/**
 * Result of requesting the super-resolution .so config.
 */
public interface RequestSuperResolutionSoListener {
    void onSuccess(RemoteSuperResolutionSoEntity remoteSuperResolutionSoEntity);

    void onFail(int code, String msg);
}
