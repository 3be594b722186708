/*
 * Wraps an EmasSender so callers can report analytics events as JSON payloads. The private
 * constructor copies the Builder's fields into an EmasSender.Builder and derives the sender's app
 * id and business key. The commitEvent overloads check module and event, then build a payload of
 * the form {"event":..., "bizData":{key:{"value":...}}} and hand it to send, which adds
 * identifying headers and a timestamp. setUserNick and flush act on the sender created in the
 * constructor.
 */
package com.alibaba.sdk.android.common.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.emas.EmasSender;

import java.util.HashMap;
import java.util.Map;

/**
 * 阿里云统一埋点接口
 */
public class AlicloudCommonAnalytics {

    /**
     * Holds the settings the private constructor copies into EmasSender.Builder. The defaults are
     * secure off, the built-in host, batches of 20, no forced flush, priority 0 and reporting
     * enabled.
     */
    public static final class Builder {

        public Application application;
        public String appKey;
        public String appVersion;
        String appSecret;
        boolean secure = false;
        String host = "adash-emas.cn-hangzhou.aliyuncs.com";
        String channel;
        /**
         * Optional; when non-empty it is appended to the business id, turning "anomaly" into for
         * example "anomaly_crash".
         */
        public String bizSuffix;
        String userNick;
        boolean enabled = true;
        public int batchSize = 20;
        public boolean forceFlush = false;
        int priority = 0;

        private Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        private Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        private Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        private Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        private Builder setHost(String host) {
            this.host = host;
            return this;
        }

        private Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        private Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private Builder setBizSuffix(String bizSuffix) {
            this.bizSuffix = bizSuffix;
            return this;
        }

        private Builder setUserNick(String userNick) {
            this.userNick = userNick;
            return this;
        }

        private Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        private Builder useSmallBatch() {
            this.batchSize = 5;
            return this;
        }

        private Builder enableForceFlush() {
            this.forceFlush = true;
            return this;
        }

        private Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        private AlicloudCommonAnalytics build() {
            return new AlicloudCommonAnalytics(this);
        }

    }

    private static final int CHANNEL_CODE = 65505;
    private EmasSender sender;
    /**
     * Business id sent as a header with every event and folded into the business key; only the
     * constructor changes it.
     */
    private String bizId = "anomaly";

    /**
     * Public entry point that ignores flag and delegates to the private constructor.
     */
    public AlicloudCommonAnalytics(Builder builder, byte flag) {
        this(builder);
    }

    private AlicloudCommonAnalytics(Builder builder) {
        if (!TextUtils.isEmpty(builder.bizSuffix)) {
            this.bizId = bizId + "_" + builder.bizSuffix;
        }
        EmasSender.Builder config = new EmasSender.Builder();
        config.application = builder.application;
        config.appKey = builder.appKey;
        // The sender's app id is the app key with "@android" appended, e.g. "12345@android".
        config.appId = builder.appKey + "@android";
        config.appVersion = builder.appVersion;
        config.appSecret = builder.appSecret;
        config.host = builder.host;
        config.secure = builder.secure;
        config.channel = builder.channel;
        // bizId here always starts with "anomaly", so the underscore part is always added: with
        // suffix "crash" the key becomes "65505_anomaly_crash".
        config.bizKey = new StringBuilder().append(CHANNEL_CODE).append(TextUtils.isEmpty(bizId) ? "" : "_" + bizId).toString();
        config.userNick = builder.userNick;
        config.enabled = builder.enabled;
        config.batchSize = builder.batchSize;
        config.forceFlush = builder.forceFlush;
        config.priority = builder.priority;
        this.sender = new EmasSender(config, (byte) 0);
    }

    /**
     * Replaces the nick given through the Builder by writing straight into the send service held
     * by the sender.
     */
    public void setUserNick(String userNick) {
        this.sender.sendManager.mSendService.userNick = userNick;
    }

    /**
     * Returns false without sending when module or event is empty; otherwise sends an event whose
     * bizData is an empty object.
     */
    public boolean commitEvent(String module, String event) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(event)) {
            return false;
        }
        send(module, buildEventJson(event));
        return true;
    }

    public boolean commitEvent(String module, String event, String key, Object value) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(event)) {
            return false;
        }
        // With no key and no value this falls back to the plain event. An empty key with a
        // non-null value still goes on, but putBizValue adds nothing for it, so bizData stays
        // empty.
        if (TextUtils.isEmpty(key) && value == null) {
            return commitEvent(module, event);
        }
        send(module, buildPayload(event, key, value));
        return true;
    }

    public boolean commitEvent(String module, String event, Map<String, Object> kvs) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(event)) {
            return false;
        }
        // A null or empty map falls back to the plain event; otherwise each entry becomes its own
        // bizData member, and putBizValue skips entries whose key is empty.
        if (kvs == null || kvs.isEmpty()) {
            return commitEvent(module, event);
        }
        JSONObject json = new JSONObject();
        json.put("event", event);
        JSONObject biz = new JSONObject();
        json.put("bizData", biz);
        for (String key : kvs.keySet()) {
            putBizValue(biz, key, kvs.get(key));
        }
        send(module, json.toJSONString());
        return true;
    }

    /**
     * Asks the sender's uploader to flush; does nothing when the sender has no uploader.
     */
    public void flush() {
        if (this.sender.uploader != null) {
            this.sender.uploader.flush();
        }
    }

    private static String buildEventJson(String event) {
        return buildPayload(event, null, null);
    }

    private static String buildPayload(String event, String key, Object value) {
        JSONObject json = new JSONObject();
        json.put("event", event);
        JSONObject biz = new JSONObject();
        json.put("bizData", biz);
        putBizValue(biz, key, value);
        return json.toJSONString();
    }

    private static String buildPayloadMap(String event, Map<String, Object> kvs) {
        JSONObject json = new JSONObject();
        json.put("event", event);
        JSONObject biz = new JSONObject();
        json.put("bizData", biz);
        for (String key : kvs.keySet()) {
            putBizValue(biz, key, kvs.get(key));
        }
        return json.toJSONString();
    }

    /**
     * Each key gets a wrapper object holding "value". Numbers and booleans keep their JSON type,
     * so 3 gives {"k":{"value":3}}, while anything else goes through JSON.toJSON and is stored as
     * a string, so a list ["a"] is stored as the text ["a"] rather than as an array.
     */
    private static void putBizValue(JSONObject json, String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        JSONObject sub = new JSONObject();
        json.put(key, sub);
        if (value instanceof Number) {
            sub.put("value", value);
        } else if (value instanceof Boolean) {
            sub.put("value", value);
        } else {
            sub.put("value", String.valueOf(JSON.toJSON(value)));
        }
    }

    /**
     * Every event carries the business id and a fixed SDK version as headers and is stamped with
     * the current wall-clock time; an empty string fills the sender's second argument.
     */
    private void send(String module, String json) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("_aliyun_biz_id", this.bizId);
        headers.put("_aliyun_anomaly_sdk_version", "1.3.0");
        this.sender.sendEvent(System.currentTimeMillis(), "", module, json, headers);
    }
}
