/*
 * Estimates battery charge used since a start time by sampling the BatteryManager current each
 * time a report is requested. init must run first to get the service and start the clock. reStart
 * resets the running sum, the sample count and the clock, while exit clears the sum, the count and
 * the latest reading but keeps the start time. Each getConsumeBatteryInfo call adds one sample and
 * returns the estimate in mAh along with the newest reading in mA.
 */
package com.obrevo.protocol.impl;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.BatteryProtocol;
import com.obrevo.utils.WLCGConfigUtils;

public class GetBatteryImpl implements BatteryProtocol {
    private final static String TAG = TAGUtils.buildLogTAG("GetBatteryImpl");
    private Context mContext;
    private BatteryManager mBatteryManager;
    /**
     * Running sum of sampled currents in mA, with one term added per report call.
     */
    private int totalConsumeBattery;
    private int totalCount;
    private long startTime;
    int m_瞬时电池电流 = 0;

    @Override
    public void init(Context context) {
        mContext = context;
        mBatteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        totalConsumeBattery = 0;
        totalCount = 0;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void reStart() {
        totalConsumeBattery = 0;
        totalCount = 0;
        startTime = System.currentTimeMillis();
    }

    @Override
    public String getConsumeBatteryInfo() {
        // Without init there is no service to query, so a prompt string is returned instead of an
        // estimate.
        if (mContext == null || mBatteryManager == null) {
            Log.d(TAG, "getBatteryLevel: mContext/mBatteryManager is null!!!");
            return "请先调用init";
        }
        String batteryInfo = "低版本(小于5.0)不支持获取";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            calculateConsumeBattery();
            float totalTime = (System.currentTimeMillis() - startTime) / (1000.0f * 60 * 60);
            // Average sampled current times elapsed hours; totalCount is at least 1 here because
            // the sampling call above increments it. Example: samples summing to 450 over 3 calls
            // give 150, and after 2 hours the result is 300 mAh.
            float consumeBattery = totalConsumeBattery / totalCount * totalTime;
            batteryInfo = WLCGConfigUtils.keepDecimalPlaces(consumeBattery, 2) + "mah  瞬时：" + m_瞬时电池电流 + "ma";
        }
        return batteryInfo;
    }

    @Override
    public void exit() {
        totalConsumeBattery = 0;
        totalCount = 0;
        m_瞬时电池电流 = 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void calculateConsumeBattery() {
        totalCount++;
        int currentNow = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        int currentAverage = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        int currentPercent = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        long capacity = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
        int highCapacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        // BatteryManager reports this property in microamperes, so dividing by 1000 gives mA.
        int current = currentNow/1000;
        m_瞬时电池电流 = current;
        Log.d(TAG, "瞬时电池电流:"+currentNow+"平均电池电流:"+currentAverage+"剩余电池容量百分比:"+currentPercent+"电池剩余能量:"+capacity+"电池容量:"+highCapacity);
        totalConsumeBattery += current;
    }
}
