/*
 * Stand-in for com.naman14.androidlame.LameBuilder (the builder of the AndroidLame MP3 encoder, a
 * JNI wrapper of the native LAME library, not served): it collects the input sample rate and builds
 * an AndroidLame that encodes with the Java LAME port de.sciss:jump3r.
 */
package com.naman14.androidlame;

public class LameBuilder {

    /**
     * Sample rate of the PCM handed to encode(), in Hz.
     */
    public int inSampleRate = 44100;

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
