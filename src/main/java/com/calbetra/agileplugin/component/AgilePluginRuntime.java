/*
 * Queries the plugin host at runtime through reflection. Most helpers look up a public no-argument
 * method by name on the given Context, Application or Activity, invoke it, and cast the result.
 * When the lookup, call or cast fails, they return a fallback instead of throwing: false, null, or
 * the argument itself. checkUpdate works differently: it asks Redirect to call a host method and
 * parses the string reply with a.
 */
package com.calbetra.agileplugin.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.calbetra.agileplugin.j.a;
import com.calbetra.agileplugin.redirect.Redirect;

import java.lang.reflect.Method;
import java.util.Map;

public class AgilePluginRuntime {

  /**
   * 返回当前插件是否优化启动
   */
  public static boolean isPluginOptStartUp(Context context) {
    try {
      // getMethod finds only public methods, including inherited ones. setAccessible then skips
      // access checks on the call.
      Method checkUpdateMethod = context.getClass().getMethod("getPluginInfo");
      checkUpdateMethod.setAccessible(true);
      Map map = (Map) checkUpdateMethod.invoke(context);
      // Unboxing a missing key throws NullPointerException, which the catch turns into false.
      return (boolean) map.get("is_opt_startup");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 返回当前插件信息
   */
  public static Object getPluginInfo(Application context, String key) {
    try {
      Method checkUpdateMethod = context.getClass().getMethod("getPluginInfo");
      checkUpdateMethod.setAccessible(true);
      Map map = (Map) checkUpdateMethod.invoke(context);
      // Returns null both for an absent key and for any reflection failure, so callers cannot tell
      // the two apart.
      return map.get(key);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  /**
   * 获取插件packageInfo
   *
   * @param context 要反射的类实例
   * @return android.content.pm.PackageInfo
   */
  public static PackageInfo getPackageInfo(Application context) {
    try {
      Method method = context.getClass().getMethod("getPackageInfo");
      method.setAccessible(true);
      return (PackageInfo) method.invoke(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * 如果在插件中，获取到寄生的app instance
   */
  public static Application getHostApplication(Application context) {
    try {
      Method getMethod = context.getClass().getMethod("getHostApplication");
      getMethod.setAccessible(true);
      return (Application) getMethod.invoke(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // On any failure the given Application is returned unchanged rather than null.
    return context;
  }

  public static Activity getPluginActivity(Activity activity) {
    try {
      Method getActivity = activity.getClass().getMethod("getPluginActivity");
      return (Activity) getActivity.invoke(activity);
    } catch (Exception e) {
      Log.d("APlugin", "no getPluginActivity method: " + activity.getClass().getName());
    }
    return activity;
  }

  public static boolean isPluginActivity(Activity activity){
    boolean ret = false;
    try {
      Method getMethod = activity.getClass().getMethod("getActivityType");
      Object type = getMethod.invoke(activity);
      // The int cast needs an Integer result. Null or any other type throws, and the empty catch
      // leaves ret false. Only a value of 1 yields true.
      int intType = (int) type;
      if(intType == 1){
        ret = true;
      }
    } catch (Exception e) {}
    return ret;
  }

  public static boolean isProxyActivity(Activity activity){
    boolean ret = false;
    try {
      Method getMethod = activity.getClass().getMethod("getActivityType");
      Object type = getMethod.invoke(activity);
      int intType = (int) type;
      // Same lookup as isPluginActivity, but only a value of 2 yields true.
      if(intType == 2){
        ret = true;
      }
    } catch (Exception e) {}
    return ret;
  }

  public static a checkUpdate() {
    // Nothing catches errors here, so an exception from Redirect or the String cast reaches the
    // caller.
    String result = (String) Redirect.invokeHostMethod("update_plugin", new Object[]{Redirect.getPluginName()});
    a aGundamUpdateResult = a.aH(result);
    return aGundamUpdateResult;
  }


}
