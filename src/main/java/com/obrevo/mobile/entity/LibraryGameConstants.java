/*
 * Gathers shared constants: MIME types for HEVC and AVC, decode-failure thresholds in seconds,
 * upscale factors and integer communication codes.
 */
package com.obrevo.mobile.entity;

public class LibraryGameConstants {

    public static final String MIME_265 = "video/hevc"; // H.265 High Efficiency Video Coding
    public static final String MIME_264 = "video/avc";
    public static final int DECODE_FAILED_TIMEOUT = 2;// 解码失败超时时长 单位秒
    public static final int SR_UP_VALUE = 2;// 需要放大的倍数
    public static final int SR_UP_VALUE_MIN = 1;// 需要放大的倍数
    public static final int INOUT_BUFFER_ERROR_INTERVAL = 20;//超过多少秒decode input一直为空，认为解码失败


    /**
     * Interface fields are implicitly public static final, so these codes are compile-time int
     * constants.
     */
    public interface CommunicationCode{
        int resize_callback = 30010;
        int resize_not_response = 30011;// 超分resize无反馈
        int super_resolution_formatchanged = 30012;// 分辨率改变
        int super_resolution_failed_20 = 30013;// 超分失败20次
        int super_resolution_init_openglerror = 30015;// 底层初始化opengl失败，用户转码java解码
    }

}
