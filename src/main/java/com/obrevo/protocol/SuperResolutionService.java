package com.obrevo.protocol;

import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.playgame.GamePlugin;

/**
 * @Description 超分服务接口
 */
public interface SuperResolutionService {
    /**
     * 初始化
     */
    public void init(GamePlugin gamePlugin, WLCGListener wlcgListener, LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo, SuperReslutionDownInfo mSuperReslutionDownInfo);

}
