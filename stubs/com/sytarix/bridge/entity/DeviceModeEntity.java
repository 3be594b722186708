package com.sytarix.bridge.entity;

/**
 * Stand-in for the host bridge entity com.sytarix.bridge.entity.DeviceModeEntity (outside code):
 * one entry of the device white list, JSON field "m" = the device model.
 */
public class DeviceModeEntity {

    private String m;

    public String getM() {
        return m;
    }
}
