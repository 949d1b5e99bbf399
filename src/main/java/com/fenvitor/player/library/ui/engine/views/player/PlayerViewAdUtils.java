package com.fenvitor.player.library.ui.engine.views.player;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs companion ads, inline video ads and the periodic player ads inside a PlayerView. It stays
 * subscribed to AdsManager entry events until clean.
 */
public class PlayerViewAdUtils {
    private static final String TAG = "PlayerViewAdUtils";

    private PlayerView playerView;
    private RelativeLayout dfpContainer;
    private RelativeLayout adsContainer;
    private TextView remainingTime;
    private TextView elapsedTime;
    private FrameLayout bottomBanner;
    private ImageView playButton;
    private SeekBarCompat seekBar;
    private View mainContentHolder;
    private int playerAdsFreeTime = 2; // seconds
    private int playerAdsRate = 0; // seconds
    private int playerAdsDuration = 120; // seconds

    private int playerLastAdEvent = 0;
    private boolean adsLoaded = false;
    private Subscription adsTimer;
    private String playerAdViewId = null;
    private boolean isAdVisible = false;
    private boolean isVideoAdVisible = false;
    private int adTime = 0;
    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView shareBtn;
    private Subscription subscription;


    public PlayerViewAdUtils(PlayerView playerView) {
        this.playerView = playerView;

        playButton = (ImageView) this.playerView.getView().findViewById(R.id.play_button);
        remainingTime = (TextView) this.playerView.getView().findViewById(R.id.remaining_time);
        seekBar = (SeekBarCompat) this.playerView.getView().findViewById(R.id.video_progress);
        mainContentHolder = this.playerView.getView().findViewById(R.id.main_content);
        elapsedTime = (TextView) this.playerView.getView().findViewById(R.id.elapsed_time);

        dfpContainer = (RelativeLayout) this.playerView.getView().findViewById(R.id.video_frame);
        adsContainer = (RelativeLayout) this.playerView.getView().findViewById(R.id.ads_container);
        bottomBanner = (FrameLayout) this.playerView.getView().findViewById(R.id.player_banner);

        AdsManager.getInstance().setAdsContainer(dfpContainer);

        View view = playerView.getView();

        prevBtn = view.findViewById(R.id.prev_button_holder);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button_holder);
        shareBtn = (ImageView) view.findViewById(R.id.share_button);

        playerAdsRate = playerView.getUIAttributeIntValue("player_ads_rate", playerAdsRate);
        playerAdsDuration = playerView.getUIAttributeIntValue("player_ads_duration", playerAdsDuration);
        playerAdsFreeTime = playerView.getUIAttributeIntValue("player_ads_free_time", playerAdsFreeTime);
        // The view id defaults to "player_ad_" plus the station id. An empty configured value
        // becomes null, which turns periodic player ads off.
        playerAdViewId = playerView.getUIAttributeStringValue("player_ads_view", "player_ad_" + playerView.getStationId());
        if (StringUtil.isStringEmpty(playerAdViewId)) {
            playerAdViewId = null;
        }

        // start with empty banner
        bottomBanner.removeAllViews();
        // Only the floating player reserves banner height. Otherwise the height of 0 collapses the
        // banner.
        if (playerView.isFloatingPlayer()) {
            bottomBanner.getLayoutParams().height = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
            if (!playerView.getHideBanner()) {
                setupBottomAd();
            }
        } else {
            bottomBanner.getLayoutParams().height = 0;
        }

        subscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {
            @Override
            public void call(AdsEvent entryEvent) {
                Log.d(TAG, "AdsEvent:" + entryEvent.getType().name());
                // Cases that return skip the unlockUi at the end. CHANGE_STREAM and any unlisted
                // event type reach it and re-enable the controls.
                switch (entryEvent.getType()) {
                    case SHOW_COMPANION_AD:
                        showCompanionAd();
                        return;
                    case HIDE_INLINE_VIDEO:
                        // The flag is cleared first, so the showPlayerAds reached through
                        // hideCompanionAd is no longer blocked by a running video ad.
                        isVideoAdVisible = false;
                        if (adsContainer.getVisibility() == View.VISIBLE) {
                            hideCompanionAd();
                        }
                        // The video player stays up when the entry itself is video, since the
                        // content uses it next.
                        if (!Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                            playerView.getVideoUtil().hideVideoPlayer();
                        }
                        unlockUi();
                        return;
                    case SHOW_INLINE_VIDEO:
                        // controls stay locked while the video ad plays
                        lockUi();
                        adsContainer.setVisibility(View.GONE);
                        isVideoAdVisible = true;
                        return;

                    case SHOW_INLINE_AUDIO:
                        hidePlayerAds();
                        return;
                    case HIDE_PLAYER_ADS:
                        hidePlayerAds();
                        return;
                    case CHANGE_STREAM:
                        // Player ads never run for video or CTL streams, or when there is no room.
                        // Otherwise a timer starts only if no ad is already showing.
                        if (Util.isVideo(playerView.getCurrentStream()) || Util.isCTLStream(playerView.getCurrentStream()) || !playerView.hasRoomForAds()) {
                            hidePlayerAds();
                        } else if (!isAdVisible) {
                            showPlayerAds();
                        }
                        break;
                }
                unlockUi();
            }
        });
    }


    private void setupBottomAd() {
        // suport for adsFree users
        if (PlayBillingManager.getInstance().isAdsFree()) {
            bottomBanner.removeAllViews();
        } else {
            AdsManager.getInstance().loadBanner(bottomBanner);
        }
    }

    private void lockUi() {
        prevBtn.setClickable(false);
        playBtn.setClickable(false);
        nextBtn.setClickable(false);
        shareBtn.setClickable(false);
    }

    private void unlockUi() {
        prevBtn.setClickable(true);
        playBtn.setClickable(true);
        nextBtn.setClickable(true);
        shareBtn.setClickable(true);
    }

    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        playerView = null;
    }

    public void showCompanionAd() {
        Log.d(TAG, "showCompanionAd");

        // supports for adsFree users
        if (PlayBillingManager.getInstance().isAdsFree()) {
            // Ads-free users get the container emptied, and the ad is never marked visible.
            adsContainer.removeAllViews();
        } else {
            isAdVisible = true;
            adsContainer.setVisibility(View.VISIBLE);
            // GONE drops the main content from the layout. The timed ads use INVISIBLE, which
            // keeps its space.
            mainContentHolder.setVisibility(View.GONE);
        }
    }

    public void hideCompanionAd() {
        Log.d(TAG, "hideCompanionAd");

        isAdVisible = false;
        adsContainer.removeAllViews();
        mainContentHolder.setVisibility(View.VISIBLE);

        // Once the companion ad is gone, periodic player ads may resume.
        showPlayerAds();
    }

    /**
     * starts the timer that periodically shows and hides player ads
     */
    public void showPlayerAds() {
        Log.d(TAG, "showPlayerAds");

        // support for adfree users
        if (PlayBillingManager.getInstance().isAdsFree()) {
            adsContainer.removeAllViews();
        } else if (!isVideoAdVisible
                && !Util.isVideo(playerView.getCurrentStream())
                && !Util.isCTLStream(playerView.getCurrentStream())
                && adsTimer == null
                && !isAdVisible
                && playerAdViewId != null
                ) {

            // At most one timer runs at a time. Ticks count seconds from 0, emitted on a
            // computation thread and handled on the main thread. Example with free time 2 and rate
            // 30: tick 0 arrives after 2 s and, with no previous event, requests an ad at once.
            adsTimer = Observable.interval(playerAdsFreeTime, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {

                            // increase the timer
                            adTime = tick.intValue();

                            // let's check if we should do some ads showing/hiding
                            if (!isAdVisible && (playerLastAdEvent == 0 || (adTime - playerLastAdEvent) > playerAdsRate)) {

                                // we are allowed to show an ad now!
                                AdsManager.getInstance().renderAdsInPlayer(adsContainer, playerAdViewId, new AdsManager.AdsListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // A load that completes after hidePlayerAds has nulled the
                                        // timer is not shown.
                                        if (adsTimer != null) {
                                            adsContainer.setVisibility(View.VISIBLE);
                                            mainContentHolder.setVisibility(View.INVISIBLE);
                                            isAdVisible = true;
                                            playerLastAdEvent = adTime;
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad() {
                                        // A failed load still records its tick, so the next
                                        // attempt waits until the rate has passed.
                                        isAdVisible = false;
                                        playerLastAdEvent = adTime;
                                    }
                                });
                            }

                            // is an ad visible and is time to hide it?
                            if (isAdVisible && (playerAdsRate > 0 && (adTime - playerLastAdEvent) > playerAdsDuration)) {
                                // remove existing ad and reset timer
                                adsContainer.setVisibility(View.GONE);
                                mainContentHolder.setVisibility(View.VISIBLE);
                                adsContainer.removeAllViews();
                                // This restarts the gap. With rate 30 and duration 120, an ad
                                // loaded at tick 5 hides at tick 126, and the next one is
                                // requested at tick 157. With rate 0, ads are never hidden by the
                                // timer.
                                playerLastAdEvent = adTime;
                                isAdVisible = false;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }


    /**
     * hides all ads
     */
    public void hidePlayerAds() {
        // This is a no-op while a video ad plays. Resetting the last event to 0 makes the next
        // timer request an ad on its first tick.
        if (!isVideoAdVisible) {
            Log.d(TAG, "hidePlayerAds");

            if (adsTimer != null) adsTimer.unsubscribe();
            adsTimer = null; // reset the timer

            isAdVisible = false; // mark ad as hidden
            playerLastAdEvent = 0; // reset the tick at which last ad event occurred

            adsContainer.setVisibility(View.GONE);
            // For a video stream, the main content's visibility is left unchanged.
            if (!Util.isVideo(playerView.getCurrentStream())) {
                mainContentHolder.setVisibility(View.VISIBLE);
            }
            adsContainer.removeAllViews();
        }
    }

    public boolean isAdVisible() {
        return isAdVisible;
    }
}
