/*
 * Plays a stream through the YouTube player held in VideoUtils' shared fragment. Construction
 * starts an asynchronous initialize. On success the player gets a chromeless style, a custom
 * fullscreen layout and this object as listener, then loads the entry and follows
 * FullScreenStatusBus. YouTube callbacks are passed on to the EntryPlayer hooks onPlayStart,
 * onPlayPause, onPlayEnd, onPlayError and onPlayStop. The stopped flag marks a released player, so
 * play() has to run initialization again, and first tells a stop before the first playback apart
 * from a later one.
 */
package com.fenvitor.player.library.managers.media;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Entry player for YouTube streams
 */

public class YoutubePlayer extends EntryPlayer implements
        YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.PlaybackEventListener {

    private YouTubePlayer player;

    /**
     * Set by stop, onError and a releasing onStopped. While it is set, play() reinitializes
     * instead of resuming, and onPaused does not report a pause.
     */
    private boolean stopped = false;
    /**
     * True from start() until the first onPlaying. While it is true, an onStopped that was not
     * asked for leaves the loading player alive.
     */
    private boolean first = true;

    private Subscription fullScreenStatusSubscription;

    public YoutubePlayer(Context context, Stream stream) {
        super(context, stream);
        // Playback begins as soon as the object is built.
        start();
    }

    /**
     * Initializes the YouTube fragment; playback continues in onInitializationSuccess.
     */
    private synchronized void start() {
        Log.d(TAG, "start");
        // Reset on each restart so that onStopped events during the new load do not release the
        // player.
        first = true;
        onPlayPrepare();
        Log.d(TAG, "initialize");
        // The result arrives later in onInitializationSuccess or onInitializationFailure on this
        // object.
        VideoUtils.getInstance().getYoutubeFragment()
                .initialize(context.getString(R.string.cfg_youtube_key), this);
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play stopped=" + stopped);
        // After a stop the player has been released and is null, so only a full reinitialization
        // can resume.
        if (stopped) {
            start();
        } else if (player != null) {
            player.play();
        }
        stopped = false;
    }

    @Override
    public synchronized void pause() {
        Log.d(TAG, "pause");
        // Before initialization finishes, or after a release, a pause does nothing.
        if (player == null) {
            Log.d(TAG, "null player");
        } else {
            player.pause();
        }
    }

    @Override
    public synchronized void stop() {
        Log.d(TAG, "stop");
        // Unsubscribed first so bus events stop reaching the player before it is released.
        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }
        stopped = true;
        cleanPlayer();
        onPlayStop();
    }

    @Override
    protected synchronized long getProgress() {
        long progress = 0L;

        if (player != null) {
            try {
                // Falls back to 0 when the call throws IllegalStateException.
                progress = player.getCurrentTimeMillis() ;
            } catch (IllegalStateException ile) {
                ile.printStackTrace();
            }
        }

        return progress;
    }

    @Override
    protected synchronized void seekToPosition(int position) {
        // The position is in seconds and is converted to milliseconds, so 90 becomes 90000.
        player.seekToMillis(position * 1000);
    }

    @Override
    public synchronized void onInitializationSuccess(YouTubePlayer.Provider provider,
            YouTubePlayer youTubePlayer,
            boolean wasRestored) {
        Log.d(TAG, "onInitializationSuccess " + stopped);
        player = youTubePlayer;

        // share the player with VideoUtils
        VideoUtils.getInstance().setYouTubePlayer(youTubePlayer);

        // With the custom-layout flag the app, not the player, sets up the fullscreen layout.
        player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        // Youtube player may be interactive when handled with PlayerStyle.DEFAULT
        // so in order to enable full screen button it should be played style
        // DEFAULT when corresponded Bus event occur
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {

            @Override
            public void onFullscreen(boolean b) {
                Log.d(TAG, "onFullscreen " + b);
                // Button taps are only posted as requests. The resulting fullscreen status comes
                // back through FullScreenStatusBus, which the subscription below handles.
                FullScreenRequestBus.getInstance().post(b);
            }
        });

        player.setPlayerStateChangeListener(this);
        player.setPlaybackEventListener(this);

        player.setManageAudioFocus(true);

        // loadVideo starts playback of the value from the entry's URL.
        player.loadVideo(entry.getUrl());

        // A restart runs this again, so the previous subscription is dropped to keep only one
        // listener.
        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
        }

        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The player can be null here after a release.
                        if (player != null) {
                            player.setFullscreen(aBoolean);
                            // Fullscreen uses the DEFAULT style so its controls show, and it
                            // returns to CHROMELESS on exit.
                            player.setPlayerStyle(
                                    aBoolean ? YouTubePlayer.PlayerStyle.DEFAULT
                                            : YouTubePlayer.PlayerStyle.CHROMELESS
                            );
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public synchronized void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult youTubeInitializationResult) {
        Log.d(TAG, "onInitializationFailure");
        Log.d(TAG, youTubeInitializationResult.name() + " " + youTubeInitializationResult.toString());
        onPlayError();
    }

    @Override
    public void onLoading() {
        Log.d(TAG, "onLoading");
    }

    @Override
    public void onLoaded(String s) {
        Log.d(TAG, "onLoaded " + s);
    }

    @Override
    public void onAdStarted() {
        Log.d(TAG, "onAdStarted");
    }

    @Override
    public synchronized void onVideoStarted() {
        Log.d(TAG, "onVideoStarted");
    }

    @Override
    public synchronized void onVideoEnded() {
        Log.d(TAG, "onVideoEnded");
        onPlayEnd();
    }

    @Override
    public synchronized void onError(YouTubePlayer.ErrorReason errorReason) {
        Log.d(TAG, "onError " + errorReason.toString());
        onPlayError();
        // The error is reported first, then the player is released so the next play() initializes
        // again.
        stopped = true;
        cleanPlayer();
    }

    @Override
    public synchronized void onPlaying() {
        Log.d(TAG, "onPlaying");
        stopped = false;
        // After the first real playback, a later onStopped will release the player.
        first = false;
        onPlayStart();
    }

    @Override
    public synchronized void onPaused() {
        Log.d(TAG, "onPaused");
        if (!stopped) {
            onPlayPause();
        }
    }

    @Override
    public synchronized void onStopped() {
        Log.d(TAG, "onStopped " + stopped);
        // Releases the player when the stop was asked for, or when playback had already started. A
        // stop with first still true and stopped false is ignored.
        if (stopped || !first) {
            stopped = true;
            cleanPlayer();
        }

    }

    private void cleanPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared every time, even when the player was already null, so VideoUtils never keeps a
        // released player.
        VideoUtils.getInstance().setYouTubePlayer(null);
    }

    @Override
    public void onBuffering(boolean b) {
        Log.d(TAG, "onBuffering " + b);
    }

    @Override
    public void onSeekTo(int i) {
        Log.d(TAG, "onSeekTo " + i);
    }
}
