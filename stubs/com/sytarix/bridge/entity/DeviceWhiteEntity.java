package com.sytarix.bridge.entity;

import java.util.List;

/**
 * Stand-in for the host bridge entity com.sytarix.bridge.entity.DeviceWhiteEntity (outside code):
 * the device white list JSON {"openGL":[..],"rendGrayBars":[..],"videoFormat":[..],
 * "huaweiLowLatency":[..]}, each a list of {"m":"MODEL"}.
 */
public class DeviceWhiteEntity {

    private List<DeviceModeEntity> openGL;
    private List<DeviceModeEntity> rendGrayBars;
    private List<DeviceModeEntity> videoFormat;
    private List<DeviceModeEntity> huaweiLowLatency;

    public List<DeviceModeEntity> getOpenGL() {
        return openGL;
    }

    public List<DeviceModeEntity> getRendGrayBars() {
        return rendGrayBars;
    }

    public List<DeviceModeEntity> getVideoFormat() {
        return videoFormat;
    }

    public List<DeviceModeEntity> getHuaweiLowLatency() {
        return huaweiLowLatency;
    }
}
