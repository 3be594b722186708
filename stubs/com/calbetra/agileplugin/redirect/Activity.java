package com.calbetra.agileplugin.redirect;

import android.app.Application;

/**
 * Stand-in for the plug-in framework's redirect com.calbetra.agileplugin.redirect.Activity (outside
 * code). Outside a plug-in host there is nothing to redirect: it gives the Activity's Application.
 */
public final class Activity {

    private Activity() {
    }

    public static Application _getApplication(android.app.Activity activity) {
        return activity.getApplication();
    }
}
