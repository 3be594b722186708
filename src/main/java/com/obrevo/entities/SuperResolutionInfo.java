/*
 * Holds one super-resolution configuration as plain mutable fields: twelve String settings (spec,
 * code-rate ratio, device and SDK versions, game, post-upscale and stream resolutions, package
 * address, MD5 and version, extra params and mode name) plus one float. Every String getter turns
 * a null field into an empty string, so readers never need a null check. The float keeps Java's
 * default of 0.0f until it is set.
 */
package com.obrevo.entities;

/**
 * 超分信息
 */
public class SuperResolutionInfo {

    /**
     * 超分规格
     */
    protected String superResolutionSpec;
    /**
     * 编码率的比值
     */
    protected String codeRateRatio;
    /**
     * 终端版本
     */
    protected String deviceVer;
    /**
     * sdk版本
     */
    protected String sdkVer;
    /**
     * 游戏分辨率
     */
    protected String gameResolution;
    /**
     * 超分后游戏分辨率
     */
    protected String gameResolutionAfter;
    /**
     * 流分辨率
     */
    protected String streamResolution;

    /**
     * 超分包的地址
     */
    protected String packageAddress;

    /**
     * 超分包的md5
     */
    protected String packageMd5;
    /**
     * 超分包的版本
     */
    protected String packageVer;

    /**
     * 额外参数
     */
    protected String superResolutionExtParams;

    /**
     * 超分模式名
     */
    protected String superResolutionName;

    /**
     * The only numeric setting, and it has no null state, so an instance where it was never set
     * reports 0.0f and callers cannot tell that apart from an explicit zero.
     */
    protected float srUpValue;


    /**
     * Every String getter below follows this pattern: a null field, whether never set or cleared
     * by passing null to the setter, comes back as "" rather than null, so the stored and returned
     * values differ only in that case.
     */
    public String getSuperResolutionSpec() {
        return superResolutionSpec == null ? "" : superResolutionSpec;
    }

    /**
     * Stores the argument unchanged, including null or empty values; normalisation happens only on
     * read.
     */
    public void setSuperResolutionSpec(String superResolutionSpec) {
        this.superResolutionSpec = superResolutionSpec;
    }

    public String getCodeRateRatio() {
        return codeRateRatio == null ? "" : codeRateRatio;
    }

    public void setCodeRateRatio(String codeRateRatio) {
        this.codeRateRatio = codeRateRatio;
    }

    public String getDeviceVer() {
        return deviceVer == null ? "" : deviceVer;
    }

    public void setDeviceVer(String deviceVer) {
        this.deviceVer = deviceVer;
    }

    public String getSdkVer() {
        return sdkVer == null ? "" : sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public String getGameResolution() {
        return gameResolution == null ? "" : gameResolution;
    }

    public void setGameResolution(String gameResolution) {
        this.gameResolution = gameResolution;
    }

    public String getGameResolutionAfter() {
        return gameResolutionAfter == null ? "" : gameResolutionAfter;
    }

    public void setGameResolutionAfter(String gameResolutionAfter) {
        this.gameResolutionAfter = gameResolutionAfter;
    }

    public String getStreamResolution() {
        return streamResolution == null ? "" : streamResolution;
    }

    public void setStreamResolution(String streamResolution) {
        this.streamResolution = streamResolution;
    }

    public String getPackageAddress() {
        return packageAddress == null ? "" : packageAddress;
    }

    public void setPackageAddress(String packageAddress) {
        this.packageAddress = packageAddress;
    }

    public String getPackageMd5() {
        return packageMd5 == null ? "" : packageMd5;
    }

    public void setPackageMd5(String packageMd5) {
        this.packageMd5 = packageMd5;
    }

    public String getPackageVer() {
        return packageVer == null ? "" : packageVer;
    }

    public void setPackageVer(String packageVer) {
        this.packageVer = packageVer;
    }

    public String getSuperResolutionExtParams() {
        return superResolutionExtParams == null ? "" : superResolutionExtParams;
    }

    public void setSuperResolutionExtParams(String superResolutionExtParams) {
        this.superResolutionExtParams = superResolutionExtParams;
    }

    public String getSuperResolutionName() {
        return superResolutionName == null ? "" : superResolutionName;
    }

    public void setSuperResolutionName(String superResolutionName) {
        this.superResolutionName = superResolutionName;
    }


    /**
     * Returned as is with no defaulting, since a primitive float can never be null.
     */
    public float getSrUpValue() {
        return srUpValue;
    }

    public void setSrUpValue(float srUpValue) {
        this.srUpValue = srUpValue;
    }
}
