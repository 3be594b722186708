/*
 * Groups five separate lists of DeviceModeEntity values, each reachable only through a plain
 * getter and setter pair with no checks in between.
 */
package com.obrevo.entities;

import com.sytarix.bridge.entity.DeviceModeEntity;

import java.util.List;

public class DeviceWhiteEntity {
    /**
     * All five fields start as null and stay null until their setter runs, so callers must handle
     * a missing list.
     */
    private List<DeviceModeEntity> H264;
    private List<DeviceModeEntity> H265;
    private List<DeviceModeEntity> openGL;
    private List<DeviceModeEntity> videoFormat;
    private List<DeviceModeEntity> huaweiLowLatency;

    public List<DeviceModeEntity> getH264() {
        return H264;
    }

    public void setH264(List<DeviceModeEntity> h264) {
        // Stores the caller's list reference as given, so later edits to that list show through
        // getH264; every setter here behaves alike.
        H264 = h264;
    }

    public List<DeviceModeEntity> getH265() {
        return H265;
    }

    public void setH265(List<DeviceModeEntity> h265) {
        H265 = h265;
    }

    public List<DeviceModeEntity> getOpenGL() {
        return openGL;
    }

    public void setOpenGL(List<DeviceModeEntity> openGL) {
        this.openGL = openGL;
    }

    public List<DeviceModeEntity> getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(List<DeviceModeEntity> videoFormat) {
        this.videoFormat = videoFormat;
    }

    public List<DeviceModeEntity> getHuaweiLowLatency() {
        return huaweiLowLatency;
    }

    public void setHuaweiLowLatency(List<DeviceModeEntity> huaweiLowLatency) {
        this.huaweiLowLatency = huaweiLowLatency;
    }
}
