package com.fenvitor.player.library.managers.media.icyokhttp;

import android.media.AudioTrack;

/**
 * What the player of a stream is told while it plays. The OkHttp data source reports the stream
 * opening (playerStarted), a failure to open or read it (playerException) and every ICY metadata
 * field found in it (playerMetadata, e.g. key "StreamTitle"); it is called on the thread that reads
 * the stream. The decoder-side calls (PCM feed, audio track, stop) are for players that decode
 * themselves.
 */
public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean playing, int audioBufferSizeMs, int audioBufferCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
