/*
 * Handles super-resolution status codes from the game plugin. It keeps two pieces of state:
 * whether super-resolution is on, and the expected "WxH" stream size stored by callResize. handle
 * switches rendering on or off through gamePlugin.superResolutionSwitch, forwards codes to the
 * listener and reports dots. A format-change code turns super-resolution on only when its size
 * matches the one callResize stored, so callResize must run first; resetData clears both fields.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.entities.SuperResolutionInfo;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.overlay.DevInfoPresenter;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.protocol.SuperResolutionHandler;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleSuperResolutionImpl implements SuperResolutionHandler {

    private static final String TAG = TAGUtils.buildLogTAG("HandleSuperResolution");
    /**
     * reportSuperResolutionState and setDebuetgSuperResolutionInfo read this flag, so every path
     * assigns it before calling them.
     */
    private boolean currentIsSuperResolution = false;
    /**
     * Holds the expected size as "widthxheight" for comparison with the 30012 payload. It is empty
     * when resize is off, when the JSON failed to parse, or after resetData.
     */
    private String mResizeParams="";

    /**
     * Returns true once it has acted on 30010, 30011, 30012, 30013 or 30015. For any other code it
     * returns false and does nothing.
     */
    @Override
    public boolean handle(GamePlugin gamePlugin, WLCGListener adapter, int command, String info) {

        switch (command) {
            case 30010: {
                // A result containing "success" is only logged. Any other result goes to the
                // listener as 6450 unless it contains "disable env". Every 30010 result is
                // reported as dot 6445.
                if (info.contains("success")) {
                    Log.d(TAG, "resize成功：" + info);
                } else {
                    Log.d(TAG, "resize失败:" + info);
                    if (!info.contains("disable env")) {
                        Log.d(TAG, "ignore this resize [" + info + "]");
                        adapter.startGameInfo(6450, "resize 失败");
                    }
                }
                GameSdkManager.getInstance().reportDot(6445, "resize state：" + info);
                break;
            }
            case 30011: {
                Log.d(TAG, "resize_not_response:" + info);
                gamePlugin.superResolutionSwitch(false);
                currentIsSuperResolution = false;
                adapter.startGameInfo(6450, info);
                GameSdkManager.getInstance().reportDot(6444, info);
                break;
            }
            case 30012: {
                Log.e(TAG, "super_resolution_formatchanged----" + info);
                GameSdkManager.getInstance().reportDot(6117, info);
                adapter.startGameInfo(6117, info);
                //服务器给的和游戏一致才开窗口
                currentIsSuperResolution = mResizeParams.equals(info);
                // Example: callResize with open_resize_texture true, 1280 and 720 stored
                // "1280x720". A payload of "1280x720" then switches super-resolution on, and
                // "1920x1080" switches it off.
                gamePlugin.superResolutionSwitch(currentIsSuperResolution);
                reportSuperResolutionState(adapter, info);
                break;
            }
            case 30013: {
                Log.e(TAG, "超分失败20次----");
                // Besides switching rendering off, closeResize asks the plugin to drop the resize
                // texture by sending a zero size.
                gamePlugin.superResolutionSwitch(false);
                currentIsSuperResolution = false;
                closeResize(gamePlugin);
                adapter.startGameInfo(6450, "连续超分失败20次");
                GameSdkManager.getInstance().reportDot(6443, "连续超分失败20次");
                break;
            }
            case 30015: {
                Log.d(TAG, "super_resolution_init_openglerror:" + info);
                adapter.startGameInfo(6450, info);
                //超分初始化失败
                GameSdkManager.getInstance().reportDot(6433, info);
                // Marks super-resolution unsupported app-wide before reconnecting. The flag stays
                // false until InitSuperResolutionModeImpl.init sets it again.
                GameActivity.sSuportSr = false;
                gamePlugin.reconnectServer();
                break;
            }
            default: {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes the on/off state straight from open_resize_texture instead of comparing with
     * mResizeParams. Missing fields read as 0 and false, so "{}" turns super-resolution off and
     * reports "0x0". Invalid JSON throws before any assignment, so the state is left unchanged.
     */
    @Override
    public void openSuperResolutionWithoutResize(GamePlugin gamePlugin, WLCGListener adapter, String info) {
        if (gamePlugin == null) {
            Log.e(TAG, "openSuperResolutionWithoutResize adapter == null ");
            return;
        }
        if (adapter == null) {
            Log.e(TAG, "openSuperResolutionWithoutResize listener == null ");
            return;
        }
        try {
            JSONObject object = new JSONObject(info);
            int resizeWidth = object.optInt("resize_width");
            int resizeHeight = object.optInt("resize_height");
            currentIsSuperResolution = object.optBoolean("open_resize_texture");
            gamePlugin.superResolutionSwitch(currentIsSuperResolution);
            reportSuperResolutionState(adapter, resizeWidth + "x" + resizeHeight);
        } catch (JSONException e) {
            Log.e(TAG, "openSuperResolutionWithoutResize has error: ", e);
        }

    }

    /**
     * Only while super-resolution is on, it builds {sv, sm, sr} from the selected model and
     * reports it as dot 6447. If the manager, download info or model info is missing, the dot
     * still goes out with "{}" and the name stays empty. The debug display is updated whether it
     * is on or off.
     */
    private void reportSuperResolutionState(WLCGListener listener, String formatChanged) {
        String superResolutionName = "";
        if (currentIsSuperResolution) {
            JSONObject jsonObject = new JSONObject();
            try {
                SuperResolutionManager superResolutionManager = ServiceManager.getService(SuperResolutionManager.class);
                if (superResolutionManager != null) {
                    SuperReslutionDownInfo selectSRDownInfo = superResolutionManager.getSelectSuperResolutionDownInfo();
                    if (selectSRDownInfo != null) {
                        SuperResolutionInfo superResolutionInfo = selectSRDownInfo.getSuperResolutionInfo();
                        if (superResolutionInfo != null) {
                            superResolutionName = superResolutionInfo.getSuperResolutionName();
                            jsonObject.put("sv", superResolutionInfo.getPackageVer());
                            jsonObject.put("sm", superResolutionInfo.getSuperResolutionName());
                            jsonObject.put("sr", superResolutionInfo.getGameResolutionAfter());
                        }

                    } else {
                        Log.e(TAG, "super_resolution_formatchanged sRInfo is null!!");
                    }
                } else {
                    Log.e(TAG, "super_resolution_formatchanged selectSRDownInfo is null!!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameSdkManager.getInstance().reportDot(6447, jsonObject.toString());
        }
        setDebuetgSuperResolutionInfo(listener, superResolutionName, formatChanged);
    }

    /**
     * Clears both fields, so a later format change cannot match a size left by an earlier
     * callResize.
     */
    @Override
    public void resetData() {
        currentIsSuperResolution = false;
        mResizeParams = "";
    }

    /**
     * Records the size that a later 30012 payload must equal. With the flag true and sizes 1280
     * and 720 it stores "1280x720". If the flag is false or missing, or the JSON is invalid, it
     * stores an empty string.
     */
    @Override
    public void callResize(String handleResizeState) {
        GameLog.d(TAG,"callResize:"+handleResizeState);
        try {
            JSONObject jsonObject = new JSONObject(handleResizeState);
            boolean openResize = jsonObject.optBoolean("open_resize_texture");
            if (openResize) {
                mResizeParams = jsonObject.optInt("resize_width") + "x" + jsonObject.optInt("resize_height");
            } else {
                mResizeParams = "";
            }

        } catch (JSONException e) {
            Log.e(TAG, "callResize: ",e);
            mResizeParams = "";
        }
    }

    /**
     * Acts only when the listener is a DevInfoPresenter. formatChanged must split on "x" into
     * exactly two integers, otherwise a fixed error text is shown. When super-resolution is on,
     * the render size is each side shifted left by one, so "960x540" shows 1920x1080.
     */
    private void setDebuetgSuperResolutionInfo(WLCGListener listener, String superResolutionName, String formatChanged) {
        if (listener instanceof DevInfoPresenter) {
            // format: widthxheight
            String[] whs = formatChanged.split("x");
            if (whs == null || whs.length != 2) {
                ((DevInfoPresenter) listener).setSuperResolutionInfo("超分返回的串流分辨率不对");
                return;
            }
            try {
                int width = Integer.parseInt(whs[0]);
                int height = Integer.parseInt(whs[1]);
                StringBuffer str = new StringBuffer();
                if (currentIsSuperResolution) {
                    str.append(superResolutionName);
                    str.append("\n超分串流分辨率:" + width + "x" + height);
                    str.append("\n超分渲染分辨率:" + (width<<1) + "x" + (height<<1));
                } else {
                    str.append("串流分辨率:" + width + "x" + height);
                }
                ((DevInfoPresenter) listener).setSuperResolutionInfo(str.toString());
            } catch (NumberFormatException e) {
                ((DevInfoPresenter) listener).setSuperResolutionInfo("超分返回的串流分辨率解析出错");
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends zero width and height with open_resize_texture false to gamePlugin.resize. The resize
     * call happens even if a put throws.
     */
    private void closeResize(GamePlugin gamePlugin) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("resize_width", 0);
            jsonObject.put("resize_height", 0);
            jsonObject.put("open_resize_texture", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        gamePlugin.resize(jsonObject.toString());
    }

}
