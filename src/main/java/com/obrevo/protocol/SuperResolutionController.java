/*
 * Declares control of super resolution for a GamePlugin with a WLCGListener. It takes a code and
 * message to handle, opens super resolution from an info string without resizing, calls resize
 * with a resolution string, and resets its state.
 */
package com.obrevo.protocol;

import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.GamePlugin;

public interface SuperResolutionController {
    void resetData();

    /**
     * The boolean result tells the caller whether this controller took the code and message.
     */
    boolean handle(GamePlugin playGameContext, WLCGListener listener, int code, String message);

    void openSuperResolutionWithoutResize(GamePlugin mPlayGameContext, WLCGListener listener, String superResolutionInfo);

    void callResize(String reslution);
}
