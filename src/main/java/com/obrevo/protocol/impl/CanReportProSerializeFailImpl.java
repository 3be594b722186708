/*
 * Throttles serialization-failure reports per kind, keyed by the enum's description string. It
 * allows a report only when more than 15000 ms have passed since the last allowed one.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.mobile.entity.ProtobufSerializEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.SerializeFailService;

import java.util.HashMap;

public class CanReportProSerializeFailImpl implements SerializeFailService {
    private static final String TAG = TAGUtils.buildLogTAG("CanReportProSerializeFail");
    /**
     * Maps each description to the time in ms of its last allowed report. Entries are never
     * removed, and enum values with the same description share one window.
     */
    private HashMap<String,Long> mHashMap = new HashMap<>();
    // Allows one report per kind every 15 seconds
    @Override
    public boolean canReport(ProtobufSerializEnum serializeEnum) {
        long currentTimeMillis = System.currentTimeMillis() ;
        Long time = mHashMap.get(serializeEnum.getDesc());
        // With a report allowed at 1000, a call at 16000 gives a difference of 15000, which is ≤
        // 15000, so it is refused; a call at 16001 passes. A refused call does not update the
        // stored time, so the window counts from the last allowed report.
        if (time!=null && currentTimeMillis - time <= 15000) {
            Log.e(TAG,serializeEnum.getDesc()+" can not Report,currentTimeMillis="+currentTimeMillis+",time="+time);
            return false;
        }
        mHashMap.put(serializeEnum.getDesc(),currentTimeMillis);
        return true;
    }
}
