package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.VideoUtils;
import com.fenvitor.player.library.ui.BaseActivity;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.LeanBackStatusBus;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * PRIVATE Helper class for PlayerView that handles video playback (everything regarding video display and youtube + orientation changes)
 */
public class PlayerViewVideoUtil {
    /**
     * Display size is read once in the constructor; every later layout pass reuses these two
     * numbers.
     */
    private final static String TAG = PlayerViewVideoUtil.class.getSimpleName();
    private int displayWidth;
    private int displayHeight;
    private boolean fullScreen = false;
    private PlayerView playerView;
    private Stream entry;
    private ViewGroup mainView;
    private RelativeLayout videoFrame;
    private View miniButton;
    private com.google.android.exoplayer2.ui.PlayerView exoView;
    private View videoOverlay;
    private YouTubePlayerSupportFragment youtubeFragment;
    private ImageView miniButtonPlay;
    private View mainContent;
    private Subscription fullScreenStatusSubscription;
    private Subscription leanbackStatusSubscription;
    private TextView bottomStreamName;
    private TextView bottomChannelName;

    // orientation stuff
    private OrientationEventListener orientationEventListener; // listener used to track changes in orientation (portrait, landscape)
    /**
     * Starts far outside the 0-359 range reported by the listener, so the first valid reading
     * always passes the 20 degree check.
     */
    private int orientationAngle = 1000; // holds last considered orientation angle so we can decide if it changed
    private int currentOrientation;
    /**
     * Zero lets the first accepted change through, because the current time is always more than
     * the delay past zero.
     */
    private long lastOrientationChange = 0;
    private final static long MIN_ORIENTATION_CHANGE_DELAY = 2000; // let's not allow quick go-back-and-forth cases (we need a few seconds)

    public PlayerViewVideoUtil(PlayerView pv) {
        playerView = pv;
        View view = playerView.getContentView();
        mainView = (ViewGroup) view; // main view
        videoFrame = (RelativeLayout) view.findViewById(R.id.video_frame);
        miniButton = view.findViewById(R.id.mini_button);
        exoView = (com.google.android.exoplayer2.ui.PlayerView) view.findViewById(R.id.exo_view);
        videoOverlay = view.findViewById(R.id.overlay);
        miniButtonPlay = (ImageView) view.findViewById(R.id.mini_button_play);
        bottomStreamName = (TextView) view.findViewById(R.id.stream_name);
        bottomChannelName = (TextView) view.findViewById(R.id.channel_name);

        mainContent = view.findViewById(R.id.main_content);

        DisplayMetrics display = playerView.getContext().getResources().getDisplayMetrics();
        displayHeight = display.heightPixels;
        displayWidth = display.widthPixels;

        // Must run last, because it reads the display size and the views looked up above.
        prepareVideoPlayer();
    }

    /**
     * Sets up the normal-size frame, the YouTube fragment, the orientation listener and the bus
     * subscriptions, then leaves the player hidden.
     */
    private void prepareVideoPlayer() {
        // adjust the size of the video depending on the state
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

        videoFrame.setBackground(null); // always remove background

        // half height minus a bit
        videoParams.height = (int) (displayHeight / 2 - 1.5 * playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height));
        videoParams.width = displayWidth;
        videoParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

        // The player view stays detached until an MP4 stream is shown. showVideoPlayer re-adds it
        // only when it has no parent.
        videoFrame.removeView(exoView); // re-add it later
        VideoUtils.getInstance().setExoPlayerView(exoView);

