/*
 * Keeps process-wide analytics state in one eagerly created instance and builds the parameter maps
 * and ids attached to each analytics event. The init methods fill the device id, app version,
 * access key and SDK and plugin versions, and setters supply isv, gameId and guid. getNormalArgs
 * merges those global values with per-call values: chain type, the chain id last stored by
 * putChainId, and a new record id. Record, request and chain ids all start with the device id
 * followed by a 17-digit yyyyMMddHHmmssSSS timestamp. That timestamp uses corrected time from the
 * registered HTTP protocol service when one exists.
 */
package com.alibaba.cloudgame.base.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.RestrictTo;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.sdk.android.common.analytics.AlicloudCommonAnalytics;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CGAnalyticsService {

    /**
     * Created when the class loads, so getInstance never returns null, but fields keep their
     * "unknown" or null defaults until init runs.
     */
    private static CGAnalyticsService mCGAnalyticsService = new CGAnalyticsService();

    private String mUtdid = "unknown";
    private String mAppVersion = "unknown";

    private String mPluginVersion = "unknown";

    private String mAccessKey = null;
    private String mSdkVersion = null;

    public final static String CHAIN_TYPE_INIT = "0";
    public final static String CHAIN_TYPE_REGION = "20";
    public final static String CHAIN_TYPE_GAMING = "10";

    /**
     * Starts at -1 because getGenerateRecordId increments before use, so the first record id ends
     * in 0.
     */
    private int mRecordIdIndex = -1;
    private Map<String, String> mChainIdMap = new HashMap<String, String>();
    /**
     * Starts at 1 and is atomic, so concurrent getGenerateRequestId calls get distinct suffixes
     * without taking the object lock.
     */
    private final AtomicInteger mRequestIdIndexAtomicInteger = new AtomicInteger(1);
    private SimpleDateFormat mSimpleDateFormat;
    private static final String CONST_TIME_STAMP_FORMAT = "yyyyMMddHHmmssSSS";

    private String mISV = null;
    private String mGameId = null;
    private String mGuid = null;

    private AlicloudCommonAnalytics mAliCA = null;

    private Context mContext;

    /**
     * A null context leaves mContext unchanged but is still passed on; getAppVersion then returns
     * "unknown".
     */
    public void init(Context context, String accessKey, String sdkVersion, String pluginVersion) {
        if (context != null)
        mContext = context.getApplicationContext();
        mAccessKey = accessKey;
        mSdkVersion = sdkVersion;
        mUtdid = com.ta.utdid2.device.a.getUtdid(context);
        mAppVersion = getAppVersion(context, "unknown");
        mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, java.util.Locale.CHINA);

        mPluginVersion = pluginVersion;
    }

    public void init(Context context, String accessKey, String sdkVersion) {
        this.init(context, accessKey, sdkVersion, "unknown");
    }

    /**
     * Reads versionName through the redirect PackageManager wrapper. Any exception is printed and
     * the default returned; a null versionName becomes the string "null" through String.valueOf.
     */
    private String getAppVersion(Context context, String defValue) {

        if (context != null) {
            try {
                PackageManager
                        packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = com.calbetra.agileplugin.redirect.PackageManager
                            .getPackageInfo(packageManager,context.getPackageName(), 0);
                    if(packageInfo!=null){
                        return String.valueOf(packageInfo.versionName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    public static CGAnalyticsService getInstance() {
        return mCGAnalyticsService;
    }

    public void injectAlicloudCommonAnalyticsInstance(AlicloudCommonAnalytics aliCA) {
        mAliCA = aliCA;
    }


    public AlicloudCommonAnalytics getAliCAInstance() {
        return mAliCA;
    }

    public Map<String, String> getNormalArgs(String chainType) {
        // 通用的参数，chainId、recordId、isv
        Map<String, String> map = new HashMap<>();
        map.putAll(getGloabalNormalArgs());
        // 由于chainType、chainId、recordId属于每次请求打点动态获取的数据
        map.put("chainType", chainType);
        map.put("chainId", getChainId(chainType));
        // Every call advances the shared record counter, so two events built from this map never
        // share a recordId.
        map.put("recordId", getGenerateRecordId());

        // isv、gameId 由外部传递
        map.put("isv", mISV);
        map.put("gameId", mGameId);
        map.put("guid", mGuid);
        return map;
    }

    public Map<String, String> getGloabalNormalArgs() {
        Map<String, String> map = new HashMap<>();
        map.put("sdkVersion", mSdkVersion);
        map.put("accessKey", mAccessKey);
        map.put("appVersion", mAppVersion);
        map.put("pluginVersion", mPluginVersion);

        return map;
    }

    /**
     * Returns an empty string for a type that putChainId has not yet seen, so the map always gets
     * a non-null chainId.
     */
    public String getChainId(String chainType) {
        if (!mChainIdMap.isEmpty() && mChainIdMap.containsKey(chainType)) {
            return mChainIdMap.get(chainType);
        }
        return "";
    }

    /**
     * Replaces any earlier id for this type, so all later events of the type carry the new id.
     */
    public void putChainId(String chainType) {
        // 为该链路类型生成新的chainId
        mChainIdMap.put(chainType, mUtdid + getTimeStampFormatTimeString());
    }

    public void setSdkVersion(String sdkVersion) {
        this.mSdkVersion = sdkVersion;
    }

    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    public void setISV(String isv) {
        this.mISV = isv;
    }

    public void setGuid(String guid) {
        this.mGuid = guid;
    }

    /**
     * With device id U and timestamp T, the first call gives U+T+"1" and the next U+T+"2".
     */
    public String getGenerateRequestId() {
        return mUtdid + getTimeStampFormatTimeString() + mRequestIdIndexAtomicInteger.getAndIncrement();
    }

    /**
     * Synchronized so the increment and the read of mRecordIdIndex cannot interleave between
     * threads.
     */
    synchronized String getGenerateRecordId() {
        mRecordIdIndex += 1;
        return mUtdid + getTimeStampFormatTimeString() + mRecordIdIndex;
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe. The formatter is created here as
     * well, so ids still work if init was never called.
     */
    synchronized String getTimeStampFormatTimeString() {
        if (mSimpleDateFormat == null) {
            mSimpleDateFormat = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
        }
        CGHttpRequestProtocol cgHttpRequestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
        if (cgHttpRequestProtocol!=null) {
            return mSimpleDateFormat.format(cgHttpRequestProtocol.getCorrectionTimeMillis());
        }
        return mSimpleDateFormat.format(System.currentTimeMillis());
    }

    /**
     * Only stored and returned here; the timestamp methods do not apply it.
     */
    private long mTimestampOffset;

    public void setTimestampOffset(long mTimestampOffset) {
        this.mTimestampOffset = mTimestampOffset;
    }

    public long getTimestampOffset() {
        return mTimestampOffset;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isNetworkConnectedWithoutPing(){
        // With no context, connectivity is reported as true.
        if (mContext != null){
            return com.alibaba.cloudgame.base.utils.b.isNetworkConnectedWithoutPing(mContext);
        }

        return true;
    }
}
