package com.obrevo.entities;

import java.io.Serializable;

/**
 * Flat, serializable bag of playback statistics: frame rates, network delays, bandwidth, stutter
 * totals and lists, packet and audio counters, the fps and bitrate set earlier, server timing and
 * traffic totals. Each field is written and read on its own through a setter and getter. There is
 * no validation and no derived value, so keeping related fields consistent is up to whoever fills
 * the object.
 */
public class GameData implements Serializable {


    /**
     * A long, while serverFps, decodeFps, renderFps and currentSetFps are int, so moving a value
     * between them needs a cast.
     */
    private long fps;//帧率
    private long netWorkDelay;//网络延迟
    private long netWorkDelayUDP;//网络延迟
    /**
     * A long, so copying in a double measurement such as BandWidthEntity's drops the fraction:
     * 12.7 cast to long stores 12.
     */
    private long bandWidth;//带宽
    private String errorMsg;//错误信息
    private long catonTime;//卡顿总时长 T
    private int dropFrames;//丢帧数量
    /**
     * Nothing sets this automatically; it stays 0 until setNowTime is called.
     */
    private long nowTime;
    /**
     * An int, like currentSetBitrate; nothing here compares the measured value with the one set
     * earlier.
     */
    private int bitrate;
    private long decodecTime;
    private long audioLost;
    private int serverFps;
    /**
     * An int, while catonTime is a long, so moving a value between the two needs a cast.
     */
    private int audioCatonTime;
    private String connectType;
    private String codecType;
    /**
     * Stored separately from packetLoss, packetTotal and packetLossCont, and no setter recomputes
     * it. For example, packetLoss 5 and packetTotal 100 leave this field at whatever was last set,
     * not 0.05, unless the caller computes and stores that rate itself.
     */
    private double packetLossRate;
    private int packetLossCont;
    private int packetLossTime;
    private int decodeFps;
    private int renderFps;
    /**
     * Lists are carried as single strings, so their format is chosen by the writer. Unset strings
     * in this class read as null, because these getters have no "" fallback.
     */
    private String audioCatonList;
    private String catonTimeList;
    private int packetLoss;
    private int packetTotal;
    private int packetTime;
    private int receiveAudioNum;
    private int playAudioNum;
    private int currentSetFps;//之前设置的帧率
    private int currentSetBitrate;//之前设置的bitrate
    private int srAvgTime;//服务器平均sr时间戳
    private int srMaxTime;//服务器最大sr时间戳
    /**
     * jank and bigJank are separate counters; nothing here ties one to the other or to catonTime.
     */
    private long jank;
    private long bigJank;

    /**
     * Both flow fields are plain longs set by the caller; nothing enforces currentflow <=
     * totalflow.
     */
    private long currentflow;//当前流量
    private long totalflow;//所有流量（默认是开启sdk到关闭sdk的所有流量）

    public long getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(long bandWidth) {
        this.bandWidth = bandWidth;
    }

    public long getFps() {
        return fps;
    }

    public void setFps(long fps) {
        this.fps = fps;
    }

    public long getNetWorkDelay() {
        return netWorkDelay;
    }

    public void setNetWorkDelay(long netWorkDelay) {
        this.netWorkDelay = netWorkDelay;
    }

    public long getCatonTime() {
        return catonTime;
    }

    public void setCatonTime(long catonTime) {
        this.catonTime = catonTime;
    }

