/*
 * Sends requests to the server addresses held statically in GameSdkManager and hands each response
 * or error to the caller's listener from the HTTP callback. Tenant key and secret come from the
 * MyUser singleton captured in the constructor. The two POST requests fill a parameter map, sign
 * it with the secret through WLCGSignUtils, then add "sign" to the same map. An exception while
 * building a request is printed and swallowed, so in that case the listener is never called.
 */
package com.obrevo.model;

import android.content.Context;
import android.util.Log;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGCallbackResult;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.obrevo.utils.WLCGSetting;
import com.obrevo.utils.WLCGSignUtils;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class WLCGUserModelImpl implements IWLCGUserModel, WLCGSetting {
    private final String TAG = TAGUtils.buildLogTAG("WLCGUserModelImpl");
    private Context mContext;
    private MyUser mMyuser;
    private int JSONExceptionCode = -3;


    /**
     * mMyuser is read once here. Later requests use its getters at call time, so they see whatever
     * that instance holds then.
     */
    public WLCGUserModelImpl(Context mContext) {
        this.mContext = mContext;
        this.mMyuser = MyUser.getInstances();
    }

    /**
     * @param listener 返回结果接口
     *                 废弃
     */
    @Deprecated
    @Override
    public void getNodeListForServer(final OnLoadResultListener listener) {

        try {
            // Path is "/ping15" + md5(tenantKey, "Android"), then ispTag unless default nodes are
            // used, then ".html". Host is tenantConfigBackupUrl once nodes have switched, otherwise
            // tenantConfigUrl.
            String url = "/ping15" + WLCGMD5Utils.md5(mMyuser.getTenantKey(), "Android");
            if (GameSdkManager.useDefaultNodes) {
                url += ".html";
            } else {
                url += GameSdkManager.ispTag + ".html";
            }
            url = GameSdkManager.nodeSwitched ? GameSdkManager.tenantConfigBackupUrl + url : GameSdkManager.tenantConfigUrl + url;
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(url, new ResponseSuccessFulCallback() {
                @Override
                protected void onCallbackSuccess(Call call, String response) {
                    // The second argument is always null, on both the success and the failure
                    // path.
                    listener.onSuccess(response, null);
                }

                @Override
                protected void onFail(int errCode, String response) {
                    listener.onFailure(errCode, null);
                }
            });
        } catch (Exception npe) {
            npe.printStackTrace();
        }

    }

    @Override
    public void getBitConfig(final OnLoadResultListener listener) {
        try {

            Map<String, String> params = new HashMap<>();
            params.put("tenantKey", mMyuser.getTenantKey());
            params.put("version", "ext");
            // requestTime and requestId change on every call, so each signature covers values
            // unique to that request.
            params.put("requestTime", String.valueOf(System.currentTimeMillis()));
            params.put("signMethod", "md5");
            params.put("requestId", WLCGConfigUtils.getrRequestId());
            String signMethod = "md5";
            // The sign is computed before "sign" is put into params, so the signature never covers
            // itself. Putting it first would change the signed content.
            String sign = WLCGSignUtils.signRequest(params, mMyuser.getSecret(), signMethod);
            params.put("sign", sign);


            String url = GameSdkManager.serverUrl + "/sdk/api/get_config";
            HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postParams(url, params, new ResponseSuccessFulCallback() {
                @Override
                protected void onCallbackSuccess(Call call, String response) {
                    listener.onSuccess(response, null);
                }

                @Override
                protected void onFail(int errCode, String response) {
                    listener.onFailure(errCode, null);
                }
            });

        } catch (Exception np) {
            np.printStackTrace();
        }
    }

    private long getCurrentTimes() {
        return System.currentTimeMillis();
    }

    @Override
    public void getOperators(String tenantKey, final WLCGCallbackResult listener) {


        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("tenantKey", tenantKey);
            params.put("signMethod", "md5");
            params.put("requestId", WLCGConfigUtils.getrRequestId());
            // requestTime is kept in one variable so that the plain value and the value encrypted
            // into firstSign are identical.
            String requestTime = getCurrentTimes() + "";
            // firstSign is requestTime AES-encrypted with the tenantKey argument. The sign below
            // uses the secret from mMyuser, not anything derived from that argument.
            String firstSign = WLCGENCUtils.encryptByAES(requestTime, tenantKey,
                    EncryptModeEnum.AESKEY_METHODKEY, Base64ModeEnum.SEND_PARAMS_TO_PAAS);
            params.put("requestTime", requestTime);
            params.put("firstSign", firstSign);
            String signMethod = "md5";
            String sign = WLCGSignUtils.signRequest(params, mMyuser.getSecret(), signMethod);
            params.put("sign", sign);
            String url = GameSdkManager.serverUrl + "/sdk_api/getIsp";
            // Uses the factory's get1SecTimeoutHttpRequest client instead of the default-timeout
            // client used by the other methods.
            HttpRequestFactory.getInstance().get1SecTimeoutHttpRequest().postParams(url, params, new ResponseSuccessFulCallback() {
                @Override
                protected void onCallbackSuccess(Call call, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A reply {"code":200,"data":"x"} gives onSuccess("x"). A reply
                        // {"code":500,"msg":"busy"} gives onError("busy", 500). A missing field
                        // throws and falls through to the catch below.
                        if (code == 200) {
                            String data = jsonObject.getString("data");

                            listener.onSuccess(data);
                        } else {
                            String msg = jsonObject.getString("msg");

                            listener.onError(msg, code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(WLCGUserModelImpl.this.TAG, "getOperators：解析失败", e);
                        // Parse failures report an empty message with code -1.
                        listener.onError("", -1);
                    }
                }

                @Override
                protected void onFail(int errCode, String response) {
                    // Transport failures also report -1 as the code and carry errCode only as the
                    // message text, e.g. errCode 404 becomes onError("404", -1).
                    listener.onError(String.valueOf(errCode), -1);
                }
            });
        } catch (Exception npe){
            npe.printStackTrace();
        }

    }
}
