/*
 * Contract for detecting the device CPU model once, with context and preferences, then returning
 * it.
 */
package com.obrevo.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrevo.mobile.entity.SRCpuEnum;

public interface CpuModelProvider {
    /**
     * 获取cpu类型
     */
    SRCpuEnum getCpuModel();

    /**
     * 初始化
     */
    void initCpuModel(Context context, SharedPreferences sharedPreferences);
}
