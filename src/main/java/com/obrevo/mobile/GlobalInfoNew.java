/*
 * Holds the session's settings as plain public fields: server addresses and tokens, account and
 * game identifiers, and stream and video parameters. Other code reads and writes these fields
 * directly. The class also works out the base resolution used to scale touch input, preferring the
 * server-reported video size, then the configured video size, then a 1280×720 default.
 */
package com.obrevo.mobile;

import android.util.Log;

import com.obrevo.mobile.utils.TAGUtils;

public class GlobalInfoNew {
    final static String TAG = TAGUtils.buildLogTAG("GlobalInfo");

    public boolean use_mediacodec;
    public int streamType;
    public int sound_volume;
    public int video_codec;

    /**
     * 服务端视频画面宽度
     */
    public int serverVideoWidth;
    /**
     * 服务端视频画面高度
     */
    public int serverVideoHeight;

    public String gsm_ip;
    public int gsm_port;
    public String gsm_token;

    public String account_id;
    public String uuid;
    public String login_token;

    public int gs_id;
    public String gs_ip;
    public int gs_tcp_port;
    public int gs_udp_port;

    public String game_id;
    public String instance_id;
    public String serial_id;
    public String save_id;
    public String game_mode;
    public int gsm_id;

    /**
     * Configured video size. It is the fallback touch-scale base when the server size is not
     * usable, and is used only when both values are positive.
     */
    public int video_width;
    public int video_height;
    public int video_bitrate;
    public int game_fps;
    public int is_udp;
    public String client_type;
    public String cmd_line;
    public String extparam;
    /**
     * 判断是否支持计算触摸屏的缩放比，主要判断宽高是否都大于0
     *
     * @return
     */
    public boolean canCalculateTouchScale() {
        // True when either the server pair or the configured pair has both dimensions positive.
        // When it is false, the base getters fall back to 1280×720.
        return (serverVideoWidth > 0 && serverVideoHeight > 0) || (video_width > 0 && video_height > 0);
    }

    /**
     * 获取用于计算前端屏幕视图区域宽度的基准值
     *
     * @return
     */
    public int getTouchScaleBaseWidth() {
        int baseWidth = 1280;
        // 首选服务端视频宽度, 不可用时取客户端所配置的宽度, 都不可用时使用默认值
        if (serverVideoWidth > 0 && serverVideoHeight > 0) {
            baseWidth = serverVideoWidth;
        } else if (video_width > 0 && video_height > 0) {
            baseWidth = video_width;
        } else {
            Log.w(TAG, "serverVideo widthheight android codecVideo widthheight is all zero!! will use " + baseWidth);
        }
        return baseWidth;
    }

    /**
     * 获取用于计算前端屏幕视图区域高度的基准值
     *
     * @return
     */
    public int getTouchScaleBaseHeight() {
        // Default height, paired with the 1280 default width, used when neither size pair is fully
        // positive.
        int baseHeight = 720;
        if (serverVideoWidth > 0 && serverVideoHeight > 0) {
            baseHeight = serverVideoHeight;
        } else if (video_width > 0 && video_height > 0) {
            baseHeight = video_height;
        } else {
            Log.w(TAG, "serverVideo widthheight android codecVideo widthheight is all zero!! will use " + baseHeight);
        }
        return baseHeight;
    }

    @Override
    public String toString() {
        return "GlobalInfoNew{" +
                "gsm_id=" + gsm_id +
                ", gs_ip='" + gs_ip + '\'' +
                ", gs_tcp_port=" + gs_tcp_port +
                ", gs_udp_port=" + gs_udp_port +
                ", account_id='" + account_id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", login_token='" + login_token + '\'' +
                ", gsm_token='" + gsm_token + '\'' +
                ", game_id='" + game_id + '\'' +
                ", save_id='" + save_id + '\'' +
                ", serial_id='" + serial_id + '\'' +
                ", instance_id='" + instance_id + '\'' +
                ", game_mode='" + game_mode + '\'' +
                ", video_width=" + video_width +
                ", video_height=" + video_height +
                ", video_bitrate=" + video_bitrate +
                ", game_fps=" + game_fps +
                ", streamType=" + streamType +
                ", video_codec=" + video_codec +
                ", is_udp=" + is_udp +
                ", client_type='" + client_type + '\'' +
                ", use_mediacodec=" + use_mediacodec +
                ", sound_volume=" + sound_volume +
                ", gs_id=" + gs_id +
                ", gsm_ip='" + gsm_ip + '\'' +
                ", gsm_port=" + gsm_port +
                ", cmd_line='" + cmd_line + '\'' +
                ", extparam='" + extparam + '\'' +
                '}';
    }
}
