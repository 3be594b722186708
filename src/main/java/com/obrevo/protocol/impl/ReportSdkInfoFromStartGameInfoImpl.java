/*
 * Passes report types 6077 and 6079 on to the shared SDK-info reporter with the SDK's stored
 * application context and logs the code; any other type is dropped without effect.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.GameReporter;
import com.obrevo.service.GameSdkManager;

public class ReportSdkInfoFromStartGameInfoImpl implements GameReporter {

    private static final String TAG = TAGUtils.buildLogTAG("ReportFromStartGameInfo");

    @Override
    public void report(int type, String content) {
        if (type == 6077 || type == 6079) {
            Log.d(TAG, "code=" + type);
            WLCGReportFactory.getInstance().reportSdkInfo(GameSdkManager.application, type, content);
        }
    }
}
