/*
 * Implements WLCGGameListener for tests by appending one string per callback to calls, in call
 * order. Error and info codes also go into their own integer lists, so tests can check membership
 * without parsing strings. Only codes, messages, codec errors and server messages are kept; other
 * payloads are reduced to a fixed word.
 */
package com.sytarix.hotfix_sdk;

import com.sytarix.bridge.listener.WLCGGameListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A host's game listener that records each callback as one line. */
public class RecordingGameListener implements WLCGGameListener {
    public final List<String> calls = new ArrayList<>();
    public final List<Integer> errors = new ArrayList<>();
    public final List<Integer> infos = new ArrayList<>();

    /**
     * The extra argument is not recorded; only the code and message appear in calls.
     */
    @Override public void startGameError(int code, String message, String extra) { errors.add(code); calls.add("error " + code + " " + message); }
    @Override public void startGameInfo(int code, String info) { infos.add(code); calls.add("info " + code); }
    @Override public void startGameScreen() { calls.add("screen"); }
    @Override public void showConfigView() { calls.add("configView"); }
    @Override public void videoCodecError(String error) { calls.add("codecError " + error); }
    @Override public void showGameStatisticsData(String data) { calls.add("stats"); }
    @Override public void OnGamePadVibration(int index, int leftMotor, int rightMotor) { calls.add("vibration"); }
    @Override public void onGameData(byte[] data) { calls.add("gameData"); }
    @Override public void onCursorData(int cursorId, String cursorData, int length) { calls.add("cursorData"); }
    @Override public void onCursorPos(int x, int y) { calls.add("cursorPos"); }
    /**
     * Arrays.toString records the messages in order, e.g. ["a", "b"] becomes "serverMessage [a,
     * b]".
     */
    @Override public void onServerMessage(String[] messages) { calls.add("serverMessage " + Arrays.toString(messages)); }
}
