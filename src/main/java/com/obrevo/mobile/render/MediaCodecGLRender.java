/*
 * Draws decoder output that arrives through a SurfaceTexture bound to an external OES texture.
 * When the GL surface is created, it builds the shader program, allocates the texture, wraps it in
 * a new SurfaceTexture and Surface, and hands that Surface to the registered listener on the main
 * thread so a producer can render into it. Each renderImpl call latches the newest frame with
 * updateTexImage and binds the program, the vertex and texture coordinate buffers from
 * BaseGLRender, and texture unit 0.
 */
package com.obrevo.mobile.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MediaCodecGLRender extends BaseGLRender {

    private static final String vertexSource = "" +
            "attribute vec4 av_Position;\n" +
            "attribute vec2 af_Position;\n" +
            "varying vec2 v_texPosition;\n" +
            "void main() {\n" +
            "    v_texPosition = af_Position;\n" +
            "    gl_Position = av_Position;\n" +
            "}\n";
    /**
     * The extension directive must come first so samplerExternalOES is accepted; external textures
     * cannot be sampled as a plain sampler2D.
     */
    private static final String fragmentSource = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 v_texPosition;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor=texture2D(sTexture, v_texPosition);\n" +
            "}\n";

    private int program_mediacodec;
    private int avPosition_mediacodec;
    private int afPosition_mediacodec;
    private int samplerOES_mediacodec;

    private int textureId_mediacodec;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected OnGLSurfaceCreateListener mOnGLSurfaceCreateListener;

    public interface OnGLSurfaceCreateListener {
        void onGLSurfaceCreate(Surface surface);
    }

    public void setOnGLSurfaceCreateListener(OnGLSurfaceCreateListener l) {
        mOnGLSurfaceCreateListener = l;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        initRenderMediacodec();
    }

    @Override
    protected void renderImpl() {
        renderMediacodec();
    }

    private void initRenderMediacodec(){
        program_mediacodec = createProgram(vertexSource,fragmentSource);
        avPosition_mediacodec = GLES20.glGetAttribLocation(program_mediacodec,"av_Position");
        afPosition_mediacodec = GLES20.glGetAttribLocation(program_mediacodec,"af_Position");
        samplerOES_mediacodec = GLES20.glGetUniformLocation(program_mediacodec,"sTexture");
        int[] textures = new int [1];
        GLES20.glGenTextures(1,textures,0);
        textureId_mediacodec = textures[0];
        // External OES textures allow only CLAMP_TO_EDGE wrapping, and their filters are limited
        // to nearest or linear because they have no mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureId_mediacodec);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);

        // Runs again whenever the GL surface is recreated: the previous Surface and SurfaceTexture
        // are released, and the listener receives a fresh Surface.
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureId_mediacodec);
        surface = new Surface(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);

        // onSurfaceCreated runs on the GL thread, so the listener is called from the main thread
        // instead; it reads the surface field when the posted task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnGLSurfaceCreateListener != null) {
                    mOnGLSurfaceCreateListener.onGLSurfaceCreate(surface);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            // Drops a pending listener post so it cannot fire after the view is detached.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void renderMediacodec(){
        // surfaceTexture exists only after onSurfaceCreated; updateTexImage must run on the GL
        // thread with this context current.
        surfaceTexture.updateTexImage();
        GLES20.glUseProgram(program_mediacodec);

        GLES20.glEnableVertexAttribArray(avPosition_mediacodec);
        // Two floats per vertex give a stride of 2 × 4 = 8 bytes; texture coordinates use the same
        // layout.
        GLES20.glVertexAttribPointer(avPosition_mediacodec,2,GLES20.GL_FLOAT,false,8,vertexBuffer);

        GLES20.glEnableVertexAttribArray(afPosition_mediacodec);
        GLES20.glVertexAttribPointer(afPosition_mediacodec,2,GLES20.GL_FLOAT,false,8,textureBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,textureId_mediacodec);
        // Sampler value 0 matches the GL_TEXTURE0 unit activated above.
        GLES20.glUniform1i(samplerOES_mediacodec,0);
    }
}
