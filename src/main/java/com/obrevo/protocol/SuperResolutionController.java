package com.obrevo.protocol;

import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.PlayGameContext;

/**
 * Drives super resolution for a running game, including its resize requests.
 */
public interface SuperResolutionController {
    void resetData();

    boolean handle(PlayGameContext playGameContext, WLCGListener listener, int code, String message);

    void openSuperResolutionWithoutResize(PlayGameContext mPlayGameContext, WLCGListener listener, String superResolutionInfo);

    void callResize(String reslution);
}
