package com.obrevo.mobile.render;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;

import com.obrevo.mobile.view.RunningGame;
import com.obrevo.service.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A white-listed device renders through WLGameSurfaceView and MediaCodecGLRender. */
@RunWith(RobolectricTestRunner.class)
public class WLGameSurfaceViewTest {

    /** The renderer GLSurfaceView hands its GL thread's callbacks to (no GL thread runs here). */
    private static GLSurfaceView.Renderer rendererOf(GLSurfaceView view) throws Exception {
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(view);
    }

    @Test
    public void whiteListedDeviceDecodesIntoTheGLSurface() throws Exception {
        RunningGame g = new RunningGame();
        g.game.setPluginDecoderWhiteList("{\"openGL\":[{\"m\":\"" + Build.MODEL + "\"}]}");
        g.start();

        WLGameSurfaceView glView = null;
        for (int i = 0; i < g.layout.getChildCount(); i++) {
            View child = g.layout.getChildAt(i);
            if (child instanceof WLGameSurfaceView) {
                glView = (WLGameSurfaceView) child;
            }
        }
        assertNotNull(glView);

        // The GL thread's surface callback: MediaCodecGLRender hands its Surface to GameActivity,
        // which binds it as the render target of the stream.
        rendererOf(glView).onSurfaceCreated(null, null);
        SdkTestSupport.idle(50);
        assertTrue(g.core.controls().toString(), g.core.controls().toString().contains("initRender("));
    }
}
