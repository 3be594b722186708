/*
 * Declares a contract for attaching to an Application, detaching from it, and asking whether the
 * app is in multi-window mode.
 */
package com.obrevo.protocol;

import android.app.Application;

public interface ActivityStateTracker {
    void register(Application application);
    void unRegister(Application application);
    boolean isInMultiWindowMode();
}
