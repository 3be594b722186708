/*
 * Wraps another game listener and, while forwarding its callbacks, drives a developer overlay. The
 * overlay shows the scheduling provider and plugin version, IP types, super-resolution state and
 * timing figures. The constructor builds the overlay and attaches it at once; later info codes and
 * statistics update it. Each overlay step checks the layout for null, so if creating it failed the
 * listener still forwards but shows nothing.
 */
package com.obrevo.game.overlay;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.DevInfoLayout;
import com.obrevo.utils.WLCGConfigUtils;
import com.eldanex.storage.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示版本信息、调度方式及超分信息，只作显示用
 */
public final class ShowInfoView extends ForwardingGameListener {
    private static final String TAG = TAGUtils.buildLogTAG("ShowInfo");
    private Activity mActivity;
    private FrameLayout container;
    private int provider;
    private FrameLayout contentView;
    private DevInfoLayout devInfoLayout;

    private ShowInfoView(WLCGListener delegate, Activity activity, FrameLayout container, int provider) {
        super(delegate);
        this.mActivity = activity;
        this.container = container;
        this.provider = provider;
        // May be null; showVersionInfo then adds the overlay to the given container instead.
        this.contentView = activity.findViewById(android.R.id.content);

        try {
            devInfoLayout = new DevInfoLayout(GameSdkManager.application);
            // Runs inside the constructor, so building this object off the main thread leaves the
            // overlay created but never attached.
            showVersionInfo();
        } catch (Exception e) {
            Log.e(TAG, "create DevInfoLayout error " + WLCGConfigUtils.getStackFromException(e));
        }
    }

    @Override
    public void startGameScreen() {
        // The wrapped listener is called first, and only then does game timing start on the
        // overlay.
        super.startGameScreen();
        if (devInfoLayout != null) {
            devInfoLayout.startGameTiming();
        }
    }

    @Override
    public void startGameInfo(int infoCode, String infoMsg) {
        super.startGameInfo(infoCode, infoMsg);

        Log.d(TAG, "startGameInfo: code=" + infoCode + " msg=" + infoMsg);
        if (infoCode == 6122) {
            try {
                Log.i(TAG, "6122具体信息:"+String.valueOf(infoMsg));
                // Example: an infoMsg of ["a","b"] gives a two-item list for the overlay. A parse
                // failure is logged, and the overlay is left as it was.
                List<String> gsIpType = GsonUtils.parseArray(infoMsg, String.class);
                if (devInfoLayout != null) devInfoLayout.setGsIpTypes(gsIpType);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"发生的错误："+e.getLocalizedMessage());
            }
        }

        // 超分信息提示
        if (infoCode == 6449) {
            try {
                JSONObject infoJson = new JSONObject(infoMsg);
                String enableSuperResolution = infoJson.optString("enableSuperResolution");
                // optString returns an empty string for a missing key, so only a value of exactly
                // "1" turns super-resolution on. "0", "" and a missing key turn it off. A message
                // that is not JSON is caught and changes nothing.
                if (TextUtils.equals(enableSuperResolution, "1")) {
                    swicthSuperResolution(true);
                } else {
                    swicthSuperResolution(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (infoCode == 6450) {
            // Code 6450 switches the feature off and also clears the overlay's super-resolution
            // text.
            swicthSuperResolution(false);
            if (devInfoLayout != null) {
                devInfoLayout.removeSuperResolutionInfo();
            }
        }
    }

    /**
     * 显示超分平均最大时间
     */
    @Override
    public void showGameStatisticsData(String jsonData) {
        super.showGameStatisticsData(jsonData);
        if (devInfoLayout == null) return;
        try {
            JSONObject object = new JSONObject(jsonData);
            // optInt reads missing keys as 0. Example: {"srAvgTime":12,"srMaxTime":30} shows
            // 平均:12,最大:30.
            int srAvgTime = object.optInt("srAvgTime");
            int srMaxTime = object.optInt("srMaxTime");
            devInfoLayout.setSuperResolutionTime("平均:" + srAvgTime + ",最大:" + srMaxTime);
        } catch (JSONException e) {
            Log.e(TAG, "获取超分平均/最大时间异常：");
            e.printStackTrace();
        }
    }


    private void showVersionInfo() {
        if (mActivity == null || container == null) {
            MyLog.w(TAG, "showVersionInfoInview fail：activity or container is null!");
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MyLog.w(TAG, "showVersionInfoInview fail：current is not in MainThread!");
            return;
        }
        // A layout that already has a parent is not added again, because adding a view that has a
        // parent throws.
        if (devInfoLayout != null && devInfoLayout.getParent() == null) {
            // Provider 2 selects the first label. Any other value, including 0, selects the
            // second.
            String prodiver = this.provider == 2 ? "阿里调度" : "星联调度";
            MyLog.w(TAG, "showVersionInfoInview : will show GamePlugin version info:" + "V4.4.0_231122_24.0.0");
            FrameLayout.LayoutParams paramBWC = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            devInfoLayout.setVersionInfo(prodiver + " V4.4.0_231122_24.0.0");
            // Right-aligned, with top and right margins of 100 pixels.
            paramBWC.gravity = Gravity.RIGHT;
            paramBWC.topMargin = 100;
            paramBWC.rightMargin = 100;
            if (contentView != null) {
                contentView.addView(devInfoLayout, paramBWC);
            } else {
                container.addView(devInfoLayout, paramBWC);
            }

            devInfoLayout.setProvider(provider);
        }
    }

    /**
     * This helper and those below pass straight through to the overlay and do nothing when it was
     * never created.
     */
    private void setSurfaceView(SurfaceView surfaceView) {
        if (devInfoLayout != null) {
            devInfoLayout.setSurfaceView(surfaceView);
        }
    }

    public void setSuperResolutionInfo(String superResolutionInfo) {
        if (devInfoLayout != null) {
            devInfoLayout.setSuperResolutionInfo(superResolutionInfo);
        }
    }

    private void removeSuperResolutionInfo() {
        if (devInfoLayout != null) {
            devInfoLayout.removeSuperResolutionInfo();
        }
    }

    private void swicthSuperResolution(boolean supportSuperResolution) {
        if (devInfoLayout != null) {
            devInfoLayout.swicthSuperResolution(supportSuperResolution);
        }
    }
}
