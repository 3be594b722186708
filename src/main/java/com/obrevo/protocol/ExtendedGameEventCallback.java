/*
 * Adds to GameEventCallback a startGameInfo hook that takes a type and a message and returns a
 * boolean.
 */
package com.obrevo.protocol;

public interface ExtendedGameEventCallback extends GameEventCallback {

    boolean startGameInfo(int type, String msg);

}
