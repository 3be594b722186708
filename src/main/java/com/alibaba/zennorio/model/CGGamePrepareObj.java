/*
 * Holds the settings used to prepare a game session as a serializable bag of public fields. The
 * fields cover session and user identity, controller and device choices, transport mode and video
 * quality. A map carries any further creation parameters. The object has no behaviour, so callers
 * read and write the fields directly.
 */
package com.alibaba.zennorio.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CGGamePrepareObj implements Serializable {
  /**
   * Values for connectType. The field's default of 1 equals TYPE_CONNECT_UDP.
   */
  public static final int TYPE_CONNECT_UNKNOWN = -1;
  public static final int TYPE_CONNECT_TCP = 0;
  public static final int TYPE_CONNECT_UDP = 1;
  /**
   * Values for deviceType. Its default literal matches TYPE_MOBILE.
   */
  public static final String TYPE_MOBILE = "mobile";
  public static final String TYPE_TV = "tv";
  
  public String gameCmdParam;
  public String gameSession; // 游戏的session
  public String token; // token
  public String region;
  public String controllerIds; // 手柄ids
  public int userLevel;
  public int userPriority;
  public int vipLevel;
  public String userId;

  // 是否启用自定义虚拟手柄
  public boolean enableCustomGamePad = false;

  // 游戏中是否禁用断线重连功能 (默认 不禁用)
  public boolean disableAutoReConnectInGame = false;
  
  // 是否整合游戏
  public boolean linkPlay = false;

  // 是否强制264传输
  public boolean force264 = false;

  // 强制拉起游戏，默认为true
  public boolean forceStart = true;

  // 端类型
  public String deviceType = "mobile";

  // 是否加入控制器
  public boolean requireControllerData = false;

  // 是否是混合游戏，以及混合游戏ID
  public String mixGameId;

  // 创建游戏通用参数Map
  public Map<String, Object> extraParams = new HashMap<>();

  // 连接模式，默认1是UDP，可以0是TCP
  public int connectType = 1;

  // 是否开启自适应码率，默认开启
  public boolean bitrateAdaption = true;

  // 视频分辨率
  public int resolution = -1;
  // 码率
  public long bitrate = -1;
  // 帧率
  public int fps = -1;
}
