/*
 * Turns Android joystick motion and key events into gamepad axis, button and keyboard calls on
 * WLinkConfig. Each event's device is first resolved to one of the four shared slots in
 * GamePadRegistry, and that slot's mode and flags decide which Android axes feed the stick and
 * trigger values. Those values are written back into the shared slot object, so they persist
 * between events. A non-negative userIndex replaces the slot index in every outgoing call.
 */
package com.obrevo.gamepad;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obrevo.entities.WLCGGamePadInfo;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.view.MyLog;

/**
 * gamepad down/up unified interface
 *
 * @see KeyEvent
 * @see MotionEvent
 */
public final class GamePadInputHandler
{
    /**
     * -1 means no override; any value >= 0 is sent as the user index for both axis and button
     * events instead of the registry slot.
     */
    public int userIndex = -1;

    private void setGamePadUserIndex( int user )
    {
        userIndex = user;
    }

    private void handleKeyDown( KeyEvent event )
    {
        handleKeyEvent( event );
    }

    private void handleKeyUp( KeyEvent event )
    {
        handleKeyEvent( event );
    }

    private void defaultOnGenericMotionEvent( MotionEvent event )
    {
        // Check that the event came from the joystick.
        if( ( ( event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK ) != 0 ) && event.getAction() == MotionEvent.ACTION_MOVE )
        {
            // 判断手柄是否已经加入游戏，如果加入，记录手柄索引
            int user_index = GamePadRegistry.getGamePadUserIndex( event.getDevice() );
            // -1 comes back for a null device or when all four slots already hold other devices;
            // such motion is dropped.
            if( user_index == -1 )
            {
                MyLog.e( "CU_Android","onGenericMotionEvent. Fail to get user_index." );
                return;
            }
            MyLog.d( "这里不是onKey事件：：：：", "user_index：：：=\t" + String.valueOf( user_index ) );
            int histroySize = event.getHistorySize();
            MyLog.d( "这里不是onKey事件：：：：", " historySize：：：=\t" + String.valueOf( histroySize ) );
            // Batched samples are sent oldest first, then the current values via position -1, so
            // the receiver sees movement in time order; e.g. a history size of 3 yields four
            // rounds of five axis calls.
            for( int i = 0; i < histroySize; ++i )
            {
                processJoystickAxes( user_index, GamePadRegistry.gamePads[user_index], event, i );
            }
            processJoystickAxes( user_index, GamePadRegistry.gamePads[user_index], event, -1 );
        }
    }

    /**
     * Returns 0 when the device has no range for this axis on the event's source, or when the
     * reading lies within the range's flat band; e.g. flat 0.1 turns 0.08 into 0 but passes -0.5
     * through. A negative historical_pos reads the current value.
     */
    private static float readAxis( MotionEvent event, InputDevice device, int axis, int historical_pos )
    {
        InputDevice.MotionRange range = device.getMotionRange( axis, event.getSource() );
        if( range != null )
        {
            float flat = range.getFlat();
            float value = historical_pos < 0 ? event.getAxisValue( axis ) : event.getHistoricalAxisValue( axis, historical_pos );
            if( Math.abs( value ) > flat )
            {
                return value;
            }
        }

        return 0;
    }

    public final void processJoystickAxes( int user_index, WLCGGamePadInfo gamePad, MotionEvent event, int historical_pos )
    {
        float axis_hat_x = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_HAT_X, historical_pos );
        MyLog.d( "processJoystickInput", "hat_x====" + String.valueOf( axis_hat_x ) );

