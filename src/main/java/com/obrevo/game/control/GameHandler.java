/*
 * Turns the messages it receives into GameListener calls on the main thread, switching on msg.what
 * and taking text from msg.obj when that is a String. Most codes map to one listener method.
 * Several decoder and server codes are reported through startGameInfo with a fixed report code,
 * and a range of communication codes is passed through with its own value. The static cancelled
 * flag is shared by every instance and stops all dispatch while it is set.
 */
package com.obrevo.game.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrevo.entities.WLCGGameConstants;
import com.obrevo.mobile.entity.LibraryGameConstants;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.view.MyLog;

/**
 * 游戏消息回调处理：在主线程把 GameActivity 发来的消息（what）转成 GameListener 回调。
 */
public class GameHandler extends Handler {
    private static final String TAG = "GameHandler";
    /**
     * 置为 true 后不再分发消息；每次连接服务器时清除。
     */
    public static boolean cancelled = false;

    private final GameListener listener;

    public GameHandler(GameListener listener) {
        // Bound to the main looper, so callbacks run on the main thread whichever thread creates
        // the handler or sends to it.
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Checked for each message, so messages already queued when the flag is set are dropped as
        // well.
        if (cancelled) {
            return;
        }
        // A non-String obj gives null text, e.g. the byte array of code 27.
        String text = msg.obj instanceof String ? (String) msg.obj : null;
        switch (msg.what) {
            case 0:
                listener.startGameInfo(msg.arg1, text);
                break;
            case 8:
                listener.startGameError(msg.arg1, text);
                break;
            case 19:
                listener.startGameScreen();
                break;
            case 23:
                listener.showConfigView();
                break;
            case 24:
                listener.showGameStatisticsData(text);
                break;
            case 26: {
                Bundle data = msg.getData();
                // Both values come from the message's Bundle; a missing key prints as null.
                String error = data.getString("mime") + " " + data.getString("errorMsg");
                // The same text is sent twice: once as a report and once as a codec error.
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_create_error, error);
                listener.videoCodecError(error);
            }
            break;
            case 27:
                listener.onGameData((byte[]) msg.obj);
                break;
            case 28: {
                // obj 为 "strength,ptScale"，arg2 为震动类型（手柄）
                String[] values = text == null ? new String[0] : text.split(",");
                // E.g. "80,2" gives strength 80 and ptScale 2; text with any other number of parts
                // is dropped without a log.
                if (values.length == 2) {
                    try {
                        listener.OnGamePadVibration(msg.arg2, Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
                    } catch (NumberFormatException e) {
                        // A non-numeric part is logged and the vibration is skipped.
                        MyLog.e(TAG, "vibration data error: " + text);
                    }
                }
            }
            break;
            case 29:
                listener.onCursorData(msg.arg1, text, msg.arg2);
                break;
            case 30:
                listener.onCursorPos(msg.arg1, msg.arg2);
                break;
            case 33:
                listener.startGameInfo(WLCGGameConstants.ReportCode.receive_str_from_x86_clipboard, text);
                break;
            case 34:
                listener.startGameInfo(WLCGGameConstants.ReportCode.dot_udppingerror, text);
                break;
            case 35:
                listener.startGameInfo(WLCGGameConstants.ReportCode.Receive_GS_ServerVersion, text);
                break;
            case 60:
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_inputbuffer_error, text);
                break;
            case 61:
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_outputbuffer_error, text);
                break;
            case 62:
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_name, text);
                break;
            case 63:
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_support_lowlatency, text);
                break;
            case 64:
                listener.startGameInfo(WLCGGameConstants.ReportCode.decoder_huawei_support_lowlatency, text);
                break;
            default:
                // 30010-30015：resize / 超分结果（LibraryGameConstants.CommunicationCode），原样交给 startGameInfo
                if (msg.what >= LibraryGameConstants.CommunicationCode.resize_callback
                        && msg.what <= LibraryGameConstants.CommunicationCode.super_resolution_init_openglerror) {
                    // Here msg.what itself is the report code, unlike the fixed codes above.
                    listener.startGameInfo(msg.what, text);
                } else {
                    // 25（ping）、32（BusinessDataConfirm）没有对应的回调
                    MyLog.d(TAG, "message " + msg.what + " not dispatched");
                }
                break;
        }
    }
}
