/*
 * Opens a session through GameDelegate for each test, then feeds built pad, keyboard and mouse
 * events to GamePadInputHandler and reads the last message the recording WLCGCore got.
 * WLinkConfig.openNewInputMethod chooses the framing: true gives "InputV2" messages of Inputv2,
 * false gives "Input" messages of InputDev. Pad slots live in static tables that are cleared
 * before each test, and the core's records are cleared after connect, so each test sees only its
 * own inputs.
 */
package com.obrevo.gamepad;

import static com.obrevo.service.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.obrevo.entities.WLCGGamePadInfo;
import com.obrevo.game.control.GameDelegate;
import com.obrevo.game.input.KeyCodeMap;
import com.obrevo.mobile.ShadowGameActivity;
import com.obrevo.mobile.WLCGCore;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.entity.GamePadInfo;
import com.obrevo.mobile.entity.InputDev;
import com.obrevo.mobile.entity.Inputv2;
import com.obrevo.mobile.game.GameListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInputEvent;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Physical pad and keyboard events routed by GamePadInputHandler through WLinkConfig, GameSdk,
 * GameDelegate and GameActivity to the native core, in both protobuf framings.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadInputHandlerTest {

    /**
     * The sources of every pad built here: gamepad and joystick together.
     */
    private static final int PAD_SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    /**
     * The recording core behind the static GameActivity, fetched again in each setUp.
     */
    private WLCGCore core;

    /** Connects a session against the native stand-in and waits for first_video. */
    @Before
    public void startStreaming() throws ReflectiveOperationException {
        // gamePads and padInfos are static and outlive a test, so a pad left from an earlier test
        // would hold slot 0, which the stick test expects to get.
        for (WLCGGamePadInfo pad : GamePadRegistry.gamePads) {
            pad.clear();
        }
        for (GamePadInfo pad : KeyCodeMap.padInfos) {
            pad.clear();
        }
        // GameActivity's doFrame reposts itself every frame; frames must follow the clock.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surfaceView = new SurfaceView(activity);
        activity.setContentView(surfaceView);
        // Called for its side effect only, before the static gameActivity field is read by
        // reflection below.
        GameDelegate.getInstance();
        Field field = GameDelegate.class.getDeclaredField("gameActivity");
        field.setAccessible(true);
        // The Robolectric shadow of the GameActivity hands out the core whose commands and inputs
        // are recorded.
        core = ((ShadowGameActivity) Shadow.extract(field.get(null))).getCore();
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, 18, new QuietListener());
        GameDelegate.connectServer("127.0.0.1", 9000, 0, "token-1", "", 18, 5000);
        idle(1500);
        // Drops what the connect itself recorded, so the size counts and the last input below
        // belong to this test.
        core.clearRecords();
    }

    @After
    public void disconnect() {
        // Ends the session after every test, and the idle lets the disconnect run before the next
        // setUp connects again.
        GameDelegate.cusDisconnect();
        idle(200);
    }

    /**
     * The event carries the device id and scan code, and the shadow makes event.getDevice() return
     * this built device with its sources.
     */
    private static KeyEvent keyFrom(InputDevice device, int action, int keyCode, int scanCode, int source) {
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, device.getId(), scanCode, 0, source);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(device);
        return event;
    }

    /**
     * Takes the newest recorded input, checks its method name ("InputV2" or "Input") and casts its
     * message; if nothing was recorded, the get throws.
     */
    private <T> T lastInput(String method, Class<T> type) {
        List<WLCGCore.Input> inputs = core.inputs();
        WLCGCore.Input last = inputs.get(inputs.size() - 1);
        assertEquals(method, last.method);
        return type.cast(last.message);
    }

    @Test
    public void padButtonReachesTheGameAsItsXinputBitInBothFramings() {
        InputDevice pad = InputDeviceBuilder.newBuilder().setId(31).setName("Generic Gamepad").setSources(PAD_SOURCES).build();
        // A new handler's userIndex is left as it is, and the first pad comes out as user 0.
        GamePadInputHandler handler = new GamePadInputHandler();

        WLinkConfig.openNewInputMethod(true);
        assertTrue(handler.handleKeyEvent(keyFrom(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 304, InputDevice.SOURCE_GAMEPAD)));
        // The new framing names the device with an enum rather than a number, and carries the user
        // and the mask in a GamePad sub-message.
        Inputv2.OneInputOPData down = lastInput("InputV2", Inputv2.OneInputOPData.class);
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_XINPUT, down.getOpDevice());
        assertEquals(0, down.getGamePad().getUserIndex());
        assertEquals(0x1000, down.getGamePad().getWButtons());

        // L2 is an axis: KeyCodeMap has no button bit for it, so the key is taken but nothing sent.
        int sent = core.inputs().size();
        assertTrue(handler.handleKeyEvent(keyFrom(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, 312, InputDevice.SOURCE_GAMEPAD)));
        assertEquals(sent, core.inputs().size());

        // The index the app set (setGamePadUserIndex) replaces the slot; the old framing sends the
        // held mask as the value of op 1024.
        WLinkConfig.openNewInputMethod(false);
        handler.userIndex = 2;
        assertTrue(handler.handleKeyEvent(keyFrom(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 311, InputDevice.SOURCE_GAMEPAD)));
        InputDev.OneInputOPData old = lastInput("Input", InputDev.OneInputOPData.class);
        assertEquals(3, old.getOpDevice());
        assertEquals(2, old.getXinputUserIndex());
        assertEquals(1024, old.getInputOp());
        // A went down earlier on user 0 without a release, yet the value for user 2 holds R1's
        // bit, 0x0200, alone.
        assertEquals(0x0200, old.getValue());
    }

    @Test
    public void keyboardScanCodeIsSentAsTheKeyItStandsFor() {
        InputDevice keyboard = InputDeviceBuilder.newBuilder().setId(32).setName("USB Keyboard").setSources(InputDevice.SOURCE_KEYBOARD).build();
        // The keyboard case is checked in the old framing only.
        WLinkConfig.openNewInputMethod(false);

        // The layout gave no key code; scan code 1 is KEY_ESC.
        assertTrue(new GamePadInputHandler().handleKeyEvent(keyFrom(keyboard, KeyEvent.ACTION_DOWN, 0, 1, InputDevice.SOURCE_KEYBOARD)));
        InputDev.OneInputOPData esc = lastInput("Input", InputDev.OneInputOPData.class);
        assertEquals(1, esc.getOpDevice());
        // The keyboard goes on device 1, and the op is 0x1B, the same code
        // KeyCodeMap.keyboardCodes gives for KEYCODE_ESCAPE.
        assertEquals(0x1B, esc.getInputOp());
        assertEquals(InputDev.OneInputOPData.InputState.OP_STATE_DOWN, esc.getInputState());

        // Keys that are neither pad buttons nor from a keyboard (a mouse's back button) are left
        // to the host.
        InputDevice mouse = InputDeviceBuilder.newBuilder().setId(33).setName("USB Mouse").setSources(InputDevice.SOURCE_MOUSE).build();
        int sent = core.inputs().size();
        // false tells the caller the key was not taken, and the unchanged size shows that nothing
        // was sent.
        assertFalse(new GamePadInputHandler().handleKeyEvent(keyFrom(mouse, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, InputDevice.SOURCE_MOUSE)));
        assertEquals(sent, core.inputs().size());
    }

    @Test
    public void padSticksAndHatReachTheGame() {
        // A pad takes a slot, whose device gives the axes' ranges.
        InputDevice stick = InputDeviceBuilder.newBuilder().setId(34).setName("Generic Gamepad").setSources(PAD_SOURCES)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .build();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        // One pointer whose coordinates hold X 0.5, Y -1 and hat X 1, sent as a joystick move from
        // the built device.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1f, 1f,
                stick.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(stick);
        WLinkConfig.openNewInputMethod(true);

        // The slots were cleared in setUp, so this first pad gets slot 0.
        int userIndex = GamePadRegistry.getGamePadUserIndex(stick);
        assertEquals(0, userIndex);
        new GamePadInputHandler().processJoystickAxes(userIndex, GamePadRegistry.gamePads[userIndex], event, -1);

        List<WLCGCore.Input> inputs = core.inputs();
        // One event gives five messages; only the first, the hat, and the third, the left stick,
        // are checked.
        assertEquals(5, inputs.size());
        Inputv2.OneInputOPData.GamePad hat = ((Inputv2.OneInputOPData) inputs.get(0).message).getGamePad();
        assertEquals(0x0008, hat.getWButtons());  // HAT right is DPAD_RIGHT
        Inputv2.OneInputOPData.GamePad left = ((Inputv2.OneInputOPData) inputs.get(2).message).getGamePad();
        // X at 0.5 comes out as 16383, half of 32767 rounded down, and Y at -1 comes out as
        // +32767, so Y is sent with its sign flipped.
        assertEquals(16383, left.getSThumbLX());
        assertEquals(32767, left.getSThumbLY());
    }

    /**
     * Every callback is empty, so the session runs but nothing reacts to its events.
     */
    private static class QuietListener implements GameListener {
        @Override public void showConfigView() { }
        @Override public void startGameInfo(int code, String info) { }
        @Override public void startGameError(int code, String info) { }
        @Override public void startGameScreen() { }
        @Override public void videoCodecError(String info) { }
        @Override public void OnGamePadVibration(int port, int largeMotor, int smallMotor) { }
        @Override public void onCursorData(int len, String hdr, int pos) { }
        @Override public void onCursorPos(int left, int top) { }
        @Override public void onGameData(byte[] data) { }
        @Override public void showGameStatisticsData(String data) { }
    }
}
