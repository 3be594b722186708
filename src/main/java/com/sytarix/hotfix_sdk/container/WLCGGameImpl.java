/*
 * Implements the WLCGGame bridge on top of the SDK. Bridge listeners are wrapped in
 * GameListenerAdapter or ResultListenerAdapter, so SDK callbacks reach the caller as bridge types.
 * Most methods pass their arguments through unchanged. Some map onto differently named SDK calls,
 * such as screen setting to video quality, keep-alive to session reset, and UDP state to
 * game-running state. Others fill in defaults, and a few only log and ignore their arguments.
 * Report methods go to GameSdkManager's reportDot rather than ObrevoSdk.
 */
package com.sytarix.hotfix_sdk.container;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.gson.GsonBuilder;
import com.obrevo.entities.GameData;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ObrevoSdk;
import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.hotfix_sdk.listener.GameListenerAdapter;
import com.sytarix.hotfix_sdk.listener.ResultListenerAdapter;

import java.util.List;

/**
 * Stateless bridge: each call goes straight to the ObrevoSdk or GameSdkManager singleton, so any
 * number of instances behave the same.
 */
public final class WLCGGameImpl implements WLCGGame {
  private static final String TAG = "WLCGGameImpl";


  @Override
  public final void init(String channelId, Application context, String appID, String intf) {
    // channelId is passed through as given; the deprecated overload below sends null in its place.
    ObrevoSdk.getInstance().init(channelId, context, appID, intf);
  }

  @Override
  public final void setPluginDecoderWhiteList(String pluginDecoderWhiteList) {
    // The white list arrives as a single string and is handed on without splitting or checking.
    ObrevoSdk.getInstance().setPluginDecoderWhiteList(pluginDecoderWhiteList);
  }

  @Deprecated
  @Override
  public final void init(Application crashHandler, String appID, String intf) {
    // The Application arrives under the parameter name crashHandler and becomes the SDK's context
    // argument, with a null channel.
    ObrevoSdk.getInstance().init(null, crashHandler, appID, intf);
  }

  @Override
  public final void startGame(Activity activity, FrameLayout frameLayout, int desirableClarity, String codeRate, final WLCGGameListener listener) {
    // The adapter tolerates a null listener, so SDK callbacks are then silently dropped rather
    // than failing.
    ObrevoSdk.getInstance().startGame(activity, frameLayout, desirableClarity, codeRate, new GameListenerAdapter(listener));
  }

  @Override
  public final void openDebug(boolean open) {
    ObrevoSdk.getInstance().openDebug(open);
  }

  @Override
  public final String setBitrateByLevel(int level) {
    // Returns whatever string the SDK produces for the level; no mapping of level values happens
    // here.
    return ObrevoSdk.getInstance().setBitrateByLevel(level);
  }

  @Override
  public final void exitGame() {
    // Same as exitGame(true): the no-argument form always asks the SDK to send the exit message.
    ObrevoSdk.getInstance().exitGame(true);
  }

  @Override
  public final void exitGame(boolean sendMsg) {
    ObrevoSdk.getInstance().exitGame(sendMsg);
  }

  @Override
  public final void setVideoScreen(int videoScreen) {
    // The bridge's screen setting maps onto the SDK's video quality, with the value unchanged.
    ObrevoSdk.getInstance().setVideoQuality(videoScreen);
  }

  @Override
  public final void setBitrate(int bitrate) {
    ObrevoSdk.getInstance().setBitrate(bitrate);
  }

  @Override
  public final void sendMSGToGame(String message) {
    ObrevoSdk.getInstance().sendMSGToGame(message);
  }

  @Override
  public final void OpenVibration(boolean openVibration) {
    // Only logs; the flag has no effect.
    Log.e(TAG, "OpenVibration---->暂未处理");
  }

    @Override
    public final String getMessageForGame() {
        List<GameData> dataList = ObrevoSdk.getInstance().getMessageForGame();
        // A new default Gson serializes the list on each call: an empty list gives "[]" and a null
        // list gives "null".
        return new GsonBuilder().create().toJson(dataList);
    }

    @Override
    public final void onPause() {
        ObrevoSdk.getInstance().onPause();
    }

    @Override
    public final void onResume() {
        ObrevoSdk.getInstance().onResume();
    }

    @Override
    public final void setReceiveDateTime(Context context, int mode) {
        // The context is ignored; only mode reaches the SDK, as its video mode.
        ObrevoSdk.getInstance().setVideoMode(mode);
    }

