/*
 * Checks the ways startGame refuses a launch, without any connection being made: each test inits
 * against a closed loopback backend, calls startGame with one fault, and compares the error codes
 * the RecordingGameListener collected, in call order. Hand-built launches are sealed with the same
 * AES call and MD5 verify that the example host uses for valid ones, so only the intended fault
 * differs. No refused launch adds a view to the layout.
 */
package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.service.SdkTestSupport;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** StartGame's checks of the launch JSON, and the "ali" provider that this version refuses. */
@RunWith(RobolectricTestRunner.class)
public class WLCGGameStartTest {
    private Application app;
    private WLCGGameImpl game;
    private Activity activity;
    private FrameLayout layout;
    private RecordingGameListener listener;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        listener = new RecordingGameListener();
    }

    /**
     * Encrypts text with the AES call and modes that launch "auth" values use, so that the SDK can
     * decrypt it.
     */
    private static String sealed(String text) throws Exception {
        return WLCGENCUtils.encryptByAES(text, null, EncryptModeEnum.ONLY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
    }

    @Test
    public void eachFaultOfTheLaunchIsAnsweredWithItsCode() throws Exception {
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));

        // A valid launch but no layout is refused first, with 6100.
        game.startGame(activity, null, 1, SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "obrevo"), listener);
        // No "auth" field: 6101.
        game.startGame(activity, layout, 1, new JSONObject().put("verify", "v").toString(), listener);
        String auth = sealed(new JSONObject(SdkTestSupport.launchParams()).toString());
        // A correctly sealed auth whose "verify" is not its MD5: 6102.
        game.startGame(activity, layout, 1, new JSONObject().put("auth", auth).put("verify", "wrong").toString(), listener);
        // Sealed and correctly verified, but "c=18" decrypts to text that is not JSON: 6103.
        String notJson = sealed("c=18");
        game.startGame(activity, layout, 1, new JSONObject().put("auth", notJson)
                .put("verify", WLCGMD5Utils.md5(notJson)).toString(), listener);
        // Launch parameters without "c": 6104.
        Map<String, String> noCodec = SdkTestSupport.launchParams();
        noCodec.remove("c");
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(noCodec, "obrevo"), listener);

        assertEquals(java.util.Arrays.asList(6100, 6101, 6102, 6103, 6104), listener.errors);
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void aLaunchAfterAnInitWithTheWrongKeyIsRefusedWith6108() throws Exception {
        // The init data is built for another tenant than the one init is given, so the launch that
        // follows is refused with 6108.
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData("another-tenant", SdkTestSupport.closedLoopbackUrl()));

        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "obrevo"), listener);

        assertEquals(Collections.singletonList(6108), listener.errors);
    }

    @Test
    public void theAliProviderIsRefusedWith6109AndStartsNoStream() throws Exception {
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));

        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "ali"), listener);

        assertEquals(Collections.singletonList(6109), listener.errors);
        // The error entry names the adapter class that refused the launch.
        assertTrue(listener.calls.contains("error 6109 MockAliAdapter"));
        assertEquals(0, layout.getChildCount());
        assertFalse(game.isUDPConnected());
    }

    @Test
    public void withVerificationOnTheSameLaunchTwiceIsRefusedWith6120() throws Exception {
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // With verification on, an identical launch repeated is refused with 6120 before the
        // provider is looked at; a launch that differs only in "r" passes that check and is
        // refused again with 6109.
        game.openVerificationForLastGameData(true);
        String launch = SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "ali");

        game.startGame(activity, layout, 1, launch, listener);
        game.startGame(activity, layout, 1, launch, listener);
        Map<String, String> another = SdkTestSupport.launchParams();
        another.put("r", "record-2");
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(another, "ali"), listener);

        assertEquals(java.util.Arrays.asList(6109, 6120, 6109), listener.errors);
    }
}
