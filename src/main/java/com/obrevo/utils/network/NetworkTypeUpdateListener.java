package com.obrevo.utils.network;

import com.obrevo.entities.NetworkTypeEnum;

/**
 * 更新当前网络模式的监听器
 */
interface NetworkTypeUpdateListener {
    /**
     * 网络模式更新时回调
     *
     * @param networkType 当前网络模式
     * @param from        触发更新的来源
     */
    void onUpdate(NetworkTypeEnum networkType, String from);
}