        float axis_hat_y = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_HAT_Y, historical_pos );
        MyLog.d( "processJoystickInput", "hat_y====" + String.valueOf( axis_hat_y ) );

        // Axis values in -1..1 scale to signed 16-bit stick values; Y is negated so Android's
        // negative-up reading comes out positive, e.g. AXIS_Y -1.0 gives LY 32767.
        gamePad.LX = ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_X, historical_pos ) );
        gamePad.LY = 0 - ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_Y, historical_pos ) );

        // Mode was set by GamePadRegistry when the device got its slot: 2 takes the right stick
        // from Z/RZ and triggers from brake/gas/throttle, 1 picks axes by its capability flags,
        // and any other mode (0 or 3) takes the final branch.
        if( gamePad.m_mode == 2 )
        {
            gamePad.RX = ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_Z, historical_pos ) );
            gamePad.RY = 0 - ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RZ, historical_pos ) );

            //check if gas/brake should be dropped
            if( !gamePad.m_dropGasBrake )
            {
                float brake = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_BRAKE, historical_pos );
                float gas = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_GAS, historical_pos );
                float throttle = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_THROTTLE, historical_pos );

                // merge gas with throttle
                float mergedGas = Math.max( gas, throttle );

                if( gamePad.m_brakeOnLeft )
                {
                    gamePad.L2 = ( int ) ( 255.0f * brake );
                    gamePad.R2 = ( int ) ( 255.0f * mergedGas );
                }
                else
                {
                    gamePad.L2 = ( int ) ( 255.0f * mergedGas );
                    gamePad.R2 = ( int ) ( 255.0f * brake );
                }

                MyLog.i( "Gloud","gamePad: brake:" + brake + " gas:" + gas + " throttle:" + throttle + " gamepad.L2:" + gamePad.L2 + " R2:" + gamePad.R2 );

            }
        }

        else if( gamePad.m_mode == 1 )
        {

            // When both flags are set, the RXRYRZ block below runs second and overwrites RX, RY,
            // L2 and R2; with neither set, those four keep whatever the slot held from earlier
            // events.
            if( gamePad.m_hasLTRT )
            {
                gamePad.RX =  ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_Z, historical_pos ) );
                gamePad.RY =  0 - ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RZ, historical_pos ) );
                float axis_ltrigger = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_LTRIGGER, historical_pos );
                float axis_rtrigger = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RTRIGGER, historical_pos );

                gamePad.L2 = ( int )( 255.0f * axis_ltrigger );
                gamePad.R2 = ( int )( 255.0f *  axis_rtrigger );
                MyLog.i( "Gloud","gamePad: AXIS_LTRIGGER:" + axis_ltrigger + " AXIS_RTRIGGER:" + axis_rtrigger + " gamepad.L2:" + gamePad.L2 + " R2:" + gamePad.R2 );

            }

            if( gamePad.m_hasRXRYRZ )
            {

                gamePad.RX =  ( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RX, historical_pos ) );
                gamePad.RY =  0-( int ) ( 32767.0f *
                        readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RY, historical_pos ) );

                // Here Z and RZ are read as full-range triggers: -1..1 shifts to 0..2 and scales
                // to 0..254, e.g. Z at -1.0 gives 0 and Z at 0.5 gives (int)(127 * 1.5) = 190.
                gamePad.L2 = ( int )( 127.0f * ( 1.0f + readAxis( event, gamePad.m_Device, MotionEvent.AXIS_Z, historical_pos ) ) );
                gamePad.R2 = ( int )( 127.0f * ( 1.0f + readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RZ, historical_pos ) ) );
            }
        }

        else {
            // The right X comes from whichever of Z and RX has the larger magnitude, with ties
            // going to RX; e.g. Z 0.3 and RX -0.6 give RX = (int)(32767 * -0.6) = -19660 before
            // the adjustment below.
            float axis_rx = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_Z, historical_pos );
            float axis_ry = readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RX, historical_pos );
            if (Math.abs(axis_rx) > Math.abs(axis_ry)) {
                gamePad.RX = (int) (32767.0f * axis_rx);
            } else {
                gamePad.RX = (int) (32767.0f * axis_ry);
            }
            gamePad.RY =  0-( int ) ( 32767.0f * readAxis( event, gamePad.m_Device, MotionEvent.AXIS_RZ, historical_pos ) );
            MyLog.d( "gloud--->"," axis_z "+axis_rx+" axis_rx "+axis_ry+" gamepad.RX "+gamePad.RX );
        }

        // negative values decrease by 1 to fix centering problem
        // (full range is -32768 to 32767).
        if( gamePad.LX < 0 ) {
            // E.g. a full -1.0 deflection scales to -32767 and becomes -32768; every negative
            // value shifts by one, so -100 becomes -101.
            gamePad.LX--;
        }
        if( gamePad.LY < 0 ) {
            gamePad.LY--;
        }
        if( gamePad.RX < 0 ) {
            gamePad.RX--;
        }
        if( gamePad.RY < 0 ) {
            gamePad.RY--;
        }

        MyLog.w( "CU_Android2222", "gamePad: wbuttons:" + gamePad.wButtons + " L2:" + gamePad.L2 + " R2:" + gamePad.R2 + " LX:" + gamePad.LX + " LY:" + gamePad.LY + " RX:" + gamePad.RX + " RY:" + gamePad.RY
                + " HAT_X:" + axis_hat_x +" HAT_Y:" + axis_hat_y );
        // the user_index specified by app takes precedence
        int outUserIndex = this.userIndex;
        if(outUserIndex < 0)
            outUserIndex = user_index;
        //hat axis
        WLinkConfig.onGamePadAxis( outUserIndex, 0x2011, ( int ) axis_hat_x, ( int ) axis_hat_y );
        //right axis
        WLinkConfig.onGamePadAxis( outUserIndex, 0x2008, gamePad.RX, gamePad.RY );
        //left axis
        WLinkConfig.onGamePadAxis( outUserIndex, 0x2007, gamePad.LX, gamePad.LY );
        //trigger
        WLinkConfig.onGamePadAxis( outUserIndex, 0x2009, gamePad.L2, 0 );
        WLinkConfig.onGamePadAxis( outUserIndex, 0x2010, 0, gamePad.R2 );
    }


    /**
     * Returns true when the event was forwarded. A gamepad-range key from a device the registry
     * cannot place returns false without trying the keyboard branch. The scan-code lookup may
     * itself claim a registry slot for an unseen gamepad.
     */
    public final boolean handleKeyEvent( KeyEvent event )
    {

        int keyCode = GamePadRegistry.getKeyCodeFromScanCode( event );
        // The raw KeyEvent action value is passed on as is rather than converted to a boolean.
        int isDown = event.getAction();
        // some gamepad scan code is mapped to android special keys. so we deal with gamepad buttons seperately
        if(( keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT ) || ( keyCode >= KeyEvent.KEYCODE_BUTTON_A && keyCode <= KeyEvent.KEYCODE_BUTTON_MODE )
                || ( keyCode >= KeyEvent.KEYCODE_BUTTON_1 && keyCode <= KeyEvent.KEYCODE_BUTTON_16 ) )
        {
            //设备在手柄的索引
            int user_index = GamePadRegistry.getGamePadUserIndex( event.getDevice() );
            MyLog.d( "游戏手柄：：：：user_index", "=====" + String.valueOf( user_index ) );
            if( user_index == -1 )
            {
                return false;
            }
            // replace user_index with the user_index specified by app, if it is set.
            int outUserIndex = userIndex;
            if(outUserIndex < 0)
                outUserIndex = user_index;

            WLinkConfig.onGamePadButton( outUserIndex, keyCode, isDown );
            return true;
        }

        // keyboard keys
        else if(( event.getSource() & InputDevice.SOURCE_KEYBOARD ) != 0
                ||  keyCode == KeyEvent.KEYCODE_ENTER
                ||  keyCode == KeyEvent.KEYCODE_DEL )
        {
            // Keyboard events carry no user index; the keyboard source bit, or Enter/Delete from
            // any source, routes them here, but only after the gamepad ranges have had first
            // claim.
            WLinkConfig.onKeyBoardEvent( keyCode, isDown );
            return true;
        }


        return false;
    }
}
