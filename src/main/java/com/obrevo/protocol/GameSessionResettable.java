package com.obrevo.protocol;

/**
 * Per-session state that is reset when the game exits, and that hears the first game screen and
 * every game data packet.
 */
public interface GameSessionResettable {
    /**
     * 开始游戏画面
     */
    void onStartGameScreen();

    /**
     * 游戏数据
     */
    void onGameData(byte[] data);

    /**
     * 游戏退出时重置
     */
    void resetData();
}
