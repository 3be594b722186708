/*
 * Static logging facade over android.util.Log that writes only while ISDEBUG is true. Tags are
 * built as TAG + "-" + className; for example, className "Foo" gives "CLOUDGAMESDK-Foo". A null or
 * empty message is logged as "". ISDEBUG and TAG are public and mutable, so a change affects every
 * later call from anywhere.
 */
package com.obrevo.mobile.view;

import android.util.Log;

import com.obrevo.mobile.utils.StringUtils;

public class MyLog {
    public  static boolean ISDEBUG = false;

    public  static String TAG = "CLOUDGAMESDK";


    public static void w(String className, String message) {
        if (ISDEBUG) {
            Log.w(TAG +"-"+ className,  StringUtils.isNotEmpty(message)?message : "");
        }
    }

    public static void e(String className, String message) {
        if (ISDEBUG) {
            Log.e(TAG +"-"+ className,  StringUtils.isNotEmpty(message)?message : "");
        }
    }


    public static void i(String className, String message) {
        if (ISDEBUG) {
            Log.i(TAG +"-"+ className,  StringUtils.isNotEmpty(message)?message : "");
        }
    }



    public static void d(String className, String message) {
        if (ISDEBUG) {
            Log.d(TAG +"-"+ className,  StringUtils.isNotEmpty(message)?message : "");
        }
    }


    public static void v(String className, String message) {
        if (ISDEBUG) {
            Log.v(TAG +"-"+ className,  StringUtils.isNotEmpty(message)?message : "");
        }
    }

    //日志
    public static void z(String message) {
        if (ISDEBUG) {
            Log.i(TAG,  StringUtils.isNotEmpty(message)?message : "");
        }
    }
}
