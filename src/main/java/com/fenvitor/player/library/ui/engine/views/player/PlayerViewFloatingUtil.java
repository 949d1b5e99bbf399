/*
 * Keeps a floating player container in step with playback. The constructor looks up the player's
 * child views and sets their starting visibility and pivots. It then subscribes to entry events
 * from the player manager. Each event picks which view the container scales (the video frame or
 * the main content), shows the container while preparing, sets the play indicator and, on NONE,
 * resizes the mini video target. With auto-hide on, a delayed handler message dismisses the
 * container, or sets a flag that onFloatingClosed consumes. scaleProgress maps the slide offset
 * onto control alpha and rotation, and clean drops the subscription and any pending hide.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

public class PlayerViewFloatingUtil {
    private static final String TAG = PlayerViewFloatingUtil.class.getSimpleName();

    /**
     * Message code for the delayed auto-hide; sending, handling and removing the message all key
     * on this value.
     */
    private static final int WHAT_HIDE_BOTTOM = 1;


    private PlayerView playerView;
    private FloatingContainer floatingContainer;
    private View backgrounds, mainContent;
    private RelativeLayout videoFrame;
    private View miniPlayerBg, miniButton, miniStreamInfoView;
    private ImageView miniButtonPlay;
    private ImageView miniButtonExpand;
    private TextView homeLabel;
    private ImageView stationPosterMini;
    private View socialContainer;
    private View ctlHeader;
    private PlayButtonStream playIndicator;

    private boolean showHomeLabel;

    private int displayWidth;

    private ResizeAndMoveTransformer videoTransformer;

    private Subscription entryEventSubscription;

    /**
     * Set when the hide delay expires while the container is not closed. onFloatingClosed then
     * dismisses and clears it, and a later playing-type event also clears it.
     */
    private boolean bottomHideOnClose = false;
    /**
     * Stays false until the first event with an entry arrives. Until then, every event re-chooses
     * the scaled view and the indicator, whatever its state.
     */
    private boolean syncedWithPlayerManager = false;
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs this
     * object, and messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == WHAT_HIDE_BOTTOM) {

                // Dismiss at once only from the closed state. Otherwise the hide is deferred until
                // the container reports it has closed.
                if (floatingContainer.getFloatingState() == FloatingContainer.FloatingState.closed) {
                    floatingContainer.dismiss();
                } else {
                    bottomHideOnClose = true;
                }
            }
        }
    };

    public PlayerViewFloatingUtil(PlayerView playerView, final FloatingContainer floatingContainer) {
        this.playerView = playerView;

        this.floatingContainer = floatingContainer;

        backgrounds = playerView.getView().findViewById(R.id.backgrounds);
        mainContent = playerView.getView().findViewById(R.id.main_content);
        videoFrame = (RelativeLayout) playerView.getView().findViewById(R.id.video_frame);
        miniPlayerBg = playerView.getView().findViewById(R.id.mini_player_bg);
        miniButton = playerView.getView().findViewById(R.id.mini_button);
        miniStreamInfoView = playerView.getView().findViewById(R.id.stream_info_view);
        miniButtonPlay = (ImageView) playerView.getView().findViewById(R.id.mini_button_play);
        miniButtonExpand = (ImageView) playerView.getView().findViewById(R.id.mini_button_expand);

        homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);

        stationPosterMini = (ImageView) playerView.getView().findViewById(R.id.station_poster_mini);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);

        playIndicator = (PlayButtonStream) playerView.getView().findViewById(R.id.play_indicator);

        playerView.getView().findViewById(R.id.click_catcher).setVisibility(View.GONE);

        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // Pivots at the top-left corner make later scaling shrink the views toward that corner
        // instead of toward their centre.
        mainContent.setPivotY(0);
        mainContent.setPivotX(0);
        videoFrame.setPivotX(0);
        videoFrame.setPivotY(0);

        socialContainer.setVisibility(View.VISIBLE);
        socialContainer.setAlpha(1f);

        if (showHomeLabel) {
            Log.d(TAG, "showHomeLabel");
            homeLabel.setAlpha(1.0f);
            homeLabel.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "hideHomeLabel");
            homeLabel.setVisibility(View.GONE);
        }

        miniStreamInfoView.setVisibility(View.GONE);
        miniPlayerBg.setVisibility(View.GONE);

        stationPosterMini.setVisibility(View.GONE);
        miniStreamInfoView.setVisibility(View.GONE);
        miniButtonPlay.setVisibility(View.GONE);

        miniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingContainer.close();
            }
        });

        DisplayMetrics display = playerView.getContext().getResources().getDisplayMetrics();
        displayWidth = display.widthPixels;

        // Starts at full scale and position, with the YouTube panel size as the target. A NONE
        // event later replaces both target dimensions.
        videoTransformer = new ResizeAndMoveTransformer(videoFrame);
        videoTransformer.setTargetWidth(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width));
        videoTransformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height));

        videoTransformer.updateScale(1f);
        videoTransformer.updatePosition(1f);

        // Reads the last event before subscribing, so the indicator matches the current stream
        // without waiting for a new event.
        EntryEvent event = PlayerManager.getInstance().getLastEvent();

        if (event != null && Util.isVideo(event.getEntry())) {
            // video stream: hide the play indicator
            playIndicator.setVisibility(View.GONE);
        } else {
            // audio stream: show the play/pause button
            playIndicator.setVisibility(View.VISIBLE);
        }

        // entry events drive the bottom player updates
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {

                // A missing event or entry dismisses the player and returns early, leaving
                // syncedWithPlayerManager unchanged.
                if (event == null || event.getEntry() == null) {
                    Log.e(TAG, "Event received is null... Please investigate");
                    floatingContainer.dismiss(); // hide the player if there is no entry event
                    return;
                }

                // The scaled view is re-chosen only on NONE or on the first event, so mid-playback
                // states keep the current choice.
                if (event.getState() == EntryEvent.State.NONE || !PlayerViewFloatingUtil.this.syncedWithPlayerManager) {
                    // check the current stream to know how to set the indicator (audio/video)
                    if (Util.isVideo(event.getEntry())) {
                        // video stream: hide the play indicator
                        floatingContainer.setScaledView(videoFrame); // scale in the video view
                        if (playIndicator != null) playIndicator.setVisibility(View.GONE);
                    } else {
                        // audio stream: show the play/pause button
                        floatingContainer.setScaledView(mainContent); // scale in the main view
                        if (playIndicator != null) playIndicator.setVisibility(View.VISIBLE);
                    }
                }

                PlayerViewFloatingUtil.this.syncedWithPlayerManager = true;

                if (event.getState() == EntryEvent.State.PREPARING) {

                    // Shows only from the dismissed or closed state. The argument is true for
                    // video, or when the container is set to open for audio.
                    if (floatingContainer.getFloatingState() == FloatingContainer.FloatingState.dismissed ||
                            floatingContainer.getFloatingState() == FloatingContainer.FloatingState.closed) {
                        floatingContainer.showPlayer(Util.isVideo(event.getEntry()) || floatingContainer.isOpenPlayerForAudio());
                    }
                }

                if (playIndicator != null) {
                    // STARTED maps to PLAYING and PREPARING maps to LOADING. Every other state,
                    // including NONE and ERROR, shows PAUSED.
                    if (event.getState() == EntryEvent.State.STARTED) {
                        playIndicator.setState(PlayButtonStream.State.PLAYING);
                    } else {
                        if (event.getState() == EntryEvent.State.PREPARING) {
                            playIndicator.setState(PlayButtonStream.State.LOADING);
                        } else {
                            playIndicator.setState(PlayButtonStream.State.PAUSED);
                        }
                    }
                }

                // Recomputes the mini video size. Example: a non-YouTube height of 180 px gives a
                // width of (int)(180 × 1.7777778) = 320.
                if (event.getState() == EntryEvent.State.NONE) {
                    int height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);

                    // The YouTube height needs both a video stream and the YouTube type. The width
                    // below checks only the type.
                    if (ProgramsUtils.isVideoStream(event.getEntry()) && event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                        height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
                    }
                    int videoMiniWidth;
                    if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                        videoMiniWidth = (int) playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
                    } else {
                        // 16:9 width for the given height
                        videoMiniWidth = (int) (height * 1.7777778f);
                    }

                    Log.d(TAG, "setSize " + height);
                    PlayerViewFloatingUtil.this.videoTransformer.setTargetHeight(height);
                    PlayerViewFloatingUtil.this.videoTransformer.setTargetWidth(videoMiniWidth);

                    // Keeps the container's minimum height equal to the video target height chosen
                    // above.
                    floatingContainer.setMinHeight(height);
                }

                if (floatingContainer.isAutoHide()) {
                    if (event.getState() == EntryEvent.State.PAUSED
                            || event.getState() == EntryEvent.State.END
                            || event.getState() == EntryEvent.State.STOPPED
                            || event.getState() == EntryEvent.State.ERROR
                            || event.getState() == EntryEvent.State.NONE
                            ) {

                        // The delay is configured in seconds and converted to milliseconds, so 5
                        // becomes 5000. Earlier pending messages stay queued, so the first one due
                        // fires first.
                        handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM, floatingContainer.getAutoHideDelay() * 1000);
                    } else {
                        // Any other state, such as STARTED or PREPARING, cancels pending hides and
                        // clears the deferred-dismiss flag.
                        handler.removeMessages(WHAT_HIDE_BOTTOM);
                        bottomHideOnClose = false;
                    }
                }
            }
        });
        // If playback is already preparing or started, the player is shown right away with false
        // instead of waiting for the next event.
        if (PlayerManager.getInstance().getLastEvent() != null && (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PREPARING
                || PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED)) {

            floatingContainer.showPlayer(false);
        }
    }

    /**
     * Squaring the offset slows the fade near zero. Example: 0.5 becomes 0.25, giving alpha 0.25,
     * rotation -22.5° and play indicator alpha 0.75.
     */
    public void scaleProgress(float slideOffset) {

        slideOffset = slideOffset * slideOffset;

        backgrounds.setAlpha(slideOffset);
        socialContainer.setAlpha(slideOffset);

        miniButton.setRotation(-90 * slideOffset);
        miniButton.setAlpha(slideOffset);

        if (showHomeLabel) {
            homeLabel.setAlpha(slideOffset);
        }

        if (playIndicator != null) {
            playIndicator.setAlpha(1f - slideOffset);
        }

        // The expand button is visible for any offset above zero and gone at exactly zero.
        if (slideOffset > 0) {
            miniButtonExpand.setVisibility(View.VISIBLE);
            miniButtonPlay.setAlpha(slideOffset);
        } else {
            miniButtonExpand.setVisibility(View.GONE);
        }

        // Only video entries scale the video frame, by 1 minus the squared offset, so 0.25 gives a
        // scale of 0.75.
        if (PlayerManager.getInstance().getLastEvent() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
            videoTransformer.updateScale(1f - slideOffset);
        }
    }

    /**
     * Call this when the view is discarded so events and delayed hides stop touching it. The null
     * guard makes repeated calls harmless.
     */
    public void clean() {
        if (entryEventSubscription != null) { // un-registering if not done
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        handler.removeMessages(WHAT_HIDE_BOTTOM);
    }

    /**
     * Scales uniformly around the top-left pivot that the constructor set.
     */
    public void scaleView(float viewScale) {
        mainContent.setScaleX(viewScale);
        mainContent.setScaleY(viewScale);
    }

    /**
     * Dismisses only when an auto-hide expired while the container was open. The flag is cleared
     * first so the dismiss happens once.
     */
    public void onFloatingClosed() {
        if (bottomHideOnClose) {
            bottomHideOnClose = false;
            floatingContainer.dismiss();
        }
    }
}
