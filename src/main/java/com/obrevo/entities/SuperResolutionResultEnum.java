package com.obrevo.entities;

/**
 * The "sre" value of the start-game parameters: whether the game asks for super resolution.
 */
public enum SuperResolutionResultEnum {
    NOT_SUPPORT(0),//0-不支持超分
    SUPPORT(1);//1-支持超分
    public final int value;

    SuperResolutionResultEnum(int value) {
        this.value = value;
    }
}
