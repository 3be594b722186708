package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevo.backend.BackendStandIn;
import com.obrevo.mobile.WLCGCore;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.SuperResolutionSoLoader;
import com.obrevo.protocol.impl.RequestSuperResolutionImpl;
import com.obrevo.protocol.impl.RequestSuperResolutionSoImpl;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.SdkTestSupport;
import com.obrevo.service.ServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Super resolution from init (the .so config and package, the model white list and model
 * packages, all from the backend stand-in) to openSuperResolution in a running game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class SuperResolutionTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.prepare();
        // An installed app has a native library folder (Robolectric leaves it unset).
        session.app.getApplicationInfo().nativeLibraryDir = new File(session.app.getFilesDir().getParentFile(), "lib").getAbsolutePath();
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
        // The .so found here and the model list live in process-wide services; later tests (whose
        // init would fall back to that .so) start without them.
        Field localSo = RequestSuperResolutionSoImpl.class.getDeclaredField("mLocalSuperResolutionSoInfo");
        localSo.setAccessible(true);
        localSo.set(ServiceManager.getService(SuperResolutionSoLoader.class), null);
        ((RequestSuperResolutionImpl) ServiceManager.getService(SuperResolutionManager.class)).resetData();
    }

    @Test
    public void theModelsComeWithInitAndOpeningResizesTheStream() throws Exception {
        GameSdkManager.srSoConfigUrl = session.backend.srSoConfigUrl();
        session.init();
        StandInSession.pump(15000, () -> modelRequests().size() == 2);
        StandInSession.pump(15000, this::srEnabled);

        // The .so config was read (its package is downloaded unless this process already has it).
        assertEquals(1, srSoConfigRequests());
        assertEquals(2, modelRequests().size());
        assertTrue(srEnabled());

        Map<String, String> params = session.launchParams();
        params.put("sre", "1");
        params.put("srs", "1");
        List<String> srInfo = new ArrayList<>();
        session.listener = new RecordingGameListener() {
            @Override
            public void startGameInfo(int code, String info) {
                super.startGameInfo(code, info);
                if (code == 6449) {
                    srInfo.add(info);
                }
            }
        };
        session.startGame(params);
        // The launch supports model "1", which was downloaded: super resolution is on for this game.
        assertEquals(1, srInfo.size());
        assertEquals(1, new JSONObject(srInfo.get(0)).getInt("enableSuperResolution"));
        WLCGCore core = session.core;
        core.clearRecords();

        session.game.openSuperResolution(true);
        SdkTestSupport.idle(50);

        // Model "1": a 1280x720 stream for a 1920x1080 game.
        assertEquals(1, session.commands("ResizeTexture").size());
        JSONObject resize = new JSONObject(core.commands("ResizeTexture").get(0)[1]);
        assertEquals(1280, resize.getInt("resize_width"));
        assertEquals(720, resize.getInt("resize_height"));
        StandInSession.pump(15000, () -> reported("6435"));
        assertTrue(reported("6435"));
    }

    @Test
    public void openingBeforeAnyGameIsReportedAsAnError() throws Exception {
        session.init();

        session.game.openSuperResolution(true);
        StandInSession.pump(15000, () -> reported("6435"));

        JSONObject report = null;
        for (JSONObject r : session.reports()) {
            if ("6435".equals(r.optString("e"))) {
                report = r;
            }
        }
        assertTrue(String.valueOf(report), report != null && report.getString("ms").contains("开启超分失败"));
    }

    private int srSoConfigRequests() {
        int count = 0;
        for (BackendStandIn.Record record : session.backend.requests()) {
            if (record.path.startsWith("/sr-config/")) {
                count++;
            }
        }
        return count;
    }

    /** What the host's scheduler is told: super resolution can be used on this device. */
    private boolean srEnabled() {
        try {
            return "1".equals(new JSONObject(session.game.getBizData()).optString("superResolutionEnable"));
        } catch (Exception e) {
            return false;
        }
    }

    private List<String> modelRequests() {
        List<String> paths = new ArrayList<>();
        for (BackendStandIn.Record record : session.backend.requests()) {
            if (record.path.startsWith("/config/sr/model/")) {
                paths.add(record.path);
            }
        }
        return paths;
    }

    private boolean reported(String code) {
        try {
            return session.reportCodes().contains(code);
        } catch (Exception e) {
            return false;
        }
    }
}
