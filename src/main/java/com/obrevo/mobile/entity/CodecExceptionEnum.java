/*
 * Maps an exception raised around MediaCodec onto one of six fixed categories, each carrying a
 * Chinese note on how the codec can be recovered. create tests for null first, then codec
 * exceptions, then IllegalStateException, and falls back to Error for anything else.
 */
package com.obrevo.mobile.entity;

import android.media.MediaCodec;
import android.os.Build;

public enum CodecExceptionEnum {

    NUll("无异常"),
    Error("不是解码器的异常"),
    Error_IllegalState("IllegalStateException,解码器也尝试调用reset()或者release()来释放恢复解码器"),
    Error_Fatal("isRecoverable()跟isTransient()都返回false，解码器必须调用reset()或者release()来释放恢复解码器"),
    Recoverable("可恢复错误,调用stop()、config()、start()来进行恢复"),
    Transient("暂时错误，资源为暂时不可用，可以稍后重试该方法"),
    ;

    public String explain;

    CodecExceptionEnum(String explain) {
        this.explain = explain;
    }

    /**
     * Only explain is printed, not the constant's name.
     */
    @Override
    public final String toString() {
        return "CodecExceptionEnum{" +
                "explain='" + explain + '\'' +
                '}';
    }

    /**
     * The codec branch must stay ahead of the IllegalStateException check, because CodecException
     * extends IllegalStateException; swapping them would report every codec error as
     * Error_IllegalState.
     */
    public static CodecExceptionEnum create(Exception exception) {
        if (null == exception) {
            return NUll;
        }
        // The SDK guard keeps CodecException, added in API 21, from being referenced on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && exception instanceof MediaCodec.CodecException) {
            // isTransient is asked before isRecoverable, so an exception reporting both is classed
            // Transient.
            MediaCodec.CodecException codecException = (MediaCodec.CodecException) exception;
            //这个错误表示当前解码器资源暂时不可用
            if (codecException.isTransient()) {
                return Transient;
            }
            //这个错误表示解码器还可以继续使用stop()、configure()和start()方法恢复
            if (codecException.isRecoverable()) {
                return Recoverable;
            }
            return Error_Fatal;
        }
        if (exception instanceof IllegalStateException) {
            return Error_IllegalState;
        }
        return Error;
    }
}
