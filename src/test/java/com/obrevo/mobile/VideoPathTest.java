package com.obrevo.mobile;

import static com.obrevo.service.SdkTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.service.SdkTestSupport;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.hotfix_sdk.ShadowSurfaceViewWithSurface;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * The video path as a host runs it: the game is started through WLCGGameImpl into a
 * FrameLayout, its SurfaceView gets a surface, and the frames the WLCGCore stand-in hands to
 * GameActivity.onVideoDecode go through a MediaCodec decoder (Robolectric's codec shadows, with
 * the decoders registered as a device has them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceViewWithSurface.class, VideoPathTest.ShadowDeviceDecoder.class})
public class VideoPathTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private WLCGGameImpl game;

    @After
    public void exit() {
        if (game != null) {
            game.exitGame();
            idle(100);
        }
    }

    @Test
    public void standInFramesGoThroughTheDecoderAndTheFirstFrameIsReported() throws Exception {
        RecordingDecoder avc = registerDecoder("video/avc", "c2.test.avc.decoder");

        startGame(18);
        runUntilFirstFrame(3000);

        List<byte[]> frames = avc.frames();
        assertTrue("frames reached the decoder: " + frames.size(), frames.size() >= 1);
        // The stream starts at a key frame: SPS first.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(frames.get(0), 5));
        // 6090 follows the stream start (first_video) and the first frame decoded.
        assertTrue(calls.toString(), calls.indexOf("screen") >= 0
                && calls.indexOf("screen") < calls.indexOf("info 6090"));
    }

    @Test
    public void aFailingHevcDecoderIsRecreatedThenTheGameSwitchesToH264() throws Exception {
        // The device lists an HEVC decoder that fails on every frame, and an H.264 decoder.
        RecordingDecoder hevc = registerDecoder("video/hevc", "c2.test.hevc.decoder");
        hevc.broken = true;
        RecordingDecoder avc = registerDecoder("video/avc", "c2.test.avc.decoder");

        startGame(21);
        runUntilFirstFrame(20000);

        // A fatal error makes a new decoder of the same type.
        assertTrue("HEVC decoder configured " + hevc.configured + " times", hevc.configured >= 2);
        // No first frame came: the host is told of the switch, the game reconnects with H.264
        // and the first frame of the H.264 decoder is reported.
        int switched = calls.indexOf("info 6082");
        assertTrue(calls.toString(), switched >= 0 && switched < calls.indexOf("info 6090"));
        List<String[]> auth = WLCGCore.current().commands("AuthEx");
        assertEquals("18", auth.get(auth.size() - 1)[2]);
        assertTrue("frames reach the H.264 decoder", avc.frames().size() >= 1);
    }

    private void startGame(int codec) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // GameActivity's doFrame reposts itself every frame; a paused Choreographer runs frames
        // only as the clock advances (see idle).
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        Map<String, String> params = SdkTestSupport.launchParams();
        params.put("c", String.valueOf(codec));
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(params, "obrevo"), new WLCGGameListener() {
            @Override public void startGameError(int code, String message, String extra) { calls.add("error " + code); }
            @Override public void startGameInfo(int code, String info) { calls.add("info " + code); }
            @Override public void startGameScreen() { calls.add("screen"); }
            @Override public void showConfigView() { }
            @Override public void videoCodecError(String error) { calls.add("codecError"); }
            @Override public void showGameStatisticsData(String data) { }
            @Override public void OnGamePadVibration(int index, int leftMotor, int rightMotor) { }
            @Override public void onGameData(byte[] data) { }
            @Override public void onCursorData(int cursorId, String cursorData, int length) { }
            @Override public void onCursorPos(int x, int y) { }
            @Override public void onServerMessage(String[] messages) { }
        });
        // The game's SurfaceView gets its surface, as the window system gives it on a device.
        SurfaceView view = (SurfaceView) layout.getChildAt(0);
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
    }

    /** A decoder of this mime type on the device: listed in MediaCodecList and made by MediaCodec. */
    private static RecordingDecoder registerDecoder(String mime, String name) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        RecordingDecoder decoder = new RecordingDecoder();
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(65536, 65536, decoder));
        return decoder;
    }

    /**
     * Runs the game until the host is told of the first frame (6090), at most {@code millis} ms of
     * the main looper's clock. The decoder threads run in real time, so each 10 ms of the clock
     * also waits 1 ms for them.
     */
    private void runUntilFirstFrame(long millis) throws InterruptedException {
        for (long ms = 0; ms < millis && !calls.contains("info 6090"); ms += 10) {
            idle(10);
            Thread.sleep(1);
        }
    }

    /**
     * MediaCodec as on a device, where Robolectric's codec differs in two ways the video path
     * meets: a decoder reports its output format once it has decoded its first input (Robolectric
     * reports it at the first dequeue), and a decoder made by type knows its own codec info
     * (Robolectric answers the first listed codec).
     */
    @Implements(MediaCodec.class)
    public static class ShadowDeviceDecoder extends ShadowMediaCodec {
        private String nameOrType;
        private boolean nameIsType;
        private volatile boolean hadInput;

        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            super.__constructor__(name, nameIsType, encoder);
            this.nameOrType = name;
            this.nameIsType = nameIsType;
        }

        @Implementation
        protected MediaCodecInfo getOwnCodecInfo() {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (nameIsType ? !info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(nameOrType)
                        : info.getName().equals(nameOrType)) {
                    return info;
                }
            }
            return null;
        }

        @Implementation
        protected String getCanonicalName() {
            MediaCodecInfo info = getOwnCodecInfo();
            return info != null ? info.getName() : nameOrType;
        }

        @Implementation
        @Override
        protected void native_queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            super.native_queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            hadInput = true;
        }

        @Implementation
        @Override
        protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
            if (!hadInput) {
                LockSupport.parkNanos(timeoutUs * 1000);
                return MediaCodec.INFO_TRY_AGAIN_LATER;
            }
            return super.native_dequeueOutputBuffer(info, timeoutUs);
        }
    }

    /** A decoder that records the access units queued into it and passes them through. */
    private static class RecordingDecoder implements ShadowMediaCodec.CodecConfig.Codec {
        private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
        volatile int configured;
        /** When set, every frame fails with a fatal (neither recoverable nor transient) error. */
        volatile boolean broken;

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            if (broken) {
                throw fatalError();
            }
            frames.add(frame);
            out.put(frame);
        }

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            configured++;
        }

        List<byte[]> frames() {
            synchronized (frames) {
                return new ArrayList<>(frames);
            }
        }

        private static MediaCodec.CodecException fatalError() {
            try {
                Constructor<MediaCodec.CodecException> constructor = MediaCodec.CodecException.class
                        .getDeclaredConstructor(int.class, int.class, String.class);
                constructor.setAccessible(true);
                return constructor.newInstance(-1, 0, "decoder failed");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
