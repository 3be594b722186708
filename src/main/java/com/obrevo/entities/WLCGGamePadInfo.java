/*
 * Plain mutable holder for one game pad slot, whose public fields callers read and write directly.
 * The slot is taken while m_Device is set. isTheDeviceID matches an incoming device id against the
 * slot, and clear returns every field to its default.
 */
package com.obrevo.entities;

import android.view.InputDevice;

/**
 * The state of one game pad slot: the device that holds it, its axis profile and the last axis and
 * button values.
 */
public class WLCGGamePadInfo {
    public InputDevice m_Device;
    public int m_mode;
    public boolean m_brakeOnLeft;
    public boolean m_dropGasBrake;
    public boolean m_hasRXRYRZ;
    public boolean m_hasLTRT;
    public int LX;
    public int LY;
    public int RX;
    public int RY;
    public int L2;
    public int R2;
    public int wButtons;

    public boolean isTheDeviceID(int deviceId) {
        // A free slot never matches, because the null check runs before getId.
        return m_Device != null && m_Device.getId() == deviceId;
    }

    /**
     * Frees the slot.
     */
    public void clear() {
        // Resets all fields, not only the device, so the next device to take the slot starts with
        // zeroed axes and no held buttons.
        m_Device = null;
        m_mode = 0;
        m_brakeOnLeft = false;
        m_dropGasBrake = false;
        m_hasRXRYRZ = false;
        m_hasLTRT = false;
        LX = 0;
        LY = 0;
        RX = 0;
        RY = 0;
        L2 = 0;
        R2 = 0;
        wButtons = 0;
    }

    @Override
    public String toString() {
        // Prints "null" for a free slot instead of calling getId on it.
        return "device:" + (m_Device == null ? "null" : m_Device.getId() + " " + m_Device.getName())
                + " mode:" + m_mode + " brakeOnLeft:" + m_brakeOnLeft + " dropGasBrake:" + m_dropGasBrake
                + " rxryrz:" + m_hasRXRYRZ + " ltrt:" + m_hasLTRT + " wButtons:" + wButtons
                + " LX:" + LX + " LY:" + LY + " RX:" + RX + " RY:" + RY + " L2:" + L2 + " R2:" + R2;
    }
}
