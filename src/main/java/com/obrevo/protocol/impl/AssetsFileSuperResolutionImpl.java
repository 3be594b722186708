/*
 * Supplies super-resolution from model files bundled in assets instead of downloads. startGameSize
 * must run first, since it fixes the target size from the game size via specHandler.
 * getSelectSuperResolutionDownInfo picks a file by CPU model, copies it to the cache directory and
 * describes it with that size. parsePassSdkMsg passes this description to SuperResolutionService
 * and keeps the listener. doSuperResolutionResize rebuilds the description and reports resize
 * width and height, while exitGame drops the listener.
 */
package com.obrevo.protocol.impl;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.entities.SuperResolutionInfo;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.listener.OpenSuperResolutionListener;
import com.obrevo.listener.RequestSuperResolutionListener;
import com.obrevo.mobile.entity.SRCpuEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.SuperResolutionService;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.obrevo.utils.WLCGFileUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 使用assets资源文件超分
 */
public class AssetsFileSuperResolutionImpl implements SuperResolutionManager {

    private static final String TAG = TAGUtils.buildLogTAG("AssetsFileSuperResolution");

    /**
     * Target size set by startGameSize; both stay 0 until then, which makes every resolution
     * string "0x0".
     */
    private int srWidth;
    private int srHeight;

    //本地超分信息
    private LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo;
    /**
     * Kept by parsePassSdkMsg only to send error 6450 on a failed open; cleared by exitGame.
     */
    private WLCGListener mWLCGListener;

    @Override
    public boolean superResolutionEnable() {
        // Always false, so callers checking availability never enable this path through it.
        return false;
    }

    @Override
    public void request(Context context, String userId, LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo, RequestSuperResolutionListener requestSuperResolutionListener) {
        Log.d(TAG, "request");
        // Only the local info is kept; context, userId and the listener are unused and the
        // listener is never called back.
        this.mLocalSuperResolutionSoInfo = mLocalSuperResolutionSoInfo;
    }

    @Override
    public List<SuperReslutionDownInfo> getSuperResolutionDownInfoList() {
        // No downloadable packages exist in this mode, so the list is empty.
        return Collections.emptyList();
    }

    /**
     * Not part of SuperResolutionManager, so callers must hold this concrete type to set the size
     * before any resolution is described.
     */
    public void startGameSize(int width, int height) {
        // 根据支持范围计算超分分辨率
        Point point = specHandler(width, height);
        srWidth = point.x;
        srHeight = point.y;
        Log.d(TAG, "startGameSize width" + width + " height" + height + " srWidth:" + srWidth + " srHeight:" + srHeight);
    }

    /**
     * 保存回调，并用选中的超分信息初始化超分服务
     */
    @Override
    public void parsePassSdkMsg(JSONObject jsonObject, GamePlugin WLPlayGames, WLCGListener WLCGListener) {
        // The listener is stored before init so a later failed resize can still report to it.
        mWLCGListener = WLCGListener;
        // Without a registered SuperResolutionService the message is ignored and nothing is
        // initialised.
        SuperResolutionService superResolutionService = ServiceManager.getService(SuperResolutionService.class);
        if (superResolutionService != null) {
            superResolutionService.init(WLPlayGames, WLCGListener, mLocalSuperResolutionSoInfo, getSelectSuperResolutionDownInfo());
        }
    }

    /**
     * 根据cpu类型，把assets中对应的超分文件拷贝到cache目录，并生成超分信息
     */
    @Override
    public SuperReslutionDownInfo getSelectSuperResolutionDownInfo() {
        Application application = GameSdkManager.application;
        CpuModelProvider cpuModelProvider = ServiceManager.getService(CpuModelProvider.class);
        // A missing CpuModelProvider falls back to SRCpuEnum.other, which matches no file below.
        SRCpuEnum mCpuModel = cpuModelProvider != null ? cpuModelProvider.getCpuModel() : SRCpuEnum.other;
        String soName = null;
        switch (mCpuModel) {
            case _888:
                soName = "vh_0_005_ens_FR-888_v3_4_0.md";
                break;
            case _8gen1:
                soName = "vh_0_005_ens_CO-8gen1_v3_4_0.md";
                break;
            case _8gen2:
                soName = "vh_0_005_ens_BD-8gen2_v3_4_0.md";
                break;
            case _8gen3:
                soName = "vh_0_005_ens_TR-8gen3_v3_4_0.md";
                break;
            // Any unlisted CPU leaves soName null, so no asset is copied and the file path below
            // stays empty.
            default:
                break;
        }

        //缓存文件名
        String soCacheFile = "";
        // The copy runs on every call, including each call from doSuperResolutionResize.
        if (!TextUtils.isEmpty(soName)) {
            // 拷贝assets文件的so到cache目录中
            soCacheFile = WLCGFileUtils.copyAssets(application.getAssets(), soName, application.getCacheDir().getAbsolutePath());
        }
        Log.d(TAG, "getSelectSuperResolutionDownInfo: " + mCpuModel + " " + soCacheFile);
        SuperResolutionInfo info = new SuperResolutionInfo();
        File soFile = new File(soCacheFile);
        info.setSuperResolutionName(soFile.getName());
        // Game and stream resolution both use the target size; for example a 1280x720 target gives
        // "1280x720" for each.
        info.setGameResolution(srWidth + "x" + srHeight);
        info.setStreamResolution(srWidth + "x" + srHeight);
        // The after-resize size doubles each axis by a left shift, so 1280x720 becomes
        // "2560x1440".
        info.setGameResolutionAfter((srWidth << 1) + "x" + (srHeight << 1));
        info.setPackageVer("本地测试");
        // A fresh object is built on each call; nothing caches the selection.
        SuperReslutionDownInfo mSelectSuperResolutionInfo = new SuperReslutionDownInfo(info, soFile);
        return mSelectSuperResolutionInfo;
    }

