/*
 * Feeds Message objects to a GameHandler built around a recording GameListener and checks which
 * listener call each message code becomes, and in what order. Messages run only when the test
 * idles the main looper, so the recorded calls are compared after shadowOf(...).idle().
 */
package com.obrevo.game.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.obrevo.mobile.game.GameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** GameActivity's message codes turned into GameListener calls on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameHandlerTest {

    /** Records each listener call as one line. */
    static class RecordingListener implements GameListener {
        /**
         * Each call is stored as one string of its name and arguments, so whole sequences can be
         * compared with one assertEquals.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void showConfigView() { calls.add("showConfigView"); }
        @Override public void startGameInfo(int code, String info) { calls.add("info " + code + " " + info); }
        @Override public void startGameError(int code, String info) { calls.add("error " + code + " " + info); }
        @Override public void startGameScreen() { calls.add("screen"); }
        @Override public void videoCodecError(String info) { calls.add("codecError " + info); }
        @Override public void OnGamePadVibration(int port, int large, int small) { calls.add("vibration " + port + " " + large + " " + small); }
        @Override public void onCursorData(int len, String hdr, int pos) { calls.add("cursorData " + len + " " + hdr + " " + pos); }
        @Override public void onCursorPos(int left, int top) { calls.add("cursorPos " + left + " " + top); }
        /**
         * new String(b) decodes the bytes with the platform default charset.
         */
        @Override public void onGameData(byte[] b) { calls.add("gameData " + new String(b)); }
        @Override public void showGameStatisticsData(String data) { calls.add("stats " + data); }
    }

    @Test
    public void resizeAndSuperResolutionResultsReachStartGameInfoWithTheirOwnCode() {
        // Cleared first so the result does not depend on what an earlier test left in this static
        // field.
        GameHandler.cancelled = false;
        RecordingListener listener = new RecordingListener();
        GameHandler handler = new GameHandler(listener);
        // Six codes, 30010 through 30015, each carrying "r" plus its own code as obj.
        for (int code = 30010; code <= 30015; code++) {
            Message message = handler.obtainMessage(code);
            message.obj = "r" + code;
            message.sendToTarget();
        }
        // Nothing is delivered yet: the messages wait in the main looper's queue until it is
        // idled.
        assertEquals(0, listener.calls.size());

        shadowOf(Looper.getMainLooper()).idle();

        // Each message became startGameInfo with its what as the code and its obj as the text, in
        // send order.
        assertEquals(Arrays.asList("info 30010 r30010", "info 30011 r30011", "info 30012 r30012",
                "info 30013 r30013", "info 30014 r30014", "info 30015 r30015"), listener.calls);
    }

    @Test
    public void sessionMessagesBecomeTheirListenerCalls() {
        GameHandler.cancelled = false;
        RecordingListener listener = new RecordingListener();
        GameHandler handler = new GameHandler(listener);

        Message info = handler.obtainMessage(0);
        // For what 0 and what 8, arg1 carries the code and obj the text.
        info.arg1 = 6042;
        info.obj = "connected";
        handler.sendMessage(info);
        Message error = handler.obtainMessage(8);
        error.arg1 = 6075;
        error.obj = "lost";
        handler.sendMessage(error);
        handler.obtainMessage(19).sendToTarget();
        Message createError = handler.obtainMessage(26);
        // The bundle's mime and errorMsg strings, joined by a space, feed both the info call and
        // videoCodecError.
        Bundle bundle = new Bundle();
        bundle.putString("mime", "video/hevc");
        bundle.putString("errorMsg", "no decoder");
        createError.setData(bundle);
        createError.sendToTarget();
        Message vibration = handler.obtainMessage(28);
        vibration.arg2 = 1;
        // From arg2 = 1 and obj "200,60" the listener gets port 1, large 200 and small 60.
        vibration.obj = "200,60";
        vibration.sendToTarget();
        Message clipboard = handler.obtainMessage(33);
        clipboard.obj = "copied";
        clipboard.sendToTarget();
        // This message with what 25 adds no entry: the expected list below has nothing for it.
        Message ping = handler.obtainMessage(25);
        ping.obj = "30";
        ping.sendToTarget();

        shadowOf(Looper.getMainLooper()).idle();

        // Message 26 yields two calls in a row, startGameInfo with code 6170 and then
        // videoCodecError.
        assertEquals(Arrays.asList("info 6042 connected", "error 6075 lost", "screen",
                "info 6170 video/hevc no decoder", "codecError video/hevc no decoder", "vibration 1 200 60", "info 6134 copied"), listener.calls);
    }
}
