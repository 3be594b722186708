/*
 * Fans each game lifecycle and data callback out to whichever services ServiceManager currently
 * returns, looking each one up again on every call and skipping any that come back null. Start,
 * data, exit and screen-start events all reach the GameStartListener first. Start then resets the
 * super-resolution handler. Exit then resets the session state, the SDK reporter and the
 * super-resolution manager, in that order. No state is kept here, so services registered or
 * removed between calls take effect on the next event.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.entities.PlatFormEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.GameSessionResettable;
import com.obrevo.protocol.GameEventListener;
import com.obrevo.protocol.GameStartListener;
import com.obrevo.protocol.SdkReporter;
import com.obrevo.protocol.SuperResolutionHandler;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.service.ServiceManager;

/**
 * 游戏相关接口回调统一分发
 */
public class ProxyGamePlatformDataImpl implements GameEventListener {
    private static final String TAG = TAGUtils.buildLogTAG("ProxyPlatformDataImpl");

    @Override
    public void onStartGame(PlatFormEnum platFormEnum) {
        // The platform must be non-null, since toString() is called on it before anything is
        // forwarded.
        Log.d(TAG, "setGameStart,platform=" + platFormEnum.toString());
        GameStartListener gameStartListener = ServiceManager.getService(GameStartListener.class);
        if (gameStartListener != null) {
            gameStartListener.onStartGame(platFormEnum);
        }
        SuperResolutionHandler srHandler = ServiceManager.getService(SuperResolutionHandler.class);
        if (srHandler != null) {
            srHandler.resetData();
        }
    }

    @Override
    public void sendDataToGame(byte[] data, int count) {
        GameStartListener gameStartListener = ServiceManager.getService(GameStartListener.class);
        if (gameStartListener != null) {
            gameStartListener.sendDataToGame(data, count);
        }
    }

    @Override
    public void onGameData(byte[] data) {
        GameStartListener gameStartListener = ServiceManager.getService(GameStartListener.class);
        if (gameStartListener != null) {
            gameStartListener.onGameData(data);
        }
    }

    @Override
    public void onGameExit() {
        Log.d(TAG, "onGameExit");
        GameStartListener gameStartListener = ServiceManager.getService(GameStartListener.class);
        if (gameStartListener != null) {
            gameStartListener.onGameExit();
        }
        // Teardown runs after the listener has seen the exit, so a listener that reports its
        // counters on exit does so before the other services clear their data.
        GameSessionResettable gameSessionResettable = ServiceManager.getService(GameSessionResettable.class);
        if (gameSessionResettable != null) {
            gameSessionResettable.resetData();
        }
        SdkReporter sdkReporter = ServiceManager.getService(SdkReporter.class);
        if (sdkReporter != null) {
            sdkReporter.resetData();
        }
        SuperResolutionManager srManager = ServiceManager.getService(SuperResolutionManager.class);
        if (srManager != null) {
            srManager.exitGame();
        }
    }

    @Override
    public void onStartGameScreen() {
        Log.d(TAG, "onStartGameScreen");
        GameStartListener gameStartListener = ServiceManager.getService(GameStartListener.class);
        if (gameStartListener != null) {
            gameStartListener.onStartGameScreen();
        }
    }
}