    @Override
    public final void openTouchForSurfaceView(boolean enable) {
        ObrevoSdk.getInstance().openTouchForSurfaceView(enable);
    }

    @Override
    public final void reconnectServer() {
        ObrevoSdk.getInstance().reconnectServer();
    }

    @Override
    public final void openAutoReconnectServer(boolean reconnect) {
        ObrevoSdk.getInstance().openAutoReconnectServer(reconnect);
    }

    @Override
    public final void onGamePadButton(int keycode, int playerID, int down) {
        ObrevoSdk.getInstance().onGamePadButton(keycode, playerID, down);
    }

    @Override
    public final void onGamePadAxis(int axis, int valueX, int valueY, int playerID) {
        ObrevoSdk.getInstance().onGamePadAxis(axis, valueX, valueY, playerID);
    }

    @Override
    public final void onKeyBoardEvent(int netKeyCode, int pressed) {
        ObrevoSdk.getInstance().onKeyBoardEvent(netKeyCode, pressed);
    }


  @Override
  public final void onCustomMouseEvent(int xRel, int yRel, int netMouseCode, int pressed) {
    ObrevoSdk.getInstance().onCustomMouseEvent(xRel, yRel, netMouseCode, pressed);
  }

  @Override
  public final void onCustomTouchEvent(MotionEvent event) {
    ObrevoSdk.getInstance().onCustomTouchEvent(event);
  }

    @Override
    public final String getSDKVersion() {
        return ObrevoSdk.getInstance().getSDKVersion();
    }

    @Override
    public final void directConnection(String ip, String port, String singalKey, String sessionid) {
        ObrevoSdk.getInstance().ensureInitialized();
    }

    @Override
    public final void setAVLagThreshold(int acceptedfps) {
        // The one-argument form fills in 80 for lostfps, so setAVLagThreshold(30) behaves like
        // setAVLagThreshold(30, 80).
        ObrevoSdk.getInstance().setAVLagThreshold(acceptedfps, 80);
    }

  @Override
  public final void setAVLagThreshold(int acceptedfps, int lostfps) {
    ObrevoSdk.getInstance().setAVLagThreshold(acceptedfps, lostfps);
  }

  @Override
  public final void setDecodeFailedTime2Report(int decodeFailedTime) {
    // Only logs; decodeFailedTime is neither stored nor forwarded.
    Log.e(TAG, "setDecodeFailedTime2Report---->will support as soon as possible");
  }

  @Override
    public final void defaultOnKeyUp(int keyCode, KeyEvent event) {
        // keyCode is dropped; only the KeyEvent, which carries its own key code, is forwarded.
        ObrevoSdk.getInstance().onKeyUp(event);
    }

  @Override
    public final void defaultOnKeyDown(int keyCode, KeyEvent event) {
        // As in defaultOnKeyUp, only the event is forwarded and keyCode is unused.
        ObrevoSdk.getInstance().onKeyDown(event);
    }

    @Override
    public final void defaultOnGenericMotionEvent(MotionEvent event) {
        // Generic motion events, such as joystick or mouse movement, go to the SDK unchanged.
        ObrevoSdk.getInstance().defaultOnGenericMotionEvent(event);
    }

    @Override
    public final void registerInputDevice(Activity activity) {
        ObrevoSdk.getInstance().ensureReady();
    }

    @Override
    public final void unRegisterInputDevice(Activity activity) {
        ObrevoSdk.getInstance().ensureStarted();
    }

    @Override
    public final void sendDataToGame(byte[] data, int type) {
        // The array reference itself is forwarded together with type; no copy is made here.
        ObrevoSdk.getInstance().sendDataToGame(data, type);
    }

    @Override
    public final void unRegisterEvent() {
        ObrevoSdk.getInstance().unRegisterEvent();
    }

    @Override
    public final void getNodeList(WLCGResultListener resultListener) {
        // The SDK reports through the adapter, which forwards succes or error to resultListener
        // when that listener is not null.
        ObrevoSdk.getInstance().getNodeList(new ResultListenerAdapter(resultListener));
    }

    @Override
    public final String getBizData() {
        // Both getters return the SDK's strings directly, without parsing or defaults, so a null
        // from the SDK reaches the caller.
        return ObrevoSdk.getInstance().getBizData();
    }

    @Override
    public final String getExtData() {
        return ObrevoSdk.getInstance().getExtData();
    }

