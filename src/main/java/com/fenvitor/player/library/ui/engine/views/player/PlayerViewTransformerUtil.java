/*
 * Drives the player view's animation between the collapsed mini player and the expanded player.
 * The constructor looks up the child views and sets up three transformers: one resizes and moves
 * the video frame, one scales the mini player background vertically, and one resizes and moves the
 * stream info view. onSlide maps the slide offset onto alpha, rotation and visibility, feeds the
 * transformers 1 minus the offset, and remembers that offset. showVideoPlayer and hideVideoPlayer
 * retarget the background and the stream info box for the video and no-video layouts.
 * updateVideoSize stores the mini video size and replays the last offset, and onPanelClosed and
 * onPanelOpened set the end-state button visibility.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.Transformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.TransformerFactory;
import com.fenvitor.playerlibrary.model.Stream;

public class PlayerViewTransformerUtil {
    private static final String TAG = PlayerViewTransformerUtil.class.getSimpleName();

    private PlayerView playerView;
    private View mainContent;
    private RelativeLayout videoFrame;
    private View miniPlayerBg, miniButton, miniStreamInfoView;
    private ImageView miniButtonPlay;
    private ImageView miniButtonExpand;
    private TextView homeLabel;
    private ImageView stationPosterMini;
    private View socialContainer;
    private View ctlHeader;

    private boolean showHomeLabel;

    /**
     * Both start at zero, so the video target is empty until updateVideoSize runs. The width is
     * reused to place the stream info box beside the video.
     */
    private int videoMiniWidth = 0;
    private int videoMiniHeight = 0;

    private ResizeAndMoveTransformer videoTransformer;
    private Transformer miniPlayerTransformer;

    private ResizeAndMoveTransformer miniNamesTransformer;

    private boolean miniPlayerHideIcon;

    /**
     * Saved by onSlide so that retargeting methods can reapply the current progress at once.
     */
    private float lastSlideOffset = 0f;

    public PlayerViewTransformerUtil(PlayerView playerView) {
        this.playerView = playerView;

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

        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        videoTransformer = new ResizeAndMoveTransformer(videoFrame);
        videoTransformer.setTargetWidth(videoMiniWidth);
        videoTransformer.setTargetHeight(videoMiniHeight);
        // The mini video is inset by half a padding from both the top and the left.
        videoTransformer.setTargetMarginTop(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
        videoTransformer.setTargetMarginLeft(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

        videoTransformer.updateScale(1f);
        videoTransformer.updatePosition(1f);


        miniPlayerTransformer = new TransformerFactory().getTransformer(true, miniPlayerBg, null);
        // An X factor of 0 limits this transformer to vertical scaling.
        miniPlayerTransformer.setXScaleFactor(0f);
        // Ratio of the top bar height to the top bar height minus the banner height. Example: 168
        // px and 150 px give 168 / 18 ≈ 9.33.
        miniPlayerTransformer.setYScaleFactor((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) /
                ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height))
        );

        // The stream info transformer starts with the no-video layout targets.
        miniNamesTransformer = createResizeTransformerForView(miniStreamInfoView);


        // miniplayer_hide_icon UI attribute
        boolean hideIcon = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false);
        if(hideIcon) {
            stationPosterMini.setVisibility(View.INVISIBLE );
        } else {
            stationPosterMini.setVisibility(View.VISIBLE );
        }
        miniPlayerHideIcon = hideIcon;
    }

    public void onSlide(float slideOffset) {

        lastSlideOffset = slideOffset;

        // Drawable alpha runs from 0 to 255, so an offset of 0.25 gives (int)(255 × 0.75) = 191.
        miniPlayerBg.getBackground().setAlpha((int) (255 * (1 - slideOffset)));

        miniStreamInfoView.setAlpha(1f - slideOffset);

        // The mini button turns up to 270°, so an offset of 0.5 gives 135°.
        miniButton.setRotation(270 * slideOffset);
        miniButtonExpand.setAlpha(slideOffset);

        homeLabel.setAlpha(slideOffset);
        ctlHeader.setAlpha(slideOffset);

        stationPosterMini.setAlpha(1f - slideOffset);

        miniButtonPlay.setAlpha(1f - slideOffset);

        // Only exactly 0 hides the social bar and home label; any positive offset shows the social
        // bar again.
        if (slideOffset == 0f) {
            // collapsed: hide the top and bottom bars
            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        } else {
            // expanded: show the top bar
            socialContainer.setVisibility(View.VISIBLE);
        }
        socialContainer.setAlpha(slideOffset);

        // Buttons are forced visible only strictly between the ends. The end states are left to
        // onPanelClosed and onPanelOpened.
        if (slideOffset > 0 && slideOffset < 1) {
            // not completely expanded/collapsed: show bottom controls
            miniButtonPlay.setVisibility(View.VISIBLE);
            miniButtonExpand.setVisibility(View.VISIBLE);

            if (showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }

        // Transformers reach progress 1 when collapsed and 0 when expanded.
        if (videoTransformer != null) {
            videoTransformer.updateScale(1f - slideOffset);
            videoTransformer.updatePosition(1f - slideOffset);
        }

        if (miniPlayerTransformer != null) {
            miniPlayerTransformer.updateScale(1f - slideOffset);
        }

        // always hide the social button in CTL
        if(PlayerManager.getInstance().getLastEvent() != null && PlayerManager.getInstance().getLastEvent().getEntry() != null &&
                PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.CTL) {
            // Runs after the visibility steps above so that, for CTL entries, hiding wins over any
            // earlier show.
            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        }

        onSlideTransformer(miniNamesTransformer, slideOffset);
    }

    public void onPanelClosed() {
        // Sets the collapsed end state: top bar, expand button and label hidden, mini play button
        // shown.
        Log.d(TAG, "onPanelClosed");
        socialContainer.setVisibility(View.GONE);
        miniButtonExpand.setVisibility(View.GONE);
        homeLabel.setVisibility(View.GONE);

        miniButtonPlay.setVisibility(View.VISIBLE);
    }

    public void onPanelOpened() {
        Log.d(TAG, "onPanelOpened");

        miniButtonPlay.setVisibility(View.GONE);
    }

    /**
     * Restores the no-video ratio from the constructor, plus the configured poster visibility and
     * the stream info targets.
     */
    public void hideVideoPlayer() {
        if (miniPlayerTransformer != null) {
            miniPlayerTransformer.setYScaleFactor((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) /
                    ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height))
            );
        }

        // miniplayer_hide_icon UI attribute
        if(miniPlayerHideIcon) {
            stationPosterMini.setVisibility(View.INVISIBLE );
        } else {
            stationPosterMini.setVisibility(View.VISIBLE );
        }

        onHideVideoPlayer(miniNamesTransformer);
    }

    public void showVideoPlayer(boolean isYoutube) {

        if(miniPlayerTransformer != null) {

            if(isYoutube) {
                // The ratio uses the YouTube panel height in place of the banner height, so the
                // background scales to the video panel.
                miniPlayerTransformer.setYScaleFactor((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) /
                        ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_youtube))
                );
            } else {
                miniPlayerTransformer.setYScaleFactor((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) /
                        ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)) - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_video))
                );
            }
        }

        // Hidden but still laid out, so the stream info box stays aligned while a video is shown.
        stationPosterMini.setVisibility(View.INVISIBLE );
        onShowVideoPlayer(miniNamesTransformer, isYoutube);
    }

    public void clean() {
    }

    /**
     * Applies the no-video targets before the first update, so the view starts at full progress in
     * that layout.
     */
    private ResizeAndMoveTransformer createResizeTransformerForView(View tracklistHeader) {
        ResizeAndMoveTransformer resizeAndMoveTransformer = new ResizeAndMoveTransformer(tracklistHeader);

        onHideVideoPlayer(resizeAndMoveTransformer);
        resizeAndMoveTransformer.updateScale(1f);
        resizeAndMoveTransformer.updatePosition(1f);

        return resizeAndMoveTransformer;
    }

    private void onSlideTransformer(ResizeAndMoveTransformer transformer, float slideOffset) {

        if(transformer != null) {
            transformer.updateScale(1f - slideOffset); // scale in, start from small
            transformer.updatePosition(1f - slideOffset);
        }
    }

    private void onHideVideoPlayer(ResizeAndMoveTransformer transformer) {
        if(transformer != null) {
            Log.d(TAG, "onHideVideoPlayer");

            // The box is banner-height tall and offset left by the same amount. Example: a 1080 px
            // view with a 150 px banner gives width 930. Before layout, getWidth is 0, giving
            // -size.
            int size = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
            Log.d(TAG, "size=" + size);
            transformer.setTargetMarginLeft(size);

            transformer.setTargetHeight(size);
            transformer.setTargetWidth(playerView.getView().getWidth() - size);
        }
    }

    /**
     * Places the names to the right of the video. The margin adds half a padding, and the width
     * subtracts the video width and that padding. Example: view 1080, video 160 gives width 920
     * less the padding.
     */
    private void onShowVideoPlayer(ResizeAndMoveTransformer transformer, boolean isYoutube) {

        if(transformer != null) {

            Log.d(TAG, "onShowVideoPlayer " + isYoutube);
            // Uses the stored mini video width, so updateVideoSize must run first for the box to
            // clear the video.
            transformer.setTargetMarginLeft(videoMiniWidth + playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

            if(isYoutube) {
                transformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube));
            } else {
                transformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video));
            }

            transformer.setTargetWidth(playerView.getView().getWidth() - videoMiniWidth
                    - playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

            // Replays the saved offset so the new targets take effect without waiting for the next
            // slide.
            onSlideTransformer(transformer, lastSlideOffset);
        }
    }

    /**
     * Stores only the width for later stream info placement. The video targets change only when
     * the video transformer exists.
     */
    public void updateVideoSize(int videoMiniWidth, int videoMiniHeight) {
        this.videoMiniWidth = videoMiniWidth;
        if (videoTransformer != null) {
            videoTransformer.setTargetWidth(videoMiniWidth);
            videoTransformer.setTargetHeight(videoMiniHeight);

            // Re-running onSlide with the saved offset moves the video to its new size at once.
            onSlide(lastSlideOffset);
        }
    }
}