    /**
     * 开启超分
     */
    @Override
    public void doSuperResolutionResize(boolean open, OpenSuperResolutionListener resultListener) {
        // 将分辨率切割为 宽 ，高
        String streamResolution = getSelectSuperResolutionDownInfo().getSuperResolutionInfo().getStreamResolution().toLowerCase();
        // The stream resolution is always built as width "x" height from two ints, so it normally
        // splits into two parts.
        String[] arrays = streamResolution.split("x");
        if (arrays == null || arrays.length != 2) {
            // A bad format fails the caller's listener with -1; the game listener hears about it
            // only when opening.
            resultListener.error(-1, "分辨率格式不对：" + streamResolution);

            //游戏端报错回调
            if (open) {
                if (mWLCGListener != null) {
                    mWLCGListener.startGameInfo(6450, "超分分辨率格式不对");
                }
            }
            return;
        }
        // Parsing and JSON building share one try so either failure skips the success callback.
        try {
            int width = Integer.parseInt(arrays[0]);
            int height = Integer.parseInt(arrays[1]);
            JSONObject obj = new JSONObject();
            obj.put("resize_width", width);
            obj.put("resize_height", height);
            obj.put("open_resize_texture", open);
            // The result carries resize_width, resize_height and open_resize_texture; for a
            // 1680x1050 target that is 1680, 1050 and the open flag.
            resultListener.succes(false, obj.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            resultListener.error(-1, "分辨率格式不对：" + streamResolution);

            //游戏端报错回调
            if (open) {
                if (mWLCGListener != null) {
                    mWLCGListener.startGameInfo(6450, "超分分辨率格式不对");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exitGame() {
        // Clearing the listener means resize errors after exit no longer send 6450.
        mWLCGListener = null;
    }

    /**
     * 按等比缩放调整分辨率：
     * 1. 宽度>1920，缩小到宽度1920
     * 2. 高度>1260，缩小到高度1260
     * 3. 宽度<1280，放大到宽度1280
     * 4. 高度<720，放大到高度720
     * 5. 宽>1680且高>1080，缩小到宽度1680
     * 最终宽高不超过1920x1260
     */
    protected Point specHandler(int gameWidth, int gameHeight) {
        // Upper bounds for the whole pass, used in steps 1 and 2 and again by the final clamp.
        int width15 = 1920;
        int height15 = 1260;

        //1. 宽度>1920,按等比缩小
        if (gameWidth > width15) {
            // Each step scales both axes by one factor to keep the aspect ratio; the int cast
            // truncates, so results can land a pixel short. Example: 2400x1080 scales by 0.8 to
            // 1920x864, and no later step changes it.
            float factorW = (1f * width15 / gameWidth);
            gameWidth = (int) (gameWidth * factorW);
            gameHeight = (int) (gameHeight * factorW);
        }
        //2. 高度>1260,按等比缩小
        if (gameHeight > height15) {
            float factorW = (1f * height15 / gameHeight);
            gameWidth = (int) (gameWidth * factorW);
            gameHeight = (int) (gameHeight * factorW);
        }

        //3. 宽度<1280，按等比放大
        if (gameWidth < 1280) {
            float factorW = (1f * 1280 / gameWidth);
            gameWidth = (int) (gameWidth * factorW);
            gameHeight = (int) (gameHeight * factorW);
        }

        //4. 高度<720，按等比放大
        if (gameHeight < 720) {
            float factorW = (1f * 720 / gameHeight);
            gameWidth = (int) (gameWidth * factorW);
            gameHeight = (int) (gameHeight * factorW);
        }

        //5. 宽>1680且高>1080，按等比缩小到宽度1680
        if (gameWidth > 1680 && gameHeight > 1080) {
            float factorW = (1f * 1680 / gameWidth);
            gameWidth = (int) (gameWidth * factorW);
            gameHeight = (int) (gameHeight * factorW);
        }

        // Clamping each axis on its own can break the aspect ratio; a portrait 720x1280 is
        // upscaled past 1260 in height by step 3 and ends clamped to 1260.
        return new Point(Math.min(gameWidth, width15), Math.min(gameHeight, height15));
    }

}
