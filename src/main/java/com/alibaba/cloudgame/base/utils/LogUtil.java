/*
 * Static logging facade that sends each message to two services looked up through
 * CloudGameService. The tlog service receives every level through loge, before any switch is
 * checked. The log protocol service then gets the message at its real level, but only when it
 * exists and its global switch is on. Each call passes the fixed tag "ACGGamePaaS_Log" first and
 * the caller's tag second. A reflective system-property reader is also included.
 */
package com.alibaba.cloudgame.base.utils;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGLogProtocol;
import com.alibaba.cloudgame.service.protocol.CGTlogProtocol;

import java.lang.reflect.Method;

public class LogUtil {


    public static void v(String tag, String message) {

        // tlog is fed first, so it records the message even when inValidLogProtocol later stops
        // the call.
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge("ACGGamePaaS_Log", tag, message);
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).v("ACGGamePaaS_Log", tag, message);
    }

    public static void d(String tag, String message) {

        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge("ACGGamePaaS_Log", tag, message);
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).d("ACGGamePaaS_Log", tag, message);
    }

    public static void w(String tag, String message) {
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge("ACGGamePaaS_Log", tag, message);
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).w("ACGGamePaaS_Log", tag, message);
    }

    /**
     * When tr is null, tlog is skipped but the log protocol still receives the null throwable.
     */
    public static void w(String tag, Throwable tr) {
        if (tr != null) {
            CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
            if (tlog != null) {
                tlog.loge("ACGGamePaaS_Log", tag, tr.getMessage());
            }
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).w("ACGGamePaaS_Log", tag, tr);

    }

    public static void i(String tag, String message) {
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge("ACGGamePaaS_Log", tag, message);
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).i("ACGGamePaaS_Log", tag, message);
    }

    public static void e(String tag, String message) {
        CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
        if (tlog != null) {
            tlog.loge("ACGGamePaaS_Log", tag, message);
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).e("ACGGamePaaS_Log", tag, message);
    }

    /**
     * tlog receives only tr.getMessage(), never message, and nothing at all when tr is null.
     */
    public static void e(String tag, String message, Throwable tr) {
        if (tr != null) {
            CGTlogProtocol tlog = CloudGameService.getService(CGTlogProtocol.class);
            if (tlog != null) {
                tlog.loge("ACGGamePaaS_Log", tag, tr.getMessage());
            }
        }
        if (inValidLogProtocol()){
            return;
        }
        CloudGameService.getService(CGLogProtocol.class).e("ACGGamePaaS_Log", tag, message, tr);
    }

    /**
     * Calls the static android.os.SystemProperties.get(String, String) by reflection, so the
     * receiver is null. Any failure returns defaultValue.
     */
    public static String getSystemProperty(String property,String defaultValue){
        String ret = defaultValue;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Class[] types = {String.class, String.class};
            Method get = SystemProperties.getMethod("get", types);
            Object[] invokeParams = {property,defaultValue};
            ret = (String)get.invoke(null,invokeParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True when the service is absent, its switch is off, or the lookup or switch call throws
     * NullPointerException. That tells callers to skip the level-specific log.
     */
    static boolean inValidLogProtocol() {
        try {
            return CloudGameService.getService(CGLogProtocol.class) == null || !CloudGameService.getService(CGLogProtocol.class).isGloabalSwitchOpenLog();
        }
        catch (NullPointerException ex) {
            return true;
        }
    }
}
