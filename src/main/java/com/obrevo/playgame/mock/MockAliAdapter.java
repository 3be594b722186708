/*
 * Provides a GamePlugin that never runs a game. Its startGame reports code 6109, along with the
 * passed stream data, through WLCGReportFactory. It then hands the same code to the listener's
 * startGameError. Every other lifecycle, input, sensor, stream and setting method is empty apart
 * from a log line in stopStream, and the String getters return an empty string, so callers can
 * invoke them in any order with no effect. The class keeps no state besides its log tag.
 */
package com.obrevo.playgame.mock;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.SdkExtraSetEnum;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.service.GameSdkManager;

/**
 * @Description 阿里适配器的空实现：阿里sdk已经剔除，方法均不做处理，启动游戏时直接回调错误
 */

public final class MockAliAdapter implements GamePlugin {

    private static final String TAG = TAGUtils.buildLogTAG("MockAliAdapter");

    @Override
    public void startGame(Activity activity, FrameLayout gameContainer, int srWidth, int srHeight, String streamData, WLCGListener listener) {
        Log.d(TAG, "startGame: 阿里sdk已经剔除，不进行启动游戏操作，返回startGameError,code=6109");
        // getInstance runs first while reportSdkInfo is called statically; the returned instance
        // is not used.
        WLCGReportFactory.getInstance();
        // The stream data is appended to the report message so the report carries the request that
        // reached this plugin.
        WLCGReportFactory.reportSdkInfo(GameSdkManager.application, 6109, "paas调度出现错误，不应该调度到阿里,gameData=" + streamData);
        // A null listener is allowed; the failure is then only reported and never delivered to a
        // caller.
        if (listener != null) {
            listener.startGameError(6109, "MockAliAdapter", "paas调度出现错误，不应该调度到阿里");
        }
    }

    /**
     * onPause and onResume have nothing to suspend or restore, since startGame creates no session.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Touch, gamepad, keyboard and mouse input are dropped without effect.
     */
    @Override
    public void onCustomTouchEvent(MotionEvent motionEvent) {

    }

    @Override
    public void onGamePadButton(int deviceId, int keyCode, int event) {

    }

    @Override
    public void onGamePadAxis(int deviceId, int flags, int xAxis, int yAxis) {

    }

    @Override
    public void onKeyBoardEvent(int keyCode, int event) {

    }

    @Override
    public void onCustomMouseEvent(int movementX, int movementY, int action, int buttonCode) {

    }

    /**
     * There is nothing to close, because no game was ever started here.
     */
    @Override
    public void exitGame(boolean gameExitTip) {

    }

    /**
     * Sensor values are ignored, like every other input.
     */
    @Override
    public void sendSensorData(int sensorSoure, int x, int y, int z) {

    }

    @Override
    public void setCustomSensorParameter(double magnification_hz, double magnification_gyro) {

    }

    /**
     * Data and messages meant for the game are discarded.
     */
    @Override
    public void sendDataToGame(byte[] msg, int length) {

    }

    @Override
    public void sendMSGToGame(String cmd_code) {

    }

    @Override
    public void notifyEvent(int notify_type, String msg) {

    }

    @Override
    public void reconnectServer() {

    }

    @Override
    public void testDecodeError() {

    }

    @Override
    public void disableSensor() {

    }

    @Override
    public void customOperatorForType(String type) {

    }

    /**
     * Bitrate, frame rate and other stream tuning setters store nothing, so later getters cannot
     * reflect them.
     */
    @Override
    public void setBitrate(int bitrate) {

    }

    @Override
    public void setFps(int fps) {

    }

    @Override
    public void setGamePadUserIndex(int gamePadUserIndex) {

    }

    @Override
    public void setAVLagThreshold(int audioLagThresholdMs, int videoLagThresholdMs) {

    }

    @Override
    public void setDecodeFailedTime(int decodeFailedTime) {

    }

    @Override
    public void setIndexQueueMaxCache(int indexQueueMaxCacheSize) {

    }

    @Override
    public void enableCursor() {

    }

    @Override
    public void openSensor(boolean enable) {

    }

    @Override
    public void enableLowDelayAudio(boolean shouldHandleAudioStream) {

    }

    @Override
    public void setGameResolution(int srWidth, int srHeight) {

    }

    @Override
    public void flushBuffers() {

    }

    /**
     * An empty string rather than null comes back, so callers can concatenate or compare without a
     * null check.
     */
    @Override
    public String getSDKVersion() {
        return "";
    }

    @Override
    public void sendStrToClipboard(String isHavaTaskToken) {

    }

    @Override
    public void setExtraSetting(SdkExtraSetEnum sdk, String jsonParam) {

    }

    @Override
    public void setCursorMode(int cursorMode) {

    }

    @Override
    public void openNewInputMethod(boolean isUseIme) {

    }

    @Override
    public void handleKeyDown(KeyEvent keyEvent) {

    }

    @Override
    public void handleKeyUp(KeyEvent keyEvent) {

    }

    @Override
    public void startStream() {

    }

    /**
     * Only logs; there is no stream to stop.
     */
    @Override
    public void stopStream() {
        Log.d(TAG, "initAli: 阿里sdk已经剔除，不进行初始化操作！！！");
    }

    @Override
    public void cusDisconnect() {

    }

    @Override
    public void releaseDecoder() {

    }

    /**
     * No business data exists, so the empty string is returned here too.
     */
    @Override
    public String getBizData() {
        return "";
    }

    @Override
    public void autoBitrateAdjust(int type) {

    }

    /**
     * No level is applied; whatever level is given, the empty string comes back.
     */
    @Override
    public String setBitrateByLevel(int level) {
        return "";
    }

    @Override
    public void OpenVibration(boolean isOpen) {

    }

    @Override
    public void setForceUseGetRotation(boolean forceUse) {

    }

    @Override
    public void switchForwardErrorCorrection(boolean isOpen) {

    }

    @Override
    public void switchDataRetransmission(boolean isOpen) {

    }

    @Override
    public void superResolutionSwitch(boolean isOpen) {

    }

    @Override
    public void setScreenOrientation(int screenOrientation) {

    }

    @Override
    public void resetInput() {

    }

    @Override
    public void defaultOnGenericMotionEvent(MotionEvent motionEvent) {

    }

    @Override
    public void resize(String resolution) {

    }
}
