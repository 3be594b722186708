/*
 * Contract for measuring network against a URL with a result callback, and querying progress.
 */
package com.obrevo.protocol;

import com.obrevo.game.callback.ResutCallBackListener;

/**
 * @Description 网络测量
 */
public interface NetworkMeasurer {
    void measure(String url, ResutCallBackListener callBackListener);

    boolean isMeasureNetworkIng();
}
