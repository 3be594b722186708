/*
 * Consumes a fixed set of eight start-game info codes and forwards each one to WLCGReportFactory.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.GameInterceptor;
import com.obrevo.service.GameSdkManager;

public class InterceptStartGameInfoImpl implements GameInterceptor {
    private static final String TAG = TAGUtils.buildLogTAG("InterceptStartGameInfo");

    @Override
    public boolean intercept(int command, String info) {
        if (command == 6173 ||
                command == 6170 ||
                command == 6171 ||
                command == 6172 ||
                command == 6174 ||
                command == 6175 ||
                command == 6168 ||
                command == 6067) {
            Log.d(TAG, "code=" + command + "，intercepted");
            WLCGReportFactory.getInstance().reportSdkInfo(GameSdkManager.application, command, info);
            return true;
        }
        return false;
    }
}
