package com.sytarix.bridge.listener;

/**
 * Stand-in for the host app's game callback interface com.sytarix.bridge.listener.WLCGGameListener
 * (outside code, implemented by the host). Only the members the plug-in calls.
 */
public interface WLCGGameListener {

    void startGameError(int code, String message, String extra);

    void startGameInfo(int code, String info);

    void startGameScreen();

    void showConfigView();

    void videoCodecError(String error);

    void showGameStatisticsData(String data);

    void OnGamePadVibration(int index, int leftMotor, int rightMotor);

    void onGameData(byte[] data);

    void onCursorData(int cursorId, String cursorData, int length);

    void onCursorPos(int x, int y);

    void onServerMessage(String[] messages);
}