  @Override
  public final void getBitrateConfig(WLCGResultListener resultListener) {
    // Same callback path as getNodeList: results come back through a fresh ResultListenerAdapter.
    ObrevoSdk.getInstance().getBitrateConfig(new ResultListenerAdapter(resultListener));
  }

  @Override
  public final void enableLowDelayAudio(boolean enable) {
    ObrevoSdk.getInstance().enableLowDelayAudio(enable);
  }

  @Override
  public final void setGamePadUserIndex(int index) {
    ObrevoSdk.getInstance().setGamePadUserIndex(index);
  }

  @Override
  public final void openSensor(boolean open) {
    ObrevoSdk.getInstance().openSensor(open);
  }

  @Override
  public final void autoBitrateAdjust(int netLevel) {
    ObrevoSdk.getInstance().autoBitrateAdjust(netLevel);
  }

  @Override
  public final void switchDataRetransmission(boolean enable) {
    ObrevoSdk.getInstance().switchDataRetransmission(enable);
  }

  @Override
  public final void switchForwardErrorCorrection(boolean enable) {
    ObrevoSdk.getInstance().switchForwardErrorCorrection(enable);
  }

  @Override
  public final void keepAliveForGame() {
    // Keep-alive is carried out as an SDK session reset.
    ObrevoSdk.getInstance().resetSession();
  }

  @Override
  public final void openVerificationForLastGameData(boolean open) {
    ObrevoSdk.getInstance().openVerificationForLastGameData(open);
  }

  @Override
  public final void setFps(int fps) {
    ObrevoSdk.getInstance().setFps(fps);
  }

  @Override
  public final void setCustomSensorParameter(double xValue, double yValue) {
    ObrevoSdk.getInstance().setCustomSensorParameter(xValue, yValue);
  }

    @Override
    public final int getMediaCodecType() {
        return ObrevoSdk.getInstance().getMediaCodecType();
    }

    @Override
    public final void customOperatorForType(String type) {
        ObrevoSdk.getInstance().customOperatorForType(type);
    }

    @Override
    public final boolean isUDPConnected() {
        // Answers with the SDK's game-running state.
        return ObrevoSdk.getInstance().isGameRunning();
    }

  @Override
  public final void setCursorMode(int mode) {
    ObrevoSdk.getInstance().setCursorMode(mode);
  }

  @Override
  public final void openNewInputMethod(boolean enable) {
    ObrevoSdk.getInstance().openNewInputMethod(enable);
  }

  @Override
  public final void sendStrToClipboard(String text) {
    ObrevoSdk.getInstance().sendStrToClipboard(text);
  }

  @Override
  public final void openSuperResolution(boolean open) {
    ObrevoSdk.getInstance().openSuperResolution(open);
  }

  @Override
  public final void setGameResolution(int Width, int Height) {
    ObrevoSdk.getInstance().setGameResolution(Width, Height);
  }

  @Override
  public final void reportToPaasInPlugin(int errorCode, String msg) {
    // Sends one code and message pair to GameSdkManager's reportDot.
    GameSdkManager.getInstance().reportDot(errorCode, msg);
  }

  @Override
  public final void reportToPaasInPlugin2(Integer[] errorCodes, String[] msgs) {
    // Codes and messages are paired by index. If either array is null or empty, or their lengths
    // differ, nothing is reported; for example, three codes with two messages send none.
    if (errorCodes != null && msgs != null && errorCodes.length != 0 && msgs.length != 0) {
      if (errorCodes.length == msgs.length) {
        for (int index = 0; index < errorCodes.length; ++index) {
          GameSdkManager.getInstance().reportDot(errorCodes[index], msgs[index]);
        }
      }
    }
  }

    @Override
    public final void extraSetMethod(int key, String value, WLCGResultListener resultListener) {
        new ResultListenerAdapter(resultListener);
        ObrevoSdk.getInstance().extraSetStringParam(key, value);
    }

    @Override
    public final void extraSetMethod(int key, int value, WLCGResultListener resultListener) {
        new ResultListenerAdapter(resultListener);
        ObrevoSdk.getInstance().extraSetIntParam(key, value);
    }

    @Override
    public final void extraSetMethod(int key, boolean value, WLCGResultListener resultListener) {
        new ResultListenerAdapter(resultListener);
        ObrevoSdk.getInstance().extraSetBooleanParam(key, value);
    }

    @Override
    public final void extraGetMethod(WLCGResultListener resultListener) {
        new ResultListenerAdapter(resultListener);
        ObrevoSdk.getInstance().extraGetParam();
    }

}
