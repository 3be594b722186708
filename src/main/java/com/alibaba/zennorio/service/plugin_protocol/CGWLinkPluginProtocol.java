/*
 * Declares the operations a plugin exposes to its caller. These cover connecting with session
 * credentials, attaching a Surface or SurfaceTexture, tuning bitrate, error correction and
 * retransmission, and forwarding gamepad, keyboard, touch, mouse and sensor input. They also cover
 * sending text or bytes to the game, clipboard transfer, and pause and resume hooks. Only the
 * contract is given here, so behaviour depends on the implementer.
 */
package com.alibaba.zennorio.service.plugin_protocol;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

public interface CGWLinkPluginProtocol {

  /**
   * Takes the same identity values that CGGamePrepareObj stores as token, region, userLevel,
   * controllerIds, gameSession, userPriority and vipLevel.
   */
  void connectServer(String token, String regionName, int userLevel, String controlData,
      String sessionId, int userPriority, int vipLevel);

  void initSurfaceView(Activity activity, FrameLayout parent, int position);

  void addSurface(Surface surface);

  void addSurfaceTexture(SurfaceTexture surfaceTexture);

  void setAVLagThreshold(int avLagThreshold);

  void setBitrate(Context context, int nominalBitrate);

  void setVideoScreen(Context context, int screen);

  void setDecodeFailedTime(int decodeFailedTime);

  void setReceiveDateTime(Context context, int receiveDateTime);

  void switchForwardErrorCorrection(boolean enable);

  void switchDataRetransmission(boolean enable);

  void exitGame();

  void openDebug(boolean enable);

  void enableLowDelayAudio(boolean enable);

  void customeDisconnect();

  void OnGamePadButton(int playerid, int key, int value);

  void onGamePadAxis(int playerid, int x_value, int y_value, int z_value);

  void openNewInputMethod(boolean enable);

  void onKeyBoardEvent(int keycode, int action);

  void sendMSGToGame(String message);

  /**
   * Byte-array counterpart of sendMSGToGame, for payloads that are not strings.
   */
  void sendDataToGame(byte[] message);

  void onCustomTouchEvent(MotionEvent event);

  void onCustomMouseEvent(int type, int xpos, int ypos, int btnState);

  void sendSensorData(int type, int x, int y, int z);

  void onPause();

  void onResume();

  void sendStrToClipboard(String message);

  /**
   * The switch is passed as an int here, unlike the boolean enable flags used by the other
   * toggles.
   */
  void autoUDPBitrateAdjust(int enable);

  void extraSetMethod(String key);
}
