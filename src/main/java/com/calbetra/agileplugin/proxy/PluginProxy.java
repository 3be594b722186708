/*
 * Wraps the plugin manager for one plugin: startAndDoInit asks it to install the plugin, by info
 * or by name, and registers a listener that runs a caller's runnable on the main thread once
 * initialisation succeeds; removeRunnable unregisters that same listener. The static helpers probe
 * activities by reflection, calling getActivityType or initCallback on whatever class the activity
 * has, and none lets a reflective failure propagate. getOptComponentName builds the class name
 * that the component proxies load from an optimized plugin, using hasComponentInfo to decide which
 * enclosing classes of a nested name also get the suffix.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginRecord;
import com.calbetra.agileplugin.PluginInitListener;
import com.calbetra.agileplugin.entity.PluginInitResult;
import com.calbetra.agileplugin.entity.PluginInfo;

import java.lang.reflect.Method;

public class PluginProxy {

    /**
     * Bound to the main looper, so posted runnables run on the main thread whatever thread
     * delivers the init callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The PluginInfo constructor also copies the info's name here, so removeRunnable has a name in
     * both forms. mPluginInfo stays null in the name-only form, which makes startAndDoInit use
     * installPluginByName.
     */
    private String mPluginName = null;
    private PluginInfo mPluginInfo = null;

    //init listener
    private PluginInitListener mPluginInitListener;

    public PluginProxy(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
        mPluginName = pluginInfo.name;
    }

    public PluginProxy(String pluginName) {
        mPluginName = pluginName;
    }

    /**
     * 启动plugin的初始化并执行初始化完成之后的逻辑
     *
     * @param initRunnable 插件初始化完成的逻辑
     */
    public void startAndDoInit(Runnable initRunnable) {
        // Kept in a field so removeRunnable can hand the manager the same listener instance; it is
        // null until this method has run. Only success runs initRunnable: on failure or suspend
        // the runnable is never executed.
        mPluginInitListener = new PluginInitListener() {
            @Override
            public void onInitSuccess(PluginInitResult pluginInitResult) {
                // Runs the runnable inline when already on the main thread and posts it otherwise,
                // so initRunnable always executes on the main thread.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    initRunnable.run();
                } else {
                    mHandler.post(initRunnable);
                }
            }

            @Override
            public void onInitFailure(PluginInitResult pluginInitResult) {

            }

            @Override
            public void onInitSuspend(PluginInitResult pluginInitResult) {

            }
        };

        if (mPluginInfo != null) {
            AgilePluginManager.getInstance().installPlugin(mPluginInfo, mPluginInitListener);
        } else {
            AgilePluginManager.getInstance().installPluginByName(mPluginName, mPluginInitListener, null);
        }
    }

    /**
     * remove Listener
     */
    public void removeRunnable() {
        // Passes the listener created by the most recent startAndDoInit call on this instance.
        AgilePluginManager.getInstance().removeInitListener(mPluginName, mPluginInitListener);
    }

    /**
     * 返回插件是否已经加载完毕
     *
     * @param pluginName 插件名字
     * @return true-已经加载完毕，false-未加载完毕
     */
    public boolean isPluginReady(String pluginName) {
        return AgilePluginManager.getInstance().isPluginReady(pluginName);
    }

    /**
     * Calls a public no-argument getActivityType on the activity's runtime class and returns true
     * only when it yields 1. A null activity, a missing method, a null result failing to unbox or
     * any other exception gives false.
     */
    public static boolean isPluginActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            int activityType = (Integer) activity.getClass().getMethod("getActivityType").invoke(activity);
            if (activityType == 1) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same probe as isPluginActivity, but matches the value 2.
     */
    public static boolean isProxyActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            int activityType = (Integer) activity.getClass().getMethod("getActivityType").invoke(activity);
            if (activityType == 2) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Invokes a public initCallback(ActivityInfo, Activity, boolean) found on the proxy activity's
     * class, passing the plugin activity and the flag through. A null proxy returns silently, and
     * reflection failures are only printed.
     */
    public static void initCallback(ActivityInfo activityInfo, Activity proxyActivity, Activity pluginActivity, boolean hasInited) {
        if (proxyActivity == null) {
            return;
        }
        try {
            Method setFirstInit = proxyActivity.getClass().getMethod("initCallback", ActivityInfo.class, Activity.class, boolean.class);
            setFirstInit.setAccessible(true);
            setFirstInit.invoke(proxyActivity, activityInfo, pluginActivity, hasInited);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an underscore to the full name and to each enclosing class that the plugin declares
     * as a component. Example with a.Outer declared and a.Outer$Inner not: opt starts as
     * a.Outer$Inner_, and the loop trims name to a.Outer, which matches, so replace gives
     * a.Outer_$Inner_. Name then has no $ and the loop ends. Undeclared enclosing classes are
     * passed over by continue. Each pass cuts name at its last $, so the loop always ends.
     */
    protected static String getOptComponentName(String pluginName, String name) {
        String opt = name + "_";
        // 内部类的需要找到真正的OutClass
        while (name.contains("$")) {
            name = name.substring(0, name.lastIndexOf("$"));
            if (!hasComponentInfo(pluginName, name)) {
                continue;
            }
            // String.replace changes every occurrence of the prefix, not only the first.
            opt = opt.replace(name, name + "_");
        }
        return opt;
    }

    /**
     * True only if className is a declared activity, service, receiver or provider of the plugin.
     * A missing plugin or package info, or any exception, yields false. A null component array is
     * skipped.
     */
    private static boolean hasComponentInfo(String pluginName, String className) {
        try {
            PluginRecord pluginRecord = AgilePluginManager.getInstance().getPlugin(pluginName);
            if (pluginRecord == null) {
                return false;
            }
            PackageInfo packageInfo = pluginRecord.packageInfo;
            if (packageInfo == null) {
                return false;
            }
            for (ActivityInfo ai : packageInfo.activities != null ? packageInfo.activities : new ActivityInfo[0]) {
                if (ai.name.equals(className)) {
                    return true;
                }
            }
            for (ServiceInfo si : packageInfo.services != null ? packageInfo.services : new ServiceInfo[0]) {
                if (si.name.equals(className)) {
                    return true;
                }
            }
            for (ActivityInfo ai : packageInfo.receivers != null ? packageInfo.receivers : new ActivityInfo[0]) {
                if (ai.name.equals(className)) {
                    return true;
                }
            }
            for (ProviderInfo pi : packageInfo.providers != null ? packageInfo.providers : new ProviderInfo[0]) {
                if (pi.name.equals(className)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

}
