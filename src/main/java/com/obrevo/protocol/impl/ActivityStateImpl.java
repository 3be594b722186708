/*
 * Keeps a stack of activities, ordered by when they were last resumed, through Application
 * lifecycle callbacks, so the top one can be asked about multi-window mode. register installs one
 * callback object, guarded by isRegister, and unRegister removes that same object. Only the
 * resumed and stopped callbacks change the stack; the others just log. isInMultiWindowMode reads
 * the top of the stack, so it only reflects activities seen after register ran.
 */
package com.obrevo.protocol.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.ActivityStateService;

import java.util.Stack;

public class ActivityStateImpl implements ActivityStateService {
    private static final String TAG = TAGUtils.buildLogTAG("ActivityStateImpl");
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * Guards register and unRegister so that a single callback instance is added and the stored
     * reference always matches what was registered.
     */
    private boolean isRegister = false;

    /**
     * The top is the most recently resumed activity that has not stopped since.
     */
    private Stack<Activity> mActivities = new Stack<>();

    @Override
    public void register(Application application) {
        if (application == null) {
            Log.d(TAG, "register: application is nul");
            return;
        }
        if (isRegister) {
            Log.d(TAG, "already registered!!!");
            return;
        }
        isRegister = true;
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStarted: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                Log.d(TAG, "onActivityResumed: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
                // Moved to the top, so an activity resumed again is held once.
                mActivities.remove(activity);
                mActivities.push(activity);
                Log.e(TAG, "---onActivityResumed: " + mActivities.toString());
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                Log.d(TAG, "onActivityPaused: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                Log.d(TAG, "onActivityStopped: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
                // Removal works from any position. With A resumed and then B resumed, the stack is
                // [A, B]; when A stops it becomes [B], so B stays the top.
                mActivities.remove(activity);
                Log.e(TAG, "---onActivityStopped: " + mActivities.toString());
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                Log.d(TAG, "onActivitySaveInstanceState: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + com.calbetra.agileplugin.redirect.Class.getName(activity.getClass()));
            }
        };
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @Override
    public void unRegister(Application application) {
        if (application == null) {
            Log.d(TAG, "register: application is nul");
            return;
        }
        // Calling unRegister when not registered only logs and leaves all state alone.
        if (isRegister) {
            isRegister = false;
            if (mActivityLifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                // Clearing the reference lets a later register build and register a fresh callback
                // object.
                mActivityLifecycleCallbacks = null;
            }
        } else {
            Log.d(TAG, "unRegister:not registered!!!");
        }
    }

    @Override
    public boolean isInMultiWindowMode() {
        // Activity.isInMultiWindowMode exists only from API 24 (N), so older devices skip straight
        // to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Activity currentActivity = null;
            try {
                // Stack.peek throws EmptyStackException when no activity is tracked. It is caught
                // here, which leaves currentActivity null and makes the method return false.
                currentActivity = mActivities.peek();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentActivity != null) {
                boolean multiWindowMode = currentActivity.isInMultiWindowMode();
                Log.d(TAG, "isInMultiWindowMode: " + multiWindowMode);
                return multiWindowMode;
            } else {
                Log.e(TAG, "isInMultiWindowMode currentActivity is null ");
            }
        }
        // False covers both pre-N devices and an empty stack.
        return false;
    }
}
