/*
 * Reports the screen rotation as a Surface.ROTATION_* constant. The constructor can create an
 * orientation-sensor listener that turns each sensor angle into a rotation stored in
 * mScreenRotation. register and unRegister enable and disable that listener. getScreenRotation
 * returns the stored value while the sensor can detect orientation, and otherwise falls back to
 * the display rotation from WindowManager. forceUseGetRotation always selects the display path.
 * With a null context no listener exists and the fallback returns ROTATION_0.
 */
package com.obrevo.mobile.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class WindowRotationUtils
{
    private static final String TAG = TAGUtils.buildLogTAG("WindowRotationUtils");    
    private Context mContext;
    
    private OrientationEventListener mOrientationListener;

    /**
     * Never reassigned in this class, so the listener's switch always takes the ROTATION_180
     * branch.
     */
    private int mScreenOrientation = Surface.ROTATION_180;
    /**
     * Written only by the listener; it stays at the int default 0 (ROTATION_0) until the first
     * sensor event.
     */
    private int mScreenRotation;
    /**
     * Prevents enabling or disabling the listener twice in a row.
     */
    private boolean isRegister = false;
    /**
     * 如果想强制一直使用getRotation获取rotation设置为true
     */
    @Deprecated
    private boolean forceUseGetRotation = false;
    
    /**
     * @param context 因为用了WindowManager 所以需要传入Context，以便于后面通过
     *                getSystemService拿到WindowManager。
     */
    public WindowRotationUtils(Context context){
        if (context == null){
            Log.w(TAG,"context is null");
            return;
        }
        mContext = context;
        // Returns true here, but a subclass can override it to return false. Then no listener is
        // created, register and unRegister only log an error, and getScreenRotation uses the
        // display rotation.
        if (!useCalculateScreenRotation()){
            return;
        }
        mOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_GAME) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1为未知方向，不做处理。
                if (orientation == -1) {
                    return;
                }
                //通过用户感应方向控制以屏幕方向作为基准线
                if (orientation >= 0 && orientation <= 45 || orientation > 315) {
                    mScreenRotation = Surface.ROTATION_0;
                } else if (orientation > 45 && orientation <= 135) {
                    mScreenRotation = Surface.ROTATION_270;
                } else if (orientation > 135 && orientation <= 225) {
                    mScreenRotation = Surface.ROTATION_180;
                } else if (orientation > 225 && orientation <= 315) {
                    mScreenRotation = Surface.ROTATION_90;
                } else {
                    mScreenRotation = Surface.ROTATION_0;
                }
                switch (mScreenOrientation) {
                    // For this orientation, angles within 60 degrees of 0 give ROTATION_0 and all
                    // others give ROTATION_180.
                    case Surface.ROTATION_90: {
                        if (orientation < 60 || orientation > 300) {
                            mScreenRotation = Surface.ROTATION_0;
                        } else {
                            mScreenRotation = Surface.ROTATION_180;
                        }
                        break;
                    }
                    // Replaces the quadrant result. Angles below 15 or above 180 give ROTATION_90,
                    // and 15–180 give ROTATION_270. For example, 200 degrees first maps to
                    // ROTATION_180 and ends as ROTATION_90.
                    case Surface.ROTATION_180: {
                        if (orientation < 15 || orientation > 180) {
                            mScreenRotation = Surface.ROTATION_90;
                        } else {
                            mScreenRotation = Surface.ROTATION_270;
                        }
                    }
                }
            }
        };
    }

    /**
     * 这个接口还是得看怎么使用，先提供一个内部的接口给采用getRotation
     */
    @Deprecated
    public void setForceUseGetRotation(boolean forceUseGetRotation) {
        this.forceUseGetRotation = forceUseGetRotation;
        Log.d(TAG,"setForceUseGetRotation=" + forceUseGetRotation);
    }

    /**
     * Sets isRegister even when the sensor cannot detect orientation, so further register calls
     * are refused until unRegister runs.
     */
    public void register() {
        if (mOrientationListener == null
                ) {
            Log.e(TAG, "register, mOrientationListener is null,mabye not use calculateScreenRotation="+useCalculateScreenRotation());
            return;
        }
        if (isRegister) {
            Log.w(TAG, "already register");
            return;
        }
        isRegister = true;
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
            Log.d(TAG, "register success");
        } else {
            Log.d(TAG, "register fail");
        }
    }

    /**
     * Disables the listener and clears isRegister, which lets register enable it again.
     */
    public void unRegister() {
        if (mOrientationListener == null
                ) {
            Log.e(TAG, "unRegister, mOrientationListener is null,mabye not use calculateScreenRotation="+useCalculateScreenRotation());
            return;
        }
        if (!isRegister) {
            Log.w(TAG, "already unRegister");
            return;
        }
        isRegister = false;
        mOrientationListener.disable();
        Log.d(TAG, "unRegister success");
    }

    /**
     * Without forceUseGetRotation, the choice depends on canDetectOrientation, not on isRegister.
     * An unregistered listener therefore still returns its last stored value, which is 0 before
     * any event. The final switch turns any value outside the four constants into ROTATION_0.
     */
    public int getScreenRotation() {
        int rotation;
        if ( forceUseGetRotation) {
            //采用系统接口直接获取
            if (mContext != null) {
                WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                rotation = windowManager.getDefaultDisplay().getRotation();
                Log.d(TAG,"forceUseGetRotation "+rotation);
            } else {
                Log.w(TAG, "context is null will return 0");
                rotation = Surface.ROTATION_0;
            }
        } else {
            if (mOrientationListener != null && mOrientationListener.canDetectOrientation()){
                rotation = mScreenRotation;
            }else {
                if (mContext != null) {
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    rotation = windowManager.getDefaultDisplay().getRotation();
                } else {
                    Log.w(TAG, "context is null will return 0");
                    rotation = Surface.ROTATION_0;
                }
            }
        }
        switch (rotation) {
            case Surface.ROTATION_0:
                return Surface.ROTATION_0;
            case Surface.ROTATION_90:
                return Surface.ROTATION_90;
            case Surface.ROTATION_180:
                return Surface.ROTATION_180;
            case Surface.ROTATION_270:
                return Surface.ROTATION_270;
            default:
                return Surface.ROTATION_0;
        }

    }

    /**
     * Overridable hook that always returns true here and logs on every call, including from the
     * constructor and from register or unRegister failures.
     */
    protected boolean useCalculateScreenRotation(){
        boolean useCalculateScreenRotation = true;
        Log.d(TAG,"useCalculateScreenRotation="+useCalculateScreenRotation);
        return useCalculateScreenRotation;
    }
    
}
