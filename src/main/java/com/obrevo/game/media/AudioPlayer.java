/*
 * Holds the PCM output settings (44100 Hz, stereo, 16-bit) and the streaming AudioTrack built from
 * them. AacDecoder reads these package-private fields and creates the track itself, while init
 * does the same setup from inside this class.
 */
package com.obrevo.game.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public final class AudioPlayer {
    int sampleRate = 44100;
    int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    AudioTrack audioTrack;

    private void init() {
        if (audioTrack != null) {
            release();
        }
        int minBufferSize = getMinBufferSize();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                minBufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    /**
     * The field still refers to the released track afterwards. AacDecoder drops its own reference
     * to the player right after calling this.
     */
    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }
    }

    private void writePcm(byte[] pcmBytes, int pcmSize) {
        // An empty array is skipped. Otherwise pcmSize bytes are written starting at index 0, so
        // pcmSize must not exceed the array length.
        if (pcmBytes.length == 0) {
            return;
        }
        try {
            audioTrack.write(pcmBytes, 0, pcmSize);
        } catch (Exception e) {
            Log.e("MyAudioTrack", "AudioTrack Exception : " + e.toString());
        }
    }

    private int getMinBufferSize() {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        return minBufferSize;
    }
}
