/*
 * Checks that a super-resolution request fetches the model list and downloads only the models that
 * match the local library version. A loopback HTTP server plays the config and download hosts.
 * setUp builds two encrypted model zips and a list of three models sealed with the tenant key; the
 * server's main white-list path answers 404, so the list must come from the backup host. The
 * handler counts requests per path in hits, which the test polls while idling the main looper. The
 * test then checks the request counts and the single unzipped model the manager lists, and
 * tearDown puts back the three static URLs that setUp redirected.
 */
package com.obrevo.protocol.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.listener.RequestSuperResolutionListener;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The super-resolution model list (white list on the main host, then the backup once) and the
 * model downloads, which all run at once and are checked together once the last has arrived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestSuperResolutionImplTest {
    /**
     * Seals the white list in setUp and is also the tenant passed to request.
     */
    private static final String TENANT = "tenant-sr";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Response bodies by request path; filled in setUp before the server starts and only read
     * after that.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Request counts by path, updated from the server's handler threads, hence the concurrent map;
     * white-list requests are counted under their host prefix, /main or /backup.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * The static URLs found before the test, put back in tearDown since statics outlive a test.
     */
    private String savedMain;
    private String savedBackup;
    private String savedCollect;
    private byte[] modelBytes;

    @Before
    public void setUp() throws Exception {
        GameSdkManager.getInstance();
        GameSdkManager.application = RuntimeEnvironment.getApplication();
        modelBytes = "model weights".getBytes(StandardCharsets.UTF_8);
        // good.zip holds the model bytes the test later reads back; corrupt.zip is a valid archive
        // whose listed MD5 below is not its own.
        files.put("/main/models/good.zip", encryptedZip(modelBytes));
        files.put("/main/models/corrupt.zip", encryptedZip("other".getBytes(StandardCharsets.UTF_8)));

        // Spec 1 carries the true MD5 of good.zip at version 2.0, spec 2 an MD5 that is not its
        // archive's at 2.0, spec 3 version 1.0; with a local version of 2.0 only spec 1 may be
        // listed and spec 3 never fetched.
        JSONArray models = new JSONArray()
                .put(model("1", "models/good.zip", md5(files.get("/main/models/good.zip")), "2.0"))
                .put(model("2", "models/corrupt.zip", "0123456789abcdef0123456789abcdef", "2.0"))
                .put(model("3", "models/old.zip", "", "1.0"));
        // The list is keyed by the device's SDK level followed by a fixed suffix, so the entry
        // matches the SDK level the test runs under.
        String key = Build.VERSION.SDK_INT + "V4.6.0_240319_26.1.0";
        String whiteList = new JSONObject().put("superInfo", new JSONObject().put(key, models.toString())).toString();
        // Sealed as the backup host serves it: AES keyed by TENANT in METHODKEY_AESKEY_MD5 mode,
        // sent as UTF-8 text.
        byte[] sealed = WLCGENCUtils.encryptByAES(whiteList, TENANT, EncryptModeEnum.METHODKEY_AESKEY_MD5,
                Base64ModeEnum.DECRYPT_DATA_FROM_PAAS).getBytes(StandardCharsets.UTF_8);

        // Port 0 lets the system pick a free loopback port, read back below for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // E.g. /backup/super-resolution/white/x is counted as /backup, so each host's list
            // requests add up under one key whatever follows.
            hits.merge(path.contains("/super-resolution/white/") ? path.substring(0, path.indexOf("/super")) : path, 1, Integer::sum);
            // Only the backup path gets the sealed list; the main white-list path has no entry in
            // files and so falls to 404.
            byte[] body = path.startsWith("/backup/super-resolution/white/") ? sealed : files.get(path);
            if (body == null) {
                // Length -1 sends no body; collect paths get an empty 200, and any other unknown
                // path a 404.
                exchange.sendResponseHeaders(path.startsWith("/collect/") ? 200 : 404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        savedMain = GameSdkManager.dedicatedConfigUrl;
        savedBackup = GameSdkManager.dedicatedConfigBackupUrl;
        savedCollect = GameSdkManager.paasCollectUrl;
        GameSdkManager.dedicatedConfigUrl = base + "/main";
        GameSdkManager.dedicatedConfigBackupUrl = base + "/backup";
        // paasCollectUrl is the bare base, so anything reported to it also reaches this handler.
        GameSdkManager.paasCollectUrl = base;
    }

    @After
    public void tearDown() {
        GameSdkManager.dedicatedConfigUrl = savedMain;
        GameSdkManager.dedicatedConfigBackupUrl = savedBackup;
        GameSdkManager.paasCollectUrl = savedCollect;
        server.stop(0);
    }

    @Test
    public void onlyTheModelOfTheLocalSoVersionWithItsMd5IsUnzippedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalSuperResolutionSoInfo soInfo = new LocalSuperResolutionSoInfo();
        soInfo.setVersion("2.0");
        // An array so the anonymous listener can write to it; 0 means onFail was never called.
        int[] failCode = {0};
        RequestSuperResolutionImpl manager = new RequestSuperResolutionImpl();

        manager.request(app, TENANT, soInfo, new RequestSuperResolutionListener() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onFail(int code, String msg) {
                failCode[0] = code;
            }
        });

        // Polls up to 15 s until both 2.0 archives were requested and the list is non-empty,
        // idling the main looper each round.
        long end = System.currentTimeMillis() + 15_000;
        while ((hits.get("/main/models/good.zip") == null || hits.get("/main/models/corrupt.zip") == null
                || manager.getSuperResolutionDownInfoList().isEmpty()) && System.currentTimeMillis() < end) {
            // The HTTP answers come back on the main thread.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A further wait and idle let the corrupt archive's check finish, so a wrongly listed
        // second model would show in the size check.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        // One white-list request per host: the main host's 404 led to exactly one backup request.
        assertEquals(Integer.valueOf(1), hits.get("/main"));
        assertEquals(Integer.valueOf(1), hits.get("/backup"));
        assertNull("a model of another version was downloaded", hits.get("/main/models/old.zip"));
        List<SuperReslutionDownInfo> listed = manager.getSuperResolutionDownInfoList();
        assertEquals(1, listed.size());
        // Spec 2 was downloaded too, but its MD5 mismatch keeps it out of the list.
        assertEquals("1", listed.get(0).getSuperResolutionInfo().getSuperResolutionSpec());
        File unzipped = listed.get(0).getFile();
        // The unzipped file is the archive's last entry, model.bin rather than readme.txt, and
        // holds exactly the original bytes.
        assertEquals("model.bin", unzipped.getName());
        assertArrayEquals(modelBytes, Files.readAllBytes(unzipped.toPath()));
        assertTrue(unzipped.getAbsolutePath().startsWith(app.getFilesDir().getAbsolutePath()));
        assertEquals(0, failCode[0]);
    }

    /**
     * One list entry as the white list carries it; name and resolutions are fixed because the test
     * only varies spec, address, MD5 and version.
     */
    private static JSONObject model(String spec, String address, String md5, String version) throws Exception {
        return new JSONObject().put("superResolutionSpec", spec).put("packageAddress", address)
                .put("packageMd5", md5).put("packageVer", version).put("superResolutionName", "sr" + spec)
                .put("streamResolution", "1280x720").put("gameResolution", "1920x1080");
    }

    /** A zip with a folder and the model as its last file, encrypted as the backend serves it. */
    private byte[] encryptedZip(byte[] model) throws Exception {
        // Each call gets its own folder, and the zip is named after it in the temp root, so the
        // two archives never collide.
        File dir = tmp.newFolder();
        File weights = new File(dir, "model.bin");
        Files.write(weights.toPath(), model);
        File readme = new File(dir, "readme.txt");
        Files.write(readme.toPath(), "r".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), dir.getName() + ".zip");
        ZipParameters params = new ZipParameters();
        // Both files are encrypted with ZIP_STANDARD under the MD5 of a fixed password; readme
        // goes in first, so model.bin is the last entry.
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        try (ZipFile zipFile = new ZipFile(zip, WLCGMD5Utils.md5("ZIP_PASSWORD_PLACEHOLDER").toCharArray())) {
            zipFile.addFile(readme, params);
            zipFile.addFile(weights, params);
        }
        return Files.readAllBytes(zip.toPath());
    }

    /**
     * Lowercase hex MD5, two digits per byte via %02x (byte 0x0a gives 0a), 32 characters in all,
     * the form packageMd5 uses.
     */
    private static String md5(byte[] bytes) throws Exception {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
