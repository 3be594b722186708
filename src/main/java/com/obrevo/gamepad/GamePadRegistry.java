/*
 * Keeps four static controller slots shared with the input handler, and corrects Android key codes
 * per device. getGamePadUserIndex resolves an InputDevice to a slot, claiming the first free slot
 * for an unseen gamepad and recording a mode plus capability flags from its name and the joystick
 * axes it reports; the motion handler later reads those settings. getKeyCodeFromScanCode calls it
 * first, so looking up a key can itself claim a slot. It then passes the key through a fixed chain
 * of name- and scan-code-based stages, in which each later stage may overwrite an earlier result.
 */
package com.obrevo.gamepad;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obrevo.entities.WLCGGamePadInfo;
import com.obrevo.mobile.view.MyLog;

public final class GamePadRegistry
{

    /**
     * Indexed by user index 0..3; a slot is free while its m_Device is null, and its fields also
     * hold the latest axis values written by the motion handler.
     */
    public static WLCGGamePadInfo gamePads[] = new WLCGGamePadInfo[4];

    private static String logTag = "WLCGGamePacUtility";

    /**
     * Fills every slot up front so code indexing gamePads never meets a null entry unless a slot
     * is replaced from outside.
     */
    static
    {
        for( int i = 0; i < 4; i++ )
        {
            gamePads[i] = new WLCGGamePadInfo();
        }
    }

    /**
     * Returns the event's own key code untouched for devices the registry cannot place (-1). For
     * every other device, including non-gamepad devices mapped to user 0, the stages below run in
     * order and the last one that matches decides the result, which may be 0 when nothing
     * resolves.
     */
    public static int getKeyCodeFromScanCode( KeyEvent event )
    {
        int original_keyCode = event.getKeyCode();
        int scanCode = event.getScanCode();
        if( getGamePadUserIndex( event.getDevice() ) == -1 )
        {
            return original_keyCode;
        }

        // Stays empty when the device or its name is null, so no name-based table applies and only
        // the source- and scan-code-based stages can change the key.
        String device_name = "";
        try
        {
            if( event.getDevice() != null && event.getDevice().getName() != null )
            {
                device_name = event.getDevice().getName().toLowerCase();
            }
        }
        catch( StackOverflowError e )
        {

        }
        int keyCode = original_keyCode;
        // Scan codes 304..315 from the listed controller names are remapped to button codes.
        // Within a case the name checks run in sequence, so later matches overwrite earlier ones;
        // e.g. scan 304 gives 100 by default but 99 or 96 for two of the listed names.
        if( device_name.contains( "btp-2185" )
                || device_name.contains( "hjc game [betop controller]" )
                || device_name.contains( "litestar ls pc controller" )
                || device_name.contains( "hjc qanba joystick plus" )
                || device_name.contains( "hjc game [ betop controller ]" )
                || device_name.contains("[betop controller]")
                )
        {
            // Scan codes outside 304..315 fall through with the key code unchanged.
            switch( scanCode )
            {
                case 304:
                    if( device_name.contains( "litestar" ) )
                    {
                        keyCode = 99;
                    }
                    else
                    {
                        keyCode = 100;
                    }

                    if( device_name.contains( "logitech" ) )
                    {
                        keyCode = 99;
                    }
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 96;
                    }
                    break;

                case 305:
                    if( device_name.contains( "litestar" ) )
                    {
                        keyCode = 96;
                    }
                    else
                    {
                        keyCode = 97;
                    }
                    if( device_name.contains( "logitech" ) )
                    {
                        keyCode = 96;
                    }
                    break;

                case 306:
                    if( device_name.contains( "litestar" ) )
                    {
                        keyCode = 97;
                    }
                    else
                    {
                        keyCode = 96;
                    }
                    if( device_name.contains( "logitech" ) )
                    {
                        keyCode = 97;
                    }
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 99;
                    }
                    break;

                case 307:
                    if( device_name.contains( "litestar" ) )
                    {
                        keyCode = 100;
                    }
                    else
                    {
                        keyCode = 99;
                    }
                    if( device_name.contains( "logitech" ) )
                    {
                        keyCode = 100;
                    }
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 100;
                    }
                    break;

