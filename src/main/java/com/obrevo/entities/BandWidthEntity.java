/*
 * Holds the result of one bandwidth speed test: status code, message, measured bandwidth, time
 * taken, the tested URL, its resolved IP and a request id. It is a plain mutable bean with no
 * derived state, and its string getters return "" in place of null.
 */
package com.obrevo.entities;

/**
 * 弱网检测数据结构体
 */
public class BandWidthEntity {

    //网络状态码
    private int errorCode;
    //网络状态描述
    private String msg;
    //带宽
    private double bandWidth;
    //测速消耗时间
    private int consumeTime;
    //进行测速的接口
    private String url;
    //域名解析的ip地址
    private String ip;
    private String eagleId;//阿里云eagleId

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMsg() {
        return msg==null?"":msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public double getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(double bandWidth) {
        this.bandWidth = bandWidth;
    }

    /**
     * Success depends only on errorCode being 200. bandWidth and the other fields are not checked,
     * so a new instance with errorCode 0 reports failure even if a bandwidth was set.
     */
    public boolean speedTestSuccess(){
        return this.errorCode == 200;
    }

    public int getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(int consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getUrl() {
        return url==null?"":url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIp() {
        return ip==null?"":ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getEagleId() {
        return eagleId==null?"":eagleId;
    }

    public void setEagleId(String eagleId) {
        this.eagleId = eagleId;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so an unset string prints as null here, while its getter
        // returns "".
        return "BandWidthEntity{" +
                "errorCode=" + errorCode +
                ", msg='" + msg + '\'' +
                ", bandWidth=" + bandWidth +
                ", consumeTime=" + consumeTime +
                ", url='" + url + '\'' +
                ", ip='" + ip + '\'' +
                ", eagleId='" + eagleId + '\'' +
                '}';
    }
}
