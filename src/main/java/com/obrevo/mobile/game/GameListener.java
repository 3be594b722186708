/*
 * Declares the callbacks a game session reports through: start progress and start errors as
 * code-plus-text pairs, the first rendered frame, decoder errors, gamepad rumble per port with two
 * motor strengths, remote cursor shape and position, raw pass-through bytes and statistics text.
 */
package com.obrevo.mobile.game;

public interface GameListener {
    /**
     * 显示配置界面
     */
    void showConfigView();

    /**
     * startGame正常事件通知
     */
    void startGameInfo(int code, String info);

    /**
     * startGame异常事件通知
     */
    void startGameError(int code, String info);

    /**
     * 游戏渲染画面回调
     */

    void startGameScreen();

    /**
     * 音视频解码异常
     */
    void videoCodecError(String info);

    /**
     * 手柄震动回调
     */
    void OnGamePadVibration(int port, int LargeMotor, int SmallMotor);

    /**
     * 线上鼠标样式数据
     */
    void onCursorData(int cbCaptureCursorLen, String uCaptureCursorHdr, int cbCaptureCursorPos);

    /**
     * 线上鼠标位置信息
     */
    void onCursorPos(int left, int top);

    /**
     * 游戏透传信息
     */
    void onGameData(byte[] uBuffer);

    /**
     * 统计数据
     */
    void showGameStatisticsData(String data);
}
