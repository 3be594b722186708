package com.sytarix.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;

/**
 * Stand-in for the host app's bridge interface com.sytarix.bridge.WLCGGame (outside code, supplied
 * by the host that loads the plug-in). Only the members the plug-in's WLCGGameImpl implements.
 */
public interface WLCGGame {

    void init(String channelId, Application context, String appID, String intf);

    void setPluginDecoderWhiteList(String pluginDecoderWhiteList);

    @Deprecated
    void init(Application crashHandler, String appID, String intf);

    void startGame(Activity activity, FrameLayout frameLayout, int desirableClarity, String codeRate, WLCGGameListener listener);

    void openDebug(boolean open);

    String setBitrateByLevel(int level);

    void exitGame();

    void exitGame(boolean sendMsg);

    void setVideoScreen(int videoScreen);

    void setBitrate(int bitrate);

    void sendMSGToGame(String message);

    void OpenVibration(boolean openVibration);

    String getMessageForGame();

    void onPause();

    void onResume();

    void setReceiveDateTime(Context context, int mode);

    void openTouchForSurfaceView(boolean enable);

    void reconnectServer();

    void openAutoReconnectServer(boolean reconnect);

    void onGamePadButton(int keycode, int playerID, int down);

    void onGamePadAxis(int axis, int valueX, int valueY, int playerID);

    void onKeyBoardEvent(int netKeyCode, int pressed);

    void onCustomMouseEvent(int xRel, int yRel, int netMouseCode, int pressed);

    void onCustomTouchEvent(MotionEvent event);

    String getSDKVersion();

    void directConnection(String ip, String port, String singalKey, String sessionid);

    void setAVLagThreshold(int acceptedfps);

    void setAVLagThreshold(int acceptedfps, int lostfps);

    void setDecodeFailedTime2Report(int decodeFailedTime);

    void defaultOnKeyUp(int keyCode, KeyEvent event);

    void defaultOnKeyDown(int keyCode, KeyEvent event);

    void defaultOnGenericMotionEvent(MotionEvent event);

    void registerInputDevice(Activity activity);

    void unRegisterInputDevice(Activity activity);

    void sendDataToGame(byte[] data, int type);

    void unRegisterEvent();

    void getNodeList(WLCGResultListener resultListener);

    String getBizData();

    String getExtData();

    void getBitrateConfig(WLCGResultListener resultListener);

    void enableLowDelayAudio(boolean enable);

    void setGamePadUserIndex(int index);

    void openSensor(boolean open);

    void autoBitrateAdjust(int netLevel);

    void switchDataRetransmission(boolean enable);

    void switchForwardErrorCorrection(boolean enable);

    void keepAliveForGame();

    void openVerificationForLastGameData(boolean open);

    void setFps(int fps);

    void setCustomSensorParameter(double xValue, double yValue);

    int getMediaCodecType();

    void customOperatorForType(String type);

    boolean isUDPConnected();

    void setCursorMode(int mode);

    void openNewInputMethod(boolean enable);

    void sendStrToClipboard(String text);

    void openSuperResolution(boolean open);

    void setGameResolution(int Width, int Height);

    void reportToPaasInPlugin(int errorCode, String msg);

    void reportToPaasInPlugin2(Integer[] errorCodes, String[] msgs);

    void extraSetMethod(int key, String value, WLCGResultListener resultListener);

    void extraSetMethod(int key, int value, WLCGResultListener resultListener);

    void extraSetMethod(int key, boolean value, WLCGResultListener resultListener);

    void extraGetMethod(WLCGResultListener resultListener);
}
