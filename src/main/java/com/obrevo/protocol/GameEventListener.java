/*
 * Callbacks for game start on a platform, first screen, exit, incoming game data, and outgoing
 * data with length.
 */
package com.obrevo.protocol;

import com.obrevo.entities.PlatFormEnum;

public interface GameEventListener {
    /**
     * 游戏启动
     */
    void onStartGame(PlatFormEnum platFormEnum);

    /**
     * 开始游戏画面
     */
    void onStartGameScreen();

    /**
     * 游戏退出
     */
    void onGameExit();

    /**
     * 游戏数据
     */
    void onGameData(byte[] data);

    /**
     * 发送数据到游戏
     */
    void sendDataToGame(byte[] data, int length);
}
