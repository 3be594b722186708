/*
 * Wraps a GLSurfaceView around one of two interchangeable renderers: a MediaCodec one by default,
 * or a YUV one chosen through setRenderType. A single fixed delegate is installed as the GL
 * renderer and forwards each callback to whichever renderer wlRender holds at that moment.
 * Rendering is on demand: both the renderer's onRender callback and setYUVData call requestRender.
 */
package com.obrevo.mobile.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.obrevo.mobile.utils.TAGUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WLGameSurfaceView extends GLSurfaceView {
    static final String TAG = TAGUtils.buildLogTAG("WLGameSurfaceView");

    /**
     * Any type other than RENDER_TYPE_YUV, including unknown values, selects the MediaCodec
     * renderer.
     */
    private static final int RENDER_TYPE_YUV = 0x3001;
    private static final int RENDER_TYPE_MEDIACODEC = 0x3002;
    private int renderType;
    private BaseGLRender wlRender;
    private final GLSurfaceView.Renderer renderDelegate = new GLSurfaceView.Renderer() {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            wlRender.onSurfaceCreated(gl, config);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            wlRender.onSurfaceChanged(gl, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            wlRender.onDrawFrame(gl);
        }
    };

    public WLGameSurfaceView(Context context) {
        this(context,null);
    }

    public WLGameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG,"create");
        // Must come before setRenderer, which GLSurfaceView requires.
        setEGLContextClientVersion(2);
        renderType = RENDER_TYPE_MEDIACODEC;
        // The view accepts one renderer for its lifetime, so it forwards to the current wlRender.
        setRenderer(renderDelegate);
        // Comes after setRenderer because setRenderMode needs the render thread that setRenderer
        // starts.
        initRender();
    }

    public void setRenderType(int rType) {
        renderType = rType;
        initRender();
    }

    private void initRender(){
        // setRenderType builds a fresh renderer here, and it receives onSurfaceCreated only when
        // the GL surface is next created.
        if(renderType != RENDER_TYPE_YUV) {
            wlRender = new MediaCodecGLRender();
        }else {
            wlRender = new YUVGLRender();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setPreserveEGLContextOnPause(true);
        }
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        wlRender.setOnRenderListener(new BaseGLRender.OnRenderListener() {
            @Override
            public void onRender() {
                requestRender();
            }
        });
    }

    public void setYUVData(int w,int h,byte[] y,byte[] u,byte[] v){
        // Ignored while the MediaCodec renderer is active.
        if(wlRender!=null && wlRender instanceof YUVGLRender) {
            ((YUVGLRender)wlRender).setYUVRenderData(w,h,y,u,v);
            requestRender();
        }
    }

    public void setOnGLSurfaceCreateListener(MediaCodecGLRender.OnGLSurfaceCreateListener l) {
        // The listener is attached to the current renderer object, so a later setRenderType drops
        // it.
        if(wlRender!=null && wlRender instanceof MediaCodecGLRender) {
            ((MediaCodecGLRender)wlRender).setOnGLSurfaceCreateListener(l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (wlRender != null) {
            wlRender.onDetachedFromWindow();
        }
    }
}
