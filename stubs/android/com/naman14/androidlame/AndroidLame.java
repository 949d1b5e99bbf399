/*
 * Stand-in for com.naman14.androidlame.AndroidLame (an MP3 encoder wrapping the native LAME library
 * through JNI, not served): the encoding is handed to the served Java LAME port de.sciss:jump3r
 * (LameEncoder), so what it returns are real MP3 frames. Input is 16-bit stereo PCM at the
 * builder's sample rate; output is joint stereo at 128 kbit/s.
 */
package com.naman14.androidlame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class AndroidLame {

    private static final int BITRATE_KBPS = 128;

    private final LameEncoder encoder;

    AndroidLame(LameBuilder builder) {
        AudioFormat pcm = new AudioFormat(builder.inSampleRate, 16, 2, true, false);
        encoder = new LameEncoder(pcm, BITRATE_KBPS, LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    /**
     * Encodes samples frames of left and right PCM into mp3buf. Returns the count of MP3 bytes
     * written there (0 while the encoder still gathers a frame), or -1 if mp3buf is too small.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        ByteBuffer pcm = ByteBuffer.allocate(samples * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort(left[i]);
            pcm.putShort(right[i]);
        }
        try {
            return encoder.encodeBuffer(pcm.array(), 0, samples * 4, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * Writes the MP3 frames still held by the encoder into mp3buf and returns their byte count.
     */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }
}
