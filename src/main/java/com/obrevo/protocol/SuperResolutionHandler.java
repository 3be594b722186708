/*
 * Contract for routing typed messages from a GamePlugin, opening super-resolution without
 * resizing, resizing to a stream resolution, and clearing state.
 */
package com.obrevo.protocol;

import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.GamePlugin;

public interface SuperResolutionHandler {

    /**
     * 处理各种情况
     */
    public boolean handle(GamePlugin gamePlugin, WLCGListener WLCGListener, int type, String msg);

    public void openSuperResolutionWithoutResize(GamePlugin gamePlugin, WLCGListener WLCGListener, String msg);

    public void callResize(String streamResolution);

    public void resetData();
}
