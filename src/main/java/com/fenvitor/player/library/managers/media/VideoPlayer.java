/*
 * Plays one stream entry as progressive video through a SimpleExoPlayer, handing each new or
 * released player to the VideoUtils singleton so that the screen's view follows it. ExoPlayer's
 * state and error callbacks become the base class's onPlayStart, onPlayPause, onPlayEnd and
 * onPlayError reports. play, pause and stop drive the player, and play rebuilds it after an error.
 * Three flags record stop, end and error, and once stopped, play never rebuilds the player.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.media.icyokhttp.OkHttpDataSourceFactory;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry player for MP4 streams: plays them through ExoPlayer and shows the picture in the player
 * screen's video view (through VideoUtils). Local files play from disk, URLs over the app's OkHttp.
 */
public class VideoPlayer extends EntryPlayer implements Player.EventListener {

    private SimpleExoPlayer player;
    /**
     * Nothing clears stopped once stop sets it. ended and error silence the state callbacks until
     * play clears them, so a single end or failure is reported once.
     */
    private boolean stopped = false, ended = false, error = false;

    public VideoPlayer(Context context, Stream stream) {
        super(context, stream);
        Log.d(TAG, "VideoPlayer " + stream.getName());
        initPlayer();
    }

    /**
     * onPlayPrepare is reported before the player exists, and the new player goes to VideoUtils at
     * once so that an attached view shows it.
     */
    private void initPlayer() {
        onPlayPrepare();
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(this);
        VideoUtils.getInstance().setExoPlayer(player);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        // Files and content URIs are opened by the default source, http(s) by the OkHttp one.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                new OkHttpDataSourceFactory(client, RetrofitUtils.getInstance().getUserAgent(), null, null));
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(getUrl()));
        player.setMediaSource(mediaSource);
        player.prepare();
        // A live entry starts wherever the player begins. A recorded one resumes at its saved
        // position, which is in seconds, so 90 becomes 90000 ms for ExoPlayer.
        if (!entry.getLive() && getLastPosition() != 0) {
            player.seekTo(getLastPosition() * 1000L);
        }
        player.setPlayWhenReady(true);
    }

    private void cleanPlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        // VideoUtils is cleared even when no player was held, so the view never keeps a released
        // player.
        VideoUtils.getInstance().setExoPlayer(null);
    }

    @Override
    public synchronized void play() {
        if (stopped) {
            return;
        }
        // After an error or a release the old player is dropped and a fresh one is built, which
        // also resumes from the saved position. The early return skips setPlayWhenReady because
        // initPlayer already calls it.
        if (error || player == null) {
            error = false;
            cleanPlayer();
            initPlayer();
            return;
        }
        // A finished video restarts from its beginning, and clearing ended first lets the next
        // STATE_READY reach onPlayStart.
        if (ended) {
            ended = false;
            player.seekTo(0);
        }
        player.setPlayWhenReady(true);
    }

    @Override
    public synchronized void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        onPlayStop();
        cleanPlayer();
    }

    @Override
    protected long getProgress() {
        // ExoPlayer reports milliseconds; 0 once the player is released.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    protected void seekToPosition(int position) {
        if (player != null) {
            player.seekTo(position * 1000L);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged " + playWhenReady + " " + playbackState);
        // In STATE_READY, playWhenReady false means paused. Buffering and idle states report
        // nothing.
        if (stopped || ended || error) {
            return;
        }
        if (playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                onPlayStart();
            } else {
                onPlayPause();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            ended = true;
            onPlayEnd();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        Log.d(TAG, "onPlayerError", exception);
        // error stays set until play rebuilds the player, so further failures of the same player
        // report nothing.
        if (stopped || error) {
            return;
        }
        error = true;
        onPlayError();
    }
}
