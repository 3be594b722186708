/*
 * Calls GamePadRegistry's static helpers directly. getKeyCodeFromScanCode fills in a key code from
 * the scan code when a keyboard event has none, and getGamePadUserIndex gives each pad a slot in
 * the static gamePads table, recording its axis profile there. The slots are freed before every
 * test, so the first pad always meets an empty table.
 */
package com.obrevo.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obrevo.entities.WLCGGamePadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;

/** Which slot a physical pad takes, and the key codes corrected from scan codes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GamePadRegistryTest {

    /**
     * Gamepad and joystick sources together, which every pad built here reports.
     */
    private static final int PAD_SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    @Before
    public void freeAllSlots() {
        // gamePads is static, so without this a pad from an earlier test would keep its slot.
        for (WLCGGamePadInfo pad : GamePadRegistry.gamePads) {
            pad.clear();
        }
    }

    /**
     * The shadow makes getDevice return the built device, whose id the event also carries.
     */
    static KeyEvent keyFrom(InputDevice device, int action, int keyCode, int scanCode, int source) {
        KeyEvent event = new KeyEvent(0, 0, action, keyCode, 0, 0, device.getId(), scanCode, 0, source);
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(device);
        return event;
    }

    static InputDevice keyboard(int id) {
        return InputDeviceBuilder.newBuilder().setId(id).setName("USB Keyboard").setSources(InputDevice.SOURCE_KEYBOARD).build();
    }

    @Test
    public void keyboardScanCodesGiveTheKeyTheLayoutLeftOut() {
        InputDevice keyboard = keyboard(7);
        // Each pair is a scan code and the key code expected for it; every event carries key code
        // 0, as if the layout had given none.
        int[][] scanToKey = {
                {1, KeyEvent.KEYCODE_ESCAPE},
                {14, KeyEvent.KEYCODE_DEL},
                {111, KeyEvent.KEYCODE_FORWARD_DEL},
                {19, KeyEvent.KEYCODE_R},
                {71, KeyEvent.KEYCODE_NUMPAD_7},
                {96, KeyEvent.KEYCODE_NUMPAD_ENTER},
        };
        for (int[] pair : scanToKey) {
            KeyEvent event = keyFrom(keyboard, KeyEvent.ACTION_DOWN, 0, pair[0], InputDevice.SOURCE_KEYBOARD);
            // The scan code is part of the message, so a failing pair names itself.
            assertEquals("scan code " + pair[0], pair[1], GamePadRegistry.getKeyCodeFromScanCode(event));
        }
        // A key code the layout did give is kept.
        KeyEvent q = keyFrom(keyboard, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q, 16, InputDevice.SOURCE_KEYBOARD);
        assertEquals(KeyEvent.KEYCODE_Q, GamePadRegistry.getKeyCodeFromScanCode(q));
        // A keyboard shares user 0 and takes no pad slot.
        assertNull(GamePadRegistry.gamePads[0].m_Device);
    }

    @Test
    public void padsTakeTheLowestFreeSlotWithTheirAxisProfile() {
        InputDevice xbox = InputDeviceBuilder.newBuilder().setId(21).setName("Microsoft X-Box 360 pad").setSources(PAD_SOURCES)
                .addMotionRange(MotionEvent.AXIS_RX, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_RY, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_RZ, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
                .build();
        InputDevice wheel = InputDeviceBuilder.newBuilder().setId(22).setName("Racing Wheel").setSources(PAD_SOURCES)
                .addMotionRange(MotionEvent.AXIS_GAS, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0)
                .build();

        // The X-Box pad has the RX, RY and RZ ranges, while the wheel has only GAS and takes the
        // next slot.
        assertEquals(0, GamePadRegistry.getGamePadUserIndex(xbox));
        assertEquals(1, GamePadRegistry.getGamePadUserIndex(wheel));
        // Asking again for a device that already has a slot returns that slot and takes no new
        // one.
        assertEquals(0, GamePadRegistry.getGamePadUserIndex(xbox));
        // Slot 0 records mode 1 and the RX/RY/RZ flag, while the wheel's slot records mode 2.
        assertEquals(1, GamePadRegistry.gamePads[0].m_mode);
        assertTrue(GamePadRegistry.gamePads[0].m_hasRXRYRZ);
        assertEquals(2, GamePadRegistry.gamePads[1].m_mode);

        for (int id = 23; id <= 24; id++) {
            // Ids 23 and 24 take slots 2 and 3; their results are not checked.
            GamePadRegistry.getGamePadUserIndex(InputDeviceBuilder.newBuilder().setId(id).setName("pad " + id).setSources(PAD_SOURCES).build());
        }
        // All four slots taken: a fifth pad is refused.
        InputDevice fifth = InputDeviceBuilder.newBuilder().setId(25).setName("pad 25").setSources(PAD_SOURCES).build();
        assertEquals(-1, GamePadRegistry.getGamePadUserIndex(fifth));
    }
}
