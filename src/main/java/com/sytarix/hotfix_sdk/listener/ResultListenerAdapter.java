/*
 * Forwards the SDK's result callbacks, succes and error, to a bridge WLCGResultListener, and drops
 * both when that listener is null.
 */
package com.sytarix.hotfix_sdk.listener;

import com.obrevo.game.callback.ResutCallBackListener;
import com.sytarix.bridge.listener.WLCGResultListener;

public final class ResultListenerAdapter implements ResutCallBackListener {

  private WLCGResultListener resultListener;

  public ResultListenerAdapter(WLCGResultListener resultListener) {
    this.resultListener = resultListener;
  }

  @Override
  public final void succes(String result) {
    if (null != resultListener)
      resultListener.succes(result);
  }

  /**
   * The code and message pass through unchanged.
   */
  @Override
  public final void error(int code, String message) {
    if (null != resultListener)
      resultListener.error(code, message);
  }

}
