/*
 * Starts a RunningGame with debug open or closed, then looks for a DevInfoLayout directly under
 * the activity's content view. In both cases it also checks that the host listener still got the
 * screen callback.
 */
package com.obrevo.game.overlay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrevo.game.R;
import com.obrevo.mobile.view.RunningGame;
import com.obrevo.utils.DevInfoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With debug open, startGame shows the dev-info panel, which times the running game. */
@RunWith(RobolectricTestRunner.class)
public class DevInfoPresenterTest {

    /**
     * Scans only the direct children of the group and returns the first DevInfoLayout, or null
     * when there is none; a panel nested deeper would not be found.
     */
    private static DevInfoLayout panelIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof DevInfoLayout) {
                return (DevInfoLayout) child;
            }
        }
        return null;
    }

    @Test
    public void debugOpenShowsThePanelWithVersionAndPlayTime() throws Exception {
        RunningGame g = new RunningGame();
        // The debug flag is set before start in both tests, so the panel check runs against a game
        // started with that flag.
        g.game.openDebug(true);
        g.start();

        DevInfoLayout panel = panelIn((ViewGroup) g.activity.findViewById(android.R.id.content));
        assertNotNull(panel);
        String info = ((TextView) panel.findViewById(R.id.tv_version_info)).getText().toString();
        // Only the prefix is fixed, because the play time after the label keeps changing while the
        // game runs, so the whole text cannot be matched.
        assertTrue(info, info.startsWith("星河调度 V4.6.0_240319_26.1.0\n游戏时长:"));
        // The host's listener still gets every callback through the panel's presenter.
        assertTrue(g.listener.calls.toString(), g.listener.calls.contains("screen"));
    }

    @Test
    public void debugClosedShowsNoPanel() throws Exception {
        RunningGame g = new RunningGame();
        g.game.openDebug(false);
        g.start();

        assertNull(panelIn((ViewGroup) g.activity.findViewById(android.R.id.content)));
        // With debug closed there is no panel, but the listener is reached all the same.
        assertTrue(g.listener.calls.toString(), g.listener.calls.contains("screen"));
    }
}
