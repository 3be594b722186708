/*
 * Checks that the Application Robolectric builds from the test manifest is a HotFixApp. It creates
 * one WLCGGameImpl on first request and keeps returning it until setWLCGGame(null) clears it. Its
 * plug-in name and base version code are fixed values, and its plug-in version equals the game's
 * SDK version.
 */
package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytarix.bridge.WLCGGame;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's Application, as the manifest names it, hands the host its game and identity. */
@RunWith(RobolectricTestRunner.class)
public class HotFixAppTest {

    @Test
    public void theManifestApplicationGivesOneGameUntilReplacedAndNamesThePlugin() {
        // The cast holds only while the manifest declares HotFixApp as the application class; any
        // other class makes this line throw ClassCastException.
        HotFixApp app = (HotFixApp) RuntimeEnvironment.getApplication();

        WLCGGame game = app.getWLCGGame();
        assertTrue(game instanceof WLCGGameImpl);
        assertSame(game, app.getWLCGGame());
        // After clearing, the next getWLCGGame builds a new instance, so assertNotSame shows the
        // game is created on demand.
        app.setWLCGGame(null);
        assertNotSame(game, app.getWLCGGame());

        assertEquals("wl_game", app.getPluginName());
        assertEquals(2610, app.getPluginBaseVersionCode());
        assertEquals("V4.6.0_240319_26.1.0", game.getSDKVersion());
        assertEquals(game.getSDKVersion(), app.getPluginVersion());
    }
}
