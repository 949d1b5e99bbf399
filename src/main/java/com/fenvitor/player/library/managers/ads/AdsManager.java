/*
 * Fetches ad configuration for each station over Retrofit, maps each configured ad onto playback
 * triggers or layout slots, and drives the Google Mobile Ads and DFP, Facebook, MoPub, Prebid and
 * IMA SDKs to load and show those ads. initialize builds the single instance, and getInstance
 * returns null until then. getStationConfig caches each downloaded config in stationAdConfigMap.
 * setupStationConfigs then applies the cached config and preloads SDK ad objects into
 * loadedAdsMap, keyed by config id, so playTriggeredAd can show them later. Player entry events
 * and app visibility arrive through RxJava subscriptions made in the constructor, and ad state is
 * published to the UI as AdsEvent values through a replaying subject.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobBannerConfig;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobNativeConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdsWizzAdConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPBannerConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPNativeConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.FacebookBannerConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookNativeConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.NativeAdConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidInterstitialConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Only initialize creates an instance, because the constructor is private. clean unsubscribes the
 * instance and drops it. Most SDK callbacks and posts reach this object on the main thread through
 * handler or AndroidSchedulers.mainThread.
 */
public class AdsManager {
    private static final String TAG = AdsManager.class.getSimpleName();

    /**
     * Default minimum gap in ms between interstitials. applyStationConfig restores it for each
     * station, and setupTriggerTimes may then override it with a config rate given in seconds.
     */
    private static final long DEFAULT_AD_RATE = 600000L;
    /**
     * Default ad-free period in ms, which is one day. It is restored for each station and
     * overridden by a config free time given in seconds.
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 86400000L;
    /**
     * Delay in ms, one minute, before a failed interstitial or rewarded load is retried. Each
     * failure callback schedules exactly one retry on handler.
     */
    private static final long REFRESH_TIME = 60000L;

    /**
     * SharedPreferences key for the first-run timestamp, stored in a private preferences file
     * named after TAG.
     */
    private static final String KEY_INSTALL_TIME = "install_time";

    /**
     * Set by initialize and cleared by clean. Callers of getInstance must cope with null before
     * initialize or after clean.
     */
    private static AdsManager instance;
    /**
     * Set to the current time whenever playTriggeredAd actually shows a loaded interstitial or
     * rewarded ad. A failed or skipped show does not update it.
     */
    private long lastInterstitialTime = 0;
    private long interstitialAdRate = DEFAULT_AD_RATE; // 10 min in ms
    /**
     * Read once in the constructor. On the very first run it is set to the current time and saved,
     * so later runs get the same value back.
     */
    private long installTime = 0;
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;

    private AppCompatActivity activity;

    private Context context;
    /**
     * Uppercase hex MD5 of the device's ANDROID_ID. It is registered as a test device only when
     * showTestAd is true. It is empty if the hash could not be computed.
     */
    private String deviceId;
    /**
     * Only the constructor assigns this, and it assigns false. So the request builders add just
     * their fixed test device.
     */
    private boolean showTestAd;

    private Subscription appStateSubscriber;
    private Subscription entryEventSubscriber;
    /**
     * Size-one ReplaySubject, so a subscriber that arrives late still gets the most recent
     * AdsEvent, for example a SHOW_INLINE_VIDEO that was sent before the player screen subscribed.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    /**
     * replay(1).autoConnect() shares one upstream among all subscribers and also replays the last
     * event. Events pass through the computation scheduler before subscribeToEntryEvents moves
     * them to the main thread.
     */
    private Observable<AdsEvent> adsEventObservable;

    /*Ima SDK*/

    private ImaSdkFactory mSdkFactory;
    /**
     * Recreated on every setupAndPlayEmbeddedAd call. The shared listeners are removed from the
     * previous loader first, so a stale loader cannot call back into this manager.
     */
    private AdsLoader mAdsLoader;
    private AdDisplayContainer mAdDisplayContainer;
    /**
     * Supplied by setAdsContainer. setupAndPlayEmbeddedAd reads its parent to find the
     * ads_container and inner_dfp views, so it must be set and attached before any VAST ad is
     * requested.
     */
    private RelativeLayout adsContainer;

    /**
     * Non-null only while a VAST ad is loaded or playing. It is destroyed and set to null on each
     * accepted entry event, on COMPLETED, and before each new VAST request. The visibility
     * observer pauses and resumes it.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    // The AdsManager responsible for vast loading. it encapsulate VAST loader & players

    private CompanionAdSlot companionAdSlot;

    /**
     * Retrofit wrapper around AdsApi, pointed at the base URL held in the an_player_api string
     * resource.
     */
    private ANRetrofit<AdsApi> anRetrofit;
    /**
     * Config of the station last applied by setupStationConfigs. Layout ads, DFP custom targeting,
     * preroll mapping and renderAdsInPlayer all read this field rather than a parameter.
     */
    private StationAdConfig stationAdConfig;
    /**
     * Held weakly so that a finished activity is not kept alive. The interstitial setup methods
     * build their SDK objects from it, so setupStationConfigs must have set it before any of them
     * runs.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Synchronized because getStationConfig writes to it from the Retrofit emission path, which is
     * subscribed on the io scheduler, while setupStationConfigs reads it on its caller's thread.
     */
    private Map<String, StationAdConfig> stationAdConfigMap = Collections.synchronizedMap(new HashMap<String, StationAdConfig>());

