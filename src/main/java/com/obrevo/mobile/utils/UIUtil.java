package com.obrevo.mobile.utils;

import android.content.Context;

/**
 * Unit conversion for the on-screen controls.
 */
public final class UIUtil {

    private UIUtil() {
    }

    /**
     * dp to pixels with the display density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
