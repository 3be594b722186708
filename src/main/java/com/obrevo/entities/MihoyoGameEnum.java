/*
 * Maps a tenant key to a known environment entry that carries the tenant key, a game id and a
 * description; create falls back to env_not_compare when no key matches.
 */
package com.obrevo.entities;

import android.text.TextUtils;

public enum MihoyoGameEnum {

    env_not_compare("","","没有匹配到原神环境"),
    env_dev("1349587751577718786","3007","原神dev环境"),
    env_prod("1331570818001539074","3007","原神生产环境"),
    env_prod_pre("1331512206348652546","3008","原神预发环境"),
    env_yace("1341586887646777345","3009","原神压测环境"),
    env_sandbox("1398096231875612674","3011","原神沙箱beta环境"),
    env_qa("1318399108897181698","3007","原神QA环境"),
    env_tishen("1402865197806391297","3012","原神提审环境");

    String tenantKey;
    String gameId;
    String desc;

    MihoyoGameEnum(String tenantKey, String gameId, String desc) {
        this.tenantKey = tenantKey;
        this.gameId = gameId;
        this.desc = desc;
    }

    /**
     * Scans values() in declaration order and returns the first entry whose tenantKey equals key;
     * a null key equals no non-null tenantKey. Only tenantKey is matched. Several entries share
     * gameId 3007, so a gameId cannot be traced back to a single entry.
     */
    public static MihoyoGameEnum create(String key){
        for (MihoyoGameEnum mihoyoGameEnum : MihoyoGameEnum.values()){
            if (TextUtils.equals(key, mihoyoGameEnum.tenantKey)){
                return mihoyoGameEnum;
            }
        }
        return env_not_compare;
    }

    public final String getTenantKey() {
        return tenantKey==null?"":tenantKey;
    }

    public final String getGameId() {
        return gameId==null?"":gameId;
    }

    public final String getDesc() {
        return desc==null?"":desc;
    }
}
