/*
 * Declares the callbacks for a game session: exit, incoming data bytes, data with a type to send
 * to the game, start on a platform, and screen start.
 */
package com.obrevo.protocol;

import com.obrevo.entities.PlatFormEnum;

public interface GameEventCallback {
    void onGameExit();

    void onGameData(byte[] data);

    void sendDataToGame(byte[] data, int type);

    void onStartGame(PlatFormEnum platFormEnum);

    void onStartGameScreen();
}
