/*
 * Contract between the caller and a game session implementation. startGame receives the host
 * Activity, a FrameLayout, a width, a height, a bitrate string and a WLCGListener. The other
 * methods pass key, gamepad, mouse, touch, keyboard and sensor input, settings such as bitrate,
 * fps and cursor mode, and lifecycle calls (onPause, onResume) on to the implementation. Most
 * methods return void, so results reach the caller through the WLCGListener or later calls.
 * setBitrateByLevel, getSDKVersion and getBizData return Strings directly.
 */
package com.obrevo.playgame;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obrevo.entities.SdkExtraSetEnum;
import com.obrevo.game.wlcg.WLCGListener;

public interface GamePlugin {
    void notifyEvent(int extra, String data1);

    /**
     * The bitrate is passed as a String here, while setBitrate and autoBitrateAdjust take ints.
     */
    void startGame(Activity ca, FrameLayout webViewLayout, int width, int height, String bitrate, WLCGListener wlcgListener);

    void setExtraSetting(SdkExtraSetEnum extra, String data);

    void exitGame(boolean intervenGame);

    void customOperatorForType(String operator);

    void openSensor(boolean openSensor);

    void sendSensorData(int eventType, int x, int y, int z);

    void openNewInputMethod(boolean open);

    void setFps(int fps);

    void releaseDecoder();

    void setForceUseGetRotation(boolean forceUseGetRotation);

    void setGamePadUserIndex(int index);

    void flushBuffers();

    void resetInput();

    void disableSensor();

    void switchForwardErrorCorrection(boolean open);

    void switchDataRetransmission(boolean open);

    void onGamePadButton(int gamepadIndex, int keyCode, int action);

    void sendMSGToGame(String msg);

    void autoBitrateAdjust(int forceBitrate);

    void enableCursor();

    void handleKeyDown(KeyEvent keyEvent);

    void handleKeyUp(KeyEvent keyEvent);

    void superResolutionSwitch(boolean superResolutionSwitch);

    void cusDisconnect();

    void stopStream();

    void enableLowDelayAudio(boolean open);

    void setCursorMode(int mode);

    void onCustomMouseEvent(int keyCode, int actionFlag, int x, int y);

    void onCustomTouchEvent(MotionEvent motionEvent);

    void setAVLagThreshold(int speedDiff, int timeDiff);

    void setCustomSensorParameter(double lowPassAlpha, double highPassAlpha);

    void setBitrate(int bitrate);

    String setBitrateByLevel(int level);

    void onGamePadAxis(int gamepadIndex, int axisType, int x, int y);

    void setDecodeFailedTime(int time);

    void reconnectServer();

    void onKeyBoardEvent(int action, int keycode);

    void defaultOnGenericMotionEvent(MotionEvent motionEvent);

    void OpenVibration(boolean open);

    void onPause();

    void onResume();

    void sendDataToGame(byte[] data, int length);

    void setGameResolution(int ratiox, int ratioy);

    String getSDKVersion();

    void setIndexQueueMaxCache(int time);

    String getBizData();


    void resize(String aspectRatio);

    void setScreenOrientation(int screenOrientation);

    void startStream();

    void testDecodeError();

    void sendStrToClipboard(String text);
}
