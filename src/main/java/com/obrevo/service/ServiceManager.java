/*
 * Keeps one process-wide map from a class-derived string key to a service object, filled by
 * registerService and read by getService. Both build the key with the same helper, so a lookup
 * finds only what was registered under the same class. Registering again under an equal key
 * replaces the earlier object.
 */
package com.obrevo.service;

import java.util.HashMap;

/**
 * service管理类(单例模式)<BR>
 */
public final class ServiceManager {
    /**
     * 单例对象
     */
    private static ServiceManager INSTANCE = new ServiceManager();

    private HashMap<String, Object> mServices;

    private ServiceManager() {
        this.mServices = new HashMap<>(12);
    }

    /**
     * 注册service<BR>
     * @param clazz  服务的类名
     * @param service 服务的实例
     * @return boolean 始终返回true
     */
    public static boolean registerService(Class<?> clazz, Object service) {
        INSTANCE.mServices.put(com.calbetra.agileplugin.redirect.Class.getName(clazz), service);
        return true;
    }

    /**
     * 获得service<BR>
     * @param <T> clazz 服务的类名
     * @return T 获得返回服务的实例，未注册时返回null
     */
    public static <T> T getService(Class<T> clazz) {
        String key = com.calbetra.agileplugin.redirect.Class.getName(clazz);
        if (INSTANCE.mServices.containsKey(key)) {
            // The cast is unchecked, so an object registered under a class it does not implement
            // fails with ClassCastException where the caller uses it.
            return (T) INSTANCE.mServices.get(key);
        } else {
            return null;
        }
    }

    /**
     * 描述: 销毁服务方法
     * 实现逻辑: 从对象map删除服务
     */
    private static void unRegisterService(Class<?> clazz) {
        String key = com.calbetra.agileplugin.redirect.Class.getName(clazz);
        if (INSTANCE.mServices.size() > 0
                && INSTANCE.mServices.containsKey(key)) {
            INSTANCE.mServices.remove(key);
        }
    }
}
