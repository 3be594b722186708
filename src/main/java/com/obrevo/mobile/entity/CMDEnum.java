/*
 * Enumerates the commands exchanged between this library and its caller, each pairing a name the
 * caller sends (callCmd), a name the library reports back (resultCmd) and a description. ReSize is
 * the only entry with both names set, and every other entry fills just one of the two.
 */
package com.obrevo.mobile.entity;

/**
 * description：定义库对外部输入输出的指令
 */
public enum CMDEnum {

    ReSize("ResizeTexture","ResizeTexture","超分resize"),

    SuperResolutionInfo("","SuperResolutionInfo","超分结果： arg: 0:失败 1:成功 arg1:超分平均耗时 arg2:超分成功帧数（上报条件：超分开关打开或者有超分数据）"),

    SuperResolutionSwitch("SuperResolutionSwitch","","是否打开超分"),

    RenderInfo("","RenderInfo","渲染数据 arg格式：渲染帧数-渲染耗时-转码帧数-转码耗时"),

    DecodecInfo("","DecodecInfo","解码数据 arg:解码帧数 arg1:解码耗时"),

    ResolutionChanged("","ResolutionChanged","解码分辨率 arg: widthxheight, arg1:colorFormart类型"),

    SuperResolutionStatus("","SuperResolutionStatus","超分状态，arg 0:连续20次超分失败，超分成功不上报"),
    initOpenGlError("","initOpenGlError","底层初始化opengl失败，会断开连接，执行重连，同时需要转为java解码"),
    JankAndBigJank("","JankAndBigJank","每秒汇报一次jank和bigjank"),
    UDPRateStatistics("","UDPRateStatistics","UDP流量统计"),
    SetGameResolution("SetGameResolution","","动态设置游戏分辨率，适用与分屏/小窗模式以及折叠屏设备"),
    FixNDKRendGrayBars("FixNDKRendGrayBars","","ndk解码部分机型会出现绿条，使用slice_height获取高度修复绿条"),
    SetSrUpValue("SetSrUpValue","","设置超分后分辨率放大的系数，需要配置模型时配置"),
    ;

    /**
     * These fields are public and not final, so any code can reassign them on the shared enum
     * constants.
     */
    public String callCmd;//调用命令
    public String resultCmd;//命令执行结果返回
    public String desc;//描述

    CMDEnum(String callCmd, String resultCmd, String desc) {
        this.callCmd = callCmd;
        this.resultCmd = resultCmd;
        this.desc = desc;
    }
}
