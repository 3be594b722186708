package com.sytarix.bridge;

/**
 * Stand-in for the host app's bridge interface com.sytarix.bridge.WLCGGameHandle (outside code,
 * supplied by the host that loads the plug-in). Only the members the plug-in implements.
 */
public interface WLCGGameHandle {

    void setWLCGGame(WLCGGame wlcgGame);

    WLCGGame getWLCGGame();

    String getPluginVersion();

    int getPluginBaseVersionCode();

    String getPluginName();
}
