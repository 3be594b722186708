/*
 * Maps string keys to a fixed set of device-specific settings, each with a key and a Chinese
 * description; create looks a key up and returns NULL instead of null when nothing matches.
 */
package com.obrevo.entities;

import android.text.TextUtils;

public enum ALiExtrasetEnum {

    NULL("NULL","空，防止空指针"),
    USE_OPENGL_RENDER("use_opengl","对于某些机型使用opengl渲染"),
    HUAWEI_LOW_LATENCY("huawei_low_latency","对于华为某些机型使用低延迟设置"),
    _1080_VIDEOFORMAT("1080p_videoformat","某些机型设置1080p的videoformat"),
    optimization_MultiWindowMod("optimization_MultiWindowMod","针对小窗模式做处理"),
    getAppExtraDataPeriodTime("getAppExtraDataTime","获取app信息的定时任务时间戳"),
    ;

    String key;
    String name;

    ALiExtrasetEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public final String getKey() {
        return key==null?"":key;
    }

    public final String getName() {
        return name==null?"":name;
    }

    /**
     * Scans values() in declaration order and compares with getKey, which never returns null, so a
     * null key returns NULL. Keys need not match constant names: create("getAppExtraDataTime")
     * returns getAppExtraDataPeriodTime, while create("getAppExtraDataPeriodTime") returns NULL.
     */
    public static ALiExtrasetEnum create(String key){
        for (ALiExtrasetEnum enumT : ALiExtrasetEnum.values()){
            if (TextUtils.equals(key, enumT.getKey())){
                return enumT;
            }
        }
        return NULL;
    }

    @Override
    public final String toString() {
        return "ALiExtrasetEnum{" +
                "key='" + key + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
