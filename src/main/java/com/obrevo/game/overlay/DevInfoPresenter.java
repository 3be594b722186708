/*
 * Shows a developer info overlay above the game and keeps it up to date from game callbacks. The
 * class extends ForwardingGameListener, and each overridden callback calls the superclass first,
 * so that work runs whether or not the overlay exists, and then updates the DevInfoLayout. The
 * constructor builds the layout and attaches it once through showVersionInfo. startGameInfo then
 * chooses an update by event code, and showGameStatisticsData fills in timing text. Every overlay
 * call checks for null first.
 */
package com.obrevo.game.overlay;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.DevInfoLayout;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 右上角信息显示
 * */
public final class DevInfoPresenter extends ForwardingGameListener {
    private static final String TAG = TAGUtils.buildLogTAG("ShowInfo");
    private FrameLayout containerView;
    private Activity mActivity;
    private FrameLayout contentView;

    /**
     * A value of 2 selects one dispatch label in showVersionInfo and any other value selects the
     * other; the value is also passed to the layout.
     */
    private int provider;

    private DevInfoLayout devInfoLayout;

    /**
     * Made by startGame when debug is open; the overlay is built here. If creating DevInfoLayout
     * throws, devInfoLayout stays null and every method below checks for null, so the presenter
     * keeps working without the overlay.
     */
    public DevInfoPresenter(WLCGListener wlcgListener,Activity mActivity, FrameLayout containerView,int provider) {
        super(wlcgListener);
        this.mActivity = mActivity;
        this.containerView = containerView;
        this.provider = provider;
        // android.R.id.content is the activity's root content frame; showVersionInfo attaches to
        // it first and uses containerView only when this lookup is null.
        contentView = mActivity.findViewById(android.R.id.content);
        try {
            devInfoLayout = new DevInfoLayout(GameSdkManager.application);
            // Attachment is skipped when the constructor runs off the main thread, and nothing
            // here retries it, so the overlay then stays unattached.
            showVersionInfo();
        } catch (Exception exception) {
            Log.e(TAG, "create DevInfoLayout error " + StorageUtils.getStackFromException(exception));
        }
    }

    @Override
    public void startGameScreen(){
        super.startGameScreen();
        if (devInfoLayout != null) {
            devInfoLayout.startGameTiming();
        }
    }

    @Override
    public void startGameInfo(int code,String result){
        super.startGameInfo(code, result);
        Log.d(TAG, "startGameInfo: code=" + code + " msg=" + result);
        // For this code the result must be a JSON array of strings, e.g. ["a","b"]; a parse
        // failure is caught and logged and leaves the overlay unchanged.
        if (code == 6122) {
            try {
                Log.i(TAG, "6122具体信息:" + result);
                java.util.List<String> networkObjFromWenApi = GsonUtils.parseArray(result, String.class);
                if (devInfoLayout != null){
                    devInfoLayout.setGsIpTypes(networkObjFromWenApi);
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "发生的错误："+e.getLocalizedMessage());
            }
        }
        if(code == 6449){//超分状态更新
            try {
                JSONObject jsonObject = new JSONObject(result);
                // optString gives "" for a missing key, so only the exact string "1" turns the
                // feature on; {"enableSuperResolution":"0"} or a missing key turns it off.
                String enableSuperResolution = jsonObject.optString("enableSuperResolution");
                if(TextUtils.equals(enableSuperResolution,"1")){//开启超分
                    swicthSuperResolution(true);
                }else{//关闭超分
                    swicthSuperResolution(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Besides switching the feature off as code 6449 can, this code also removes its info line
        // from the overlay.
        if(code == 6450){//隐藏超分
            swicthSuperResolution(false);
            if(devInfoLayout != null){
                devInfoLayout.removeSuperResolutionInfo();
            }
        }
    }

    @Override
    public void showGameStatisticsData(String jsonData) {
        super.showGameStatisticsData(jsonData);
        if(devInfoLayout != null){
            try {
                // optInt gives 0 for missing keys, so {"srAvgTime":12} shows an average of 12 and
                // a maximum of 0; invalid JSON is logged and leaves the text unchanged.
                JSONObject jsonObject = new JSONObject(jsonData);
                int avgTime = jsonObject.optInt("srAvgTime");
                int maxTime = jsonObject.optInt("srMaxTime");
                devInfoLayout.setSuperResolutionTime("平均:"+avgTime+",最大:"+maxTime);
            } catch (JSONException e) {
                Log.e(TAG, "获取超分平均/最大时间异常：");
                e.printStackTrace();
            }
        }
    }

    private void showVersionInfo() {
        if (mActivity == null || containerView == null) {
            MyLog.w(TAG, "showVersionInfoInview fail：activity or container is null!");
            return;
        }

        // Views may only be changed on the main thread, which this checks by comparing the current
        // looper with the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            MyLog.w(TAG, "showVersionInfoInview fail：current is not in MainThread!");
            return;
        }

        // The parent check keeps the view from being added twice, because ViewGroup.addView throws
        // when the child already has a parent.
        if (devInfoLayout != null && devInfoLayout.getParent() == null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            String pService = "",  version = "V4.6.0_240319_26.1.0";
            if(provider == 2) {
                pService = "阿里调度";
            }else {
                pService = "星河调度";
            }

            MyLog.w(TAG, "showVersionInfoInview : will show GamePlugin version info:" + version);
            // The shown text is the dispatch label, a space, then the version string.
            devInfoLayout.setVersionInfo(pService+ " "+version);
            // Gravity.RIGHT with 100-pixel top and right margins places the overlay near the
            // top-right corner of the frame.
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.topMargin = 100;
            layoutParams.rightMargin = 100;

            if (contentView != null) {
                contentView.addView(devInfoLayout, layoutParams);
            } else {
                containerView.addView(devInfoLayout, layoutParams);
            }

            devInfoLayout.setProvider(provider);
        }
    }

    private void setSurfaceView(SurfaceView surfaceView) {
        if (devInfoLayout != null) {
            devInfoLayout.setSurfaceView(surfaceView);
        }
    }

    /**
     * Public pass-through that does nothing when the overlay could not be built.
     */
    public void setSuperResolutionInfo(String info) {
        if (devInfoLayout != null) {
            devInfoLayout.setSuperResolutionInfo(info);
        }
    }

    private void removeSuperResolutionInfo() {
        if (devInfoLayout != null) {
            devInfoLayout.removeSuperResolutionInfo();
        }
    }

    private void swicthSuperResolution(boolean statusOpen) {
        if (devInfoLayout != null) {
            devInfoLayout.swicthSuperResolution(statusOpen);
        }
    }
}
