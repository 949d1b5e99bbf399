package com.naman14.androidlame;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * PCM encoded the way the recording of a live stream does it (chunks of 1024 stereo frames,
 * an 8192-byte MP3 buffer each) gives a stream of MPEG-1 Layer III frames.
 */
public class AndroidLameTest {

    private static final int[] BITRATES_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    @Test
    public void pcmBecomesChainedMp3Frames() {
        LameBuilder builder = new LameBuilder();
        builder.inSampleRate = 44100;
        AndroidLame lame = builder.build();

        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        short[] left = new short[1024];
        short[] right = new short[1024];
        byte[] mp3buf = new byte[8192];
        int t = 0;
        for (int chunk = 0; chunk < 43; chunk++) { // about one second
            for (int i = 0; i < 1024; i++, t++) {
                left[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
                right[i] = (short) (8000 * Math.sin(2 * Math.PI * 660 * t / 44100.0));
            }
            int encoded = lame.encode(left, right, 1024, mp3buf);
            assertTrue(encoded >= 0);
            mp3.write(mp3buf, 0, encoded);
        }
        byte[] data = mp3.toByteArray();

        // Walk the frames: each header says how long its frame is, and the next one starts there.
        int offset = 0;
        int frames = 0;
        while (offset + 4 <= data.length) {
            assertEquals("frame sync at " + offset, 0xFF, data[offset] & 0xFF);
            assertEquals("MPEG-1 Layer III at " + offset, 0xFA, data[offset + 1] & 0xFE);
            int bitrateIndex = (data[offset + 2] & 0xF0) >> 4;
            int sampleRateIndex = (data[offset + 2] & 0x0C) >> 2;
            int padding = (data[offset + 2] & 0x02) >> 1;
            assertEquals("44.1 kHz", 0, sampleRateIndex);
            assertTrue(bitrateIndex > 0 && bitrateIndex < 15);
            offset += 144 * BITRATES_KBPS[bitrateIndex] * 1000 / 44100 + padding;
            frames++;
        }
        // 43 * 1024 samples are 38 frames of 1152; LAME holds back the last one or two until flushed.
        assertTrue("frames: " + frames, frames >= 30);
        // The last frame may still be partly in the encoder (it is only flushed at the end).
        assertTrue(offset >= data.length);
    }
}
