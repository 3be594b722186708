package com.obrevo.game.input;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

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
     * True when the device has a hardware HEVC decoder.
     */
    public static boolean isCanUseH265Codec() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/hevc".equalsIgnoreCase(type) && isHardware(info)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }

    /**
     * True on Huawei devices.
     */
    public static boolean isHUAWEI() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }
}