                case 308:
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 103;
                    }
                    else
                    {
                        keyCode = 102;
                    }
                    break;

                case 309:
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 102;
                    }
                    else
                    {
                        keyCode = 103;
                    }
                    break;

                case 310:
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 105;
                    }
                    else
                    {
                        keyCode = 104;
                    }
                    break;

                case 311:
                    if( device_name.contains( "hjc qanba joystick plus" ) )
                    {
                        keyCode = 104;
                    }
                    else
                    {
                        keyCode = 105;
                    }
                    break;

                // Scan codes 312..315 map the same way for every listed name.
                case 312:
                    keyCode = 109;
                    break;

                case 313:
                    keyCode = 108;
                    break;

                case 314:
                    keyCode = 106;
                    break;

                case 315:
                    keyCode = 107;
                    break;
            }
        }

        // fix alitv virtual keyboard scancode not equal to keycode
        if( device_name.contains( "alitv-vkeyboard" ) )
        {
            switch( scanCode )
            {
                // This table also covers small scan codes, so the Escape and Enter scan codes of
                // this device become button codes 96 and 97.
                case 0x1:// #define KEY_ESC        1
                    keyCode = 96;
                    break;

                case 0x1c:// #define KEY_ENTER        28
                    keyCode = 97;
                    break;

                case 0x130:// #define BTN_A            0x130
                    keyCode = 100;
                    break;

                case 0x133:// #define BTN_X            0x133
                    keyCode = 99;
                    break;

                case 0x135:// #define BTN_Z            0x135
                    keyCode = 103;
                    break;

                case 0x136:// #define BTN_TL            0x136
                    keyCode = 102;
                    break;

                case 0x138:// #define BTN_TL2            0x138
                    keyCode = 109;
                    break;

                case 0x139:// #define BTN_TR2            0x139
                    keyCode = 108;
                    break;
            }
        }

        // fix logitech g29 scancode not equal to keycode
        if( device_name.contains( "logitech g29" ) )
        {
            // Maps two scan-code ranges, 288..291 and 304..315, onto the same buttons; e.g. 289
            // and 305 both yield 96.
            switch( scanCode )
            {
                case 288:// #define BTN_TRIGGER 0x120
                    keyCode = 99;// #define KEYCODE_BUTTON_X 99
                    break;

                case 289:// #define BTN_THUMB        0x121
                    keyCode = 96;// #define KEYCODE_BUTTON_A 96
                    break;

                case 290:// #define BTN_THUMB2        0x122
                    keyCode = 97;// #define KEYCODE_BUTTON_B 97
                    break;

                case 291:// #define BTN_TOP        0x123
                    keyCode = 100;// #define KEYCODE_BUTTON_Y 100
                    break;

                case 304:// #define BTN_A            0x130
                    keyCode = 99;// #define KEYCODE_BUTTON_X 99
                    break;

                case 305:// #define BTN_B            0x131
                    keyCode = 96;// #define KEYCODE_BUTTON_A 96
                    break;

                case 306:// #define BTN_C            0x132
                    keyCode = 97;// #define KEYCODE_BUTTON_B 97
                    break;

                case 307:// #define BTN_X            0x133
                    keyCode = 100;// #define KEYCODE_BUTTON_Y 100
                    break;

                case 308:// #define BTN_Y            0x134
                    keyCode = 102;// #define KEYCODE_BUTTON_L1 102
                    break;

                case 309:// #define BTN_Z            0x135
                    keyCode = 103;// #define KEYCODE_BUTTON_R1 103
                    break;

                case 310:// #define BTN_TL            0x136
                    keyCode = 104;// #define KEYCODE_BUTTON_L2 104
                    break;

                case 311:// #define BTN_TR            0x137
                    keyCode = 105;// #define KEYCODE_BUTTON_R2 105
                    break;

                case 312:// #define BTN_TL2            0x138
                    keyCode = 109;// #define KEYCODE_BUTTON_SELECT 109
                    break;

                case 313:// #define BTN_TR2            0x139
                    keyCode = 108;// #define KEYCODE_BUTTON_START 108
                    break;

                case 314:// #define BTN_SELECT        0x13a
                    keyCode = 106;// #define KEYCODE_BUTTON_THUMBL 106
                    break;

                case 315:// #define BTN_START            0x13b
                    keyCode = 107;// #define KEYCODE_BUTTON_THUMBR 107
                    break;

            }
        }

        // fix logitech g920 scancode not equal to keycode
        if (device_name.contains("logitech g920"))
        {
            // Unlike the previous table, 288..297 map to a different button layout; e.g. 288
            // yields 96 here but 99 in the table above.
            switch (scanCode) {
                case 288:// #define BTN_TRIGGER 0x120
                    keyCode = 96;// #define KEYCODE_BUTTON_A 96
                    break;
                case 289:// #define BTN_THUMB        0x121
                    keyCode = 97;// #define KEYCODE_BUTTON_B 97
                    break;
                case 290:// #define BTN_THUMB2        0x122
                    keyCode = 99;// #define KEYCODE_BUTTON_X 99
                    break;
                case 291:// #define BTN_TOP        0x123
                    keyCode = 100;// #define KEYCODE_BUTTON_Y 100
                    break;
                case 292:
                    keyCode = 103;
                    break;
                case 293:
                    keyCode = 102;
                    break;
                case 294:
                    keyCode = 108;
                    break;
                case 295:
                    keyCode = 109;
                    break;
                case 296:
                    keyCode = 107;
                    break;
                case 297:
                    keyCode = 106;
                    break;
            }
        }

        // map scancode 158 of gpio-keys devices to button select
        if( scanCode == 158 && device_name.contains( "gpio-keys" ) )
        {
            keyCode = 109;
        }
        // Any gamepad-sourced Back key becomes 109, the code the tables above label Select, so it
        // falls within the handler's gamepad button range.
        if( ( event.getSource() & InputDevice.SOURCE_GAMEPAD ) != 0 && keyCode == KeyEvent.KEYCODE_BACK )
        {
            keyCode = 109;
        }

        // Only fills keys still at 0: scan codes 0x120..0x12b from a joystick-class source, or
        // from a matching name, map onto consecutive numbered buttons, e.g. 0x123 gives 188 + 3 =
        // 191.
        if( keyCode == 0 && scanCode >= 0x120 && scanCode <= 0x12b && ( ( ( event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 ) || device_name.contains( "betop" ) ) )
        {
            keyCode = 188 + ( scanCode - 0x120 );// gamepad buttons keyCode is KeyEvent.KEYCODE_BUTTON_1 and after
        }

        // mapping function key scancodes to F keys
        if( scanCode >= 59 && scanCode <= 68 )
        {
            // Runs regardless of source or earlier results, and no later stage touches a non-zero
            // code, so these scan codes always end as F keys; e.g. scan 63 gives 63 - 59 + 131 =
            // 135, and scan 88 gives 142.
            keyCode = scanCode - 59 + 131;// KEYCODE_F1-KEYCODE_F10
        }
        else if( scanCode == 87 || scanCode == 88 )
        {
            keyCode = scanCode - 87 + 141; // KEYCODE_F11-KEYCODE_F12
        }

        // Last-chance table for keyboard-sourced events that still have code 0 and a non-zero scan
        // code; unmatched scan codes leave the code at 0.
        if( keyCode == 0 && scanCode != 0 && ( ( event.getSource() & InputDevice.SOURCE_KEYBOARD ) != 0 ) )
        {
            MyLog.d(logTag,"键盘：：："+String.valueOf( keyCode ));
            switch( scanCode )
            {
                case 1: {
                    keyCode = 111;
                    break;
                }
                case 14: {
                    keyCode = 67;
                    break;
                }
                case 29: {
                    keyCode = 113;
                    break;
                }
                case 55: {
                    keyCode = 155;
                    break;
                }
                case 58: {
                    keyCode = 115;
                    break;
                }
                case 119: {
                    keyCode = 121;
                    break;
                }
                case 110: {
                    keyCode = 124;
                    break;
                }
                case 111: {
                    keyCode = 112;
                    break;
                }
                case 19: {
                    keyCode = 46;
                    break;
                }
                case 20: {
                    keyCode = 48;
                    break;
                }
                case 21: {
                    keyCode = 53;
                    break;
                }
                case 22: {
                    keyCode = 49;
                    break;
                }
                case 69: {
                    keyCode = 143;
                    break;
                }
                case 70: {
                    keyCode = 116;
                    break;
                }
                case 71: {
                    keyCode = 151;
                    break;
                }
                case 72: {
                    keyCode = 152;
                    break;
                }
                case 73: {
                    keyCode = 153;
                    break;
                }
                case 74: {
                    keyCode = 156;
                    break;
                }
                case 75: {
                    keyCode = 148;
                    break;
                }
                case 76: {
                    keyCode = 149;
                    break;
                }
                case 77: {
                    keyCode = 150;
                    break;
                }
                case 78: {
                    keyCode = 157;
                    break;
                }
                case 79: {
                    keyCode = 145;
                    break;
                }
                case 80: {
                    keyCode = 146;
                    break;
                }
                case 81: {
                    keyCode = 147;
                    break;
                }
                case 82: {
                    keyCode = 144;
                    break;
                }
                case 83: {
                    keyCode = 158;
                    break;
                }
                case 96: {
                    keyCode = 160;
                    break;
                }
                case 97: {
                    keyCode = 114;
                    break;
                }
                case 98: {
                    keyCode = 154;
                    break;
                }
                case 99: {
                    keyCode = 120;
                    break;
                }
                default:
                    break;
            }
        }


        // A 0 result is only logged; callers still receive it.
        if( keyCode == 0 )
        {
            MyLog.e( logTag, "unknown key event. scancode:" + scanCode );
        }

        MyLog.i( logTag, "getKeyCodeFromScanCode. original keyCode:" + original_keyCode + " scanCode:" + scanCode + " corrected keyCode:" + keyCode + " source:" + event.getSource() );
        return keyCode;

    }

    /**
     * Resolves a device to a slot index. It returns -1 for a null device, or when a new gamepad
     * finds all four slots taken. It returns 0 without touching any slot for devices lacking
     * either the joystick-class or gamepad source bits, and for names containing gpio-keys.
     * Otherwise it returns the slot already holding the same device id, or a newly claimed free
     * slot.
     */
    @TargetApi( Build.VERSION_CODES.JELLY_BEAN )
    public static int getGamePadUserIndex( InputDevice Device )
    {
        if( Device == null )
        {
            return -1;
        }
        String device_name = "";
        try
        {
            if( Device != null && Device.getName() != null )
            {
                device_name = Device.getName().toLowerCase();
            }
            MyLog.d( "手柄名称：       》》", device_name );
        }
        catch( StackOverflowError e )
        {

        }
        // check if this device is our concerned game control device
        if( ( Device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK ) == 0 ||
                ( Device.getSources() & InputDevice.SOURCE_GAMEPAD ) == 0 )
        {
            // Such devices share index 0 with whatever gamepad occupies slot 0.
            MyLog.i( "getGamePadUserIndex", "not joystick. treat as user 0." );
            return 0;
        }

        if( device_name.contains( "gpio-keys" ) )
        {
            return 0;
        }

        // check if touched before
        int user_index = -1;
        // The loop stops at the slot whose device id matches, and separately remembers the first
        // empty slot seen before that; e.g. with slots 0 and 2 held by other devices, a new device
        // gets null_index 1.
        int null_index = -1;
        for( int i = 0; i < 4; i++ )
        {
            if( gamePads[i].m_Device != null && gamePads[i].m_Device.getId() == Device.getId() )
            {
                user_index = i;
                break;
            }
            if( gamePads[i].m_Device == null && null_index == -1 )
            {
                null_index = i;
            }
        }

        // if new device, put it in our devices
        if( user_index == -1 && null_index != -1 && gamePads[null_index].m_Device == null && Device != null )
        {
            gamePads[null_index].m_Device = Device;
            user_index = null_index;// 手柄的索引

            // Counts only ranges whose source includes the joystick class; the totals drive mode
            // and flags below, e.g. a device reporting RX, RY and RZ reaches 3 and, in mode 1 or
            // 3, sets m_hasRXRYRZ.
            int rxryrz_count = 0;
            int ltrt_count = 0;
            int gas_break_throttle_count = 0;
            // count the joystick axes the device reports
            for( InputDevice.MotionRange motionRange : Device.getMotionRanges() )
            {
                if( ( motionRange.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 )
                {
                    Log.v( "AXIS>>>>","==="+motionRange.getAxis() );
                    if( motionRange.getAxis() == MotionEvent.AXIS_RX ||
                            motionRange.getAxis() == MotionEvent.AXIS_RY ||
                            motionRange.getAxis() == MotionEvent.AXIS_RZ )
                    {
                        ++rxryrz_count;
                    }
                    else if( motionRange.getAxis() == MotionEvent.AXIS_LTRIGGER ||
                            motionRange.getAxis() == MotionEvent.AXIS_RTRIGGER )
                    {
                        ++ltrt_count;
                    }
                    else if( motionRange.getAxis() == MotionEvent.AXIS_BRAKE ||
                            motionRange.getAxis() == MotionEvent.AXIS_GAS ||
                            motionRange.getAxis() == MotionEvent.AXIS_THROTTLE )
                    {
                        ++gas_break_throttle_count;
                    }
                }
            }

            // Mode is chosen by first match. A specific name string gives mode 1 with flags from
            // the axis counts. Any gas, brake or throttle axis, or either of two specific names,
            // gives mode 2. Another specific name gives mode 3, and everything else gets mode 0.
            // Modes 3 and 0 both take the default axis branch in the motion handler.
            if( device_name.contains( "x-box" ) )
            {
                gamePads[null_index].m_mode = 1;
                gamePads[null_index].m_brakeOnLeft = true;
                gamePads[null_index].m_dropGasBrake = false;
                gamePads[null_index].m_hasRXRYRZ = false;
                gamePads[null_index].m_hasLTRT   = false;

                // Flags need exact counts: only all three of RX/RY/RZ, or both triggers, set them,
                // so a device reporting just RX and RY keeps m_hasRXRYRZ false.
                if( rxryrz_count == 3 )// has Rxyz axis
                {
                    gamePads[null_index].m_hasRXRYRZ = true;
                }
                if( ltrt_count == 2 )// has triggers axis
                {
                    gamePads[null_index].m_hasLTRT   = true;
                }
            }


            else if( gas_break_throttle_count > 0 || device_name.contains( "flydigi motionelf x9" ) || device_name.contains("broadcom bluetooth hid"))
            {
                gamePads[null_index].m_mode = 2;
                gamePads[null_index].m_hasRXRYRZ = false;
                gamePads[null_index].m_hasLTRT   = false;
                gamePads[null_index].m_brakeOnLeft = true;
                gamePads[null_index].m_dropGasBrake = false;

                // Per-name overrides within mode 2: one name moves brake to the right trigger, two
                // others make the handler skip brake and gas entirely.
                if( device_name.contains("wamo") )
                {
                    gamePads[null_index].m_brakeOnLeft = false;
                }

                if( device_name.contains("betop") || device_name.contains("memsart") )
                {
                    gamePads[null_index].m_dropGasBrake = true;// 不处理刹车和油门
                }
            }
            //罗技G920
            else if (device_name.contains("logitech g920")){
                gamePads[null_index].m_mode = 3;
                MyLog.e( "罗技G920>>>","rxryrz_count==="+rxryrz_count
                        +"    ltrt_count=="+ ltrt_count+"   gas_break_throttle_count=="+gas_break_throttle_count );
              gamePads[null_index].m_brakeOnLeft = true;
                gamePads[null_index].m_dropGasBrake = false;

                gamePads[null_index].m_hasRXRYRZ = false;
                gamePads[null_index].m_hasLTRT = true;

                if( rxryrz_count == 3 )// has Rxyz axis
                {
                    gamePads[null_index].m_hasRXRYRZ = true;
                }
                if( ltrt_count == 2 )// has triggers axis
                {
                    gamePads[null_index].m_hasLTRT = true;
                }

            }

            // other gamepads
            else
            {
                // The default mode clears all capability flags, so the handler reads the right
                // stick from Z/RX and RZ only.
                gamePads[null_index].m_mode = 0;
                gamePads[null_index].m_hasRXRYRZ = false;
                gamePads[null_index].m_hasLTRT   = false;
                gamePads[null_index].m_brakeOnLeft = true;
                gamePads[null_index].m_dropGasBrake = false;

            }

            user_index = null_index;
        }

        // The range check guards the log line, which indexes gamePads; -1 from a null device or a
        // full registry skips it.
        if( user_index >= 0 && user_index < 4 )
        {
            MyLog.i( "getGamePadUserIndex", "device:" + Device.getId()+ " device:" + Device.getName() + " null_index:" + null_index + " user_index:" + user_index + " mode:" + gamePads[user_index].m_mode +
                    " rxryrz:" + gamePads[user_index].m_hasRXRYRZ + " ltrt:" + gamePads[user_index].m_hasLTRT );
        }
        return user_index;
    }

    /**
     * Builds a multi-line text listing each slot as {index, slot text}, relying on the static
     * initializer having filled all four entries.
     */
    private static String dumpGamePads()
    {
        String result = "GamePads Information\n";
        for( int i = 0; i < 4; ++i )
        {
            result += ( "{" + i + ", " + gamePads[i].toString() + "}\n");
        }
        return result;
    }
}
