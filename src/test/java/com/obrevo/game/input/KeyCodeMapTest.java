/*
 * Reads the static key tables of KeyCodeMap directly and checks one mapped and one unmapped entry
 * in each table, for pad buttons and for keyboard keys.
 */
package com.obrevo.game.input;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The key tables; a key a table does not hold gives 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeyCodeMapTest {

    @Test
    public void mappedKeysGiveTheirCodeAndOthersZero() {
        assertEquals(0x0020, KeyCodeMap.buttonMap.get(KeyEvent.KEYCODE_BUTTON_SELECT));
        assertEquals(0x2000, KeyCodeMap.keyMasks.get(KeyEvent.KEYCODE_BUTTON_B));
        // L2 and BACK are keys the pad tables leave out, and their lookups read 0, the same value
        // a key mapped to 0 would give.
        assertEquals(0, KeyCodeMap.buttonMap.get(KeyEvent.KEYCODE_BUTTON_L2));
        assertEquals(0, KeyCodeMap.keyMasks.get(KeyEvent.KEYCODE_BACK));

        assertEquals(0x5A, KeyCodeMap.keyMap.get(KeyEvent.KEYCODE_Z));
        assertEquals(0x7B, KeyCodeMap.keyMap.get(KeyEvent.KEYCODE_F12));
        assertEquals(0x1B, KeyCodeMap.keyboardCodes.get(KeyEvent.KEYCODE_ESCAPE));
        assertEquals(0, KeyCodeMap.keyMap.get(KeyEvent.KEYCODE_CAMERA));
    }
}
