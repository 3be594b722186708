/*
 * Adapts the SDK's WLCGListener to the bridge's WLCGGameListener. Each of its eleven callbacks
 * forwards the same arguments, in the same order, to the wrapped listener. A null wrapped listener
 * turns every callback into a no-op, which lets startGame run without a caller listener.
 */
package com.sytarix.hotfix_sdk.listener;

import com.obrevo.game.wlcg.WLCGListener;
import com.sytarix.bridge.listener.WLCGGameListener;

public final class GameListenerAdapter implements WLCGListener {

  /**
   * Set only by the constructor; every callback checks it for null again before use.
   */
  private WLCGGameListener gameListener;

  public GameListenerAdapter(WLCGGameListener gameListener) {
    this.gameListener = gameListener;
  }

  /**
   * code, message and extra pass through untouched; no translation between SDK and bridge codes
   * happens here.
   */
  @Override
  public final void startGameError(int code, String message, String extra) {
    if (null != gameListener) {
      gameListener.startGameError(code, message, extra);
    }
  }

  @Override
  public final void startGameInfo(int code, String info) {
    if (null != gameListener) {
      gameListener.startGameInfo(code, info);
    }
  }

  @Override
  public final void startGameScreen() {
    if (null != gameListener) {
      gameListener.startGameScreen();
    }
  }

  @Override
  public final void showConfigView() {
    if (null != gameListener) {
      gameListener.showConfigView();
    }
  }

  @Override
  public final void videoCodecError(String error) {
    if (null != gameListener) {
      gameListener.videoCodecError(error);
    }
  }

  @Override
  public final void showGameStatisticsData(String data) {
    if (null != gameListener) {
      gameListener.showGameStatisticsData(data);
    }
  }

  @Override
  public final void OnGamePadVibration(int index, int leftMotor, int rightMotor) {
    if (null != gameListener) {
      gameListener.OnGamePadVibration(index, leftMotor, rightMotor);
    }
  }

  @Override
  public final void onGameData(byte[] data) {
    // The byte array reference is forwarded as is, with no copy made here.
    if (null != gameListener) {
      gameListener.onGameData(data);
    }
  }

  @Override
  public final void onCursorData(int cursorId, String cursorData, int length) {
    if (null != gameListener) {
      gameListener.onCursorData(cursorId, cursorData, length);
    }
  }

  @Override
  public final void onCursorPos(int x, int y) {
    if (null != gameListener) {
      gameListener.onCursorPos(x, y);
    }
  }

  @Override
  public final void onServerMessage(String[] messages) {
    // The messages array is handed on as the same reference, including when it is null.
    if (null != gameListener) {
      gameListener.onServerMessage(messages);
    }
  }
}
