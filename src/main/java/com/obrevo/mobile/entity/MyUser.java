/*
 * Keeps user and game session parameters in one process-wide instance, each mirrored into a
 * PrefsWrapper opened under the name gamemsdk_set_xml. initSharedPreferences has to run first,
 * because the setters, the getter reloads and clearData all dereference that wrapper without a
 * check. Setters update the field and commit only when the value changes. Getters reread the store
 * when the cached string is empty or the cached int lies outside its accepted pair.
 * clearCachedGameParams resets the game-related subset through the setters.
 */
package com.obrevo.mobile.entity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.game.input.GameConstants;
import com.obrevo.game.input.PrefsWrapper;
import com.obrevo.mobile.utils.TAGUtils;

import java.io.Serializable;

public class MyUser implements GameConstants, Serializable {

    private static final String TAG = TAGUtils.buildLogTAG(MyUser.class.getSimpleName());

    private MyUser() {
    }

    /**
     * Returns the single instance held by InstanceHolder; the JVM initializes that holder class
     * once, on first use, so creation is lazy and happens exactly once even across threads.
     */
    public static MyUser getInstances() {
        return InstanceHolder.INSTANCE;
    }

    private String uuId; //唯一ID
    private String userId; //用户Id
    private String recordId;//  从接口获取
    private String tenantKey;// 版权
    private String instanceId;// 从接口获取
    private String nodeId;//  从接口获取
    private String gameId;//  从接口获取
    private String extInfo;//  从接口获取
    private String serverLocation;//  从接口获取
    private String gsId;//  从接口获取
    /**
     * -1 marks a value not yet read from the store. The getters then fall back to 0 and 18, the
     * same values clearCachedGameParams resets to.
     */
    private int connectType = -1;//  从接口获取
    /**
     * Like connectType, -1 lies outside the accepted pair (18, 21), so the first getCodecType call
     * goes to the store.
     */
    private int codecType = -1;//  从接口获取
    private String secret;
    private String secretKey;
    private String token;

    /**
     * Null until initSharedPreferences receives a non-null context; calling a setter, a getter
     * that needs a reload, or clearData before that throws a NullPointerException.
     */
    private PrefsWrapper mSharedPrefUtil;

