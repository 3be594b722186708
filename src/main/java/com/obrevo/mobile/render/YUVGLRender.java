/*
 * Renders planar YUV frames by uploading the Y, U and V planes as three one-byte luminance
 * textures and converting them to RGB in the fragment shader; the chroma planes are uploaded at
 * half width and height. setYUVRenderData stores the next frame's arrays, and renderYUV, run from
 * renderImpl on the GL thread, uploads them and then drops them. Both methods are synchronized on
 * this renderer, so the data cannot be swapped mid-upload.
 */
package com.obrevo.mobile.render;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YUVGLRender extends BaseGLRender {

    private static final String vertexSource = "" +
            "attribute vec4 av_Position;\n" +
            "attribute vec2 af_Position;\n" +
            "varying vec2 v_texPosition;\n" +
            "void main() {\n" +
            "    v_texPosition = af_Position;\n" +
            "    gl_Position = av_Position;\n" +
            "}\n";
    /**
     * Chroma is centred by subtracting 0.5: for example, y = 0.5 and u = v = 0.5 give u = v = 0
     * and the gray (0.5, 0.5, 0.5).
     */
    private static final String fragmentSource = "" +
            "precision mediump float;\n" +
            "varying vec2 v_texPosition;\n" +
            "uniform sampler2D sampler_y;\n" +
            "uniform sampler2D sampler_u;\n" +
            "uniform sampler2D sampler_v;\n" +
            "void main() {\n" +
            "    float y,u,v;\n" +
            "    y = texture2D(sampler_y,v_texPosition).r;\n" +
            "    u = texture2D(sampler_u,v_texPosition).r- 0.5;\n" +
            "    v = texture2D(sampler_v,v_texPosition).r- 0.5;\n" +
            "\n" +
            "    vec3 rgb;\n" +
            "    rgb.r = y + 1.403 * v;\n" +
            "    rgb.g = y - 0.344 * u - 0.714 * v;\n" +
            "    rgb.b = y + 1.770 * u;\n" +
            "\n" +
            "    gl_FragColor = vec4(rgb,1);\n" +
            "}\n";

    private int program_yuv;
    private int avPosition_yuv;
    private int afPosition_yuv;
    private int sampler_y;
    private int sampler_u;
    private int sampler_v;
    /**
     * Index 0 holds Y, 1 holds U and 2 holds V, bound to texture units 0, 1 and 2.
     */
    private int[] textureId_yuv;

    private int width_yuv;
    private int height_yuv;

    /**
     * Non-null only between setYUVRenderData and the next render that uploads them.
     */
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        initRenderYUV();
    }

    @Override
    protected void renderImpl() {
        renderYUV();
    }

    private void initRenderYUV(){
        program_yuv = createProgram(vertexSource,fragmentSource);
        avPosition_yuv = GLES20.glGetAttribLocation(program_yuv,"av_Position");
        afPosition_yuv = GLES20.glGetAttribLocation(program_yuv,"af_Position");
        sampler_y = GLES20.glGetUniformLocation(program_yuv,"sampler_y");
        sampler_u = GLES20.glGetUniformLocation(program_yuv,"sampler_u");
        sampler_v = GLES20.glGetUniformLocation(program_yuv,"sampler_v");
        textureId_yuv = new int[3];
        GLES20.glGenTextures(3,textureId_yuv,0);
        for (int i = 0; i < textureId_yuv.length; i++) {
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D,textureId_yuv[i]);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
            GLES20.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        }
    }

    /**
     * ByteBuffer.wrap does not copy, so the caller's arrays are read at upload time and must not
     * be overwritten before the next render.
     */
    public synchronized void setYUVRenderData(int w,int h,byte[] y,byte[] u,byte[] v){
        width_yuv = w;
        height_yuv = h;
        yBuffer = ByteBuffer.wrap(y);
        uBuffer = ByteBuffer.wrap(u);
        vBuffer = ByteBuffer.wrap(v);
    }

    private synchronized void renderYUV(){
        // If no new data has arrived since the last upload, the buffers are null and this frame
        // skips all GL setup.
        if(width_yuv > 0 && height_yuv > 0 && yBuffer!=null && uBuffer!=null && vBuffer!=null){

            GLES20.glUseProgram(program_yuv);

            GLES20.glEnableVertexAttribArray(avPosition_yuv);
            GLES20.glVertexAttribPointer(avPosition_yuv,2,GLES20.GL_FLOAT,false,8,vertexBuffer);

            GLES20.glEnableVertexAttribArray(afPosition_yuv);
            GLES20.glVertexAttribPointer(afPosition_yuv,2,GLES20.GL_FLOAT,false,8,textureBuffer);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D,textureId_yuv[0]);
            // Y needs at least w × h bytes: a 1280 × 720 frame reads 921600 bytes, and U and V
            // each read 640 × 360 = 230400.
            GLES20.glTexImage2D(GL10.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,width_yuv,height_yuv,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,yBuffer);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D,textureId_yuv[1]);
            // Integer division rounds odd sizes down, so a width of 1281 gives a 640-texel chroma
            // plane.
            GLES20.glTexImage2D(GL10.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,width_yuv/2,height_yuv/2,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,uBuffer);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D,textureId_yuv[2]);
            GLES20.glTexImage2D(GL10.GL_TEXTURE_2D,0,GLES20.GL_LUMINANCE,width_yuv/2,height_yuv/2,0,GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE,vBuffer);

            // Sampler values 0, 1 and 2 match the texture units activated above for Y, U and V.
            GLES20.glUniform1i(sampler_y,0);
            GLES20.glUniform1i(sampler_u,1);
            GLES20.glUniform1i(sampler_v,2);

            ((Buffer) yBuffer).clear();
            // Dropping the references means each supplied frame is uploaded only once.
            yBuffer = null;

            ((Buffer) uBuffer).clear();
            uBuffer = null;

            ((Buffer) vBuffer).clear();
            vBuffer = null;
        }
    }
}
