package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * Plays one video (e.g. a clip picked or recorded for a report) in the given view, apart from the
 * station's player: no entry events, no audio focus handling.
 */
public class SingleVideoPlayer {

    private static final String TAG = SingleVideoPlayer.class.getSimpleName();

    private final Context context;
    private final PlayerView playerView;
    private SimpleExoPlayer player;

    public SingleVideoPlayer(Context context, PlayerView playerView) {
        this.context = context;
        this.playerView = playerView;
    }

    /**
     * Plays the video at uri (file, content or http) from its start, in place of any other.
     */
    public void playStream(Uri uri) {
        Log.d(TAG, "playStream " + uri);
        stop();
        player = new SimpleExoPlayer.Builder(context).build();
        playerView.setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(context))
                .createMediaSource(uri));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void stop() {
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
