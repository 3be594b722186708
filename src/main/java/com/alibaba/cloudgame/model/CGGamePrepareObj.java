/*
 * Serializable set of public fields describing how a cloud game session should start: session,
 * ids, region and token, behaviour flags, user grading and stream targets. Defaults choose UDP,
 * mobile device type, automatic reconnect, forced start and bitrate adaption. Resolution, bitrate
 * and fps start at -1.
 */
package com.alibaba.cloudgame.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGamePrepareObj implements Serializable {

    /**
     * Allowed deviceType values; the field's default literal "mobile" equals TYPE_MOBILE.
     */
    public final static String TYPE_MOBILE = "mobile";
    public final static String TYPE_TV = "tv";

    /**
     * Allowed connectType values.
     */
    public final static int TYPE_CONNECT_TCP = 0;
    public final static int TYPE_CONNECT_UDP = 1;
    public final static int TYPE_CONNECT_UNKNOWN = -1;

    public String gameSession;

    public String mixGameId;

    public String region;

    public String token;

    // 是否让游戏获取GamePad
    public boolean enableCustomGamePad = false;

    // 是否自动重连
    public boolean autoReconnect = true;

    // 连玩
    public boolean linkPlay = false;

    // 是否强制编码264
    public boolean force264 = false;

    // 是否结束上一次的游戏
    public boolean forceStart = true;

    // 设备类型 "mobile"     "tv"
    public String deviceType = "mobile";

    // 禁用SDK自动适配虚拟UI功能
    public boolean disableAutoAdapterView = false;

    // 请求获取手柄按键信息
    public boolean requireControllerData = false;

    /**
     * Java serialization of this object succeeds only if every value stored here is itself
     * serializable.
     */
    public Map<String, Object> extraParams  = new HashMap<>();

    // 默认使用udp
    public int connectType = TYPE_CONNECT_UDP;

    // 控制是否自适应码率
    public boolean bitrateAdaption = true;

    // 控制游戏过程中是否重连
    public boolean disableAutoReConnectInGame = false;

    // 用户优先级
    public int userPriority;

    // 用户等级
    public int userLevel;

    // 传送手柄id给发起端
    public String controllerIds;

    // VIP等级
    public int vipLevel;

    // 云游戏自定义参数字段
    public String gameCmdParam;

    // 分辨率
    public int resolution = -1;

    // 目标码率
    public long bitrate = -1;

    // 目标帧率
    public int fps = -1;

    public String userId;
}