    public void initSharedPreferences(Context context) {
        if (null == context) {
            Log.e(TAG, "initSharedPreferences ctx is null");
            return;
        }
        // Only the first successful call builds the wrapper; later calls keep the existing one,
        // even when they pass another context.
        if (mSharedPrefUtil == null) {
            // For an Activity, the wrapper receives the application object returned by
            // _getApplication instead of the Activity; any other Context is used directly.
            if (context instanceof Activity) {
                mSharedPrefUtil = new PrefsWrapper(
                        com.calbetra.agileplugin.redirect.Activity._getApplication((Activity) context),
                        "gamemsdk_set_xml");
            } else {
                mSharedPrefUtil = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
        }
    }

    // ----------uuID---------
    public void setUuId(String uuId) {
        // TextUtils.equals also treats two nulls as equal, so repeating the current value, null
        // included, writes nothing. Every string setter below follows this pattern: compare,
        // assign, put, commit.
        if (TextUtils.equals(this.uuId, uuId)) {
            return;
        }
        this.uuId = uuId;
        mSharedPrefUtil.putString("uuid", uuId).commit();
    }

    public String getUuId() {
        // isEmpty is true for both null and the empty string, so a cleared or never-read field
        // triggers a store read. A missing key yields the default empty string, which keeps the
        // field empty, so each later call reads the store again. Every string getter below works
        // this way.
        if (TextUtils.isEmpty(this.uuId)) {
            this.uuId = mSharedPrefUtil.getString("uuid", "");
        }
        return this.uuId;
    }

    // ----------userID---------
    public void setUserId(String userId) {
        if (TextUtils.equals(this.userId, userId)) {
            return;
        }
        this.userId = userId;
        mSharedPrefUtil.putString("userId", userId).commit();
    }

    public String getUserId() {
        if (TextUtils.isEmpty(this.userId)) {
            this.userId = mSharedPrefUtil.getString("userId", "");
        }
        return this.userId;
    }

    // ----------recordId---------
    public void setRecordId(String recordId) {
        if (TextUtils.equals(this.recordId, recordId)) {
            return;
        }
        this.recordId = recordId;
        // The stored key is recordid, not the field name, just as extInfo and serverLocation use
        // ext_info and server_location; a committed value is only found again through that exact
        // key string.
        mSharedPrefUtil.putString("recordid", recordId).commit();
    }

    public String getRecordId() {
        if (TextUtils.isEmpty(this.recordId)) {
            this.recordId = mSharedPrefUtil.getString("recordid", "");
        }
        return this.recordId;
    }

    // ----------tenantKey---------
    public void setTenantKey(String tenantKey) {
        if (TextUtils.equals(this.tenantKey, tenantKey)) {
            return;
        }
        this.tenantKey = tenantKey;
        mSharedPrefUtil.putString("tenantKey", tenantKey).commit();
    }

    public String getTenantKey() {
        if (TextUtils.isEmpty(this.tenantKey)) {
            this.tenantKey = mSharedPrefUtil.getString("tenantKey", "");
        }
        return this.tenantKey;
    }


    // ----------instanceId
    public void setInstanceId(String instanceId) {
        if (TextUtils.equals(this.instanceId, instanceId)) {
            return;
        }
        this.instanceId = instanceId;
        mSharedPrefUtil.putString("instanceId", instanceId).commit();
    }

    public String getInstanceId() {
        if (TextUtils.isEmpty(this.instanceId)) {
            this.instanceId = mSharedPrefUtil.getString("instanceId", "");
        }
        return this.instanceId;
    }

    // ----------nodeId---------
    public void setNodeId(String nodeId) {
        if (TextUtils.equals(this.nodeId, nodeId)) {
            return;
        }
        this.nodeId = nodeId;
        mSharedPrefUtil.putString("nodeId", nodeId).commit();
    }

    public String getNodeId() {
        if (TextUtils.isEmpty(this.nodeId)) {
            this.nodeId = mSharedPrefUtil.getString("nodeId", "");
        }
        return this.nodeId;
    }

    // ----------gameId---------
    public void setGameId(String gameId) {
        if (TextUtils.equals(this.gameId, gameId)) {
            return;
        }
        this.gameId = gameId;
        mSharedPrefUtil.putString("gameId", gameId).commit();
    }

    public String getGameId() {
        if (TextUtils.isEmpty(this.gameId)) {
            this.gameId = mSharedPrefUtil.getString("gameId", "");
        }
        return this.gameId;
    }

    // ----------extInfo---------
    public void setExtInfo(String extInfo) {
        if (TextUtils.equals(this.extInfo, extInfo)) {
            return;
        }
        this.extInfo = extInfo;
        mSharedPrefUtil.putString("ext_info", extInfo).commit();
    }

    public String getExtInfo() {
        if (TextUtils.isEmpty(this.extInfo)) {
            this.extInfo = mSharedPrefUtil.getString("ext_info", "");
        }
        return this.extInfo;
    }

    // ----------serverLocation---------
    public void setServerLocation(String serverLocation) {
        if (TextUtils.equals(this.serverLocation, serverLocation)) {
            return;
        }
        this.serverLocation = serverLocation;
        mSharedPrefUtil.putString("server_location", serverLocation).commit();
    }

    public String getServerLocation() {
        if (TextUtils.isEmpty(this.serverLocation)) {
            this.serverLocation = mSharedPrefUtil.getString("server_location", "");
        }
        return this.serverLocation;
    }

    // ----------gsId---------
    public void setGsId(String gsId) {
        if (TextUtils.equals(this.gsId, gsId)) {
            return;
        }
        this.gsId = gsId;
        mSharedPrefUtil.putString("gsId", gsId).commit();
    }

    public String getGsId() {
        if (TextUtils.isEmpty(this.gsId)) {
            this.gsId = mSharedPrefUtil.getString("gsId", "");
        }
        return this.gsId;
    }

    // ----------connectType---------
    public void setConnectType(int connectType) {
        // The comparison is against the cached field, so while it still holds -1 any value is
        // committed, even one equal to what is already stored.
        if (this.connectType == connectType) {
            return;
        }
        this.connectType = connectType;

        mSharedPrefUtil.putInt("connectType", connectType).commit();
    }

    public int getConnectType() {
        // Only 0 and 1 count as a loaded value; anything else, including the initial -1, makes
        // this read the store with default 0. Example: after setConnectType(2) the field holds 2,
        // so every call rereads the stored 2 and returns it.
        if (connectType != 0 && connectType != 1) {
            this.connectType = mSharedPrefUtil.getInt("connectType", 0);
        }
        return connectType;
    }

    // ----------codecType---------
    public void setCodecType(int codecType) {

        if (this.codecType == codecType) {
            return;
        }
        this.codecType = codecType;

        mSharedPrefUtil.putInt("codecType", codecType).commit();
    }

    public int getCodecType() {
        // Same scheme with the pair 18 and 21 and default 18. Example: on a fresh instance with
        // nothing stored, -1 fails the check and the read yields 18. Later calls then return the
        // cached 18 without touching the store.
        if (codecType != 18 && codecType != 21) {
            this.codecType = mSharedPrefUtil.getInt("codecType", 18);
        }
        return codecType;
    }

    // ----------secret---------
    public void setSecret(String secret) {
        if (TextUtils.equals(this.secret, secret)) {
            return;
        }
        this.secret = secret;
        mSharedPrefUtil.putString("secret", secret).commit();
    }

    public String getSecret() {
        if (TextUtils.isEmpty(this.secret)) {
            this.secret = mSharedPrefUtil.getString("secret", "");
        }
        return this.secret;
    }

    // ----------secretKey---------
    public void setSecretKey(String secretKey) {
        if (TextUtils.equals(this.secretKey, secretKey)) {
            return;
        }
        this.secretKey = secretKey;
        mSharedPrefUtil.putString("secretKey", secretKey).commit();
    }

    public String getSecretKey() {
        if (TextUtils.isEmpty(this.secretKey)) {
            this.secretKey = mSharedPrefUtil.getString("secretKey", "");
        }
        return this.secretKey;
    }

    // ----------token---------
    public void setToken(String token) {
        if (TextUtils.equals(this.token, token)) {
            return;
        }
        this.token = token;
        mSharedPrefUtil.putString("token", token).commit();
    }

    public String getToken() {
        if (TextUtils.isEmpty(this.token)) {
            this.token = mSharedPrefUtil.getString("token", "");
        }
        return this.token;
    }

    /**
     * 清理缓存的游戏参数
     */
    public void clearCachedGameParams() {
        // Resets only the game parameters and keeps uuId, userId, tenantKey, instanceId, secret,
        // secretKey and token. Through the setters a field is committed only when its cached value
        // differs; for example, a null cache differs from the empty string, so that field is
        // written.
        setRecordId("");
        setNodeId("");
        setGameId("");
        setExtInfo("");
        setServerLocation("");
        setGsId("");
        // 18 and 0 are the same values as the getters' fallbacks when nothing is stored.
        setCodecType(18);
        setConnectType(0);
    }

    public void clearData() {
        PrefsWrapper mSharedPrefUtil = this.mSharedPrefUtil;
        // Only the store is cleared and the cached fields keep their values. Getters consult the
        // store only when the cache is empty or out of range, so afterwards they keep returning
        // the old values.
        mSharedPrefUtil.editor.clear();
        mSharedPrefUtil.commit();
    }

    static final class InstanceHolder {
        private static final MyUser INSTANCE = new MyUser();

        private InstanceHolder() {
        }
    }

}
