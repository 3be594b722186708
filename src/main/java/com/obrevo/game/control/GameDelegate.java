/*
 * Forwards the SDK's game calls to one GameActivity kept in a static field. These calls cover view
 * setup, game start, lifecycle, input, and streaming and decoding options. Only the private
 * constructor assigns that field, so getInstance must run before any static method here; GameSdk
 * does this by calling getInstance() first on every call. initGame checks the game id and line
 * before delegating, and the static initializer registers the video-stream saving service that
 * openSaveVideoStream later looks up. Only setGameDisplay(int), setVideoScreen and sendMSGToGame
 * check the activity for null.
 */
package com.obrevo.game.control;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

import com.obrevo.game.input.GameIdResolver;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.protocol.GameLibProtocolService;
import com.obrevo.mobile.protocol.SaveVideoStreamProtocol;
import com.obrevo.mobile.protocol.impl.SaveVideoStreamImpl;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.view.MyLog;

/**
 * 游戏相关的接口：初始化游戏view，启动游戏，修改游戏参数。
 */

public class GameDelegate {
    /**
     * Shared by every static method below, and null until the first getInstance call runs the
     * constructor.
     */
    private static GameActivity gameActivity;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile GameDelegate instance = null;

    private static final String TAG = com.obrevo.game.control.GameDelegate.class.getCanonicalName();
    static {
        // Runs once when the class loads, so the service is already registered before any
        // openSaveVideoStream call queries GameLibProtocolService.
        GameLibProtocolService.registerService(SaveVideoStreamProtocol.class, new SaveVideoStreamImpl());
    }
    private GameDelegate() {
        gameActivity = new GameActivity();
    }

    public static GameDelegate getInstance() {
        // The first check skips the lock on the common path, and the second check inside the lock
        // stops two racing threads from each building an instance.
        if (instance == null) {
            synchronized (GameDelegate.class) {
                if (instance == null) {
                    instance = new GameDelegate();
                }
            }
        }
        return instance;
    }

    /**
     * 新版本sdk，接入方不要调用此接口。
     */
    @Deprecated
    public static void startGameTest() {
        // Reached through the static field, so the activity exists only if getInstance has already
        // run.
        gameActivity.startGameTest();
    }

    /**
     * Each null check logs and returns without calling the activity; application is passed on
     * unchecked.
     */
    public static void initSurfaceView(Application application, Activity activity, SurfaceView surfaceView, int orientation, GameListener listener) {
        if (activity == null) {
            MyLog.e(TAG,"Activity is null..");
            return;
        }
        if (surfaceView == null) {
            MyLog.e(TAG,"SurfaceView is null");
            return;
        }
        if (listener == null) {
            MyLog.e(TAG,"GameListener is null");
            return;
        }
        gameActivity.initSurfaceView(application, activity, surfaceView, orientation, listener);
    }

    /**
     * Passes null for appServer and stunServer, leaving the rest of the call to initGame.
     */
    private static void startGameWithoutExtras(String gameId, int serverViewingUserNum,
                                               String ownerId, String channelId, String userId, int lineId) {
        initGame(gameId, serverViewingUserNum, ownerId, channelId, userId, lineId, null, null);
    }

    public static void initGame(String gameId, int serverViewingUserNum,
                                String ownerId, String channelId, String userId, int lineId,
                                String appServer, String stunServer) {
        if (StringUtils.isEmpty(gameId)) {
            MyLog.e(TAG,"gameId is null");
            return;
        }
        // A null result means the resolver could not handle the id. Otherwise only elements 0 and
        // 1 are used, as the first two arguments of the activity's initGame.
        String[] arrInfo = GameIdResolver.getArrInfo(gameId);
        if (arrInfo == null) {
            MyLog.e(TAG, "gameId is error");
            return;
        }
        int indexDefault = 0;
        // Only line ids 0 to 3 pass through; any other value falls back to 0. For example, lineId
        // 2 stays 2, while 5 or -1 becomes 0.
        if (lineId >= 0 && lineId <= 3)
            indexDefault = lineId;
        gameActivity.initGame(arrInfo[0], arrInfo[1], serverViewingUserNum, ownerId, channelId, userId, indexDefault, appServer, stunServer);
    }

