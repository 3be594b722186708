/*
 * Holds one gamepad's pressed-button bit mask; clear releases every button.
 */
package com.obrevo.mobile.entity;

/**
 * 一个手柄的状态：当前按住的按键掩码（XInput 按键位）。
 */
public class GamePadInfo {
    public int wButtons = 0;

    public void clear() {
        wButtons = 0;
    }
}
