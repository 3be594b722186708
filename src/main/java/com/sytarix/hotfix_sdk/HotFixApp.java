/*
 * Plugin application that hands out the WLCGGame bridge and reports the plugin's name, its base
 * version code and an SDK version read from ObrevoSdk.
 */
package com.sytarix.hotfix_sdk;

import com.calbetra.agileplugin.component.AgilePluginApplication;
import com.obrevo.service.ObrevoSdk;
import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.WLCGGameHandle;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

public class HotFixApp extends AgilePluginApplication implements WLCGGameHandle {
    private WLCGGame wlcgGame;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void setWLCGGame(WLCGGame wlcgGame) {
        this.wlcgGame = wlcgGame;
    }

    @Override
    public WLCGGame getWLCGGame() {
        // A game set through setWLCGGame wins; otherwise one WLCGGameImpl is created on first
        // request and reused afterwards.
        if (null == wlcgGame) {
            wlcgGame = new WLCGGameImpl();
        }
        return wlcgGame;
    }

    @Override
    public String getPluginVersion() {
        return ObrevoSdk.getInstance().getSDKVersion();
    }

    @Override
    public int getPluginBaseVersionCode() {
        return 2610;
    }

    @Override
    public String getPluginName() {
        return "wl_game";
    }
}
