/*
 * Describes one API request as mutable public fields: name, version, parameters, HTTP method,
 * flags and retry count. GET and two retries are the defaults.
 */
package com.alibaba.zennorio.service.model;

import com.alibaba.zennorio.base.analytics.CGAnalyticsService;

import java.util.Map;

import org.json.JSONObject;

public class CGHttpRequest {
  public static final String Method_POST = "POST";
  public static final String Method_GET = "GET";
  public String apiName;
  public String version;
  public Map<String, Object> parameters;
  public boolean needEncode = false;
  public boolean isEnableWUA = false;
  public boolean networkAccess;
  public String method = Method_GET;  // 默认为GET请求
  public String extParams;    // 额外参数
  public boolean needSendErrorEvent = false;  // 是否需要发送Error的event
  public String chainType = "0";  // 默认为 "0"
  public int retryTime = 2;  // 重试次数 默认2
  /**
   * This initializer runs for every new instance, so each request asks the analytics singleton for
   * a fresh id when it is constructed.
   */
  public String requestId = CGAnalyticsService.getInstance().getGenerateRequestId();  // 请求的requestId
  public JSONObject customProperty;
}
