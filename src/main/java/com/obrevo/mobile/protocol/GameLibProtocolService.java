/*
 * Keeps one process-wide registry, created in the static initializer, that maps a name derived
 * from a service class to its implementation object. registerService stores or replaces an entry,
 * getService looks it up and unRegisterService removes it, and all three build the key with the
 * same name helper.
 */
package com.obrevo.mobile.protocol;

import java.util.HashMap;

/**
 * 库内部协议处理类
 */
public class GameLibProtocolService {
    private static GameLibProtocolService mInstance;
    private HashMap<String, Object> mServices;

    static {
        mInstance = new GameLibProtocolService();
    }

    private GameLibProtocolService() {
        mServices = new HashMap<String, Object>(12);
    }

    public static boolean registerService(Class<?> service, Object serviceImpl) {
        // A second registration for the same class replaces the earlier object; the method returns
        // true in every case.
        mInstance.mServices.put(com.calbetra.agileplugin.redirect.Class.getName(service), serviceImpl);
        return true;
    }

    public static <T> T getService(Class<T> service) {
        String serviceName = com.calbetra.agileplugin.redirect.Class.getName(service);
        if (!mInstance.mServices.containsKey(serviceName)) {
            return null;
        }
        // Unchecked cast: an implementation of the wrong type surfaces as a ClassCastException at
        // the caller's assignment, not here.
        return (T) mInstance.mServices.get(serviceName);
    }

    public static void unRegisterService(Class<?> service) {
        String serviceName = com.calbetra.agileplugin.redirect.Class.getName(service);
        if (mInstance.mServices.size()>0 && mInstance.mServices.containsKey(serviceName)) {
            mInstance.mServices.remove(serviceName);
        }
    }

}
