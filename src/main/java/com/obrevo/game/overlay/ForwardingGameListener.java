/*
 * A base listener that passes each callback it overrides to a wrapped listener. A subclass
 * overrides only the callbacks it needs and calls super to keep the wrapped listener informed. A
 * null delegate makes each forwarded call do nothing.
 */
package com.obrevo.game.overlay;

import com.obrevo.game.wlcg.WLCGListener;

/**
 * 抽象转发监听器，将回调转发给被包装的监听器
 */
public abstract class ForwardingGameListener implements  WLCGListener {

    /**
     * Set once in the constructor and never replaced, since this class has no setter.
     */
    private WLCGListener delegate;

    public ForwardingGameListener(WLCGListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void startGameError(int errorCode, String deviceId, String errorMsg) {
        if (delegate != null) {
            delegate.startGameError(errorCode, deviceId, errorMsg);
        }
    }

    @Override
    public void startGameInfo(int infoCode, String infoMsg) {
        if (delegate != null) {
            delegate.startGameInfo(infoCode, infoMsg);
        }
    }

    @Override
    public void startGameScreen() {
        if (delegate != null) {
            delegate.startGameScreen();
        }
    }

    @Override
    public void showConfigView() {
        if (delegate != null) {
            delegate.showConfigView();
        }
    }

    @Override
    public void videoCodecError(String msg) {
        if (delegate != null) {
            delegate.videoCodecError(msg);
        }
    }

    @Override
    public void showGameStatisticsData(String jsonData) {
        if (delegate != null) {
            delegate.showGameStatisticsData(jsonData);
        }
    }

    @Override
    public void OnGamePadVibration(int index, int leftMotor, int rightMotor) {
        if (delegate != null) {
            delegate.OnGamePadVibration(index, leftMotor, rightMotor);
        }
    }

    @Override
    public void onGameData(byte[] buffer) {
        if (delegate != null) {
            delegate.onGameData(buffer);
        }
    }

    @Override
    public void onCursorData(int type, String data, int x) {
        if (delegate != null) {
            delegate.onCursorData(type, data, x);
        }
    }

    @Override
    public void onCursorPos(int x, int y) {
        if (delegate != null) {
            delegate.onCursorPos(x,y);
        }
    }

    @Override
    public void onServerMessage(String[] args) {
        // The array reference is passed on as is, so any change the delegate makes to it is seen
        // by the caller.
        if (delegate != null) {
            delegate.onServerMessage(args);
        }
    }
}
