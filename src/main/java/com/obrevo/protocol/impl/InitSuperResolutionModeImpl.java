/*
 * Initialises the native super-resolution library and then loads the selected model file. It
 * records the outcome in GameActivity.sSuportSr, sends it to the listener, and also reports it as
 * a dot when it fails.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.entity.ObrevoSRInitResult;
import com.obrevo.mobile.sr.ObreVoSR;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.protocol.SuperResolutionService;
import com.obrevo.service.GameSdkManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class InitSuperResolutionModeImpl implements SuperResolutionService {
    private static final String TAG = TAGUtils.buildLogTAG("InitSuperResolutionMode");

    /**
     * localSuperResolutionSoInfo, selectSRDownInfo and its file are dereferenced without checks,
     * while adapter may be null. Success needs both the library init and ObreVoLoadSrEngine on the
     * model path to succeed.
     */
    @Override
    public void init(GamePlugin gamePlugin, WLCGListener adapter, LocalSuperResolutionSoInfo localSuperResolutionSoInfo, SuperReslutionDownInfo selectSRDownInfo) {
        ObrevoSRInitResult obrevoSRInitResult = ObreVoSR.getInstance().init(GameSdkManager.application, localSuperResolutionSoInfo.getSoParendDir(), localSuperResolutionSoInfo.getLoadSoName());
        boolean isSuccess = false;
        File file = selectSRDownInfo.getFile();
        // Stays empty on success. It gets a fixed text when the model fails to load, or the init
        // result's message when the library fails.
        String message = "";
        if (obrevoSRInitResult.isInitSuccess()) {
            boolean rs = ObreVoSR.getInstance().ObreVoLoadSrEngine(file.getAbsolutePath());
            isSuccess = rs;
            if (!rs) {
                message = "模型初始化失败";
            }
            // debug message is built but not passed on
            new StringBuilder("load[").append(file.getAbsolutePath()).append("] result=").append(rs);
            GameLog.onDebugMessage();
        } else {
            Log.d(TAG, "ObreVoSR 初始化失败！！！" + obrevoSRInitResult.getMsg());
            message = obrevoSRInitResult.getMsg();
        }
        GameActivity.sSuportSr = isSuccess;
        JSONObject jsonObject = new JSONObject();
        // Both branches write the same two keys; enableSuperResolution is 1 on success and 0 on
        // failure.
        if (isSuccess) {
            try {
                jsonObject.put("enableSuperResolution", 1);
                jsonObject.put("msg", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonObject.put("enableSuperResolution", 0);
                jsonObject.put("msg", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (adapter != null) {
            adapter.startGameInfo(6449, jsonObject.toString());
        }
        // The file path is added after the listener has already received its string. So the 6433
        // dot carries the path and the listener message does not.
        if (!isSuccess) {
            try {
                jsonObject.put("file", file.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GameSdkManager.getInstance().reportDot(
                    6433, jsonObject.toString());
        }
    }
}
