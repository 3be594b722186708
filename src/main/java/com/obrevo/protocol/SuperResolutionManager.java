/*
 * Contract for the super-resolution flow: check availability, fetch info for a user with local
 * library info, list downloadable packages, then, on an SDK message, wire a GamePlugin and
 * listener to the selected package. doSuperResolutionResize delivers resize parameters to a
 * listener, and exitGame ends the session. The white-list path format takes two values.
 */
package com.obrevo.protocol;

import android.content.Context;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.listener.OpenSuperResolutionListener;
import com.obrevo.listener.RequestSuperResolutionListener;
import com.obrevo.playgame.GamePlugin;

import java.util.List;

import org.json.JSONObject;

public interface SuperResolutionManager {
    /**
     * The first %s fills the path prefix and the second the trailing segment after white.
     */
    public static final String WHITE_LIST_URL_FORMAT = "%s/super-resolution/white/%s";

    /**
     * 能否使用超分
     */
    public boolean superResolutionEnable();

    /**
     * 获取超分信息
     *
     * @param context
     */
    public void request(Context context, String userId, LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo, RequestSuperResolutionListener requestSuperResolutionListener);


    /**
     * 获取所有超分下载信息
     */
    List<SuperReslutionDownInfo> getSuperResolutionDownInfoList();


    /**
     * 解析passSdk的方法
     */
    public void parsePassSdkMsg(JSONObject jsonObject, GamePlugin gamePlugin, WLCGListener wlcgListener);

    /**
     * 获取选中的超分下载信息
     */
    public SuperReslutionDownInfo getSelectSuperResolutionDownInfo();

    /**
     * The boolean tells the implementation whether super-resolution is being turned on or off.
     */
    public void doSuperResolutionResize(boolean shouldOpenSuperResolution, OpenSuperResolutionListener resultListener);

    public void exitGame();
}
