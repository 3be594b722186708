package com.obrevo.mobile.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obrevo.mobile.utils.TAGUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shared part of the GL renderers: a full-view quad (two floats per vertex), shader program
 * building, the viewport, and a redraw request for each frame the SurfaceTexture makes available.
 * Subclasses bind their program, attributes and textures in renderImpl; onDrawFrame then draws the
 * quad.
 */
public abstract class BaseGLRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    static final String TAG = TAGUtils.buildLogTAG("BaseGLRender");

    /**
     * Triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTEX_DATA = {
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };
    /**
     * Texture row 0 is the top of the picture (decoder output and uploaded planes alike), so the
     * top vertices take t = 0.
     */
    private static final float[] TEXTURE_DATA = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f
    };

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;

    private OnRenderListener onRenderListener;

    public interface OnRenderListener {
        void onRender();
    }

    public BaseGLRender() {
        vertexBuffer = toBuffer(VERTEX_DATA);
        textureBuffer = toBuffer(TEXTURE_DATA);
    }

    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(data);
        buffer.position(0);
        return buffer;
    }

    public void setOnRenderListener(OnRenderListener onRenderListener) {
        this.onRenderListener = onRenderListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderImpl();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (onRenderListener != null) {
            onRenderListener.onRender();
        }
    }

    protected abstract void renderImpl();

    /**
     * Called by the view when it leaves the window.
     */
    protected void onDetachedFromWindow() {
    }

    protected int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link program error: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "compile shader error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
