/*
 * Runs one list of calls through the static WLCGConfig facade and then the same list through a new
 * WLCGGameImpl, with a proxy adapter on a fresh GameSdkManager recording each call. The two
 * records must match in content and in order, and the facade's setBitrateByLevel result must equal
 * the plug-in's. A filter over the record then checks that key-down and key-up each reach exactly
 * one handler, in that order.
 */
package com.obrevo.game.wlcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obrevo.playgame.GamePlugin;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The static facade WLCGConfig reaches the game adapter with the same operations and
 * arguments as the plug-in entry WLCGGameImpl.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WLCGConfigTest {

    /** A game adapter that records every call it gets as "name[args]". */
    private static GamePlugin recordingAdapter(final List<String> calls) {
        // The proxy implements GamePlugin only, and every call on it lands in the one handler
        // below.
        return (GamePlugin) Proxy.newProxyInstance(GamePlugin.class.getClassLoader(), new Class<?>[]{GamePlugin.class},
                (proxy, method, args) -> {
                    // equals, hashCode and toString are answered here, by identity and a fixed
                    // name, so they never show up in the record when a list or map touches the
                    // adapter.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "adapter";
                    }
                    // deepToString prints array contents, so the data call records as
                    // "sendDataToGame[[1, 2, 3], 3]"; a call with no arguments passes null here
                    // and records as "onPausenull".
                    calls.add(method.getName() + Arrays.deepToString(args));
                    // Calls that return a String get "answer", which is what setBitrateByLevel
                    // gives back on both paths; every other call gets null.
                    return method.getReturnType() == String.class ? "answer" : null;
                });
    }

    @Test
    public void facadeCallsReachTheAdapterLikeThePluginEntry() throws Exception {
        GameSdkManager manager = SdkTestSupport.freshManager(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        // The adapter goes on the fresh manager before any facade call, so both paths below find
        // it.
        manager.gameAdapter = recordingAdapter(calls);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1f, 2f, 0);
        // The motion is marked as joystick input, and the same event object then goes through both
        // paths.
        motion.setSource(InputDevice.SOURCE_JOYSTICK);
        byte[] data = {1, 2, 3};

        WLCGConfig.onGamePadButton(1, KeyEvent.KEYCODE_BUTTON_A, 0);
        WLCGConfig.onGamePadAxis(1, 0x2007, 100, -100);
        WLCGConfig.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
        WLCGConfig.onCustomMouseEvent(8194, 8210, 5, 6);
        WLCGConfig.onCustomTouchEvent(motion);
        WLCGConfig.defaultOnKeyDown(KeyEvent.KEYCODE_BUTTON_A, key);
        WLCGConfig.defaultOnKeyUp(KeyEvent.KEYCODE_BUTTON_A, key);
        WLCGConfig.defaultOnGenericMotionEvent(motion);
        WLCGConfig.setGamePadUserIndex(2);
        WLCGConfig.openNewInputMethod(true);
        WLCGConfig.setCursorMode(1);
        WLCGConfig.sendStrToClipboard("clip");
        WLCGConfig.sendDataToGame(data, data.length);
        WLCGConfig.sendMSGToGame("msg");
        WLCGConfig.setBitrate(3000);
        String level = WLCGConfig.setBitrateByLevel(2);
        // setAVLagThreshold is the one facade call made through getInstance rather than
        // statically.
        WLCGConfig.getInstance().setAVLagThreshold(200, 10);
        WLCGConfig.switchDataRetransmission(true);
        WLCGConfig.switchForwardErrorCorrection(false);
        WLCGConfig.setFps(60);
        WLCGConfig.setGameResolution(1280, 720);
        WLCGConfig.onPause();
        WLCGConfig.onResume();
        // The list is copied before clear, because clear would also empty it if it were kept by
        // reference.
        List<String> viaFacade = new ArrayList<>(calls);
        calls.clear();

        WLCGGameImpl game = new WLCGGameImpl();
        game.onGamePadButton(1, KeyEvent.KEYCODE_BUTTON_A, 0);
        game.onGamePadAxis(1, 0x2007, 100, -100);
        game.onKeyBoardEvent(KeyEvent.KEYCODE_A, 8210);
        game.onCustomMouseEvent(8194, 8210, 5, 6);
        game.onCustomTouchEvent(motion);
        game.defaultOnKeyDown(KeyEvent.KEYCODE_BUTTON_A, key);
        game.defaultOnKeyUp(KeyEvent.KEYCODE_BUTTON_A, key);
        game.defaultOnGenericMotionEvent(motion);
        game.setGamePadUserIndex(2);
        game.openNewInputMethod(true);
        game.setCursorMode(1);
        game.sendStrToClipboard("clip");
        game.sendDataToGame(data, data.length);
        game.sendMSGToGame("msg");
        game.setBitrate(3000);
        // The plug-in's answer is compared with the facade's here, because the record holds only
        // call names and arguments.
        assertEquals(level, game.setBitrateByLevel(2));
        game.setAVLagThreshold(200, 10);
        game.switchDataRetransmission(true);
        game.switchForwardErrorCorrection(false);
        game.setFps(60);
        game.setGameResolution(1280, 720);
        game.onPause();
        game.onResume();

        // List equality is by position, so an extra, missing or reordered call on either path
        // fails here.
        assertEquals(calls, viaFacade);
        assertEquals("answer", level);
        assertTrue(viaFacade.toString(), viaFacade.contains("onGamePadButton[1, " + KeyEvent.KEYCODE_BUTTON_A + ", 0]"));
        assertTrue(viaFacade.toString(), viaFacade.contains("openNewInputMethod[true]"));
        assertTrue(viaFacade.toString(), viaFacade.contains("sendStrToClipboard[clip]"));
        // A key press reaches the adapter's key-down handler and a release its key-up handler.
        List<String> keyHandlers = new ArrayList<>();
        for (String call : viaFacade) {
            if (call.startsWith("handleKey")) {
                // Each entry is cut at its first '[', so "handleKeyDown[...]" keeps just
                // "handleKeyDown".
                keyHandlers.add(call.substring(0, call.indexOf('[')));
            }
        }
        // The list must hold exactly these two entries in this order, so a second key handler call
        // from either event fails the test.
        assertEquals(Arrays.asList("handleKeyDown", "handleKeyUp"), keyHandlers);
    }
}
