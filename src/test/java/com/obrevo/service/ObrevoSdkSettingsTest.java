/*
 * Checks settings that WLCGGameImpl writes to or reads from a fresh GameSdkManager. These are the
 * device white list, parsed from JSON into four render flags; the device description in bizData
 * and extData; the codec type chosen from the decoder list; and the bitrate config. Bitrate
 * answers go through resultListener into answers, which the tests count and parse with
 * assertBitrateConfig. setUp saves and tearDown restores the three static bitrate fields, which a
 * server config can replace.
 */
package com.obrevo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;

import com.obrevo.mobile.DecodeUtils;
import com.obrevo.model.IWLCGUserModel;
import com.obrevo.model.OnLoadResultListener;
import com.obrevo.playgame.mock.MockAliAdapter;
import com.obrevo.utils.WLCGCallbackResult;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The device white list, the scheduler information and the bitrate config. */
@RunWith(RobolectricTestRunner.class)
public class ObrevoSdkSettingsTest {
    private Application app;
    private GameSdkManager manager;
    private WLCGGameImpl game;
    /**
     * Every answer in arrival order, a success text or "error code", so tests can check that
     * exactly one answer came.
     */
    private final List<String> answers = new ArrayList<>();
    private final WLCGResultListener resultListener = new WLCGResultListener() {
        @Override public void succes(String result) { answers.add(result); }
        @Override public void error(int code, String message) { answers.add("error " + code); }
    };
    private Integer[] bitRateValues;
    private String[] bitRateNames;
    private String defaultBitRate;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        bitRateValues = GameSdkManager.bitRateValues;
        bitRateNames = GameSdkManager.bitRateNames;
        defaultBitRate = GameSdkManager.defaultBitRate;
    }

    @After
    public void tearDown() {
        GameSdkManager.bitRateValues = bitRateValues;
        GameSdkManager.bitRateNames = bitRateNames;
        GameSdkManager.defaultBitRate = defaultBitRate;
    }

    @Test
    public void theWhiteListTurnsOnWhatNamesThisModelIgnoringCase() {
        String model = Build.MODEL;
        // openGL names this model in upper case and still matches; videoFormat names it as is;
        // rendGrayBars names only another model; no entry turns on low latency.
        game.setPluginDecoderWhiteList("{\"openGL\":[{\"m\":\"Pixel\"},{\"m\":\"" + model.toUpperCase() + "\"}],"
                + "\"rendGrayBars\":[{\"m\":\"Pixel\"}],\"videoFormat\":[{\"m\":\"" + model + "\"}]}");

        assertTrue(manager.useOpenGLRender);
        assertTrue(manager.use1080VideoFormat);
        assertFalse(manager.useFixNDKRendGrayBars);
        assertFalse(manager.useHuaweiLowLatency);
    }

    @Test
    public void aWhiteListThatIsNotJsonTurnsEverythingOff() {
        manager.useOpenGLRender = true;
        manager.use1080VideoFormat = true;
        manager.useHuaweiLowLatency = true;
        manager.useFixNDKRendGrayBars = true;

        // Cut-off JSON fails to parse, and the test expects all four flags off although each was
        // set just before.
        game.setPluginDecoderWhiteList("{\"openGL\":[");

        assertFalse(manager.useOpenGLRender || manager.use1080VideoFormat
                || manager.useHuaweiLowLatency || manager.useFixNDKRendGrayBars);
    }

    @Test
    public void bizDataDescribesTheDeviceAndExtDataTheAltAdapter() throws Exception {
        JSONObject biz = new JSONObject(game.getBizData());
        assertEquals(Build.MODEL, biz.getString("m"));
        assertEquals(Build.BRAND, biz.getString("b"));
        // A fresh manager reports super-resolution as "0".
        assertEquals("0", biz.getString("superResolutionEnable"));

        // Without an adapter extData is an empty object; the mock adapter adds one key with an
        // empty value.
        assertEquals("{}", game.getExtData());
        manager.aliGameAdapter = new MockAliAdapter();
        assertEquals("{\"aliData\":\"\"}", game.getExtData());
    }

    @Test
    public void theMediaCodecTypeIsH265OnlyWithAHardwareHevcDecoder() throws Exception {
        // DecodeUtils caches the decoder list in a static field; clearing it by reflection makes
        // each call read the codec list set just before.
        Field cache = DecodeUtils.class.getDeclaredField("mDecoderCodecInfoList");
        cache.setAccessible(true);
        cache.set(null, null);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(hevcDecoder("c2.android.hevc.decoder"));
        // A decoder named c2.android. does not count as a hardware HEVC decoder, giving 18, the
        // value SdkTestSupport's H.264 launch parameters carry.
        assertEquals(18, game.getMediaCodecType());

        cache.set(null, null);
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(hevcDecoder("c2.vendor.hevc.decoder"));
        // A vendor-named HEVC decoder gives 21.
        assertEquals(21, game.getMediaCodecType());
        // Cleared once more so later tests do not read this faked list.
        cache.set(null, null);
    }

    private static MediaCodecInfo hevcDecoder(String name) {
        // An HEVC decoder at 1920x1080 with surface output and no profile levels; only the name
        // differs between calls.
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .build())
                .build();
    }

    /** The host's bitrate config: {"defaultRate":name,"bitRate":{name:value,...}}. */
    private static void assertBitrateConfig(String answer, String defaultRate, Object... namesAndValues) throws Exception {
        // namesAndValues alternates name and value, so ("SD", 2500, "HD", 4000) expects exactly
        // two entries, SD at 2500 and HD at 4000.
        JSONObject config = new JSONObject(answer);
        assertEquals(defaultRate, config.getString("defaultRate"));
        JSONObject bitRate = config.getJSONObject("bitRate");
        assertEquals(namesAndValues.length / 2, bitRate.length());
        for (int i = 0; i < namesAndValues.length; i += 2) {
            assertEquals(namesAndValues[i + 1], bitRate.getInt((String) namesAndValues[i]));
        }
    }

    @Test
    public void beforeInitTheBitrateConfigIsTheDefaultAtOnce() throws Exception {
        // Before init the answer comes synchronously: exactly one answer right after the call, the
        // defaults with HD as default.
        game.getBitrateConfig(resultListener);

        assertEquals(1, answers.size());
        assertBitrateConfig(answers.get(0), "HD", "SD", 2500, "HD", 4000);
    }

    @Test
    public void theServersBitrateConfigReplacesTheDefault() throws Exception {
        // The server maps value to name, {"6000":"UHD"}, and names the default by value; the host
        // receives name to value, UHD at 6000, with UHD as default.
        final String response = new JSONObject().put("code", 200).put("data", new JSONObject()
                .put("codeRate", "{\"6000\":\"UHD\"}").put("codeRateDefault", "6000")).toString();
        // A user model that answers the bitrate request synchronously with that response; its
        // other methods do nothing.
        manager.userModel = new IWLCGUserModel() {
            @Override public void getNodeListForServer(OnLoadResultListener listener) { }
            @Override public void getBitConfig(OnLoadResultListener listener) { listener.onSuccess(response, null); }
            @Override public void getOperators(String tenantKey, WLCGCallbackResult listener) { }
        };

        game.getBitrateConfig(resultListener);

        assertEquals(1, answers.size());
        assertBitrateConfig(answers.get(0), "UHD", "UHD", 6000);
    }

    @Test
    public void anUnreachableServerStillAnswersTheDefaultBitrateConfig() throws Exception {
        // Init against a closed port, so the bitrate request fails and the answer arrives later
        // through the main looper.
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));

        game.getBitrateConfig(resultListener);
        // Polls up to 4 s; the answer must still be exactly one, the defaults.
        for (int i = 0; i < 200 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, answers.size());
        assertBitrateConfig(answers.get(0), "HD", "SD", 2500, "HD", 4000);
    }
}
