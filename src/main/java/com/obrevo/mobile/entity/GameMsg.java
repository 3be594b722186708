/*
 * Plain holder for one snapshot of session statistics: frame rates, delays, jank counts, packet
 * loss, audio counters, bandwidth, traffic totals, server address strings and an error message. It
 * has no logic of its own. A producer fills it through the setters, and readers get the values
 * back exactly as stored. Numeric fields start at zero and strings at null until set, so a reader
 * can't tell an unset value from a real zero.
 */
package com.obrevo.mobile.entity;

public class GameMsg {

    /**
     * These first counters are long, while the render and decode frame rates further down are int,
     * so arithmetic that mixes them widens to long.
     */
    private long fps;
    private long netWorkDelay;
    private long jank;
    private long bigJank;

    /**
     * Stays null until setErrorMsg is called; unlike the enums in this package, the getter doesn't
     * turn null into an empty string.
     */
    private String errorMsg;
    private long nowTime;

    /**
     * bandWidth is long and bitrate is int, so copying bandWidth into bitrate needs an explicit
     * cast and may truncate.
     */
    private long bandWidth;
    private int bitrate;

    private int renderFps;
    private int decodeFps;


    private long decodecTime;
    private int serverFps;
    /**
     * The only double field; no range is enforced, so negatives or NaN are stored as given.
     */
    private double packetLossRate;

    /**
     * The loss count, loss time, and the packetLoss, packetTotal and packetTime fields are all
     * independent ints; none is derived from another, so each needs its own setter call.
     */
    private int packetLossCont;

    private int packetLossTime;

    private long netWorkDelayUDP;
    /**
     * Address and port are both kept as strings, so nothing is parsed or validated on set; a
     * non-numeric port is stored unchanged.
     */
    private String gsIp;
    private String gsPort;

    private String machineRoom;

    private int packetLoss;

    private int packetTotal;
    private int packetTime;

    /**
     * Two independent counts; nothing here ties playAudioNum to receiveAudioNum.
     */
    private int receiveAudioNum;
    private int playAudioNum;

    /**
     * Average and maximum are stored separately and never checked against each other, so a maximum
     * below the average is accepted.
     */
    private int srAvgTime;
    private int srMaxTime;

    private long currentflow;//当前流量
    private long totalflow;//总流量

    /**
     * The accessors below follow a different order from the fields; each one only reads or
     * overwrites its single field, with no side effects.
     */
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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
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

    public int getServerFps() {
        return serverFps;
    }

    public void setServerFps(int serverFps) {
        this.serverFps = serverFps;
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

    public String getGsIp() {
        return gsIp;
    }

    public void setGsIp(String gsIp) {
        this.gsIp = gsIp;
    }

    public String getGsPort() {
        return gsPort;
    }

    public void setGsPort(String gsPort) {
        this.gsPort = gsPort;
    }

    public String getMachineRoom() {
        return machineRoom;
    }

    public void setMachineRoom(String machineRoom) {
        this.machineRoom = machineRoom;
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

    /**
     * jank and bigJank are separate counters; setting one never changes the other.
     */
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

    /**
     * Both traffic counters are plain values written by the caller; nothing here adds currentflow
     * into totalflow.
     */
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
