package com.obrevo.game.wlcg;

/**
 * Passed to WLCGConfig.startGame and on to ZennoRioService. Implementations must supply every
 * method, including startGameInfo and videoCodecError.
 */
public interface WLCGListener {


    /**
     * 启动游戏错误回调
     *
     * @param event
     */
    void startGameError(int event, String errorMsg, String serialsNum);

    /**
     * 开始时，视频游戏视图
     */
    void startGameScreen();

    /**
     * 开始时，配置回调
     */
    void showConfigView();

    /**
     * 鼠标样式
     */
    void onCursorData(int width, String cursorData, int hotSpot);

    /**
     * 鼠标坐标
     *
     * @param posx
     * @param posy
     */
    void onCursorPos(int posx, int posy);

    /**
     * 游戏消息回调
     *
     * @param message
     */
    void onServerMessage(String[] message);

    /**
     * 游戏数据回调
     */
    void onGameData(byte[] byteArray);

    /**
     * 游戏统计数据
     */
    void showGameStatisticsData(String resolution);

    /**
     * 震动回调
     */
    void OnGamePadVibration(int controllerIndex, int LeftMotor, int RightMotor);

    void startGameInfo(int event, String serialsNum);

    void videoCodecError(String serialsNum);
}
