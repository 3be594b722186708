/*
 * Decodes AAC audio frames with an Android MediaCodec and plays the resulting PCM through the
 * AudioTrack held by an AudioPlayer. configureDecoder must succeed before decode is called,
 * because decode uses the decoder field and the player's track without checking them. Each decode
 * call queues one input frame without waiting, then drains whatever decoded output is already
 * ready. The count field records the calls that found no output. release stops the track first and
 * then the codec.
 */
package com.obrevo.game.media;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class AacDecoder {

    private AudioPlayer audioPlayer;

    private static final String TAG = "AACDecoderUtil";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;

    private MediaCodec decoder;
    /**
     * Counts decode calls whose first output poll returned no buffer index. It is never reset
     * here.
     */
    private int count = 0;

    private void prepare() {
        configureDecoder();
    }

    private boolean configureDecoder() {

        audioPlayer = new AudioPlayer();

        // 初始化音频播放
        if (audioPlayer.audioTrack != null) {
            audioPlayer.release();
        }
        // The buffer size comes from the player's defaults of 44100 Hz, stereo, 16-bit PCM. These
        // match the channel count and sample rate given to the decoder below.
        int minBufferSize = AudioTrack.getMinBufferSize(audioPlayer.sampleRate, audioPlayer.channelConfig,
                audioPlayer.audioFormat);
        audioPlayer.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioPlayer.sampleRate,
                audioPlayer.channelConfig, audioPlayer.audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        audioPlayer.audioTrack.play();

        try {
            decoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, CHANNEL_COUNT);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            // With this flag set, the codec expects each queued buffer to begin with an ADTS
            // header.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            byte[] data = new byte[]{(byte) 0x11, (byte) 0x90};
            ByteBuffer csd = ByteBuffer.wrap(data);

            // The two bytes are handed to the codec unchanged as its codec-specific data.
            mediaFormat.setByteBuffer("csd-0", csd);
            decoder.configure(mediaFormat, null, null, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (decoder == null) return false;
        decoder.start();

        return true;
    }

    private void decode(byte[] tag, int offset, int aacSize) {
        // These arrays are fetched once per call, and the indices returned by the dequeue calls
        // below index into them.
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
        try {
            // A timeout of zero never blocks. When no input buffer is free, this frame is dropped
            // with no error.
            int inputIndex = decoder.dequeueInputBuffer(0);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                inputBuffer.clear();
                // A frame larger than the buffer's capacity throws, and the outer catch only logs
                // it.
                inputBuffer.put(tag, offset, aacSize);
                decoder.queueInputBuffer(inputIndex, 0, aacSize, 0, 0);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            if (outIndex < 0) {
                count++;
            }

            // Any negative index ends the loop, including the try-again code and the format or
            // buffer change codes, so this method never handles those cases.
            while (outIndex >= 0) {
                ByteBuffer outBuffer = outputBuffers[outIndex];
                byte[] pcmData = new byte[bufferInfo.size];
                outBuffer.get(pcmData);
                outBuffer.clear();
                // 播放pcm数据
                int pcmSize = bufferInfo.size;
                if (pcmData.length != 0) {
                    try {
                        // In stream mode this write blocks until the track accepts the data, so
                        // decoding keeps pace with playback.
                        audioPlayer.audioTrack.write(pcmData, 0, pcmSize);
                    } catch (Exception e) {
                        Log.e("MyAudioTrack", "AudioTrack Exception : " + e.toString());
                    }
                }

                // Passing false returns the buffer without rendering it, since no output surface
                // was configured.
                decoder.releaseOutputBuffer(outIndex, false);
                outIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }


    private int getCount() {
        return count;
    }

    private void release() {
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }


            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
