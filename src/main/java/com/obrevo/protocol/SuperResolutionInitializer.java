/*
 * Declares the single step that starts super resolution for a GamePlugin and WLCGListener. It
 * works from the local library info and the download info passed in.
 */
package com.obrevo.protocol;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.GamePlugin;

public interface SuperResolutionInitializer {
    void init(GamePlugin playGameContext, WLCGListener listener, LocalSuperResolutionSoInfo localSuperResolutionSoInfo, SuperReslutionDownInfo superReslutionDownInfo);
}
