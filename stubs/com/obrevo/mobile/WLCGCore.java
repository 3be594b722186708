package com.obrevo.mobile;

import android.os.SystemClock;
import android.util.Log;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.obrevo.mobile.entity.InputDev;
import com.obrevo.mobile.entity.Inputv2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native core "WLCGCore" (libWLCGCore.so: the streaming client that talks to the
 * game's server; not rebuilt). It answers the native methods of {@link GameActivity} the way the
 * Java side expects and calls back into the object registered by initPlug.
 * <p>
 * Under Robolectric the natives reach it through the shadow
 * stubs/robolectric/com/obrevo/mobile/ShadowGameActivity.java. It records what it is sent
 * (commands, input, data) and decodes the input with the Inputv2 / InputDev protobuf classes, so
 * tests and the example host can read which key, axis or touch reached the game.
 * <p>
 * Callbacks are delivered only from {@link #runOnce()}, which GameActivity calls on the main
 * thread about every millisecond: after initClient protoVersion "2.2" and onConnected "1"; after
 * Auth/AuthEx OnAuthResult "success" (without auth the stream starts right after onConnected);
 * then first_video and onUdpConnected, video frames to onVideoDecode while SetEase and switchAVC
 * leave video on, and BandwidthAndFPS about once a second; BusinessDataConfirm for each
 * SendDataToGame index; ResizeTexture "success". Nothing is called back after release/stopGame.
 * Time is {@link SystemClock#uptimeMillis()}, so under Robolectric it follows the main looper's
 * clock.
 */
public class WLCGCore {

    private static final String TAG = "WLCGCore";
    /** The server frame rate until SetFps says otherwise. */
    private static final int DEFAULT_FPS = 30;
    /** A key frame (with SPS and PPS) every two seconds of video. */
    private static final int KEY_FRAME_INTERVAL_MS = 2000;

    private static volatile WLCGCore current;
    private static final List<String[]> srCalls = Collections.synchronizedList(new ArrayList<String[]>());

    private final GameActivity activity;

    private final List<String[]> commands = Collections.synchronizedList(new ArrayList<String[]>());
    private final List<String> controls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Input> inputs = Collections.synchronizedList(new ArrayList<Input>());
    private final List<String> strings = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> startKeys = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<GameDataSent> dataSent = Collections.synchronizedList(new ArrayList<GameDataSent>());
    private final List<String[]> callbacks = Collections.synchronizedList(new ArrayList<String[]>());

    private final ArrayDeque<String[]> pending = new ArrayDeque<>();
    private final WLCGCoreVideo video = new WLCGCoreVideo();

    /** A client exists from initClient until release/stopGame. */
    private boolean clientAlive;
    /** Counts clients, so a callback queued for an earlier client is never delivered. */
    private int generation;
    private boolean authRequested;
    private boolean streamStartQueued;
    /** first_video was delivered: video and statistics flow. */
    private boolean streaming;
    private boolean ease = true;
    private boolean videoOn = true;
    private boolean needKeyFrame = true;
    private int fps = DEFAULT_FPS;
    private long nextFrameAt;
    private long lastKeyFrameAt;
    private long statsSince;
    private int statsBytes;
    private int statsFrames;
    private int framesSent;

    private WLCGCore(GameActivity activity) {
        this.activity = activity;
    }

    /** initPlug: binds a new core to the callback target. */
    public static WLCGCore initPlug(Object target) {
        WLCGCore core = new WLCGCore((GameActivity) target);
        current = core;
        return core;
    }

    /** The core bound by the latest initPlug (GameDelegate makes one GameActivity), or null. */
    public static WLCGCore current() {
        return current;
    }

    // ---- natives of GameActivity ----

    public int androidCmd(String command, String arg1, String arg2, String arg3) {
        commands.add(new String[]{command, arg1, arg2, arg3});
        if (command == null) return 0;
        synchronized (this) {
            switch (command) {
                case "initClient":
                    // A new client replaces any earlier one; its callbacks are dropped.
                    endClient();
                    clientAlive = true;
                    queue("protoVersion", "2.2");
                    queue("onConnected", "1");
                    break;
                case "Auth":
                case "AuthEx":
                    if (clientAlive && !authRequested) {
                        authRequested = true;
                        queue("OnAuthResult", "success");
                        queueStreamStart();
                    }
                    break;
                case "ResizeTexture":
                    if (clientAlive) {
                        queue("ResizeTexture", "success");
                    }
                    break;
                case "SetFps":
                    try {
                        int value = Integer.parseInt(arg1);
                        if (value > 0) fps = value;
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case "release":
                case "stopGame":
                    endClient();
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    public void input(String method, byte[] b, int len) {
        byte[] data = Arrays.copyOf(b, len);
        Message message;
        try {
            message = method.endsWith("V2") ? Inputv2.OneInputOPData.parseFrom(data)
                    : InputDev.OneInputOPData.parseFrom(data);
        } catch (Exception e) {
            message = null;
        }
        Input input = new Input(method, data, message);
        inputs.add(input);
        Log.i(TAG, input.toString());
    }

    public void inputString(String msg) {
        strings.add(msg);
        Log.i(TAG, "InputString: " + msg);
    }

    public void sendStartGameKey(byte[] b, int len) {
        startKeys.add(Arrays.copyOf(b, len));
    }

    public void sendDataToGame(byte[] b, int len, int index) {
        dataSent.add(new GameDataSent(Arrays.copyOf(b, len), index));
        synchronized (this) {
            if (clientAlive) {
                queue("BusinessDataConfirm", String.valueOf(index));
            }
        }
    }

    public void setEase(boolean mode) {
        controls.add("SetEase(" + mode + ")");
        synchronized (this) {
            if (mode && !ease) needKeyFrame = true;
            ease = mode;
        }
    }

    public void switchAVC(boolean mediacodecs, boolean local, boolean remote) {
        controls.add("switchAVC(" + mediacodecs + "," + local + "," + remote + ")");
        synchronized (this) {
            if (mediacodecs && !videoOn) needKeyFrame = true;
            videoOn = mediacodecs;
        }
    }

    public void initRender(Object surface, int width, int height) {
        controls.add("initRender(" + width + "x" + height + ")");
    }

    public static void setAdspLibPath(String path1, String path2) {
        srCalls.add(new String[]{"setAdspLibPath", path1, path2});
    }

    /** The super-resolution engine "loads": 0. */
    public static int loadSrEngine(String soPath, String engineBinPath, String erfBinPath, String modelDir) {
        srCalls.add(new String[]{"loadSrEngine", soPath, engineBinPath, erfBinPath, modelDir});
        return 0;
    }

    /** Called on every exit, loaded or not. */
    public static void destroySrEngine() {
        srCalls.add(new String[]{"destroySrEngine"});
    }

    /** The event pump: delivers what is due on the calling (main) thread. */
    public boolean runOnce() {
        List<String[]> due = new ArrayList<>();
        byte[] frame = null;
        String[] stats = null;
        int gen;
        synchronized (this) {
            if (!clientAlive) return false;
            gen = generation;
            due.addAll(pending);
            pending.clear();
            long now = SystemClock.uptimeMillis();
            if (streaming) {
                if (ease && videoOn && now >= nextFrameAt) {
                    boolean key = needKeyFrame || now - lastKeyFrameAt >= KEY_FRAME_INTERVAL_MS;
                    if (key) {
                        needKeyFrame = false;
                        lastKeyFrameAt = now;
                    }
                    frame = video.nextFrame(key);
                    statsBytes += frame.length;
                    statsFrames++;
                    framesSent++;
                    long interval = 1000 / fps;
                    nextFrameAt = nextFrameAt + interval > now ? nextFrameAt + interval : now + interval;
                }
                if (now - statsSince >= 1000) {
                    stats = new String[]{"BandwidthAndFPS", String.valueOf(statsBytes),
                            String.valueOf(statsFrames), String.valueOf(fps)};
                    statsBytes = 0;
                    statsFrames = 0;
                    statsSince = now;
                }
            }
        }
        boolean delivered = false;
        for (String[] msg : due) {
            if (!deliver(gen, msg)) return delivered;
            delivered = true;
        }
        if (frame != null && isCurrent(gen)) {
            activity.onVideoDecode(frame);
            delivered = true;
        }
        if (stats != null && deliver(gen, stats)) {
            delivered = true;
        }
        return delivered;
    }

    private boolean deliver(int gen, String[] msg) {
        synchronized (this) {
            if (!isCurrent(gen)) return false;
            if ("first_video".equals(msg[0])) {
                long now = SystemClock.uptimeMillis();
                streaming = true;
                needKeyFrame = true;
                nextFrameAt = now;
                statsSince = now;
                statsBytes = 0;
                statsFrames = 0;
            }
        }
        callbacks.add(msg);
        activity.MsgFromCpp(msg[0], msg[1], msg[2], msg[3]);
        if ("onConnected".equals(msg[0])) {
            synchronized (this) {
                // GameActivity sends Auth/AuthEx from inside onConnected when it authenticates;
                // without it the stream starts at once.
                if (isCurrent(gen) && !authRequested) {
                    queueStreamStart();
                }
            }
        }
        return true;
    }

    private boolean isCurrent(int gen) {
        synchronized (this) {
            return clientAlive && gen == generation;
        }
    }

    private void queue(String cmd, String arg0) {
        pending.add(new String[]{cmd, arg0, "", ""});
    }

    private void queueStreamStart() {
        if (streamStartQueued) return;
        streamStartQueued = true;
        queue("first_video", WLCGCoreVideo.WIDTH + "x" + WLCGCoreVideo.HEIGHT);
        queue("onUdpConnected", "1");
    }

    private void endClient() {
        clientAlive = false;
        generation++;
        pending.clear();
        authRequested = false;
        streamStartQueued = false;
        streaming = false;
    }

    // ---- what tests and the example host read ----

    /** Every AndroidCmd as {command, arg1, arg2, arg3}, in order. */
    public List<String[]> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The AndroidCmd records with this command name. */
    public List<String[]> commands(String command) {
        List<String[]> found = new ArrayList<>();
        for (String[] c : commands()) {
            if (c[0] != null && c[0].equals(command)) found.add(c);
        }
        return found;
    }

    /** SetEase, switchAVC and initRender calls, as text such as "SetEase(true)". */
    public List<String> controls() {
        synchronized (controls) {
            return new ArrayList<>(controls);
        }
    }

    /** Input, InputSensor, InputV2 and InputSensorV2 packets with their decoded messages. */
    public List<Input> inputs() {
        synchronized (inputs) {
            return new ArrayList<>(inputs);
        }
    }

    /** InputString messages. */
    public List<String> strings() {
        synchronized (strings) {
            return new ArrayList<>(strings);
        }
    }

    /** SendStartGameKey payloads. */
    public List<byte[]> startKeys() {
        synchronized (startKeys) {
            return new ArrayList<>(startKeys);
        }
    }

    /** SendDataToGame payloads with their indexes. */
    public List<GameDataSent> dataSent() {
        synchronized (dataSent) {
            return new ArrayList<>(dataSent);
        }
    }

    /** The MsgFromCpp callbacks delivered so far, as {cmd, arg0, arg1, arg2}. */
    public List<String[]> callbacks() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    /** Video access units handed to onVideoDecode so far. */
    public synchronized int framesSent() {
        return framesSent;
    }

    /** setAdspLibPath, loadSrEngine and destroySrEngine calls with their arguments. */
    public static List<String[]> srCalls() {
        synchronized (srCalls) {
            return new ArrayList<>(srCalls);
        }
    }

    /** Forgets the records (not the client state), so a test reads only what it caused. */
    public void clearRecords() {
        commands.clear();
        controls.clear();
        inputs.clear();
        strings.clear();
        startKeys.clear();
        dataSent.clear();
        callbacks.clear();
        srCalls.clear();
        synchronized (this) {
            framesSent = 0;
        }
    }

    /** One input packet as GameActivity sent it. */
    public static final class Input {
        /** "Input", "InputSensor", "InputV2" or "InputSensorV2". */
        public final String method;
        public final byte[] data;
        /** An InputDev.OneInputOPData (old methods) or Inputv2.OneInputOPData (V2), or null. */
        public final Message message;

        Input(String method, byte[] data, Message message) {
            this.method = method;
            this.data = data;
            this.message = message;
        }

        @Override
        public String toString() {
            return method + ": " + (message != null ? TextFormat.shortDebugString(message)
                    : "undecodable, " + data.length + " bytes");
        }
    }

    /** One SendDataToGame call. */
    public static final class GameDataSent {
        public final byte[] data;
        public final int index;

        GameDataSent(byte[] data, int index) {
            this.data = data;
            this.index = index;
        }
    }
}
