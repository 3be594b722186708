/*
 * Adds a start-result callback returning boolean to game event callbacks.
 */
package com.obrevo.protocol;

public interface GameStartListener extends GameEventListener {
    /**
     * 启动游戏信息回调
     */
    boolean startGameInfo(int login, String ErrorMessage);
}