    /**
     * Returns null when unset, unlike the getters in this package that fall back to "".
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getDropFrames() {
        return dropFrames;
    }

    public void setDropFrames(int dropFrames) {
        this.dropFrames = dropFrames;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public long getDecodecTime() {
        return decodecTime;
    }

    public void setDecodecTime(long decodecTime) {
        this.decodecTime = decodecTime;
    }

    public long getAudioLost() {
        return audioLost;
    }

    public void setAudioLost(long audioLost) {
        this.audioLost = audioLost;
    }

    public int getServerFps() {
        return serverFps;
    }

    public void setServerFps(int serverFps) {
        this.serverFps = serverFps;
    }

    public int getAudioCatonTime() {
        return audioCatonTime;
    }

    public void setAudioCatonTime(int audioCatonTime) {
        this.audioCatonTime = audioCatonTime;
    }

    public String getConnectType() {
        return connectType;
    }

    public void setConnectType(String connectType) {
        this.connectType = connectType;
    }

    public String getCodecType() {
        return codecType;
    }

    public void setCodecType(String codecType) {
        this.codecType = codecType;
    }

    public double getPacketLossRate() {
        return packetLossRate;
    }

    public void setPacketLossRate(double packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public int getPacketLossCont() {
        return packetLossCont;
    }

    public void setPacketLossCont(int packetLossCont) {
        this.packetLossCont = packetLossCont;
    }

    public int getPacketLossTime() {
        return packetLossTime;
    }

    public void setPacketLossTime(int packetLossTime) {
        this.packetLossTime = packetLossTime;
    }

    public int getDecodeFps() {
        return decodeFps;
    }

    public void setDecodeFps(int decodeFps) {
        this.decodeFps = decodeFps;
    }

    public int getRenderFps() {
        return renderFps;
    }

    public void setRenderFps(int renderFps) {
        this.renderFps = renderFps;
    }

    public long getNetWorkDelayUDP() {
        return netWorkDelayUDP;
    }

    public void setNetWorkDelayUDP(long netWorkDelayUDP) {
        this.netWorkDelayUDP = netWorkDelayUDP;
    }

    public String getAudioCatonList() {
        return audioCatonList;
    }

    public void setAudioCatonList(String audioCatonList) {
        this.audioCatonList = audioCatonList;
    }

    public String getCatonTimeList() {
        return catonTimeList;
    }

    public void setCatonTimeList(String catonTimeList) {
        this.catonTimeList = catonTimeList;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public int getPacketTotal() {
        return packetTotal;
    }

    public void setPacketTotal(int packetTotal) {
        this.packetTotal = packetTotal;
    }

    public int getPacketTime() {
        return packetTime;
    }

    public void setPacketTime(int packetTime) {
        this.packetTime = packetTime;
    }

    public int getReceiveAudioNum() {
        return receiveAudioNum;
    }

    public void setReceiveAudioNum(int receiveAudioNum) {
        this.receiveAudioNum = receiveAudioNum;
    }

    public int getPlayAudioNum() {
        return playAudioNum;
    }

    public void setPlayAudioNum(int playAudioNum) {
        this.playAudioNum = playAudioNum;
    }

    public int getCurrentSetFps() {
        return currentSetFps;
    }

    public void setCurrentSetFps(int currentSetFps) {
        this.currentSetFps = currentSetFps;
    }

    public int getCurrentSetBitrate() {
        return currentSetBitrate;
    }

    public void setCurrentSetBitrate(int currentSetBitrate) {
        this.currentSetBitrate = currentSetBitrate;
    }

    public int getSrAvgTime() {
        return srAvgTime;
    }

    public void setSrAvgTime(int srAvgTime) {
        this.srAvgTime = srAvgTime;
    }

    public int getSrMaxTime() {
        return srMaxTime;
    }

    public void setSrMaxTime(int srMaxTime) {
        this.srMaxTime = srMaxTime;
    }

    public long getJank() {
        return jank;
    }

    public void setJank(long jank) {
        this.jank = jank;
    }

    public long getBigJank() {
        return bigJank;
    }

    public void setBigJank(long bigJank) {
        this.bigJank = bigJank;
    }


    public long getCurrentflow() {
        return currentflow;
    }

    public void setCurrentflow(long currentflow) {
        this.currentflow = currentflow;
    }

    public long getTotalflow() {
        return totalflow;
    }

    public void setTotalflow(long totalflow) {
        this.totalflow = totalflow;
    }
}
