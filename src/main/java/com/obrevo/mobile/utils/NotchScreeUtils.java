/*
 * Works out, in pixels, whether an Activity's display has a cutout and how tall it is.
 * getNotchHeight is the entry point. On Android P and later it asks the platform DisplayCutout API
 * through controlView and getNotchSizeForAndroidP, and turns to the brand-specific size only when
 * that inset is 0. On older versions it picks a brand-specific presence check (getDeviceBrand) and
 * a brand-specific size (getNotchSize) by matching Build.BRAND. The brand checks use reflection or
 * package features, and any failure gives false or 0 rather than an exception. getStatusBarHeight
 * and initState size a view to the status bar height.
 */
package com.obrevo.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.obrevo.mobile.view.MyLog;

import java.lang.reflect.Method;
import java.util.List;

public final class NotchScreeUtils {
    /**
     * Passed as the feature id to FtFeature.isFeatureSupport in hasNotchInScreenAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;// 是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;// 是否有圆角
    public static final int DEVICE_BRAND_OPPO = 1;
    public static final int DEVICE_BRAND_HUAWEI = 2;
    public static final int DEVICE_BRAND_VIVO = 3;
    public static final int DEVICE_BRAND_XIAOMI = 4;

    /**
     * Calls the static hasNotchInScreen through reflection; for a static method Java ignores the
     * receiver argument. Any exception, such as a missing class, leaves the result false.
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            MyLog.d("NotchScreenUtil", "this Huawei device has notch in screen？" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the second element of the array that the reflective getNotchSize returns. If the
     * call fails, the default {0, 0} makes the result 0.
     */
    public static int getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret[1];
    }


    /**
     * Reads a package-manager system feature flag instead of using reflection.
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {
        boolean ret = false;
        try {
            PackageManager pm = context.getPackageManager();
            ret = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyLog.d("NotchScreenUtil", "this OPPO device has notch in screen？" + ret);
        return ret;
    }

    /**
     * Returns a fixed pixel value without querying the device.
     */
    public static int getNotchSizeAtOppo() {
        return 80;
    }


    public static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VOIO);
            MyLog.d("NotchScreenUtil", "this VIVO device has notch in screen？" + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Converts a fixed 32 dp to pixels with UIUtil.dip2px, so the result depends only on screen
     * density.
     */
    public static int getNotchSizeAtVivo(Context context) {
        int ret = dp2px(context, 32);
        return ret;
    }


    /**
     * Reads an integer system property through reflection with a default of 0 and returns true
     * only when it equals 1. IllegalArgumentException is rethrown; any other failure keeps 0,
     * which gives false.
     */
    public static boolean hasNotchInScreenAtXIAOMI(Context context) {
        Integer ret = 0;
        Integer defaultValue = 0;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = new String("ro.miui.notch");
            params[1] = defaultValue;
            ret = (Integer) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ignored) {

        }
        return ret == 1;
    }

    /**
     * Looks up the framework dimen "notch_height". When the resource is missing, getIdentifier
     * returns 0 and the result stays 0.
     */
    public static int getNotchSizeAtXiaoMi(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 0 for a non-Activity, for a decor view with no attached insets, below P, or when
     * there are no cutout rects. Otherwise it returns the left safe inset if positive, else the
     * top one. For example, left 0 and top 88 returns 88. A cutout only on the right or bottom
     * still returns 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static int getNotchSizeForAndroidP(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = windowInsets.getDisplayCutout();

            List<Rect> cutoutRects = cutout == null ? null : cutout.getBoundingRects();
            if (cutoutRects == null || cutoutRects.size() <= 0) {
                //屏幕没有 刘海
            } else {
                if (cutout.getSafeInsetLeft() > 0) {
                    //左侧刘海
                    return cutout.getSafeInsetLeft();
                }
                if (cutout.getSafeInsetTop() > 0) {
                    //顶部刘海
                    return cutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }

    private static int dp2px(Context context, int dp) {
        return UIUtil.dip2px(context, dp);
    }

    /**
     * @param context 上下文
     * @return 返回 true 是刘海屏手机
     */
    public static boolean controlView(Context context) {
        // Returns true only on P and later, when the decor view has attached root insets whose
        // DisplayCutout reports at least one bounding rect. Before the view is attached, the
        // insets are null and the result is false.
        if (!(context instanceof Activity)) {
            return false;
        }
        boolean result = false;
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        //decorView是window中的最顶层view，可以从window中获取到decorView
        View decorView = window.getDecorView();
        if (decorView != null) {
            WindowInsets windowInsets = null;
            if (Build.VERSION.SDK_INT >= 23) {
                windowInsets = decorView.getRootWindowInsets();
            }
            if (windowInsets != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = windowInsets.getDisplayCutout();
                    if (cutout != null) {
                        List<Rect> cutoutRects = cutout.getBoundingRects();
                        if (cutoutRects != null && cutoutRects.size() > 0) {
                            //有刘海屏
                            result = true;

                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches substrings of the trimmed, upper-cased brand in a fixed order, so the first match
     * wins. For example, " Honor " becomes "HONOR" and takes the first branch. An unmatched brand
     * returns 0.
     */
    public static int getNotchSize(Context context) {
        String brand = android.os.Build.BRAND.trim();
        brand = brand.toUpperCase();
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) {
            MyLog.d("device brand", "HUAWEI");
            return getNotchSizeAtHuawei(context);
        } else if (brand.contains("OPPO")) {
            MyLog.d("device brand", "OPPO");
            return getNotchSizeAtOppo();
        } else if (brand.contains("VIVO")) {
            MyLog.d("device brand", "VIVO");
            return getNotchSizeAtVivo(context);
        } else if (brand.contains("MI")) {
            MyLog.d("device brand", "MI");
            return getNotchSizeAtXiaoMi(context);
        } else {
            return 0;
        }
    }

    /**
     * Uses the same brand matching and order as getNotchSize, but returns the matching presence
     * check rather than a brand value. An unmatched brand returns false.
     */
    public static boolean getDeviceBrand(Context context) {
        String brand = android.os.Build.BRAND.trim();
        brand = brand.toUpperCase();
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) {
            MyLog.d("device brand", "HUAWEI");
            return hasNotchInScreenAtHuawei(context);
        } else if (brand.contains("OPPO")) {
            MyLog.d("device brand", "OPPO");
            return hasNotchInScreenAtOppo(context);
        } else if (brand.contains("VIVO")) {
            MyLog.d("device brand", "VIVO");
            return hasNotchInScreenAtVivo(context);
        } else if (brand.contains("MI")) {
            MyLog.d("device brand", "MI");
            return hasNotchInScreenAtXIAOMI(context);
        } else {
            return false;
        }
    }

    /**
     * Makes the given layout visible and sets its height to the status bar height. Its layout
     * params must be LinearLayout.LayoutParams, or the cast throws ClassCastException.
     */
    public static void initState(Activity activity, LinearLayout show_no_no) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            show_no_no.setVisibility(View.VISIBLE);
            int height = getStatusBarHeight(activity);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) show_no_no.getLayoutParams();
            lp.height = height;
            show_no_no.setLayoutParams(lp);
        }
    }

    public static int getNotchHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (controlView(context)) {
                //如果是再android9.0上 检验是否是刘海屏
                int notchHeight = getNotchSizeForAndroidP(context);
                // A P device can report a cutout whose left and top insets are both 0, for example
                // one at the bottom. In that case the brand-specific size is used instead.
                if (notchHeight == 0) {
                    //在刘海屏上的手机获取到的statusBar可能为0 通过其他厂商提供的接口获取尝试获取刘海的高度
                    notchHeight = getNotchSize(context);
                }
                return notchHeight;
            } else {
                //不是刘海屏 返回0
                return 0;
            }
        } else {
            //如果小于android9.0
            if (getDeviceBrand(context)) {
                //如果是刘海屏
                return getNotchSize(context);
            } else {
                //如果不是刘海屏
                return 0;
            }
        }
    }

    /**
     * Reads the status_bar_height field of the internal R$dimen class by reflection to get a
     * resource id, then resolves it to pixels. Any failure along the way leaves 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


}
