package com.obrevo.backend;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.mobile.entity.SRCpuEnum;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.obrevo.utils.WLCGSignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's backend, which is outside this SDK and not rebuilt here: the tenant
 * config host and its backup (node config "ping15...html", super-resolution white list and model
 * packages), the SDK API server (/sdk_api/getIsp, /sdk/api/get_config), the PaaS collect server
 * (/collect/mb/producer, /collect/mb/test_speed), the super-resolution .so config host and .so
 * package, the bandwidth test CDN, and the streaming nodes that the SDK pings over TCP.
 * <p>
 * One HTTP server on 127.0.0.1 serves the hosts under path prefixes; the CDN and the nodes get a
 * raw socket each (the CDN answers by hand because the JDK server rewrites the "EagleId" header
 * name, which the SDK matches case-sensitively). The SDK reaches it only through its settings: the
 * init data "url" ({@link #url()}), the config URL fields ({@link #configUrl()},
 * {@link #configBackupUrl()}, {@link #srSoConfigUrl()}, {@link #collectUrl()}), and the node config
 * it serves (broadbandUrl, lines). Answers are computed from the request and encrypted the way the
 * SDK decrypts them; requests are checked as a server would (tenant, firstSign, sign) and recorded.
 */
public class BackendStandIn {

    /** SDK version that the super-resolution white list is keyed by (with the device SDK level). */
    public static final String SDK_VERSION = "V4.6.0_240319_26.1.0";
    /** Version of the super-resolution .so package; model packages carry the same version. */
    public static final String SO_VERSION = "1.0.0";
    public static final String LOAD_SO_NAME = "libObreVoSR.so";
    /** ISP tag answered by getIsp; the node config for this tag lists the "t1" lines. */
    public static final String ISP_TAG = "t1";

    private static final String PAAS_SIGN_KEY = "PAAS_SIGN_KEY_PLACEHOLDER";
    private static final String PAAS_SIGN_ORG = "ExampleCo";
    private static final String MODEL_ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    private static final Pattern PING_PATH = Pattern.compile("^/config(-ks)?/ping15([0-9a-fA-F]{32})(.*)\\.html$");
    private static final Pattern SR_WHITE_PATH = Pattern.compile("^/config(-ks)?/super-resolution/white/([0-9a-zA-Z]+)\\.html$");
    private static final Pattern SR_MODEL_PATH = Pattern.compile("^/config(-ks)?/sr/model/([0-9a-zA-Z_]+)\\.zip$");
    private static final Pattern SR_SO_CONFIG_PATH = Pattern.compile("^/sr-config/([^/]+)/([0-9a-zA-Z]+)\\.html$");
    private static final Pattern SR_SO_PATH = Pattern.compile("^/sr-so/([^/]+)/srso\\.zip$");

    /** One request as the stand-in received it; accepted is false when it failed a server check. */
    public static final class Record {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;
        public final boolean accepted;

        Record(String method, String path, String query, Map<String, String> headers, String body, boolean accepted) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.accepted = accepted;
        }

        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    private final String tenantKey;
    private final String secret;
    private final String secretKey;

    private final List<Record> records = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> statusByPrefix = new ConcurrentHashMap<>();
    private final AtomicInteger nodeConnections = new AtomicInteger();
    private final AtomicInteger bandwidthRequests = new AtomicInteger();

    private HttpServer server;
    private ServerSocket nodeSocket;
    private ServerSocket cdnSocket;
    private ExecutorService executor;
    private byte[] soZip;
    private final Map<String, byte[]> modelZips = new LinkedHashMap<>();

    public BackendStandIn(String tenantKey, String secret) {
        this.tenantKey = tenantKey;
        this.secret = secret;
        this.secretKey = "sk-" + tenantKey;
    }

    /** Binds the HTTP server, the CDN socket and the node socket to free ports on 127.0.0.1. */
    public synchronized BackendStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        nodeSocket = new ServerSocket(0, 50, loopback);
        cdnSocket = new ServerSocket(0, 50, loopback);
        executor.execute(() -> acceptLoop(nodeSocket, false));
        executor.execute(() -> acceptLoop(cdnSocket, true));
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        closeQuietly(nodeSocket);
        closeQuietly(cdnSocket);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Base of the SDK API server: the init data "url" (GameSdkManager.serverUrl). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Tenant config host: node config, super-resolution white list and model packages. */
    public String configUrl() {
        return url() + "/config";
    }

    /** Backup of the tenant config host, serving the same as {@link #configUrl()}. */
    public String configBackupUrl() {
        return url() + "/config-ks";
    }

    /** Super-resolution .so config host, read as {base}/{tenantKey}/{md5}.html. */
    public String srSoConfigUrl() {
        return url() + "/sr-config";
    }

    /** PaaS collect host (GameSdkManager.paasCollectUrl). */
    public String collectUrl() {
        return url();
    }

    /** Bandwidth test file; the node config hands it to the SDK as broadbandUrl. */
    public String bandwidthUrl() {
        return "http://127.0.0.1:" + cdnSocket.getLocalPort() + "/download";
    }

    public String bandwidthBackupUrl() {
        return "http://127.0.0.1:" + cdnSocket.getLocalPort() + "/ks/download";
    }

    /** TCP port of the stand-in nodes (lineAddr 127.0.0.1 in the node config). */
    public int nodePort() {
        return nodeSocket.getLocalPort();
    }

    /** Connections accepted on {@link #nodePort()} so far. */
    public int nodeConnections() {
        return nodeConnections.get();
    }

    public String tenantKey() {
        return tenantKey;
    }

    public String secret() {
        return secret;
    }

    /** Every request received so far, in order. */
    public List<Record> requests() {
        return new ArrayList<>(records);
    }

    /** The requests received for one path (without the query). */
    public List<Record> requests(String path) {
        List<Record> result = new ArrayList<>();
        for (Record record : records) {
            if (record.path.equals(path)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Makes every request whose path starts with pathPrefix answer with this HTTP status (as a
     * failing host would); 0 restores normal answers.
     */
    public void setStatus(String pathPrefix, int status) {
        if (status == 0) {
            statusByPrefix.remove(pathPrefix);
        } else {
            statusByPrefix.put(pathPrefix, status);
        }
    }

    /** Init data for ObrevoSdk.init(null, app, tenantKey(), initData()), pointing at this stand-in. */
    public String initData() {
        return initData(tenantKey, tenantKey, secret, secretKey, url());
    }

    /**
     * Init data as the host's PaaS hands it over: the JSON map {key, secret, secretKey, url},
     * AES-encrypted with initKey the way ObrevoSdk.init decrypts it.
     */
    public static String initData(String initKey, String key, String secret, String secretKey, String url) {
        try {
            JSONObject data = new JSONObject();
            data.put("key", key);
            data.put("secret", secret);
            data.put("secretKey", secretKey);
            data.put("url", url);
            return WLCGENCUtils.encryptByAES(data.toString(), initKey, EncryptModeEnum.METHODKEY_AESKEY,
                    Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Response response;
        try {
            response = answer(method, path, headers, body);
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
        }
        records.add(new Record(method, path, query, Collections.unmodifiableMap(headers), body, response.accepted));
        exchange.getResponseHeaders().add("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(response.body);
            out.close();
        }
        exchange.close();
    }

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final boolean accepted;

        Response(int status, String contentType, byte[] body, boolean accepted) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.accepted = accepted;
        }

        static Response text(int status, String text, boolean accepted) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), accepted);
        }

        static Response json(JSONObject json, boolean accepted) {
            return new Response(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8), accepted);
        }
    }

    private Response answer(String method, String path, Map<String, String> headers, String body) throws Exception {
        for (Map.Entry<String, Integer> entry : statusByPrefix.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return Response.text(entry.getValue(), "stand-in status " + entry.getValue(), false);
            }
        }
        if ("POST".equals(method)) {
            switch (path) {
                case "/sdk_api/getIsp":
                    return getIsp(parseParams(body));
                case "/sdk/api/get_config":
                    return getBitrateConfig(parseParams(body));
                case "/collect/mb/producer":
                case "/collect/mb/test_speed":
                    return collect(headers, body);
                default:
                    return Response.text(404, "not found", false);
            }
        }
        Matcher matcher = PING_PATH.matcher(path);
        if (matcher.matches()) {
            return nodeConfig(matcher.group(2), matcher.group(3));
        }
        matcher = SR_WHITE_PATH.matcher(path);
        if (matcher.matches()) {
            return encrypted(srWhiteList().toString());
        }
        matcher = SR_MODEL_PATH.matcher(path);
        if (matcher.matches()) {
            byte[] zip = modelZip(matcher.group(2));
            return zip == null ? Response.text(404, "not found", false) : new Response(200, "application/zip", zip, true);
        }
        matcher = SR_SO_CONFIG_PATH.matcher(path);
        if (matcher.matches()) {
            return srSoConfig(matcher.group(1), matcher.group(2));
        }
        matcher = SR_SO_PATH.matcher(path);
        if (matcher.matches() && SO_VERSION.equals(matcher.group(1))) {
            return new Response(200, "application/zip", soZip(), true);
        }
        return Response.text(404, "not found", false);
    }

    /** Node config: found by md5(tenantKey + "Android"); an ISP tag after it selects that tag's lines. */
    private Response nodeConfig(String tenantHash, String ispTag) throws Exception {
        if (!tenantHash.equalsIgnoreCase(WLCGMD5Utils.md5(tenantKey, "Android"))) {
            return Response.text(404, "not found", false);
        }
        JSONArray lines = new JSONArray();
        lines.put(line("T1", "1", "node-1", "Loopback node 1", "lo-1", "t1"));
        lines.put(line("T2", "2", "node-1", "Loopback node 1", "lo-1", "t1"));
        lines.put(line("BGP", "3", "node-2", "Loopback node 2", "lo-2", "t2"));
        if (!ispTag.isEmpty()) {
            JSONArray tagged = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                if (ispTag.equals(lines.getJSONObject(i).getString("tag"))) {
                    tagged.put(lines.getJSONObject(i));
                }
            }
            // No file is published for a tag without lines.
            if (tagged.length() == 0) {
                return Response.text(404, "not found", false);
            }
            lines = tagged;
        }
        JSONObject aliExt = new JSONObject();
        aliExt.put("key", "ali-" + tenantKey);
        aliExt.put("secret", "ali-" + secret);

        JSONObject config = new JSONObject();
        config.put("threads", "10");
        // The loopback nodes connect in 0 ms, which the SDK records as 8000; a timeout above that
        // lets them count as reachable.
        config.put("timeOut", "9000");
        config.put("logFreq", "30");
        config.put("velocityDiffer", "10");
        config.put("nodeRefreshTime", "5");
        config.put("ispTimeOut", "500");
        config.put("getIspNum", "3");
        config.put("bandwidthTime", "1000");
        config.put("pingMaxDownloadData", "64");
        config.put("pingNum", "2");
        config.put("broadbandUrl", bandwidthUrl());
        config.put("broadbandUrlBak", bandwidthBackupUrl());
        config.put("broadbandInterval", 180);
        config.put("app_extradata_periodtime", 5000);
        config.put("lines", lines.toString());
        config.put("ext", WLCGENCUtils.encryptByAES(aliExt.toString(), tenantKey, EncryptModeEnum.METHODKEY_AESKEY,
                Base64ModeEnum.DECRYPT_DATA_FROM_PAAS));
        return encrypted(config.toString());
    }

    private JSONObject line(String type, String lineId, String nodeId, String nodeName, String nodeAlias, String tag) throws Exception {
        JSONObject line = new JSONObject();
        line.put("type", type);
        line.put("lineAddr", "127.0.0.1");
        line.put("lineId", lineId);
        line.put("linePort", nodePort());
        line.put("nodeId", nodeId);
        line.put("provide", "obrevo");
        line.put("nodeName", nodeName);
        line.put("nodeAlias", nodeAlias);
        line.put("tag", tag);
        return line;
    }

    /** Data from the PaaS: Base64(AES) with the key md5(tenantKey + aes key). */
    private Response encrypted(String json) throws Exception {
        String body = WLCGENCUtils.encryptByAES(json, tenantKey, EncryptModeEnum.METHODKEY_AESKEY_MD5,
                Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        return Response.text(200, body, true);
    }

    private Response getIsp(Map<String, String> params) throws Exception {
        String check = checkSignedRequest(params);
        if (check == null) {
            String firstSign = params.get("firstSign");
            String requestTime = params.get("requestTime");
            String plain = null;
            try {
                plain = WLCGENCUtils.decryptByAES(firstSign, tenantKey, EncryptModeEnum.AESKEY_METHODKEY,
                        Base64ModeEnum.SEND_PARAMS_TO_PAAS);
            } catch (Exception ignored) {
            }
            if (requestTime == null || !requestTime.equals(plain)) {
                check = "firstSign mismatch";
            }
        }
        if (check != null) {
            return Response.json(new JSONObject().put("code", 401).put("msg", check), false);
        }
        JSONObject isp = new JSONObject();
        isp.put("tag", ISP_TAG);
        isp.put("type", "T1/T2");
        isp.put("other", "BGP");
        isp.put("city", "Loopback");
        isp.put("region", "Local");
        return Response.json(new JSONObject().put("code", 200).put("data", isp), true);
    }

    private Response getBitrateConfig(Map<String, String> params) throws Exception {
        String check = checkSignedRequest(params);
        if (check != null) {
            return Response.json(new JSONObject().put("code", 401).put("msg", check), false);
        }
        JSONObject codeRate = new JSONObject();
        codeRate.put("2500", "SD");
        codeRate.put("4000", "HD");
        codeRate.put("8000", "UHD");
        JSONObject data = new JSONObject();
        data.put("codeRate", codeRate);
        data.put("codeRateDefault", "4000");
        return Response.json(new JSONObject().put("code", 200).put("data", data), true);
    }

    /** Tenant and request signature (with the tenant's secret); null when both match. */
    private String checkSignedRequest(Map<String, String> params) {
        if (!tenantKey.equals(params.get("tenantKey"))) {
            return "unknown tenant";
        }
        HashMap<String, String> signed = new HashMap<>(params);
        String sign = signed.remove("sign");
        String expected = WLCGSignUtils.signRequest(signed, secret, params.get("signMethod"));
        if (sign == null || !sign.equals(expected)) {
            return "sign mismatch";
        }
        return null;
    }

    /**
     * Collect reports: the "sign" header is md5(AES(t + ts + key) + key + org) + ts, where t is the
     * tenant of the posted report. Unsigned reports get 401, which makes the SDK queue a resend.
     */
    private Response collect(Map<String, String> headers, String body) throws Exception {
        String trimmed = body.trim();
        JSONObject report = trimmed.startsWith("[") ? new JSONArray(trimmed).optJSONObject(0) : new JSONObject(trimmed);
        String sign = null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("sign")) {
                sign = entry.getValue();
            }
        }
        boolean valid = false;
        if (report != null && sign != null && sign.length() > 32) {
            String ts = sign.substring(32);
            String tenant = report.optString("t", "null");
            String aes = WLCGENCUtils.encryptByAES(tenant + ts + PAAS_SIGN_KEY, null, EncryptModeEnum.ONLY_AESKEY,
                    Base64ModeEnum.SEND_PARAMS_TO_PAAS);
            valid = sign.equals(WLCGMD5Utils.encode(aes + PAAS_SIGN_KEY + PAAS_SIGN_ORG) + ts);
        }
        if (!valid) {
            Response failed = Response.json(new JSONObject().put("code", 401).put("msg", "sign mismatch"), false);
            return new Response(401, failed.contentType, failed.body, false);
        }
        return Response.json(new JSONObject().put("code", 200), true);
    }

    /** .so config for md5(tenantKey + cpu type or Build.HARDWARE), in the tenant's path. */
    private Response srSoConfig(String tenant, String hash) throws Exception {
        if (!tenantKey.equals(tenant)) {
            return Response.text(404, "not found", false);
        }
        String cpuType = SRCpuEnum.other.cpuType;
        for (SRCpuEnum cpu : SRCpuEnum.values()) {
            if (cpu != SRCpuEnum.other && hash.equalsIgnoreCase(WLCGMD5Utils.encode(tenantKey + cpu.cpuType))) {
                cpuType = cpu.cpuType;
            }
        }
        JSONObject config = new JSONObject();
        config.put("loadSoName", LOAD_SO_NAME);
        config.put("remoteSoPath", url() + "/sr-so/" + SO_VERSION + "/srso.zip");
        config.put("remoteSoVersion", SO_VERSION);
        config.put("remoteSoMd5", md5Hex(soZip()));
        config.put("cpuType", cpuType);
        config.put("modelInfo", "");
        return encrypted(config.toString());
    }

    /** White list: the model list under "<SDK level>" + SDK_VERSION for every SDK level served. */
    private JSONObject srWhiteList() throws Exception {
        JSONArray models = new JSONArray();
        models.put(model("1", "sr_720p30", "1920x1080", "1280x720", "2560x1440"));
        models.put(model("3", "sr_1080p30", "2560x1440", "1920x1080", "3840x2160"));
        JSONObject superInfo = new JSONObject();
        for (int sdkInt = 24; sdkInt <= 36; sdkInt++) {
            superInfo.put(sdkInt + SDK_VERSION, models.toString());
        }
        return new JSONObject().put("superInfo", superInfo);
    }

    private JSONObject model(String spec, String name, String gameResolution, String streamResolution, String after) throws Exception {
        JSONObject model = new JSONObject();
        model.put("superResolutionSpec", spec);
        model.put("codeRateRatio", "0.6");
        model.put("deviceVer", "");
        model.put("sdkVer", SDK_VERSION);
        model.put("gameResolution", gameResolution);
        model.put("gameResolutionAfter", after);
        model.put("streamResolution", streamResolution);
        model.put("packageAddress", "sr/model/" + name + ".zip");
        model.put("packageMd5", md5Hex(modelZip(name)));
        model.put("packageVer", SO_VERSION);
        model.put("superResolutionExtParams", new JSONObject().put("srs", spec).put("streamResolution", streamResolution).toString());
        model.put("superResolutionName", name);
        model.put("srUpValue", 1.5);
        return model;
    }

    /** The .so package: a plain zip holding the library to load and one it depends on. */
    private synchronized byte[] soZip() throws IOException {
        if (soZip == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(LOAD_SO_NAME));
                zip.write(("stand-in super-resolution library " + SO_VERSION).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("libObreVoSRRuntime.so"));
                zip.write(("stand-in super-resolution runtime " + SO_VERSION).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            soZip = bytes.toByteArray();
        }
        return soZip;
    }

    /** A model package: one model file in a zip encrypted with the SDK's model password. */
    private synchronized byte[] modelZip(String name) throws IOException {
        if (!name.equals("sr_720p30") && !name.equals("sr_1080p30")) {
            return null;
        }
        byte[] zipBytes = modelZips.get(name);
        if (zipBytes == null) {
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            parameters.setFileNameInZip(name + ".bin");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            char[] password = WLCGMD5Utils.md5(MODEL_ZIP_PASSWORD).toCharArray();
            try (net.lingala.zip4j.io.outputstream.ZipOutputStream zip =
                         new net.lingala.zip4j.io.outputstream.ZipOutputStream(bytes, password)) {
                zip.putNextEntry(parameters);
                zip.write(("stand-in super-resolution model " + name + " " + SO_VERSION).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zipBytes = bytes.toByteArray();
            modelZips.put(name, zipBytes);
        }
        return zipBytes;
    }

    // ---------------------------------------------------------------- sockets

    private void acceptLoop(ServerSocket serverSocket, boolean cdn) {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                if (cdn) {
                    ExecutorService pool = executor;
                    if (pool != null) {
                        pool.execute(() -> serveBandwidth(socket));
                    } else {
                        closeQuietly(socket);
                    }
                } else {
                    // A node accepts the connection; the SDK only measures the connect time.
                    nodeConnections.incrementAndGet();
                    closeQuietly(socket);
                }
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    /** The CDN's test file: 128 KB sent in small timed chunks, with the CDN's EagleId header. */
    private void serveBandwidth(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            String method = requestLine.length > 0 ? requestLine[0] : "";
            String target = requestLine.length > 1 ? requestLine[1] : "";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> headers = new LinkedHashMap<>();
            String[] headLines = head.split("\r\n");
            for (int i = 1; i < headLines.length; i++) {
                int colon = headLines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(headLines[i].substring(0, colon).trim(), headLines[i].substring(colon + 1).trim());
                }
            }
            boolean known = "GET".equals(method) && ("/download".equals(path) || "/ks/download".equals(path));
            Integer status = null;
            for (Map.Entry<String, Integer> entry : statusByPrefix.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    status = entry.getValue();
                }
            }
            records.add(new Record(method, path, target.contains("?") ? target.substring(target.indexOf('?') + 1) : null,
                    Collections.unmodifiableMap(headers), "", known && status == null));
            OutputStream out = socket.getOutputStream();
            if (!known || status != null) {
                int code = status != null ? status : 404;
                out.write(("HTTP/1.1 " + code + " Stand-in\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return;
            }
            int total = 128 * 1024;
            String eagleId = "standin" + socket.getPort() + "-" + bandwidthRequests.incrementAndGet();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + total
                    + "\r\nEagleId: " + eagleId + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            byte[] chunk = new byte[4096];
            for (int sent = 0; sent < total; sent += chunk.length) {
                out.write(chunk);
                out.flush();
                Thread.sleep(2);
            }
        } catch (Exception e) {
            // the client stops reading once it has sampled enough
        } finally {
            closeQuietly(socket);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            matched = (b == '\r' || b == '\n') ? matched + 1 : 0;
            if (matched == 4) {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    // ---------------------------------------------------------------- helpers

    /** Form body (a=b&c=d) or a JSON object body, as a flat map. */
    private static Map<String, String> parseParams(String body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            JSONObject json = new JSONObject(trimmed);
            JSONArray names = json.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                params.put(names.getString(i), json.optString(names.getString(i)));
            }
            return params;
        }
        for (String pair : trimmed.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            return WLCGMD5Utils.byteArrayToHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
