/*
 * Declares the SDK lifecycle of init with a Context, restart and exit, plus a battery-consumption
 * info string.
 */
package com.obrevo.protocol;

import android.content.Context;

public interface SdkLifecycleController {
    void init(Context application);

    void reStart();

    void exit();

    String getConsumeBatteryInfo();
}
