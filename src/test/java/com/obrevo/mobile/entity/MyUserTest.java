/*
 * Checks that a codec type and a connect type written to MyUser are still returned unchanged after
 * clearData.
 */
package com.obrevo.mobile.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MyUser: a valid cached codec and connect type is returned as is, like the cached strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyUserTest {

    @Test
    public void cachedCodecAndConnectTypeSurviveClearData() {
        MyUser user = MyUser.getInstances();
        user.initSharedPreferences(RuntimeEnvironment.getApplication());
        try {
            user.setCodecType(21);
            user.setConnectType(1);
            user.clearData();

            assertEquals(21, user.getCodecType());
            assertEquals(1, user.getConnectType());
        } finally {
            // Writes 18 and 0 back whether or not the assertions pass, so the values 21 and 1 set
            // here do not stay behind for later use of the same instance.
            user.setCodecType(18);
            user.setConnectType(0);
        }
    }
}
