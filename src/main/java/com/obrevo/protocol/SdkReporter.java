/*
 * Contract for reporting SDK codes and messages, game details and ping results, holding the
 * current network type, clearing collected data, and building default, game and ISP parameter maps
 * for those reports.
 */
package com.obrevo.protocol;

import android.content.Context;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.GameData;
import com.obrevo.entities.NetworkTypeEnum;

import java.util.HashMap;
import java.util.List;

public interface SdkReporter {
    void reportSdkInfo(Context context, int code, String message);

    void reportSdkDetailInfo(Context context, List<GameData> games);

    void reportPingResult(Context context, String domain, BandWidthEntity entity, List ispAddressEntities);

    NetworkTypeEnum getNetworkTypeEnum();

    void setNetworkTypeEnum(NetworkTypeEnum networkTypeEnum);

    void resetData();

    HashMap<String, String> createDefaultParams(Context context);

    HashMap<String, String> createGameParams(Context context);

    HashMap<String, String> createIspEntityParams();
}
