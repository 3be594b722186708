/*
 * Snapshot of a bandwidth measurement that is still running or was cut short. It records when the
 * request started, when receiving began and ended, the current time, the bytes received so far,
 * the elapsed time and the bandwidth computed so far. Every field is a primitive that defaults to
 * 0, so a timestamp that was never set cannot be told apart from one stored as 0.
 */
package com.obrevo.entities;

/**
 * 弱网检测数据结构体
 */
public class BandWidthErrorEntity {

    //请求开始时间
    private long startBWTime;
    //开始接收数据的时间
    private long startRecvTime;
    //结束接收的时间
    private long endRecvTime;
    //当前时间
    private long currentTime;
    //当前已经下载了的数据大小
    private int totalRecvSize;
    //当前已经耗时
    private int consumeTime;
    //当前已经请求到的带宽
    private double bandWidth;


    public long getStartBWTime() {
        return startBWTime;
    }

    public void setStartBWTime(long startBWTime) {
        this.startBWTime = startBWTime;
    }

    public long getStartRecvTime() {
        return startRecvTime;
    }

    public void setStartRecvTime(long startRecvTime) {
        this.startRecvTime = startRecvTime;
    }

    public long getEndRecvTime() {
        return endRecvTime;
    }

    public void setEndRecvTime(long endRecvTime) {
        this.endRecvTime = endRecvTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getTotalRecvSize() {
        return totalRecvSize;
    }

    /**
     * Takes an int, so a byte count above Integer.MAX_VALUE must be narrowed by the caller and
     * would wrap to a negative value.
     */
    public void setTotalRecvSize(int totalRecvSize) {
        this.totalRecvSize = totalRecvSize;
    }

    public int getConsumeTime() {
        return consumeTime;
    }

    /**
     * consumeTime is an int while the timestamps are long. A caller that derives it from them, for
     * example endRecvTime - startBWTime, must cast the long difference.
     */
    public void setConsumeTime(int consumeTime) {
        this.consumeTime = consumeTime;
    }

    public double getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(double bandWidth) {
        this.bandWidth = bandWidth;
    }

    @Override
    public String toString() {
        return "BandWidthErrorEntity{" +
                "startBWTime=" + startBWTime +
                ", startRecvTime=" + startRecvTime +
                ", endRecvTime=" + endRecvTime +
                ", currentTime=" + currentTime +
                ", totalRecvSize=" + totalRecvSize +
                ", consumeTime=" + consumeTime +
                ", bandWidth=" + bandWidth +
                '}';
    }
}
