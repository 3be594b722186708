/*
 * Checks that GetTenantConfigImpl, pointed through GameSdkManager's static URLs at a backend
 * started for each test, fetches the node config from a tagged path, hands back a body that
 * decrypts with the tenant key, and files a report with code 6139 that the collect endpoint
 * accepts. setUp and tearDown set and restore the static GameSdkManager fields, because static
 * values persist from one test to the next.
 */
package com.obrevo.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.eldanex.storage.GsonUtils;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.model.OnLoadResultListener;
import com.obrevo.protocol.impl.GetTenantConfigImpl;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The node config as GetTenantConfigImpl fetches it from the tenant config host. */
@RunWith(RobolectricTestRunner.class)
public class BackendNodeConfigTest {
    private static final String TENANT = "tenant-s";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // The backend is created with the tenant name and a secret; its URLs feed the config,
        // backup config and collect settings below.
        backend = new BackendStandIn(TENANT, "secret-s").start();
        Application app = RuntimeEnvironment.getApplication();
        GameSdkManager.application = app;
        GameSdkManager.tenantConfigUrl = backend.configUrl();
        GameSdkManager.tenantConfigBackupUrl = backend.configBackupUrl();
        GameSdkManager.paasCollectUrl = backend.collectUrl();
        GameSdkManager.nodeSwitched = false;
        // Preferences are set up on the app before the tenant key is stored through the same
        // MyUser instance.
        MyUser.getInstances().initSharedPreferences(app);
        MyUser.getInstances().setTenantKey(TENANT);
    }

    @After
    public void tearDown() {
        // Restores the static values the test changed, so later tests see useDefaultNodes true and
        // an empty ispTag.
        GameSdkManager.useDefaultNodes = true;
        GameSdkManager.ispTag = "";
        backend.stop();
    }

    @Test
    public void theIspTaggedNodeConfigDecryptsWithTheTenantKeyAndIsReportedAs6139() throws Exception {
        GameSdkManager.useDefaultNodes = false;
        GameSdkManager.ispTag = BackendStandIn.ISP_TAG;
        AtomicReference<String> result = new AtomicReference<>();

        new GetTenantConfigImpl().getTenantConfig(TENANT, new OnLoadResultListener() {
            @Override
            public <T> void onSuccess(String response, List<T> list) {
                result.set(response);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set("failed " + code);
            }
        });
        // Waiting on both the listener's answer and the 6139 report keeps the report assertions
        // below from running before that report has been recorded.
        await(() -> result.get() != null && reported(6139));

        // The first recorded request must be the config fetch; its path puts md5(TENANT,
        // "Android") between the fixed prefix and the "t1.html" suffix, with a query beginning
        // with ts.
        assertEquals("/config/ping15" + WLCGMD5Utils.md5(TENANT, "Android") + "t1.html",
                backend.requests().get(0).path);
        assertTrue(backend.requests().get(0).query.startsWith("ts="));
        // The string passed to onSuccess is still encrypted; decrypting it with the tenant name as
        // key must yield the config JSON.
        JSONObject config = new JSONObject(WLCGENCUtils.decryptByAES(result.get(), TENANT,
                EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS));
        assertEquals(backend.bandwidthUrl(), config.getString("broadbandUrl"));
        List<ServerLineEntity> lines = GsonUtils.parseArray(config.getString("lines"), ServerLineEntity.class);
        assertEquals(2, lines.size());
        for (ServerLineEntity line : lines) {
            assertEquals("t1", line.getTag());
            assertEquals("127.0.0.1", line.getLineAddr());
            assertEquals(backend.nodePort(), line.getLinePort());
        }
        // The report is signed as the collect server checks it.
        BackendStandIn.Record report = null;
        // Keeps the last collect record whose body, parsed as a JSON array, has e equal to "6139"
        // in its first element.
        for (BackendStandIn.Record record : backend.requests("/collect/mb/producer")) {
            if (new JSONArray(record.body).getJSONObject(0).optString("e").equals("6139")) {
                report = record;
            }
        }
        assertNotNull(report);
        assertTrue(report.accepted);
    }

    /**
     * Matches the code as the substring "e":"<code>" anywhere in a collect body, a looser check
     * than the JSON parse in the test.
     */
    private boolean reported(int code) {
        for (BackendStandIn.Record record : backend.requests("/collect/mb/producer")) {
            if (record.body.contains("\"e\":\"" + code + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls for up to 10 s, idling the main looper each round so callbacks posted to it can run;
     * on timeout it returns quietly and the assertions that follow fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