    /**
     * Supplies null owner, channel and server addresses; only the game id, viewer number, user and
     * line are given.
     */
    private static void startGameMinimal(String gameId, int serverViewingUserNum, String userId, int lineId) {
        initGame(gameId, serverViewingUserNum, null, null, userId, lineId, null, null);
    }

    public static void onResume() {
        gameActivity.onResume();
    }

    public static void onPause() {
        gameActivity.onPause();
    }

    public static void exitGame(boolean closeGameEngine) {
        // The flag is forwarded as is to the activity's onDestroy.
        gameActivity.onDestroy(closeGameEngine);
    }

    public static String setGameDisplay() {
        return gameActivity.setGameDisplay();
    }

    public static String setGameDisplay(int bitrate) {
        // Returns an empty string rather than throwing when no activity has been created.
        if (gameActivity != null) {
            return gameActivity.setGameDisplay(bitrate);
        }
        return "";
    }

    public static void setBitrate(int bitrate) {
        gameActivity.setVideoBitrate(bitrate);
    }

    /**
     * @param model isOpen : 1：竖屏，2：横屏
     */
    static void changeGameModel(int model) {
        // Package-private so GameSdk.setGameModel can reach it; the private setGameModel at the
        // end of the class makes the same call.
        gameActivity.setGameModel(model);
    }

    public static void setVideoScreen() {
        if (gameActivity == null)
            return;
        gameActivity.setVideoScreen();
    }

    public static void sendMSGToGame(String msg) {
        if (gameActivity == null)
            return;
        gameActivity.sendMSGToGame(msg);
    }

    public static void connectServer(String appServer, int serverViewingUserNum, int gameType, String ownerId, String userId, int lineId, int openVibration) {
        gameActivity.connectServer(appServer, serverViewingUserNum, gameType, ownerId, userId, lineId, openVibration);
    }

    /**
     * 游戏手柄手柄KEY事件
     */
    public static void onGamePadButton(int keyCode, int action, int ID) {
        gameActivity.onGamePadButtonEvent(keyCode, action, ID);
    }

    /**
     * 游戏手柄手柄摇杆事件
     */
    public static void onGamePadAxis(int xf, int yf, int rightX, int rightY) {
        gameActivity.onGamePadAxisEvent(xf, yf, rightX, rightY);
    }

    public static void onKeyBoardEvent(int keyCode, int keyAction) {
        // The first argument is always passed as 0; only the key code and action come from the
        // caller.
        gameActivity.onKeyBoardEvent(0, keyCode, keyAction);
    }

    public static void switchAVC_new(boolean on) {
        gameActivity.switchAVC_new(on);
    }