        // reset the hide timer on touches while in full screen
        videoOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (fullScreen) {
                    ((BaseActivity) playerView.getContext()).resetHideTimer();
                }
                // Returns false so the touch is not consumed and still reaches the overlay's
                // normal handling.
                return false;
            }
        });

        // assign the youtube fragment
        youtubeFragment = new YouTubePlayerSupportFragment();
        // commitAllowingStateLoss avoids the exception that commit throws after the activity state
        // is saved. The transaction may then be lost on restore.
        playerView.getFragmentManager().beginTransaction().add(R.id.youtube_fragment, youtubeFragment).commitAllowingStateLoss();

        VideoUtils.getInstance().setYoutubeFragment(youtubeFragment);

        // listen for orientation changes
        orientationEventListener = new OrientationEventListener(playerView.getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (playerView != null) {
                    // A missing setting reads as 0, which is treated as auto-rotate off.
                    if (Settings.System.getInt(playerView.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0) { // if auto rotate on
                        // see if orientation is good to take into consideration (ignore the case in which it's unknown)
                        // also see if we are in video stream player so we can possibly go
                        if (orientation >= 0 && playerView.isOpened() && entry != null && ProgramsUtils.isVideoStream(entry)) {
                            // determine new orientation
                            int new_orentation = 0;

                            // Angles 0-59 and 316-359 count as portrait.
                            if (orientation <= 315 && orientation >= 60) {
                                if (orientation >= 60 && orientation < 135) {
                                    new_orentation = 2; // landscape
                                } else if (orientation >= 135 && orientation < 225) {
                                    new_orentation = 3; // upside down portrait (not considered)
                                } else if (orientation >= 225 && orientation <= 315) {
                                    new_orentation = 4; // reverse landscape
                                }
                            } else {
                                new_orentation = 1; // portrait
                            }

                            // allow change only if:
                            //  - it is a new orientation
                            //  - change with more than 20 deg.
                            //  - current time is bigger than prev time plus a timeout (let's at least leave a small gap between automatic changes)
                            if (currentOrientation != new_orentation && Math.abs(orientation - orientationAngle) > 20
                                    && (System.currentTimeMillis() - lastOrientationChange) > MIN_ORIENTATION_CHANGE_DELAY) {

                                // Only accepted changes update the stored angle. The 20 degree
                                // test therefore compares against the last switch, not the last
                                // reading.
                                orientationAngle = orientation;
                                currentOrientation = new_orentation;
                                lastOrientationChange = System.currentTimeMillis();

                                // adjust the interface for transform from portrait to landscape
                                switch (currentOrientation) {
                                    // Upside-down portrait (3) posts no request, but it still
                                    // becomes the current orientation and restarts the delay.
                                    case 1: // portrait
                                        FullScreenRequestBus.getInstance().post(false);
                                        break;
                                    case 2: // landscape
                                    case 4: // reverse landscape
                                        FullScreenRequestBus.getInstance().post(true);
                                        break;
                                }
                            }

                        }
                    }
                }
            }
        };

        // register listeners for lean back and full screen
        leanbackStatusSubscription = LeanBackStatusBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean leanBack) {
                        if (leanBack) {
                            exoView.setUseController(false);
                        } else {
                            exoView.setUseController(fullScreen);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                });

        fullScreenStatusSubscription = FullScreenStatusBus.getInstance().observe().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean fs) {
                Log.d(TAG, "setFullScreen=" + fs);
                // adjustVideoUI reads entry, so a stream must be set through showStream before a
                // full-screen status arrives.
                fullScreen = fs;
                adjustVideoUI();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable t) {
                t.printStackTrace();
            }
        });

        // Must stay after the listener is created, because hiding disables it.
        hideVideoPlayer(); // default it to hide state

    }

    /**
     * Resizes the frame for the normal or the full-screen state and sizes the mini player to
     * match. entry must be non-null.
     */
    private void adjustVideoUI() {
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        if (!fullScreen) {
            // #A normal UI
            videoFrame.setBackground(null); // always remove background

            // override normal size
            videoParams.height = (int) (displayHeight / 2 - 1.5 * playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height));
            videoParams.width = displayWidth;
            videoParams.topMargin = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);

            Log.d(TAG, "setTopMargin " + videoParams.topMargin);

            int miniWidth, miniHeight;

            if (entry.getType() == Stream.TypeEnum.YOUTUBE) { // youtube case uses dedicated mini size
                miniHeight = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height);
                miniWidth = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
            } else {
                miniHeight = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video) - 2 * playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half);
                // Depends on videoParams.height being reset just above. For example, 1080 * 120 /
                // 885 = 146 px wide, with integer division, keeping the normal player's
                // proportions.
                miniWidth = displayWidth * miniHeight / videoParams.height; // this is the width of the mini player which must respect clipping factor (h/w) of the normal player
            }

            miniButton.setVisibility(View.VISIBLE);

            // adjust mini button to always know what we're playing (youtube or mp4)
            if (playerView.getTransformerUtil() != null) {
                playerView.getTransformerUtil().updateVideoSize(miniWidth, miniHeight);
            }

            // The normal layout uses custom touch handling, so the player's own controls stay off
            // here.
            exoView.setUseController(false); // turn off controls so we have custom touch events handled
        } else {
            // #B transform for full screen UI
            videoFrame.setBackgroundColor(Color.BLACK);

            // Fills the parent and drops the top margin so the video covers the whole screen on a
            // black background.
            videoParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoParams.topMargin = 0;

            miniButton.setVisibility(View.GONE);

            exoView.setUseController(true); // turn on controls for video (especially for timeline)
        }
    }

    // hides the video and it have no controls show on top
    void hideVideoPlayer() {
        mainContent.setVisibility(View.VISIBLE);  // entire view is visible (stream information is displayed)

        miniButtonPlay.setClickable(true);
        if (playerView.isOpened()) {
            miniButtonPlay.setVisibility(View.GONE);
        }

        // push the video frame to the bottom by removing it and re-adding it as first element
        miniButton.bringToFront();
        // Re-adding at index 0 makes the frame the first child, drawn beneath its siblings.
        // INVISIBLE keeps its layout space.
        mainView.removeView(videoFrame);
        mainView.addView(videoFrame, 0);
        videoFrame.setVisibility(View.INVISIBLE);

        // disable orientation rotation for video player
        orientationEventListener.disable();

        bottomStreamName.setMaxLines(1);
        bottomChannelName.setMaxLines(1);

        if (playerView.getTransformerUtil() != null) {
            playerView.getTransformerUtil().hideVideoPlayer();
        }
    }

    // shows the video and brings the video frame on top
    public void showVideoPlayer() {
        // Requires entry to be set, normally through showStream.
        Log.d(TAG, "showVideoPlayer " + entry.getType());

        adjustVideoUI();

        mainContent.setVisibility(View.GONE); // entire view is GONE

        miniButtonPlay.setClickable(false); // to prevent taps while hidden

        miniButton.bringToFront(); // put thumbnail on top
        videoFrame.bringToFront();


        videoFrame.setVisibility(View.VISIBLE);
        if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
            // YouTube plays in its fragment, so the player view is detached and the overlay
            // hidden.
            videoFrame.removeView(exoView);
            videoOverlay.setVisibility(View.INVISIBLE);
            if (youtubeFragment != null)
                playerView.getFragmentManager().beginTransaction().show(youtubeFragment).commitAllowingStateLoss();

        } else { // mp4 case
            if (exoView.getParent() == null) {
                // Adding a view that already has a parent throws, hence the parent check.
                videoFrame.addView(exoView, 0);
            }
            videoOverlay.setVisibility(View.VISIBLE);
            if (youtubeFragment != null)
                playerView.getFragmentManager().beginTransaction().hide(youtubeFragment).commitAllowingStateLoss();
        }

        // re-enable orientation change
        orientationEventListener.enable();

        if (playerView.getTransformerUtil() != null) {
            playerView.getTransformerUtil().showVideoPlayer(entry.getType() == Stream.TypeEnum.YOUTUBE);
        }

        bottomStreamName.setMaxLines(3);
        bottomChannelName.setMaxLines(2);
    }

    public void showStream(Stream stream) {
        this.entry = stream;

        // if stream is video show video player
        if (entry.getType() == Stream.TypeEnum.MP4 || entry.getType() == Stream.TypeEnum.YOUTUBE) {
            showVideoPlayer();
        } else {
            hideVideoPlayer();
        }
    }

    public void onPanelClosed() {
        videoFrame.setClickable(false);
    }


    // clean and release objects
    public void clean() {
        Log.d(TAG, "clean");

        if (orientationEventListener != null) {
            orientationEventListener.disable();
            orientationEventListener = null;
        }

        if (youtubeFragment != null) {
            // Any exception is swallowed, and the reference is still cleared below.
            try { // if activity is destroyed the fragment is already cleaned so we might get exception here
                playerView.getFragmentManager().beginTransaction().remove(youtubeFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
            youtubeFragment = null;
        }

        if (fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }

        if (exoView != null) {
            exoView.setControllerVisibilityListener(null); // to prevent leak
        }

        if (leanbackStatusSubscription != null) {
            leanbackStatusSubscription.unsubscribe();
            leanbackStatusSubscription = null;
        }

        VideoUtils.getInstance().setExoPlayerView(null);

        // The steps above still need playerView for the fragment manager. The orientation callback
        // also checks it for null.
        playerView = null; // leave at end
    }

    public void onPanelOpened() {
        videoFrame.setClickable(true);
    }
}
