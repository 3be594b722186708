/*
 * Declares the builder and sender of report data. It creates parameter maps for default, ISP and
 * game fields, and sends ping, SDK and SDK-detail reports. It holds a settable NetworkTypeEnum
 * that resetData can clear. The maps are typed as HashMap, so callers get a mutable map.
 */
package com.obrevo.protocol;

import android.content.Context;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.GameData;
import com.obrevo.entities.NetworkTypeEnum;

import java.util.HashMap;
import java.util.List;

public interface ReportParamsProvider {
    HashMap<String, String> createDefaultParams(Context context);

    HashMap<String, String> createIspEntityParams();

    /**
     * The trace route list is a raw List, so its element type is not fixed by this contract.
     */
    void reportPingResult(Context context, String traceRouteIp, BandWidthEntity bandWidthEntity,
                                 List mTraceRouteList);

    void reportSdkInfo(Context context, int busiCode, String failMsg);

    HashMap<String, String> createGameParams(Context context);

    void reportSdkDetailInfo(Context context, List<GameData> errorUploadRecursiveWifiScanningInfo);

    NetworkTypeEnum getNetworkTypeEnum();

    void setNetworkTypeEnum(NetworkTypeEnum networkTypeEnum);

    void resetData();
}