    /**
     * 触屏事件
     */
    public static void onCustomTouchEvent(MotionEvent event) {
        // Any exception from touch handling is printed and swallowed, so the caller's touch
        // dispatch never sees it.
        try {
            gameActivity.onCustomTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 鼠标点击事件
     */
    public static void onCustomMouseEvent(int xf, int yf, int clickType, int action) {
        gameActivity.onCustomMouseEvent(xf, yf, clickType, action);
    }

    /**
     * 平台公开 - 渲染视频到新的 SurfaceTexture
     */
    public static void addSurfaceTexture(SurfaceTexture surfaceTexture) {
        gameActivity.addSurfaceTexture(surfaceTexture);
    }

    public static void addSurface(Surface surface) {
        gameActivity.addSurface(surface);
    }

    /**
     * 设置 SDK 音视频卡顿阈值
     *
     * @param videoThreshold Video卡顿阈值
     * @param audioThreshold Audio卡顿阈值
     */
    public static void setAVLagThreshold(int videoThreshold, int audioThreshold) {
        gameActivity.setAVLagThreshold(videoThreshold, audioThreshold);
    }

    public static void startGame(String gamemodem) {
        gameActivity.startGame(gamemodem);
    }
    /**
     * room 创建房间
     */
    public static void connectServer(String appServer, int serverViewingUserNum, int gameType, String ownerId, String userId, int lineId, int openVibration, boolean useMessage) {
        gameActivity.connectServer(appServer, serverViewingUserNum, gameType, ownerId, userId, lineId, openVibration, useMessage);
    }

    /**
     * 通过透传channel传输任意数据
     */
    public static void sendDataToGame(byte[] data, int len) {
        gameActivity.sendDataToGame(data, len);
    }

    /**
     * 启用低延时音频
     */
    public static void enableLowDelayAudio(boolean enable) {
        gameActivity.enableLowDelayAudio(enable);
    }

    public static void sendSensorData(int type, int reserve, int value, int timestamp) {
        gameActivity.sendSensorData(type, reserve, value, timestamp);
    }

    /**
     * 平台公开 - setBitrate
     */
    public static void autoBitrateAdjust(int result) {
        gameActivity.autoBitrateAdjust(result);
    }

    /**
     * 平台公开 - 是否开启数据重传
     */
    public static void switchDataRetransmission(boolean on) {
        gameActivity.switchDataRetransmission(on);
    }

    /**
     * 平台公开 - 是否开启前向纠错
     */
    public static void switchForwardErrorCorrection(boolean on) {
        gameActivity.switchForwardErrorCorrection(on);
    }

    /**
     * 平台公开 - disconnect
     */
    public static void cusDisconnect() {
        gameActivity.cusDisconnect();
    }

    /**
     * 平台公开 - 最大fps
     */
    public static void setFps(int value) {
        gameActivity.setFps(value);
    }

    /**
     * 平台公开 - 超分开关
     */
    public static void superResolutionSwitch(boolean on) {
        gameActivity.superResolutionSwitch(on);
    }

    public static void setCursorMode(int cursorMode) {
        gameActivity.setCursorMode(cursorMode);
    }

    public static void openNewInputMethod(boolean on) {
        gameActivity.openNewInputMethod(on);
    }

    public static void sendStrToClipboard(String clipboard) {
        gameActivity.sendStrToClipboard(clipboard);
    }

    public static void setGameResolution(int inputWidth, int inputHeight) {
        gameActivity.setGameResolution(inputWidth, inputHeight);
    }

    public static void setUse1080VideoFormat(boolean use1080VideoFormat) {
        gameActivity.setUse1080VideoFormat(use1080VideoFormat);
    }

    public static void setUseHuaweiLowlatency(boolean useHuaweiLowlatency) {
        gameActivity.setUseHuaweiLowlatency(useHuaweiLowlatency);
    }

    public static void setGetAppExtraDataPeriodTime(int periodTime) {
        gameActivity.setGetAppExtraDataPeriodTime(periodTime);
    }

    //开启客户渲染
    public static void setUseFixNDKRendGrayBars(boolean isUseFrameworkRunder) {
        gameActivity.setUseFixNDKRendGrayBars(isUseFrameworkRunder);
    }

    public static void setSrUpValue(float sr) {
        gameActivity.setSrUpValue(sr);
    }


    /**
     * 解码输出队列
     */
    public static void setIndexQueueMaxCache(int max_cache) {
        gameActivity.setIndexQueueMaxCache(max_cache);
    }


    public static void resize(String scale) {
        gameActivity.resize(scale);
    }

    public static void openSaveVideoStream(boolean on) {
        // The lookup returns whatever the static initializer registered; if it finds nothing, the
        // call does nothing.
        SaveVideoStreamProtocol service = GameLibProtocolService.getService(SaveVideoStreamProtocol.class);
        if (service != null) {
            service.openOrClose(on);
        }
    }

    public static void setForceUseGetRotation(boolean result) {
        gameActivity.setForceUseGetRotation(result);
    }

    public static void testDecodeError() {
        gameActivity.testDecodeError();
    }

    private static void setGameModel(int model) {
        // Same forwarding as changeGameModel, but not reachable from outside this class.
        gameActivity.setGameModel(model);
    }

}
