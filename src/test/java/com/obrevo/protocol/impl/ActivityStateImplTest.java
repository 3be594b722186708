/*
 * Checks that ActivityStateImpl, registered on the application, reports multi-window mode only
 * while a multi-window activity is resumed. It also checks that resuming the same activity twice
 * does not leave it answering after it stops.
 */
package com.obrevo.protocol.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Super resolution is refused while the resumed activity is in multi-window mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityStateImplTest {

    @Test
    public void aStoppedActivityNoLongerAnswersEvenIfItWasResumedTwice() {
        ActivityStateImpl activityState = new ActivityStateImpl();
        activityState.register(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(controller.get()).setInMultiWindowMode(true);

        // A pause and resume (a dialog, a permission prompt) resumes the same activity again.
        controller.pause().resume();
        // After pause and resume the same activity is resumed once more and still counts as in
        // multi-window mode.
        assertTrue(activityState.isInMultiWindowMode());

        // Once stopped, the activity is no longer resumed, so the answer must be false even though
        // it was resumed twice and is still flagged as multi-window.
        controller.pause().stop();
        assertFalse(activityState.isInMultiWindowMode());

        // Destroying the activity and unregistering undo the set-up, matching the register call at
        // the start.
        controller.destroy();
        activityState.unRegister(RuntimeEnvironment.getApplication());
    }
}
