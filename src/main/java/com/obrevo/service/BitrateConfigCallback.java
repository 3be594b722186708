/*
 * Turns the server's bitrate response into GameSdkManager's shared bitrate tables, then answers
 * the caller with GameSdkManager.buildDefaultBitrateConfig(). The tables change only for code 200
 * with a parsable codeRate map. A non-200 code, a parse error or a transport failure leaves the
 * earlier static values in place, and the listener still receives a config built from them.
 */
package com.obrevo.service;

import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.model.OnLoadResultListener;
import com.eldanex.storage.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class BitrateConfigCallback implements OnLoadResultListener {
    final GameSdkManager  manager;
    final ResutCallBackListener listener;

    BitrateConfigCallback(GameSdkManager gameSdkManager, ResutCallBackListener hotFixResutCallBackListener) {
        manager = gameSdkManager;
        this.listener = hotFixResutCallBackListener;
    }

    @Override
    public <T> void onSuccess(String result, List<T> t) {
        try {
            JSONObject response = new JSONObject(result);
            if (response.optInt("code") == 200) {
                JSONObject codec = response.optJSONObject("data");
                Map codeRate = (Map)GsonUtils.parseObject(codec.optString("codeRate"), Map.class);
                String codeRateDefault = codec.optString("codeRateDefault");
                if (codeRate != null) {
                    ArrayList<String> rateDataNames = new ArrayList();
                    ArrayList<Integer> rateDataValues = new ArrayList();
                    // Keys are parsed as bitrate numbers and values become display names. For
                    // example, {"2500":"SD","4000":"HD"} yields values [2500, 4000] and names
                    // ["SD", "HD"] in the map's iteration order. A non-numeric key throws before
                    // either static is assigned, so the old tables stay intact.
                    for (Object o : codeRate.entrySet()) {
                        Map.Entry<String, String> stringStringEntry =
                                (Map.Entry<String, String>) o;
                        rateDataNames.add(stringStringEntry.getValue());
                        rateDataValues.add(Integer.parseInt((String)stringStringEntry.getKey()));
                    }
                    GameSdkManager.bitRateValues = rateDataValues.toArray(new Integer[0]);
                    GameSdkManager.bitRateNames = rateDataNames.toArray(new String[0]);
                    // codeRateDefault names a key, so "4000" sets defaultBitRate to "HD"; a key
                    // absent from the map gives null.
                    GameSdkManager.defaultBitRate = (String)codeRate.get(codeRateDefault);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the listener is answered exactly once whether parsing
        // succeeded or not.
        this.listener.succes(GsonUtils.toJSONString(GameSdkManager.buildDefaultBitrateConfig()));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        this.listener.succes(GsonUtils.toJSONString(GameSdkManager.buildDefaultBitrateConfig()));
    }
}
