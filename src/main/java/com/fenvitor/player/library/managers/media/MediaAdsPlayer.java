package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The player of inline (audio/video) ad media, kept apart from the station's entry player.
 * AdsManager stops it whenever the entry changes, so an ad never keeps playing over new content.
 */
public class MediaAdsPlayer {

    private static final String TAG = MediaAdsPlayer.class.getSimpleName();

    private final Context context;
    private SimpleExoPlayer player;

    public MediaAdsPlayer(Context context) {
        this.context = context;
    }

    /**
     * Stops and releases the ad media that plays, if any.
     */
    public synchronized void stop() {
        if (player != null) {
            Log.d(TAG, "stop ad media");
            player.release();
            player = null;
        }
    }
}
