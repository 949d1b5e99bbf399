// Stand-in for the Google Cast framework's RemoteMediaClient (play-services-cast-framework), which cannot run
// here: the player of a cast session. No cast device is ever found, so no session and no client is ever made;
// the class keeps only what its callers use.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<ProgressListener> progressListeners = new ArrayList<>();
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private MediaInfo mediaInfo;

    private RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public int getPlayerState() {
        return playerState;
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        notifyStatus();
    }

    public void seek(long position) {
        notifyStatus();
    }

    public void stop() {
        mediaInfo = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
