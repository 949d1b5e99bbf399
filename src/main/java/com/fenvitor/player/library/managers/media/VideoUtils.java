package com.fenvitor.player.library.managers.media;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Where the video players and the player screen meet. The screen hands over the view that shows
 * video (an ExoPlayer PlayerView) and the YouTube fragment; the players hand over what they play
 * with. A video player set here is shown in the view as soon as both are there.
 */
public class VideoUtils {

    private static VideoUtils instance;

    private PlayerView exoPlayerView;
    private Player exoPlayer;
    private YouTubePlayerSupportFragment youtubeFragment;
    private YouTubePlayer youTubePlayer;

    public static synchronized VideoUtils getInstance() {
        if (instance == null) {
            instance = new VideoUtils();
        }
        return instance;
    }

    private VideoUtils() {
    }

    /**
     * The view that shows ExoPlayer video, or null when the player screen goes away (the view is
     * then let go of the player).
     */
    public synchronized void setExoPlayerView(PlayerView exoPlayerView) {
        if (this.exoPlayerView != null && this.exoPlayerView != exoPlayerView) {
            this.exoPlayerView.setPlayer(null);
        }
        this.exoPlayerView = exoPlayerView;
        if (exoPlayerView != null) {
            exoPlayerView.setPlayer(exoPlayer);
        }
    }

    /**
     * The ExoPlayer that plays the current video, or null when it stops.
     */
    public synchronized void setExoPlayer(Player exoPlayer) {
        this.exoPlayer = exoPlayer;
        if (exoPlayerView != null) {
            exoPlayerView.setPlayer(exoPlayer);
        }
    }

    public synchronized YouTubePlayerSupportFragment getYoutubeFragment() {
        return youtubeFragment;
    }

    public synchronized void setYoutubeFragment(YouTubePlayerSupportFragment youtubeFragment) {
        this.youtubeFragment = youtubeFragment;
    }

    /**
     * The YouTube player that plays now, or null once it is released.
     */
    public synchronized void setYouTubePlayer(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }
}
