package com.obrevo.game.input;

import android.os.Build;

import com.obrevo.utils.WLCGConfigUtils;

/**
 * Game id parsing and the device checks the streaming client makes before it picks a codec.
 */
public final class GameIdResolver {

    private GameIdResolver() {
    }

    /**
     * Splits a game id of the form "appName_gameId" into {appName, gameId}; null when the id has no
     * such two non-empty parts.
     */
    public static String[] getArrInfo(String gameId) {
        if (gameId == null) {
            return null;
        }
        String[] parts = gameId.split("_", 2);
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        return parts;
    }

    /**
     * True when the device has a hardware HEVC decoder, by the same rule as the SDK's codec choice.
     */
    public static boolean isCanUseH265Codec() {
        return WLCGConfigUtils.isCanUseH265Codec();
    }

    /**
     * True on Huawei devices.
     */
    public static boolean isHUAWEI() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }
}
