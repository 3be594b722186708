/*
 * Inspects encoded video bytes for key frames. isKeyFrame checks fixed positions at the start of a
 * buffer, hasIrapNal scans the whole buffer for start codes, and toHex formats one byte as two hex
 * digits.
 */
package com.obrevo.game.media;

/**
 * 视频帧工具类【获取是否是关键帧】
 */
public final class VideoFrameUtil {
    private static boolean isKeyFrame(byte[] tag) {
        if (tag == null || tag.length < 5) {
            return false;
        }

        if (tag[0] == 0
                && tag[1] == 0
                && tag[2] == 0
                && tag[3] == 1
                && tag[4] == 103) {
            return true;
        }
        // Example: a fifth byte of 0x65 gives 0x65 & 0x1F = 5, so this returns true even without a
        // start code in front.
        if (((tag[4] & 0x1F) == 5)) {
            return true;
        }
        return false;
    }

    private static String toHex(byte data) {
        String hexStr = Integer.toHexString(data & 0xFF);
        // Example: byte -1 becomes "ff", and byte 10 becomes "a", which is padded to "0a".
        if (hexStr.length() == 1) {
            hexStr = "0" + hexStr;
        }
        return hexStr;
    }

    private static boolean hasIrapNal(byte[] tag) {
        int i = 0;
        int nalu_type;
        int state = 0xFFFFFFFF;
        while (i < tag.length - 1) {
            // Each byte is shifted into a rolling window. The mask test passes when the three
            // earlier bytes are 00 00 01, leaving the newest byte as the header whose bits 1 to 6
            // give the type below.
            state = (state << 8) + tag[i++];
            if ((state & 0x0FFFFFF00) == 0x0100) {
                nalu_type = (state & 0x0FF) >> 1 & 0x3F;
                if (nalu_type < 16 || nalu_type > 23) {// [16,23]是IRAP NAL类型：即IDR、CRA、BLA类型
                } else {
                    return true;
                }
            }
        }
        return false;
    }
}
