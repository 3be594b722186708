package com.obrevo.protocol;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.PlayGameContext;

/**
 * Starts super resolution from the local so info and the chosen model info.
 */
public interface SuperResolutionInitializer {
    void init(PlayGameContext playGameContext, WLCGListener listener, LocalSuperResolutionSoInfo localSuperResolutionSoInfo, SuperReslutionDownInfo superReslutionDownInfo);
}