    /**
     * Stopped on every entry event whose entry and entry id are both present.
     */
    private MediaAdsPlayer mediaAdsPlayer;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage " + msg.what);
            switch (msg.what) {
                case WHAT_REFRESH:
                    break;
            }
        }
    };

    private static final int WHAT_REFRESH = 1;

    /**
     * Containers passed to loadBanner. mapAdsOnTriggers draws the station banner into each one
     * whose view is still alive, so a banner config that arrives later still reaches screens that
     * asked earlier.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews = new ArrayList<>();
    /**
     * Latest container for each layout unit id. A later call for the same unit id replaces the
     * earlier reference.
     */
    private Map<String, WeakReference<ViewGroup>> layoutAdViews = new HashMap<String, WeakReference<ViewGroup>>();

    /**
     * AdMob banner views created by the AdMob displayBanner. pauseBanners and resumeBanners walk
     * this list on visibility changes and prune any references that have been cleared.
     */
    private List<WeakReference<AdView>> banners = new ArrayList<>();

    /**
     * Last BannerAdConfig found among the station ads. loadBanner shows it right away in a new
     * container. getStationConfig resets it to null as soon as a new station config is requested.
     */
    private BannerAdConfig bannerAdConfig;
    /**
     * One config per trigger. When several configs list the same trigger, the one mapped last
     * wins, which is how stream ads override station ads in showPrerollAds.
     */
    private Map<TriggeredAdConfig.TriggersEnum, TriggeredAdConfig> triggeredAds = new HashMap<TriggeredAdConfig.TriggersEnum, TriggeredAdConfig>();

    /**
     * Preloaded SDK ad objects keyed by config id. An entry lets playTriggeredAd find the ad, and
     * it also stops the setup methods from creating a second object with duplicate listeners for
     * the same id.
     */
    private Map<String, Object> loadedAdsMap = new HashMap<>();
    private Map<String, com.google.ads.interactivemedia.v3.api.AdsManager> dfpManagersMap = new HashMap<>();

    /**
     * One-shot listener for the current preroll or triggered ad. interstitialClosed calls it once
     * and clears it, so any later close, error or skip does nothing until showPrerollAds sets a
     * new one.
     */
    private AdsListener adsListener = null;

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Kept in fields so that setupAndPlayEmbeddedAd can detach these same listener objects from
     * the previous AdsLoader before it creates a new one.
     */
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoadedListener adsLoadedListener;

    /**
     * Subscribes to PlayerManager and AppStateManager, so both must be ready before initialize is
     * called. The context is kept for SDK objects that do not need an activity.
     */
    private AdsManager(Context context) {

        anRetrofit = new ANRetrofit.Builder<AdsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AdsApi.class)
                .build();

        // Replaces the field's initial handler with one bound to the main looper. All retry and
        // playTriggeredAd posts therefore run on the UI thread.
        handler = new Handler(context.getMainLooper());
        this.context = context;
        mediaAdsPlayer = new MediaAdsPlayer(context);

        showTestAd = false;
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = md5(android_id).toUpperCase();
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1).autoConnect();

        // Called when the IMA loader cannot load a VAST ad. It releases the waiting preroll
        // listener so playback can continue without the ad.
        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to load DFP VAST" + adErrorEvent.getError().toString());
                interstitialClosed();
            }
        };

        adsLoadedListener = new AdsLoadedListener();

        // For each event that carries an entry with an id, this stops the audio ad player and
        // tears down any VAST manager. For entries that are not YouTube, it then fires the PAUSE
        // or STREAM_END triggered ad that matches the event's state.
        entryEventSubscriber = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {

                if (entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
                    return;
                }
                mediaAdsPlayer.stop();

                // A NONE state is forwarded to ad subscribers as CHANGE_STREAM. This happens
                // before the VAST teardown and the YouTube check, so YouTube entries get it too.
                if(entryEvent.getState() == EntryEvent.State.NONE) {
                    updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                }

                if ( playingVastManager!= null){
                    playingVastManager.destroy();
                    playingVastManager = null;
                }

                // YouTube entries return here, so they never get pause or end triggered ads.
                if (entryEvent.getEntry().getType() == Stream.TypeEnum.YOUTUBE){
                    return;
                }

                if (entryEvent.getState() == EntryEvent.State.PAUSED) {
                    // get returns null when no config lists this trigger. playTriggeredAd then
                    // simply calls interstitialClosed.
                    playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.PAUSE));
                } else if (entryEvent.getState() == EntryEvent.State.END) {
                    playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.STREAM_END));
                }



            }
        });

        // A stored value of 0 means nothing has been recorded yet. The first run saves the current
        // time asynchronously with apply.
        SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }

        // Visibility changes are handled on the main thread, where the SDK views and the IMA
        // manager are paused and resumed. Going to the background pauses both the VAST ad and the
        // AdMob banners, and coming back resumes them.
        appStateSubscriber = AppStateManager.getInstance().getAppVisibleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean visible) {
                        if (visible) {
                            // App is in foreground
                            if (playingVastManager != null ) {
                                playingVastManager.resume();
                            }
                            resumeBanners();


                        } else {
                            // App is in background
                            if (playingVastManager != null ) {
                                playingVastManager.pause();
                            }
                            pauseBanners();

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "How on earth can we have an error here?", throwable);
                    }
                });
    }

    /**
     * Delivers AdsEvent values on the main thread. Because of the replay, the newest past event
     * arrives at once. Errors are only printed. The caller owns the returned Subscription and must
     * unsubscribe it to stop receiving events.
     */
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> subscription) {
        return adsEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscription, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ThrowableExtension.printStackTrace(throwable);
                    }
                });
    }

    /**
     * Can be called from any thread. Subscribers still receive the event on the main thread
     * through subscribeToEntryEvents.
     */
    public void updateEntry(AdsEvent adsEvent) {
        adsEventSubject.onNext(adsEvent);
    }

    /**
     * Clears bannerAdConfig immediately, before the request finishes, so loadBanner does not show
     * the previous station's banner. Nothing is fetched until the caller subscribes. The download
     * runs on io, each result is cached under stationUid for setupStationConfigs, and results are
     * delivered on the main thread.
     */
    public Observable<StationAdConfig> getStationConfig(final String stationUid) {

        bannerAdConfig = null;
        //here we should check if the config is already into our map
        return anRetrofit.getService().getStationConfigs(stationUid)
                .doOnNext(new Action1<StationAdConfig>() {
                    @Override
                    public void call(StationAdConfig stationAdConfig) {
                        Log.d(TAG, "ad config downloaded for " + stationUid);
                        stationAdConfigMap.put(stationUid, stationAdConfig);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronized with resumeBanners so the two passes over banners never interleave. Cleared
     * references are removed through the iterator while the list is walked.
     */
    private synchronized void pauseBanners() {
        for (Iterator<WeakReference<AdView>> iterator = banners.iterator(); iterator.hasNext();){
            AdView adView = iterator.next().get();
            if (adView != null) {
                adView.pause();
            } else {
                iterator.remove();
            }
        }
    }

    private synchronized void resumeBanners() {
        for (Iterator<WeakReference<AdView>> iterator = banners.iterator(); iterator.hasNext();){
            AdView adView = iterator.next().get();
            if (adView != null) {
                adView.resume();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Builds an AdMob request with the fixed test device, the hashed device id when showTestAd is
     * set, and every keyword of the config. A null or empty keyword list adds no keywords.
     */
    private AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (showTestAd) {
            builder = builder.addTestDevice(deviceId);
        }

        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        return builder;
    }

    /**
     * DFP counterpart of getAdmobBuilder. It also adds each DFP key tag of the current
     * stationAdConfig as custom targeting; for example, key tags {genre: rock} produce targeting
     * genre=rock.
     */
    private PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig config) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        if (showTestAd) {
            builder = builder.addTestDevice(deviceId);
        }

        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                builder.addKeyword(keyword);
            }
        }

        // Reads the field rather than a parameter, so targeting follows whichever station
        // setupStationConfigs applied last, even for ads preloaded under an earlier station.
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String key : stationAdConfig.getDfpKeyTags().keySet()) {
                builder.addCustomTargeting(key,stationAdConfig.getDfpKeyTags().get(key));
            }
        }

        return builder;
    }

    /**
     * Call this after getStationConfig has cached a config for station.getId(); otherwise it only
     * logs. With a cached config it stores it, rebuilds triggeredAds through applyStationConfig,
     * sets up each triggered ad with its trigger, and preloads channel and stream ads.
     */
    public void setupStationConfigs(SingleScreenActivity activity, Station station) {

        activityRef = new WeakReference(activity);

        StationAdConfig stationAdConfig = stationAdConfigMap.get(station.getId());
        if (stationAdConfig == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
        } else {
            Log.d(TAG, "loaded station " + station.getId() + " configs");

            this.stationAdConfig = stationAdConfig;
            applyStationConfig(stationAdConfig);

            // Ads are set up with their own trigger. SELECT_STATION interstitials and rewarded ads
            // therefore show as soon as they load while the app is visible, and ads for other
            // triggers wait for playTriggeredAd.
            for (TriggeredAdConfig.TriggersEnum triggersEnum : triggeredAds.keySet()) {

                TriggeredAdConfig config = triggeredAds.get(triggersEnum);

                if (AdmobInterstitialConfig.class.isInstance(config)) {

                    setupInterstitial(triggersEnum, AdmobInterstitialConfig.class.cast(config));
                } else if (FacebookInterstitialConfig.class.isInstance(config)) {

                    setupInterstitial(triggersEnum, FacebookInterstitialConfig.class.cast(config));
                } else if (MopubInterstitialConfig.class.isInstance(config)) {

                    setupInterstitial(triggersEnum, MopubInterstitialConfig.class.cast(config));
                } else if (DFPInterstitialConfig.class.isInstance(config)) {

                    setupInterstitial(triggersEnum, DFPInterstitialConfig.class.cast(config));
                } else if (PrebidInterstitialConfig.class.isInstance(config)) {

                    setupInterstitial(triggersEnum, PrebidInterstitialConfig.class.cast(config));
                } else if (AdsWizzAdConfig.class.isInstance(config)) {

                    setupEmbeddedAd(triggersEnum, AdsWizzAdConfig.class.cast(config));
                } else if (AdmobRewardedConfig.class.isInstance(config)) {
                    setupRewardedAd(triggersEnum, AdmobRewardedConfig.class.cast(config));
                } else if (DFPVastConfig.class.isInstance(config)) {
                    // VAST ads are requested here only for SELECT_STATION. VAST configs for other
                    // triggers are requested when playTriggeredAd reaches them.
                    if (triggersEnum == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                        setupAndPlayEmbeddedAd(DFPVastConfig.class.cast(config));
                    }
                }

            }

            // Channel and stream ads are preloaded with a null trigger, so they load but never
            // show on their own. showPrerollAds maps them onto triggers later. getChannelAds and
            // getStreamAds must not return null here.
            for (String channelId : stationAdConfig.getChannelAds().keySet()) {
                List<AdvertisingConfig> channelAds = stationAdConfig.getChannelAds().get(channelId);
                preloadTriggerAds(channelAds);
            }

            for (String streamId : stationAdConfig.getStreamAds().keySet()) {
                List<AdvertisingConfig> channelAds = stationAdConfig.getStreamAds().get(streamId);
                preloadTriggerAds(channelAds);
            }
        }

    }

    /**
     * Resets the rate and free time to their defaults and clears triggeredAds before mapping, so
     * nothing carries over from the previous station. It then collects a Prebid unit for every
     * Prebid banner and interstitial config and initializes Prebid once with all of them.
     */
    private void applyStationConfig(StationAdConfig config) {

        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        triggeredAds.clear();


        mapAdsOnTriggers(config.getStationAds());

        ArrayList<AdUnit> adUnits = new ArrayList<>();
        // When several Prebid configs are present, the account id of the last one in the list is
        // the one passed to the single init.
        String accountId = null;

        for (AdvertisingConfig adConfig : config.getStationAds()){
            if (PrebidBannerConfig.class.isInstance(adConfig)) {
                BannerAdUnit adUnit = new BannerAdUnit(adConfig.getAdUnit(), adConfig.getConfigId());
                accountId = adConfig.getAccountId();

                switch (((PrebidBannerConfig) adConfig).getSize()) {
                    case LARGE:
                        adUnit.addSize(300,250);
                        break;
                    case MEDIUM:
                        adUnit.addSize(320,100);
                        break;
                    case SMALL:
                        adUnit.addSize(320,50);
                        break;
                }

                adUnits.add(adUnit);
            }
            else if (PrebidInterstitialConfig.class.isInstance(adConfig)) {

                InterstitialAdUnit adUnit = new InterstitialAdUnit(adConfig.getAdUnit(), adConfig.getConfigId());
                adUnits.add(adUnit);
                accountId = adConfig.getAccountId();
            }
        }

        // Prebid is initialized only when at least one Prebid unit was found. A PrebidException is
        // logged and setup of the other ads continues.
        if (adUnits.size() > 0) {
            try {
                Prebid.init(context, adUnits, accountId);
            } catch (PrebidException e) {
                Log.d(TAG, "Failed to initialize Prebid");
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /*preload ads for triggers other than select station*/

    private void preloadTriggerAds(List<AdvertisingConfig> triggerAds) {

        for (AdvertisingConfig config : triggerAds) {
            preloadTriggerAd(config);
        }
    }

    /**
     * Same dispatch as setupStationConfigs, but DFP VAST and other config classes are ignored and
     * the trigger is always null. The ad loads and reloads after close, and it is shown only
     * through playTriggeredAd.
     */
    private void preloadTriggerAd(AdvertisingConfig config) {
        Log.d(TAG, "preloadTriggerAd");
        if (AdmobInterstitialConfig.class.isInstance(config)) {

            setupInterstitial(null, AdmobInterstitialConfig.class.cast(config));
        } else if (FacebookInterstitialConfig.class.isInstance(config)) {

            setupInterstitial(null, FacebookInterstitialConfig.class.cast(config));
        } else if (MopubInterstitialConfig.class.isInstance(config)) {

            setupInterstitial(null, MopubInterstitialConfig.class.cast(config));
        } else if (AdsWizzAdConfig.class.isInstance(config)) {

            setupEmbeddedAd(null, AdsWizzAdConfig.class.cast(config));
        } else if (DFPInterstitialConfig.class.isInstance(config)) {

            setupInterstitial(null, DFPInterstitialConfig.class.cast(config));
        } else if (AdmobRewardedConfig.class.isInstance(config)) {
            setupRewardedAd(null, AdmobRewardedConfig.class.cast(config));
        } else if (PrebidInterstitialConfig.class.isInstance(config)) {
            setupInterstitial(null, PrebidInterstitialConfig.class.cast(config));
        }
    }

    /**
     * Configs are handled in list order. A config with disableAds clears the triggers mapped so
     * far, pauses banners, or both, depending on its type, and is still mapped by the code below.
     * Triggered configs register under each of their triggers and update the rate and free time.
     * Banner configs become bannerAdConfig and are drawn into every live loadBanner container. A
     * null list does nothing.
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> adConfigs) {

        if (adConfigs != null) {
            for (AdvertisingConfig config : adConfigs ) {

                if (config.getDisableAds() != null && config.getDisableAds()) {
                    // Branch order matters. TriggeredAdConfig and LayoutAdConfig are checked
                    // before the general AdvertisingConfig case, which handles configs that are
                    // neither.
                    if(TriggeredAdConfig.class.isInstance(config)) {
                        triggeredAds.clear();
                    } else if(LayoutAdConfig.class.isInstance(config)) {
                        pauseBanners();
                    } else if (AdvertisingConfig.class.isInstance(config)) {
                        // both triggers and layout
                        triggeredAds.clear();
                        pauseBanners();
                    }
                }

                if (config instanceof TriggeredAdConfig) {

                    for (TriggeredAdConfig.TriggersEnum trigger : ((TriggeredAdConfig) config).getTriggers()){
                        triggeredAds.put(trigger, (TriggeredAdConfig)config);
                    }

                    setupTriggerTimes((TriggeredAdConfig)config);
                } else if (config instanceof BannerAdConfig) {

                    bannerAdConfig = (BannerAdConfig)config;
                    for (WeakReference<ViewGroup> bannerView : stationBannerViews) {
                        if (bannerView.get() != null) {

                            displayBanner(bannerView, config, null);
                        }
                    }
                }
            }
        }

    }

    /**
     * Chooses the banner overload from the runtime config class. Configs of any other class draw
     * nothing.
     */
    private void displayBanner(WeakReference<ViewGroup> ref, AdvertisingConfig bannerAdConfig, AdsListener adsListener) {

        if (AdmobBannerConfig.class.isInstance(bannerAdConfig)) {

            displayBanner(ref.get(), AdmobBannerConfig.class.cast(bannerAdConfig), adsListener);
        } else if (FacebookBannerConfig.class.isInstance(bannerAdConfig)) {

            displayBanner(ref.get(), FacebookBannerConfig.class.cast(bannerAdConfig), adsListener);
        } else if (MopubBannerConfig.class.isInstance(bannerAdConfig)) {

            displayBanner(ref.get(), MopubBannerConfig.class.cast(bannerAdConfig), adsListener);
        } else if (DFPBannerConfig.class.isInstance(bannerAdConfig)) {

            displayBanner(ref.get(), DFPBannerConfig.class.cast(bannerAdConfig), adsListener);
        } else if (PrebidBannerConfig.class.isInstance(bannerAdConfig)) {
            displayBanner(ref.get(), PrebidBannerConfig.class.cast(bannerAdConfig), adsListener);
        }

    }

    /**
     * Config times are in seconds and are stored in ms, so a rate of 600 gives 600000. An embedded
     * ad config without a value sets zero, and other configs without a value keep the current one.
     * Since this runs for every mapped config, the last triggered config decides the shared
     * values.
     */
    private void setupTriggerTimes(TriggeredAdConfig config) {

        if (config.getRate() != null) {
            interstitialAdRate = config.getRate() * 1000L;
        } else if(EmbeddedAdConfig.class.isInstance(config)) {
            interstitialAdRate = 0L; //no rate for embedded ads
        }

        if (config.getFreeTime() != null) {
            noInterstitialTime = config.getFreeTime() * 1000L;
        } else if (EmbeddedAdConfig.class.isInstance(config)) {
            noInterstitialTime = 0L;
        }
    }

    /**
     * Creates, loads and caches one AdMob interstitial per config id. A SELECT_STATION ad shows
     * when it loads if the app is visible, and it is not reloaded after closing. Ads for any other
     * trigger reload after closing, so the next playTriggeredAd finds one ready.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final AdmobInterstitialConfig adConfig) {

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        // Returns early when an object already exists for this id, so the listeners are never
        // attached twice.
        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        // activityRef must already have been set by setupStationConfigs.
        final InterstitialAd ad = new InterstitialAd(activityRef.get());
        ad.setAdUnitId(adConfig.getAdUnit());
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    ad.loadAd(getAdmobBuilder(adConfig).build());
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                Log.d(TAG, "onAdFailedToLoad " + i);

                // Schedules one retry after REFRESH_TIME. If the retry fails too, this callback
                // schedules another, so retries repeat every minute while loads keep failing. The
                // retry is skipped if a load has since finished or is still running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "refresh interstitial");

                        if (!ad.isLoaded() && !ad.isLoading()) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd(getAdmobBuilder(adConfig).build());
                        }
                    }
                }, REFRESH_TIME);

            }
        });
        ad.loadAd(getAdmobBuilder(adConfig).build());
        // The ad is cached as soon as the load starts, not when it succeeds. An ad that keeps
        // failing therefore still blocks a second setup for this id and relies on its retries.
        loadedAdsMap.put(adConfig.getId(), ad);
    }

    /**
     * Same show, reload and retry rules as the AdMob version, but the request is a DFP one that
     * carries keywords and station key tags.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final DFPInterstitialConfig adConfig) {

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        final PublisherInterstitialAd ad = new PublisherInterstitialAd(activityRef.get());
        ad.setAdUnitId(adConfig.getAdUnit());
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    ad.loadAd(getDFPBuilder(adConfig).build());
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                Log.d(TAG, "onAdFailedToLoad " + i);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "refresh interstitial");

                        if (ad != null && !ad.isLoaded() && !ad.isLoading()) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd(getDFPBuilder(adConfig).build());
                        }
                    }
                }, REFRESH_TIME);

            }
        });
        ad.loadAd(getDFPBuilder(adConfig).build());
        loadedAdsMap.put(adConfig.getId(), ad);
    }

    /*Version of the ad setup for prebid*/

    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final PrebidInterstitialConfig adConfig) {

        // Prebid variant with the same show, reload and retry rules as the DFP version. Only the
        // first request has Prebid bids attached for the ad unit; reloads after close or failure
        // send a plain DFP request.
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        final PublisherInterstitialAd ad = new PublisherInterstitialAd(activityRef.get());
        ad.setAdUnitId(adConfig.getAdUnit());
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    ad.loadAd(getDFPBuilder(adConfig).build());
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                Log.d(TAG, "onAdFailedToLoad " + i);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "refresh interstitial");

                        if (ad != null && !ad.isLoaded() && !ad.isLoading()) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd(getDFPBuilder(adConfig).build());
                        }
                    }
                }, REFRESH_TIME);

            }
        });
        PublisherAdRequest adRequest =  getDFPBuilder(adConfig).build();

        Prebid.attachBids(adRequest, adConfig.getAdUnit(), context);
        ad.loadAd(adRequest);
        loadedAdsMap.put(adConfig.getId(), ad);
    }

    /**
     * Facebook variant. On dismiss and after errors, the Ad passed to the listener is reloaded,
     * but only for triggers other than SELECT_STATION. Errors are also shown as a long toast
     * through the stored context.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final FacebookInterstitialConfig adConfig) {

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activityRef.get(), adConfig.getAdUnit());
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    ad.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {

                Log.d(TAG, error.getErrorMessage());

                Toast.makeText(context, "Error: " + error.getErrorMessage(), Toast.LENGTH_LONG).show();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "refresh interstitial");

                        if (ad != null) {

                            if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                                Log.d(TAG, "refresh interstitial -> start");
                                ad.loadAd();
                            }
                        }
                    }
                }, REFRESH_TIME);


            }

            // Shows the interstitial captured in this method, not the callback argument, and only
            // for SELECT_STATION while the app is visible.
            @Override
            public void onAdLoaded(Ad ad) {
                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        interstitialAd.show();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
        loadedAdsMap.put(adConfig.getId(), interstitialAd);
    }

    /**
     * MoPub variant. It also returns when the activity reference has been cleared, and it retries
     * failed loads only for triggers other than SELECT_STATION.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final MopubInterstitialConfig adConfig) {

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        if (activityRef.get() == null) {
            return;
        }

        final MoPubInterstitial ad = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {

                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        moPubInterstitial.show();
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

                Log.d(TAG, moPubErrorCode.toString());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "refresh interstitial");

                        if (moPubInterstitial != null) {

                            if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                                Log.d(TAG, "refresh interstitial -> start");
                                moPubInterstitial.load();
                            }
                        }
                    }
                }, REFRESH_TIME);

            }

            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    moPubInterstitial.load();
                }
            }
        });
        ad.load();

        loadedAdsMap.put(adConfig.getId(), ad);
    }

    /**
     * Rewarded video variant. The ad object comes from MobileAds for the stored context rather
     * than from a constructor, and it is loaded with the config's ad unit in every load call.
     * Close and failure follow the same reload and retry rules as the interstitials.
     */
    private void setupRewardedAd(final TriggeredAdConfig.TriggersEnum trigger, final AdmobRewardedConfig adConfig) {

        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) != null) {
            return;
        }

        if (activityRef.get() == null) {
            return;
        }

        Log.d(TAG, "setupRewardedAd");
        final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    if (AppStateManager.getInstance().isAppVisibile()) {
                        rewardedVideoAd.show();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                interstitialClosed();

                if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                    rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d(TAG, "user has been rewarded with " + rewardItem.getAmount() + rewardItem.getType());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d(TAG, "Failed to load AdmobRewardedAd:" + i);

                // The retry reloads only when no ad is loaded. Unlike the interstitial retries, it
                // does not check whether a load is already in progress.
                handler.postDelayed(() -> {
                    Log.d(TAG, "refresh rewarded Ad");

                    if (!rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
                    }
                }, REFRESH_TIME);
            }
        });
        rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
        loadedAdsMap.put(adConfig.getId(), rewardedVideoAd);
    }

    private void setupEmbeddedAd(final TriggeredAdConfig.TriggersEnum trigger, final AdsWizzAdConfig adConfig) {
    }

    private boolean canShowInterstitial(long noInterstitialTime, long interstitialAdRate) {
        return true;
    }

    /**
     * Cleans any previous instance first, so calling this again does not leave duplicate
     * subscriptions on PlayerManager and AppStateManager.
     */
    public static void initialize(Context context) {
        clean();
        instance = new AdsManager(context);
    }

    /*Layout ads section*/

    public final void loadBanner(ViewGroup parent) {

        // Clears the container first, so an ad-free user is left with an empty view. Otherwise the
        // container is registered for later station configs, and the current banner, if there is
        // one, is drawn now.
        Log.d(TAG, "loadBanner");
        parent.removeAllViews();

        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }

        WeakReference<ViewGroup> ref = new WeakReference<ViewGroup> (parent);

        stationBannerViews.add(new WeakReference<>(parent));
        if (bannerAdConfig != null) {
            displayBanner(ref, bannerAdConfig, null);
        }
    }

    /**
     * Registers the container under unitId, then draws the current station's view ad for that id
     * if it is a banner config.
     */
    private void loadLayoutBanner(ViewGroup parent, String unitId, AdsListener adsListener) {

        WeakReference<ViewGroup> ref = new WeakReference<ViewGroup> (parent);

        layoutAdViews.put(unitId, ref);
        if (stationAdConfig != null && stationAdConfig.getViewAds().get(unitId) != null) {

            AdvertisingConfig config = stationAdConfig.getViewAds().get(unitId);
            if (BannerAdConfig.class.isInstance(config)) {

                displayBanner(layoutAdViews.get(unitId), config, adsListener);
            }

        }
    }

    /**
     * Registers the view under unitId and dispatches on the current station's view ad for that id.
     * A triggered ad gets a clickable poster and is preloaded, a banner is drawn, and a native ad
     * is rendered. Ad-free users and unknown ids get nothing.
     */
    public void loadLayoutAd(ViewGroup view, String unitId, AdsListener adsListener) {
        Log.d(TAG, "loadLayoutAd " + unitId);

        if (PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }

        WeakReference<ViewGroup> ref = new WeakReference<ViewGroup> (view);

        layoutAdViews.put(unitId, ref);
        if (stationAdConfig != null && stationAdConfig.getViewAds().get(unitId) != null) {

            AdvertisingConfig config = stationAdConfig.getViewAds().get(unitId);
            if (TriggeredAdConfig.class.isInstance(config)) {

                loadCompanionAd(view, (TriggeredAdConfig)config);
                preloadTriggerAd(config);
            } else if (BannerAdConfig.class.isInstance(config)) {
                loadLayoutBanner(view, unitId, adsListener);
            } else if(NativeAdConfig.class.isInstance(config)) {

                loadNativeAd(view, unitId);
            }
        }
    }

    /**
     * Chooses the native renderer for the station's view ad under unitId by its config class.
     */
    private void loadNativeAd(ViewGroup view, String unitId) {
        WeakReference<ViewGroup> ref = new WeakReference<ViewGroup> (view);

        layoutAdViews.put(unitId, ref);
        if (stationAdConfig != null && stationAdConfig.getViewAds().get(unitId) != null) {

            AdvertisingConfig config = stationAdConfig.getViewAds().get(unitId);
            if (AdmobNativeConfig.class.isInstance(config)) {

                displayNativeAd(view, AdmobNativeConfig.class.cast(config));
            } else if (FacebookNativeConfig.class.isInstance(config)) {

                displayNativeAd(view, FacebookNativeConfig.class.cast(config));
            } else if (MopubNativeConfig.class.isInstance(config)) {

                MopubNativeConfig.class.cast(config);
            } else if (DFPNativeConfig.class.isInstance(config)) {

                displayNativeAd(view, DFPNativeConfig.class.cast(config));
            }
        }
    }

    /**
     * Shows the config's companion image as a full-width poster, and a tap on the view plays the
     * triggered ad itself. View and poster both get a 16:9 height from the screen width: a screen
     * 1080 px wide gives 1080*9/16 = 607 px after integer division.
     */
    private void loadCompanionAd(ViewGroup view, final TriggeredAdConfig config) {

        view.setPadding(0,0,0,0);

        ImageView poster = new ImageView(view.getContext());

        GlideManager.getGlide(view.getContext(), config.getCompanionAd()).into(poster);
        // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height. The exact height
        // is set further down.
        view.addView(poster, new ViewGroup.LayoutParams(-1,-2 ));
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                playTriggeredAd(config);
            }
        });

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // 16:9 poster across the screen width
        int height = metrics.widthPixels * 9 / 16;

        Util.setLayoutParamsHeightPixel(view, height);
        Util.setLayoutParamsHeightPixel(poster, height);
    }

    /**
     * Keeps an existing MoPub view with the same ad unit, so repeated calls do not reload it.
     * Otherwise it replaces the container's views with a new view and loads it. The listener is
     * attached only when the caller passed one.
     */
    private void displayBanner(ViewGroup adLayout, MopubBannerConfig config, AdsListener adsListener) {

        if (adLayout.getChildCount() > 0 && MoPubView.class.isInstance(adLayout.getChildAt(0))) {

            if (MoPubView.class.cast(adLayout.getChildAt(0)).getAdUnitId().equals(config.getAdUnit())) {
                return;
            }
        }

        if (config == null || config.getAdUnit() == null) {
            return;
        }

        Log.d(TAG, "displayBanner " + config.getClass().getSimpleName() + " : " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);

        adLayout.removeAllViews();

        MoPubView adView = new MoPubView(adLayout.getContext());
        if (adsListener != null) {
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView moPubView) {
                    adsListener.onAdLoaded();
                }

                @Override
                public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onBannerClicked(MoPubView moPubView) {
                }

                @Override
                public void onBannerExpanded(MoPubView moPubView) {
                }

                @Override
                public void onBannerCollapsed(MoPubView moPubView) {
                }
            });
        }
        adLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(config.getAdUnit());
        adView.loadAd();
    }

    /**
     * Facebook banner, kept under the same reuse rule keyed by placement id. Sizes: LARGE uses the
     * 250-high rectangle, MEDIUM the 90-high banner, and SMALL or no size the 50-high banner.
     */
    private void displayBanner(final ViewGroup adLayout, FacebookBannerConfig config, AdsListener adsListener) {

        if (adLayout.getChildCount() > 0 && com.facebook.ads.AdView.class.isInstance(adLayout.getChildAt(0))) {

            if (com.facebook.ads.AdView.class.cast(adLayout.getChildAt(0)).getPlacementId().equals(config.getAdUnit())) {
                return;
            }
        }

        if (config == null || config.getAdUnit() == null) {
            return;
        }

        Log.d(TAG, "displayBanner " + config.getClass().getSimpleName() + " : " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);

        adLayout.removeAllViews();

        AdSize size  = AdSize.BANNER_HEIGHT_50;

        if (config.getSize() != null) {
            switch (config.getSize()) {
                case LARGE:
                    size = AdSize.RECTANGLE_HEIGHT_250;
                    break;
                case MEDIUM:
                    size = AdSize.BANNER_HEIGHT_90;
                    break;
                case SMALL:
                    size = AdSize.BANNER_HEIGHT_50;
            }
        }

        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(adLayout.getContext(), config.getAdUnit(), size);
        if (adsListener != null) {
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adsListener.onAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
        adLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.loadAd();
    }

    /**
     * AdMob banner. A matching view is reused, and the container is hidden when the config has no
     * ad unit. Otherwise it adds an AdView sized medium rectangle for LARGE, large banner for
     * MEDIUM, and smart banner for SMALL or no size. The view is tracked in banners so app
     * visibility pauses and resumes it.
     */
    private void displayBanner(final ViewGroup adLayout, AdmobBannerConfig config, AdsListener adsListener) {

        if (adLayout.getChildCount() > 0 && AdView.class.isInstance(adLayout.getChildAt(0))) {

            if (AdView.class.cast(adLayout.getChildAt(0)).getAdUnitId().equals(config.getAdUnit())) {
                return;
            }
        }

        if (config == null || config.getAdUnit() == null ||
                config.getAdUnit().isEmpty()) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "displayBanner " + config.getClass().getSimpleName() + " : " + config.getAdUnit() + " - " + config.getSize());

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();

        AdView adView = new AdView(adLayout.getContext());
        adLayout.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setAdUnitId(config.getAdUnit());

        com.google.android.gms.ads.AdSize size = com.google.android.gms.ads.AdSize.SMART_BANNER;

        if (config.getSize() != null) {
            switch (config.getSize()) {
                case LARGE:
                    size = com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
                    break;
                case MEDIUM:
                    size = com.google.android.gms.ads.AdSize.LARGE_BANNER;
                    break;
                case SMALL:
                    size = com.google.android.gms.ads.AdSize.SMART_BANNER;
            }
        }

        // The size is set before loadAd because the SDK needs both the ad unit and the size before
        // it can load.
        adView.setAdSize(size);

        if (adsListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    adsListener.onAdLoaded();
                }
            });
        }

        AdRequest adRequest = getAdmobBuilder(config).build();

        // Exceptions thrown while starting the load are only logged, so one failing banner does
        // not break the screen that holds it.
        try {
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }

        banners.add(new WeakReference<>(adView));
    }

    /**
     * DFP banner. It follows the AdMob flow, but it accepts two sizes, the chosen one plus smart
     * banner, and it sends a plain request without keywords or station targeting. Its view is
     * created from the stored context and is not added to banners.
     */
    private void displayBanner(final ViewGroup adLayout, DFPBannerConfig config, AdsListener adsListener) {

        if (adLayout.getChildCount() > 0 && PublisherAdView.class.isInstance(adLayout.getChildAt(0))) {

            if (PublisherAdView.class.cast(adLayout.getChildAt(0)).getAdUnitId().equals(config.getAdUnit())) {
                return;
            }
        }

        if (config == null || config.getAdUnit() == null ||
                config.getAdUnit().isEmpty()) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "displayBanner " + config.getClass().getSimpleName() + " : " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(config.getAdUnit());
        adLayout.addView(adView);

        if (adsListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    adsListener.onAdLoaded();
                }
            });
        }

        if (config.getSize() != null) {
            switch (config.getSize()) {
                case LARGE:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case MEDIUM:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.LARGE_BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case SMALL:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
            }
        } else {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
        }

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        try {
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Log.d(TAG, ex.getLocalizedMessage());
        }

    }

    /**
     * Prebid banner laid out like the DFP banner, but the load waits for Prebid to attach bids;
     * the 500 argument is the wait Prebid is given, in ms. The used bid is detached after the load
     * starts. An empty ad unit returns without hiding the container.
     */
    private void displayBanner(final ViewGroup adLayout, PrebidBannerConfig config, AdsListener adsListener) {

        if (adLayout.getChildCount() > 0 && PublisherAdView.class.isInstance(adLayout.getChildAt(0))) {

            if (PublisherAdView.class.cast(adLayout.getChildAt(0)).getAdUnitId().equals(config.getAdUnit())) {
                return;
            }
        }

        if (config == null || config.getAdUnit() == null ||
                config.getAdUnit().isEmpty()) {
            return;
        }

        Log.d(TAG, "displayBanner " + config.getClass().getSimpleName() + " : " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();

        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdUnitId(config.getAdUnit());

        if (adsListener != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    adsListener.onAdFailedToLoad();
                }

                @Override
                public void onAdLoaded() {
                    adsListener.onAdLoaded();
                }
            });
        }
        adLayout.addView(adView);

        if (config.getSize() != null) {
            switch (config.getSize()) {
                case LARGE:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case MEDIUM:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.LARGE_BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
                    break;
                case SMALL:
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
            }
        } else {
            adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.SMART_BANNER);
        }

        PublisherAdRequest.Builder builder = new  PublisherAdRequest.Builder();

        PublisherAdRequest adRequest = builder.build();

        Prebid.attachBidsWhenReady(adRequest, config.getAdUnit(), (adRequestObj)->{

            // Loads only when Prebid hands back a PublisherAdRequest. Anything else leaves the
            // view empty.
            if (adRequestObj != null && adRequestObj instanceof PublisherAdRequest) {

                adView.loadAd((PublisherAdRequest) adRequestObj);
                Prebid.detachUsedBid(adRequestObj);
            }
        }, 500, context);
    }

    /**
     * Native heights in dp: LARGE is 250, MEDIUM is 132 and SMALL is 80; no size gives 0.
     */
    private static int getNativeAdHeight(NativeAdConfig config) {
        int height = 0;
        if (config.getSize() != null) {
            switch (config.getSize()) {
                case LARGE:
                    height = 250;
                    break;
                case MEDIUM:
                    height = 132;
                    break;
                case SMALL:
                    height = 80;
            }
        }
        return height;
    }

    /**
     * AdMob native express ad. The container is hidden when there is no ad unit. Otherwise the
     * view is full width at the height from getNativeAdHeight; for example MEDIUM gives a size of
     * -1 x 132 dp, and no size gives height 0.
     */
    public void displayNativeAd(ViewGroup adLayout, AdmobNativeConfig config) {

        if (config == null || config.getAdUnit() == null) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        // A width of -1 is AdSize.FULL_WIDTH.
        int height = getNativeAdHeight(config);

        Log.d(TAG, "loadNativeExpress " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();

        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(new com.google.android.gms.ads.AdSize(-1, height));
        adView.setAdUnitId(config.getAdUnit());

        AdRequest request = getAdmobBuilder(config).build();


        adLayout.addView(adView);

        try {

            adView.loadAd(request);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * DFP native ad. It follows the AdMob flow with a PublisherAdView that accepts one full-width
     * size, and it sends a DFP request carrying keywords and station key tags.
     */
    public void displayNativeAd(ViewGroup adLayout, DFPNativeConfig config) {

        if (config == null || config.getAdUnit() == null) {
            adLayout.setVisibility(View.GONE);
            return;
        }

        Log.d(TAG, "loadNativeExpress " + config.getAdUnit());

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();

        PublisherAdView adView = new PublisherAdView(context);

        int height = getNativeAdHeight(config);

        adView.setAdSizes(new com.google.android.gms.ads.AdSize(-1, height));
        adView.setAdUnitId(config.getAdUnit());

        PublisherAdRequest request = getDFPBuilder(config).build();

        adLayout.addView(adView);

        try {

            adView.loadAd(request);
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    public void displayNativeAd(ViewGroup adLayout, FacebookNativeConfig config) {


    }

    public void displayNativeAd(ViewGroup adLayout, MopubNativeConfig config) {

    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset. Each byte becomes two
     * lowercase hex digits, and the 0xFF mask turns a negative byte such as -1 into 255, giving
     * "ff"; 0x0A is zero-padded to "0a". The result has 32 characters, or is empty if MD5 is
     * unavailable.
     */
    private static final String md5(final String s) {
        String result = "";
        try {
            final String MD5 = "MD5";
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);

            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Unsubscribes from the player and app-state streams so that a discarded instance stops
     * reacting to them. Each subscription is nulled, so a second call does nothing.
     */
    private void cleanInternal() {
        if (appStateSubscriber != null) {
            appStateSubscriber.unsubscribe();
            appStateSubscriber = null;
        }
        if (entryEventSubscriber != null) {
            entryEventSubscriber.unsubscribe();
            entryEventSubscriber = null;
        }
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Clears the field only when the very same activity object is passed in, compared by identity.
     */
    public void cleanActivity(AppCompatActivity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * Rebuilds triggeredAds for this stream from station, channel and stream ads, in that order,
     * so a stream-level config for a trigger overrides a channel or station one. mapAdsOnTriggers
     * ignores null lists. It then stores the listener and plays the PLAY trigger. Without a
     * station config, the listener is called at once and is not stored.
     */
    public void showPrerollAds(Stream stream, AdsListener adsListener) {

        triggeredAds.clear();

        if (stationAdConfig == null) {
            adsListener.onTriggerAdClosed();
            return;
        }

        mapAdsOnTriggers(stationAdConfig.getStationAds());

        if (stream != null && stream.getChannel() != null) {
            mapAdsOnTriggers(stationAdConfig.getChannelAds().get(stream.getChannel().getId()));
        }
        if (stream != null) {
            mapAdsOnTriggers(stationAdConfig.getStreamAds().get(stream.getId()));
        }


        this.adsListener = adsListener;

        Log.d(TAG, "showPrerollAds");

        if (stream != null) {

            TriggeredAdConfig config = triggeredAds.get(TriggeredAdConfig.TriggersEnum.PLAY);

            playTriggeredAd(config);
        }
    }

    /**
     * Ad-free users go straight to interstitialClosed. Otherwise, on the main thread, it uses the
     * config's own free time and rate when set and the shared values when not. It then requests
     * VAST ads directly or shows the preloaded SDK ad for the config id if that ad is ready. A
     * missing config, a missing ad or an ad that is not ready ends in interstitialClosed.
     */
    private void playTriggeredAd(TriggeredAdConfig config) {

        if (PlayBillingManager.getInstance().isAdsFree()){
            interstitialClosed();
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Config seconds become ms here; a free time of 30 gives 30000.
                long noInterstitialTime;
                if (config != null && config.getFreeTime() != null) {
                    noInterstitialTime = config.getFreeTime() * 1000L;
                } else {
                    noInterstitialTime = AdsManager.this.noInterstitialTime;
                }

                long interstitialAdRate;
                if (config != null && config.getRate() != null) {
                    interstitialAdRate = config.getRate() * 1000L;
                } else {
                    interstitialAdRate = AdsManager.this.interstitialAdRate;
                }


                if (config == null || !canShowInterstitial(noInterstitialTime, interstitialAdRate)) {
                    interstitialClosed();
                    return;
                }

                if (DFPVastConfig.class.isInstance(config)) {

                    // VAST ads are not preloaded, so they are requested now and bypass the
                    // loadedAdsMap lookup.
                    setupAndPlayEmbeddedAd(DFPVastConfig.class.cast(config));
                } else  if (loadedAdsMap.get(config.getId()) == null) {
                    interstitialClosed();

                } else {

                    Object ad = loadedAdsMap.get(config.getId());

                    // Each SDK has its own readiness check. The show time is recorded only when an
                    // ad is actually shown, and the listener is released later by that ad's close
                    // callback.
                    if (InterstitialAd.class.isInstance(ad)) {
                        InterstitialAd interstitialAd = InterstitialAd.class.cast(ad);
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        } else {
                            interstitialClosed();
                        }
                    }  else if (PublisherInterstitialAd.class.isInstance(ad)) {
                        PublisherInterstitialAd interstitialAd = PublisherInterstitialAd.class.cast(ad);
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        } else {
                            interstitialClosed();
                        }
                    }  else if (com.facebook.ads.InterstitialAd.class.isInstance(ad)) {
                        com.facebook.ads.InterstitialAd interstitialAd = com.facebook.ads.InterstitialAd.class.cast(ad);
                        if (interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        } else {
                            interstitialClosed();
                        }
                    } else if (MoPubInterstitial.class.isInstance(ad)) {
                        MoPubInterstitial interstitialAd = MoPubInterstitial.class.cast(ad);
                        if (interstitialAd.isReady()) {
                            interstitialAd.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        } else {
                            interstitialClosed();
                        }
                    } else if (RewardedVideoAd.class.isInstance(ad)) {
                        RewardedVideoAd videoAd = RewardedVideoAd.class.cast(ad);
                        if (videoAd.isLoaded()) {
                            videoAd.show();
                            lastInterstitialTime = System.currentTimeMillis();
                        } else {
                            interstitialClosed();
                        }
                    }  else {
                        interstitialClosed();
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh IMA loader. When the config has a tag URL, it drops any playing VAST manager
     * and requests the ad into the inner_dfp view beside adsContainer. For non-video entries it
     * also adds a 300x250 companion slot in ads_container and hides adsContainer. The result
     * arrives in AdsLoadedListener and errors go to adErrorListener. Without a tag URL it releases
     * the preroll listener.
     */
    private void setupAndPlayEmbeddedAd(DFPVastConfig config) {
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }

        // Create an AdsLoader.
        ImaSdkSettings settings = new ImaSdkSettings();
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context, settings);
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        if (config != null && !StringUtil.isStringEmpty(config.getAdUnit())) {
            if (playingVastManager != null) {
                playingVastManager.destroy();
                playingVastManager = null;
            }

            // Create the container for the ad.
            mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
            // adsContainer must be set and attached, and its parent must hold both the
            // ads_container and inner_dfp views.
            View parent = (View) adsContainer.getParent();

            // When there is no last player event, no companion slot is created and adsContainer
            // keeps its visibility.
            if (PlayerManager.getInstance().getLastEvent() != null && !Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())){
                companionAdSlot = mSdkFactory.createCompanionAdSlot();
                companionAdSlot.setContainer((ViewGroup) parent.findViewById(R.id.ads_container));
                parent.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
                companionAdSlot.setSize(300, 250);
                ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
                companionAdSlots.add(companionAdSlot);
                mAdDisplayContainer.setCompanionSlots(companionAdSlots);

                adsContainer.setVisibility(View.INVISIBLE);
            }

            // the ad view gets attached to the inner_dfp container
            mAdDisplayContainer.setAdContainer((ViewGroup)parent.findViewById(R.id.inner_dfp));

            // Create the ads request.
            AdsRequest request = mSdkFactory.createAdsRequest();
            // For VAST configs the ad unit field holds the ad tag URL that IMA fetches.
            request.setAdTagUrl(config.getAdUnit());
            request.setAdDisplayContainer(mAdDisplayContainer);


            // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
            mAdsLoader.requestAds(request);
        } else {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
        }
    }


    private void setupPrebid() {

        ArrayList<AdUnit> adUnits = new ArrayList<>();

        BannerAdUnit banner = new BannerAdUnit("YOUR-AD-UNIT-ID-HERE", "YOUR-CONFIG-ID-HERE");
        banner.addSize(320, 50);

        InterstitialAdUnit interstitialAdUnit = new InterstitialAdUnit("YOUR-INTERSTITIAL-AD-UNIT-ID-HERE", "YOUR-INTERSTITIAL-CONFIG-ID-HERE");

        adUnits.add(banner);
        adUnits.add(interstitialAdUnit);

        try {
            Prebid.init(context, adUnits, "YOUR-ACCOUNT-ID-HERE"); //pass the activity or the application context
        } catch (PrebidException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Must be called before any VAST ad is requested, because setupAndPlayEmbeddedAd looks up its
     * views through this container's parent.
     */
    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Calls the listener at most once and then clears it. Further calls do nothing until
     * showPrerollAds stores a new one.
     */
    private void interstitialClosed() {
        if (adsListener != null) {
            adsListener.onTriggerAdClosed();
            adsListener = null;
        }
    }

    /**
     * Delegates only when the current station has a view ad for unitId, so an unknown id leaves
     * the layout untouched. loadLayoutAd still applies the ad-free check.
     */
    public void renderAdsInPlayer(ViewGroup layout, String unitId, AdsListener adsListener) {

        if (stationAdConfig != null && stationAdConfig.getViewAds().get(unitId) != null) {

            loadLayoutAd(layout, unitId, adsListener);
        }
    }

    /**
     * Every callback defaults to a no-op, so callers override only what they need.
     * onTriggerAdClosed fires once per preroll; onAdLoaded and onAdFailedToLoad come from banners
     * drawn with a listener.
     */
    public static abstract class AdsListener {

        public void onTriggerAdClosed(){}
        public void onAdLoaded(){}
        public void onAdFailedToLoad(){}
    }

    /**
     * Takes over a loaded VAST ad. It keeps the IMA AdsManager as playingVastManager, attaches
     * error and event listeners, then initializes it. LOADED publishes inline audio or video and
     * starts playback; STARTED or a content pause publishes the companion ad if its slot was
     * filled; a content resume hides the inline ad and releases the preroll listener; COMPLETED
     * destroys the manager.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            playingVastManager = adsManagerLoadedEvent.getAdsManager();
            playingVastManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                public void onAdError(AdErrorEvent adErrorEvent) {
                    Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                    interstitialClosed();
                }
            });
            playingVastManager.addAdEventListener(new AdEvent.AdEventListener() {
                public void onAdEvent(AdEvent adEvent) {
                    Log.d(TAG, "Event: " + adEvent.getType());

                    // Play each ad once it has been loaded
                    switch (adEvent.getType()) {
                        case LOADED:

                            // Content type is a MIME type, so any type containing "audio" selects
                            // the audio layout. Every other type is treated as video.
                            if (adEvent.getAd().getContentType().contains("audio")) {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                            } else {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                            }
                            playingVastManager.start();
                            break;
                        case STARTED:
                        case CONTENT_PAUSE_REQUESTED:
                            if (companionAdSlot != null && companionAdSlot.isFilled()) {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_COMPANION_AD));

                            }
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                            interstitialClosed();

                            break;
                        case COMPLETED:
                            if (playingVastManager != null) {
                                playingVastManager.destroy();
                                playingVastManager = null;
                            }
                            break;
                        default:
                            break;
                    }

                }
            });
            // init runs after both listeners are attached, so the LOADED event that starts
            // playback reaches the event listener.
            playingVastManager.init();
        }
    }
}
