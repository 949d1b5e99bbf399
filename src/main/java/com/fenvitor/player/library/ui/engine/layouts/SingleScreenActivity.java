/*
 * Resolves which station this screen shows, loads that station's data, and builds the station's UI
 * component tree inside a content view. The launch intent, the application's default, a
 * news-source match, the last used station or the first station decide the station id in
 * initialize. loadStation waits for the layout, station, ad config and channels, plus news
 * categories when the station has a news source, then calls loadStationView. loadStationView
 * starts the player, relays bus actions and, on the UI thread, builds the component once the
 * content view has been measured. Any failure goes to onLoadError, whose error view retries
 * through loadStation; the deep-link openers need uiComponent to exist first.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.ads.AppShareManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.notifications.NotificationsList;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermission;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Application;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Passes itself to both station selector adapters and serves the drawer or the animated top menu,
 * depending on the application's selector type.
 */
public class SingleScreenActivity extends ReactActivity implements StationSelector, TopMenuHolder {
    /**
     * Root component built from the station layout; it stays null until the first measured layout
     * pass and is nulled again in clean, and the intent openers call openView on it without a null
     * check.
     */
    private UIComponent uiComponent;

    private SingleScreenContentView content;
    private ProgressBar loadingView;
    private StationLoadErrorView stationLoadErrorView;

    /**
     * Set only in initialize; onNewIntent compares against it and relaunches the activity rather
     * than changing it.
     */
    private String stationId; // station associated to the activity

    private DrawerLayout drawerLayout;
    private RecyclerView leftMenuList;
    private RecyclerView topMenuList;
    private CardView topMenuHolder;
    private Space topMenuSpace;

    /**
     * Watches player entry events for the whole activity life to keep the screen on during video;
     * released in clean.
     */
    private Subscription playerSubscription;
    /**
     * Replaced on every loadStationView call, with the previous one unsubscribed first, so only
     * one bus listener is active at a time.
     */
    private Subscription generalActionSubscription;

    /**
     * Kept as LEFTMENU when the application supplies no selector type.
     */
    private Application.StationSelectorEnum stationSelectorType = Application.StationSelectorEnum.LEFTMENU;
    /**
     * Moves the space above the content; driven together with the content position by
     * updateTopMenuPosition.
     */
    private ResizeAndMoveTransformer topMenuTransformer;

    // keys used in bundle for passing different params
    public static String KEY_STATION_ID = "player.key_station_id"; // the stationId string
    /**
     * All KEY_ extras are read with getStringExtra, so callers must put them as String values.
     */
    public static String KEY_STREAM_ID = "player.key_stream_id"; // stream inside a channel
    public static String KEY_CHANNEL_ID = "player.key_channel_id"; //channel id for opening a specific channel
    public static String KEY_ARTICLE_ID = "player.key_article_id"; // using press
    public static String KEY_SOURCE_ID = "player.key_source_id"; // using press - an alternative way
    public static String KEY_FIRST_VIEW = "player.key_first_view"; // checks the predefined views list
    public static String KEY_URL = "player.key_url"; // opening a URL in a WebView
    public static String KEY_NOTIFICATION_ID = "player.key_notification_id"; // notification id - used for tracking

    /**
     * Missing on first install, so the default of true makes the station selector open once after
     * the first successful layout; it is then stored as false.
     */
    private static String KEY_FIRST_RUN = "single_screen_first_run"; // for sharedPreferences

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate() {
        // if there is no initializer, the app didn't started yet so start a profiler
        if (Initializer.getInstance() == null) Profiler.getInstance().start("application:load");

        // Runs after the profiler start, so the "application:load" timing includes the superclass
        // start-up.
        super.onCreate();
    }

    @Override
    protected void initialize() {
        // The superclass setup runs before the content view is set, so everything below can rely
        // on it.
        super.initialize();

        Log.d(TAG, "initialize");

        // set this before all
        setContentView(R.layout.an_single_screen_activity);

        // Holds the first-run flag read after the layout is built.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // get references

        loadingView = (ProgressBar) findViewById(R.id.loading_progress);
        // MULTIPLY mode tints the existing spinner drawable with the loading color instead of
        // replacing it.
        loadingView.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.an_splashing_loading_color), PorterDuff.Mode.MULTIPLY);

        content = (SingleScreenContentView) findViewById(R.id.activity_content);
        topMenuHolder = (CardView) findViewById(R.id.top_list_holder);

        topMenuSpace = (Space) findViewById(R.id.spacer);

        // show the loading view and hide the content until the station is loaded
        loadingView.setVisibility(View.VISIBLE);
        // Content and top menu stay hidden until loadStationView or onLoadError makes them
        // visible.
        content.setVisibility(View.GONE);
        topMenuHolder.setVisibility(View.GONE);

        // get the station id
        stationId = getIntent().getStringExtra(KEY_STATION_ID);
        // if we didn't receive a station id in the intent use the application's default station
        if (stationId == null) stationId = ApplicationManager.getInstance().getApplication().getDefaultStationId();
        // if the station is still null is because the default is null
        if ((stationId == null) &&
                (getIntent().getStringExtra(KEY_SOURCE_ID) != null)) {

            // Only reached when neither the intent nor the default gave an id; the loop does not
            // break, so if several stations share the source the last one in the list wins.
            for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {

                if ((station.getNewsSource() != null) &&
                        (station.getNewsSource().equals(getIntent().getStringExtra(KEY_SOURCE_ID))))
                    stationId = station.getId();
            }

        }

        // Falls back to the stored last station, but keeps it only if a station with that id still
        // exists in the application.
        if (stationId == null) {
            stationId = ApplicationManager.getLastStationId();

            // if the station is null or the station doesn't exists in the current application,
            // the default station should be set with the first station in the application
            boolean stationExists = false;
            // Linear scan of the station list; a null last id skips it and leaves stationExists
            // false.
            if (stationId != null) {
                for (Station st : ApplicationManager.getInstance().getApplication().getStations()) {
                    if (st.getId().equals(stationId)) {
                        stationExists = true;
                    }
                }
            }
            // An id that no longer matches any station is dropped, so the next step picks the
            // first station.
            if (!stationExists) {
                stationId = null;
            }
        }

        if (stationId == null) {
            // Final fallback: the first station in the application's list order.
            stationId = ApplicationManager.getInstance().getApplication().getStations().get(0).getId();

        }

        // Logged before TAG is extended, so this line still uses the plain tag.
        Log.d(TAG, "stationId=" + stationId);

        // so it will be easier to identify logs
        TAG = TAG + "-" + stationId;

        // get selector type
        if (ApplicationManager.getInstance().getApplication().getStationSelector() != null)
            stationSelectorType = ApplicationManager.getInstance().getApplication().getStationSelector();

        // setup left drawer for selecting other stations
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer opens only when there is something to choose: more than one station and the
        // left-menu selector type; otherwise it is locked closed.
        if ((ApplicationManager.getInstance().getApplication().getStations().size() > 1) &&
                (stationSelectorType == Application.StationSelectorEnum.LEFTMENU)) {
            // unlock the drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {
            // no drawer: only one station or another selector type
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // 1 is the same value the top-menu transformer is set to below and the end value of
        // closeTopMenu, so the content starts in step with a closed top menu; every other case
        // gets -1.
        if ((ApplicationManager.getInstance().getApplication().getStations().size() > 1) &&
                (stationSelectorType == Application.StationSelectorEnum.TOPMENU))
            content.setPosition(1.f);
        else
            content.setPosition(-1.f);

        // Both lists are always built; only the selector type and lock mode decide which one the
        // user can reach.
        leftMenuList = (RecyclerView) findViewById(R.id.left_drawer);
        leftMenuList.setLayoutManager(new LinearLayoutManager(this));
        leftMenuList.setAdapter(new StationSelectorAdaptor(this, stationId, true));

        // Horizontal list inside the top card, for the TOPMENU selector.
        topMenuList = (RecyclerView) findViewById(R.id.top_list);
        topMenuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topMenuList.setAdapter(new StationSelectorAdaptor(this, stationId, false));

        // set the transformer
        topMenuTransformer = new ResizeAndMoveTransformer(topMenuSpace);
        topMenuTransformer.setTargetMarginTop(0);
        // Starts the top space at position 1, matching the content position set above for the
        // top-menu case.
        topMenuTransformer.updatePosition(1.f);

        // keep the phone awake while playing video

        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                // Events for non-video entries, or without an entry, are ignored, so audio
                // playback never changes the screen-on flag.
                if ((entryEvent.getEntry() == null) || (!Util.isVideo(entryEvent.getEntry()))) return;

                // Only STARTED keeps the screen on; any other state of a video entry, including a
                // null state, clears the flag.
                if ((entryEvent.getState() != null) && (entryEvent.getState() == EntryEvent.State.STARTED))
                    setScreenOn(true);
                else setScreenOn(false);
            }
        });
        // all good, lets try to display it
        loadStation();

        // Billing Service
        PlayBillingManager.initialize(this);

        // asks to share the app every an_share_dialog_limit seconds until it is shared
        AppShareManager.getInstance().shareApp(getSupportFragmentManager());

    }

    /**
     * Called once the station data has loaded, from the zip callback or the press callback, so it
     * may run off the UI thread; view work is posted through runOnUiThread below.
     */
    private void loadStationView() {
        Log.d(TAG, "loadStationView");

        // save last station id; from here on stationId is LastStationId
        ApplicationManager.getInstance().setLastStationId(stationId);

        // tracking station view analytics view
        AnalyticsManager.getInstance().trackStationView(StationManager.getInstance().getStation(stationId));

        // clean station subscription
        cleanSubscriptions();

        // Closes the timing that loadStation opened for this attempt.
        Profiler.getInstance().end("station:loadStation");

        // station found, start the player

        PlayerManager.getInstance().initStation(stationId);


        // observe event for open stream
        if (generalActionSubscription != null) generalActionSubscription.unsubscribe();
        // Bus actions are plain strings: a "ctl" prefix places a call, a "stream" prefix toggles a
        // stream, "show_paywall" opens billing, and anything else is ignored.
        generalActionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
            @Override
            public void call(String action) {
                // Null actions are dropped before any prefix check.
                if (action == null) return;

                // Without a colon the call uses the phone configured for the station; with one,
                // the text after the four-character prefix is used instead.
                if (action.startsWith("ctl")) {
                    String phone = CTLManager.getInstance().getPhone(stationId);

                    Station station = StationManager.getInstance().getStation(stationId);

                    if (action.contains(":")) {
                        // For example "ctl:5551234" gives the phone "5551234".
                        phone = action.substring(4); //don't care about action name
                    }
                    CTLManager.getInstance().call(getApplicationContext(), getSupportFragmentManager(), station, phone);

                } else if (action.startsWith("stream")) {
                    // Skips the seven characters of "stream:", so "stream:42" gives the stream id
                    // "42".
                    String streamId = action.substring(7);
                    Stream stream = ChannelsManager.getInstance().getStream(streamId);
                    // if the stream is already playing we should pause it
                    EntryEvent event = PlayerManager.getInstance().getLastEvent();
                    // Toggle rule: the same stream already STARTED is paused; any other case,
                    // including a different stream, plays the requested one.
                    if ((event.getEntry() != null) && (event.getEntry().getId().equals(streamId)) &&
                            (event.getState() == EntryEvent.State.STARTED)) {
                        PlayerManager.getInstance().pause();
                    } else {
                        PlayerManager.getInstance().play(stream);
                    }
                } else if (action.equals("show_paywall")) {

                    // Exact match only; "show_paywall:x" would fall through and be ignored.
                    Intent showPaywallIntent = new Intent(SingleScreenActivity.this, BillingActivity.class);
                    startActivity(showPaywallIntent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Posted to the UI thread because the view changes and the layout listener below must run
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content.setVisibility(View.VISIBLE);
                topMenuHolder.setVisibility(View.VISIBLE);

                // for demo mode only - load layout from file
                boolean demoMode = false;
                // demoMode is a local false constant, so only the station-layout branch runs; the
                // demo branch reads a raw JSON resource instead.
                try {
                    if (demoMode) { // manual file load - for demo
                        InputStream is = getResources().openRawResource(R.raw.demo_layout);
                        // The raw file is copied into a StringWriter in 1024-char chunks until
                        // read returns -1.
                        final int bufferSize = 1024;
                        final char[] buffer = new char[bufferSize];
                        final StringWriter out = new StringWriter();
                        try {
                            final Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                            int rsz = -1;
                            while ((rsz = in.read(buffer)) != -1) {
                                out.write(buffer, 0, rsz);
                            }
                        } finally {
                            // The stream is closed in finally even when reading throws; the
                            // exception then reaches the outer catch.
                            is.close();
                        }
                        final String jsonString = out.toString();
                        // The typename attribute of the parsed root chooses which component the
                        // factory builds.
                        UIObject rootUIObject = JSONParser.parseJSON(new JSONObject(jsonString));
                        // get the correct component, depending on the typename
                        uiComponent = UIComponentFactory.getUIComponent(rootUIObject.getAttribute("typename").getValue().toString(),
                                rootUIObject.getParams(), rootUIObject.getPrivateParams(),
                                SingleScreenActivity.this, null, getSupportFragmentManager());
                        content.addView(uiComponent.getView());
                    } else {
                        // load layout from station object - production mode
                        final Station station = StationManager.getInstance().getStation(stationId);
                        // A station id with no loaded station ends the activity instead of showing
                        // an empty screen.
                        if (station == null) {
                            finish();
                        } else {
                            // load the ads configs so it will be already set when the PlayerEngine makes request
                            AdsManager.getInstance().setupStationConfigs(SingleScreenActivity.this, station);

                            Profiler.getInstance().start("station:getLayout");

                            // limit(1) takes only the first layout emitted, so a later layout
                            // update does not rebuild the screen.
                            StationManager.getInstance().getLayout(stationId).limit(1).subscribe(new Action1<UIObject>() {
                                @Override
                                public void call(final UIObject uiObject) {
                                    Profiler.getInstance().end("station:getLayout");

                                    // wait for layout parameters to be computed
                                    content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            // The listener fires on every layout pass until the
                                            // content has a width; a width of 0 means it has not
                                            // been measured yet.
                                            Log.d(TAG, "global layout " + content.getWidth() + " " + content.getHeight());
                                            // wait until the content view has been measured
                                            if (content.getWidth() > 0) {
                                                // Removed first so the component is built exactly
                                                // once, even though building it triggers further
                                                // layout passes.
                                                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                try {
                                                    // remove the loading view, and the error view of a retry
                                                    loadingView.setVisibility(View.GONE);
                                                    // After a successful retry the error view is still
                                                    // in the content, so it is removed and the field
                                                    // cleared, letting a later error create a fresh one.
                                                    if (stationLoadErrorView != null) {
                                                        content.removeView(stationLoadErrorView);
                                                        stationLoadErrorView = null;
                                                    }

                                                    // The station id is added to the root params so
                                                    // components built from this layout can read it.
                                                    uiObject.getParams().addAttribute(new UIAttribute("station_id", stationId));

                                                    // get the correct component, depending on the typename
                                                    uiComponent = UIComponentFactory.getUIComponent(
                                                            uiObject.getAttribute("typename").getValue().toString(),
                                                            uiObject.getParams(), uiObject.getPrivateParams(), SingleScreenActivity.this, null,
                                                            getSupportFragmentManager());

                                                    // use last known screen size

                                                    int width = content.getWidth();
                                                    // The measured content size is handed to the
                                                    // component before its view is added.
                                                    int height = content.getHeight();

                                                    uiComponent.setWidth(width);
                                                    uiComponent.setHeight(height);

                                                    content.addView(uiComponent.getView());

                                                    // Deep links run only now, because the openers need
                                                    // uiComponent to exist; content first, then the
                                                    // first-view request.
                                                    openContentFromIntent(getIntent());
                                                    openViewFromIntent(getIntent());

                                                    // open station select
                                                    if ((sharedPreferences.getBoolean(KEY_FIRST_RUN, true)) &&
                                                            (ApplicationManager.getInstance().getApplication().getStations().size() > 1))
                                                        showStationSelector();
                                                    // set key to check first time run
                                                    sharedPreferences.edit().putBoolean(KEY_FIRST_RUN, false).apply();

                                                } catch (Exception e) {
                                                    // Any failure while building or opening content is
                                                    // reported as a layout parse error and shown through
                                                    // the error view.
                                                    e.printStackTrace();
                                                    AnalyticsManager.getInstance().trackError(station, Event.NameEnum.LAYOUT, "Parse", e);
                                                    onLoadError();
                                                }
                                                // Runs on both success and failure, so the new
                                                // component or error view is laid out.
                                                content.requestLayout();

                                                // screen is loaded, so we can end the profiling and get our load time
                                                long appLoadTime = Profiler.getInstance().end("application:load");

                                                // track both first load and each time the station_loading finished
                                                if ((appLoadTime > 0) && (AnalyticsManager.getInstance() != null))
                                                    AnalyticsManager.getInstance().trackLoadTime(appLoadTime / 1000);
                                            }
                                        }
                                    });
                                    // a retry changes no view, so a layout pass is asked for
                                    content.requestLayout();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared failure path for missing channels, press errors, stream errors and layout parse
     * errors.
     */
    private void onLoadError() {
        Log.d(TAG, "onLoadError");
        // clean station subscription
        cleanSubscriptions();

        // Ending both timings here means a later successful load starts counting again instead of
        // reusing the failed attempt.
        Profiler.getInstance().end("station:loadStation");

        // end profiler without success so it will let us try again
        Profiler.getInstance().end("application:load");

        // Can be reached from background observers, so view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first failure builds the error view; repeated failures reuse it through
                // onError.
                if (stationLoadErrorView == null) {

                    // Given both the current station and the stored last station; the retry hook
                    // reloads the current stationId through loadStation.
                    stationLoadErrorView = new StationLoadErrorView(SingleScreenActivity.this,
                            ApplicationManager.getInstance().getStation(stationId),
                            ApplicationManager.getInstance().getStation(ApplicationManager.getLastStationId())) {
                        @Override
                        protected void onRetry() {
                            // try to reload station
                            loadStation();
                        }
                    };
                    loadingView.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    topMenuHolder.setVisibility(View.VISIBLE);
                    // Clears any component already shown, so the error view fills the whole
                    // content area.
                    content.removeAllViews();
                    content.addView(stationLoadErrorView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    stationLoadErrorView.onError();
                }
            }
        });
    }

    /**
     * Both subscriptions belong to one load attempt and are cleared together by
     * cleanSubscriptions.
     */
    Subscription stationSubscription;
    Subscription pressSubscription;

    /**
     * Nulls each field after unsubscribing, so calling it twice, or before any load, does nothing.
     */
    private void cleanSubscriptions() {
        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
            stationSubscription = null;
        }
        if (pressSubscription != null) {
            pressSubscription.unsubscribe();
            pressSubscription = null;
        }
    }

    /**
     * Starts or restarts a station load; called from initialize and from the error view's retry.
     */
    private void loadStation() {
        Profiler.getInstance().start("station:loadStation");

        // clean previous events
        cleanSubscriptions();

        // Times the data calls only; it is ended when the zip emits or fails.
        Profiler.getInstance().start("station:getStation");


        // wait for all the calls to be finished before starting the player:
        // the layout before the station, the ads config before the channels
        Observable<Station> obs1 = StationManager.getInstance().getLayout(stationId).flatMap(new Func1<UIObject, Observable<Station>>() {
            // The station is requested only after the layout has arrived, so both are loaded by
            // the time the zip fires.
            @Override
            public Observable<Station> call(UIObject uiObject) {
                return StationManager.getInstance().getStationObservable(stationId);
            }
        });
        // Likewise the channels are requested only after the station's ad config has arrived.
        Observable<List<Channel>> obs2 = AdsManager.getInstance().getStationConfig(stationId).flatMap(new Func1<StationAdConfig, Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call(StationAdConfig stationAdConfig) {
                return ChannelsManager.getInstance().getObservable(stationId);
            }
        });

        // zip emits only once both chains have produced a value; the first pair is taken by
        // limit(1) below.
        stationSubscription = Observable.zip(obs1, obs2, new Func2<Station, List<Channel>, Boolean>() {
            @Override
            public Boolean call(Station station, List<Channel> channels) {
                Log.d(TAG, "finish calls");

                Log.d(TAG, "getStaiton=" + Profiler.getInstance().end("station:getStation"));

                // A station with no channels counts as a failed load, even when the station and
                // layout loaded.
                if ((channels == null) || (channels.size() == 0)) {
                    // missing or empty channel list
                    Log.d(TAG, "no channels");
                    onLoadError();
                } else if (station.getNewsSource() != null) { //make a press call
                    Log.d(TAG, "load press");

                    // observe press
                    pressSubscription = PressManager.getInstance().
                            getNewsCategories(station.getNewsSource()).
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Action1<List<NewsPostCategory>>() {
                                @Override
                                public void call(List<NewsPostCategory> newsPostCategories) {
                                    Log.d(TAG, "load press call");

                                    loadStationView();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Log.d(TAG, "press error");
                                    throwable.printStackTrace();
                                    onLoadError();
                                }
                            });
                } else {
                    Log.d(TAG, "all OK");

                    // Stations without a news source skip the press call and show at once.
                    loadStationView();
                }


                // The returned value carries no meaning; it only lets the success handler log.
                return true;
            }
        }).limit(1).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                Log.d(TAG, "Initialization successful");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(TAG, "initialization failed on loading station");
                throwable.printStackTrace();
                // Closes the timing on failure too, so the next attempt can start it again.
                Profiler.getInstance().end("station:getStation");

                // An error in either chain ends the whole zip, so any press call already started
                // is also unsubscribed.
                cleanSubscriptions();

                onLoadError();
            }
        });
    }

    /**
     * Handles one deep link per intent, in the order stream, channel, article, URL; only an intent
     * with none of these falls back to autoPlay. Notification tracking runs first, independent of
     * the link.
     */
    private void openContentFromIntent(Intent intent) {

        Log.d(TAG, "openContentFromIntent");

        if (stationId == null) return;

        if (intent.getStringExtra(KEY_NOTIFICATION_ID) != null) { //tracking if needed
            AnalyticsManager.getInstance().trackNotificationOpened(stationId, intent.getStringExtra(KEY_NOTIFICATION_ID));

        }

        if (intent.getStringExtra(KEY_STREAM_ID) != null) {
            Log.d(TAG, "openStream id=" + intent.getStringExtra(KEY_STREAM_ID));

            String streamId = intent.getStringExtra(KEY_STREAM_ID);
            List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);
            // With no loaded channels the stream link is dropped, and autoPlay is not tried
            // either.
            if ((channels == null) || (channels.size() == 0)) return;

            // Plays the first stream whose id matches in channel order; if none matches, nothing
            // plays.
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(streamId)) {
                        PlayerManager.getInstance().play(stream);
                        return;
                    }
                }
            }

        } else if (intent.getStringExtra(KEY_CHANNEL_ID) != null) {
            // open the channel view
            Log.d(TAG, "openChannel id=" + intent.getStringExtra(KEY_CHANNEL_ID));
            // create the programs view
            UIObject view = ProgramChannelView.createUIObject(uiComponent, intent.getStringExtra(KEY_CHANNEL_ID));
            // Opens the programs view for the channel id on top of the root component.
            uiComponent.openView(view);

        } else if (intent.getStringExtra(KEY_ARTICLE_ID) != null) {
            // create the press view
            Log.d(TAG, "openArticle id=" + intent.getStringExtra(KEY_ARTICLE_ID) + " source=" + intent.getStringExtra(KEY_SOURCE_ID));
            // create article view
            UIObject view = PressArticleView.createUIObject(uiComponent, intent.getStringExtra(KEY_ARTICLE_ID));
            // add required params
            view.getParams().addAttribute(new UIAttribute("press_source", intent.getStringExtra(KEY_SOURCE_ID)));
            // request the opening
            uiComponent.openView(view);

        } else if (intent.getStringExtra(KEY_URL) != null) {
            // open the url
            Log.d(TAG, "openURL url=" + intent.getStringExtra(KEY_URL));
            // Opens the URL in the in-app web view component.
            uiComponent.openView(WebView.createUIObject(uiComponent, intent.getStringExtra(KEY_URL)));
        } else {
            // Reached only when the intent names no stream, channel, article or URL.
            autoPlay();
        }
    }

    /**
     * Starts the first audio stream, in channel and stream order, unless something is already
     * playing or autoplay is off.
     */
    private void autoPlay() {

        /*
            If the player is already playing, do nothing more.
         */
        if (PlayerManager.getInstance().isPlaying()) return;


        /*
            Check the autoplay setting.
         */
        boolean autoplay = BooleanUtil.getBooleanValue(ApplicationManager.getInstance().getAutoPlay());
        // The stored autoplay value is turned into a boolean by BooleanUtil before use.
        if (!autoplay) return;


        List<Channel> channels = ChannelsManager.getInstance().getChannels(stationId);
        // No loaded channels means nothing to start.
        if ((channels == null) || (channels.size() == 0)) return;


        /*
            Find first audio stream to play
         */
        for (Channel channel : channels) {
            for (Stream stream : channel.getStreams()) {
                // Video streams are skipped; the first audio stream found is played and the search
                // stops.
                if (Util.isAudio(stream)) {
                    PlayerManager.getInstance().play(stream);
                    return;
                }
            }
        }
    }

    /**
     * The root component gets first refusal; the activity handles back only when the component
     * returns false or does not exist yet.
     */
    @Override
    public void onBackPressed() {
        // send back press to ui components

        if (uiComponent != null)
            if (uiComponent.onBackPressed()) return;

        super.onBackPressed();
    }

    /**
     * Reuses this activity only when the new intent clearly names the same station; an intent
     * naming no station or source, or a different station, relaunches.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d(TAG, "onNewIntent");

        // if the station is the same that we have now do actions
        String newStationId = intent.getStringExtra(KEY_STATION_ID);
        // if the station is null then we want to use sourceId to find station
        if ((newStationId == null) &&
                (intent.getStringExtra(KEY_SOURCE_ID) != null)) {

            // Same source lookup as initialize, but without the default or last-station fallbacks,
            // so an unmatched source leaves newStationId null.
            for (Station station : ApplicationManager.getInstance().getApplication().getStations()) {

                if ((station.getNewsSource() != null) &&
                        (station.getNewsSource().equals(intent.getStringExtra(KEY_SOURCE_ID))))
                    newStationId = station.getId();
            }

        }

        // Same station: the current layout stays and only the deep links are applied.
        if ((stationId != null) && (newStationId != null) && (stationId.equals(newStationId))) {
            openContentFromIntent(intent);
            openViewFromIntent(intent);
        } else {
            // clear the task and then relaunch
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A different station is started as a new launch of this intent with the clear-task
            // flag added.
            startActivity(intent);
        }

    }

    /**
     * Must run after the component is built; only the "notifications_list" value is handled and
     * other values are ignored.
     */
    private void openViewFromIntent(Intent intent) {

        if (intent.getStringExtra(KEY_FIRST_VIEW) == null) return;
        // An article link takes precedence, so no first view opens on top of it.
        if (intent.getStringExtra(KEY_ARTICLE_ID) != null) return; // already open

        if (intent.getStringExtra(KEY_FIRST_VIEW).equals("notifications_list")) {
            uiComponent.openView(NotificationsList.createUIObject(uiComponent, false));
        }
    }

    /**
     * Relays permission results to subscribers on the permissions bus before the framework
     * handling runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));

        UserPermission userPermission = new UserPermission(requestCode, permissions, grantResults);
        UserPermissionsBus.getInstance().post(userPermission);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app visible for other managers while this screen is in the foreground.
        AppStateManager.getInstance().setAppVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppStateManager.getInstance().setAppVisible(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the views, the component, the activity's ad state and every subscription; fields
     * are nulled so a second call does nothing.
     */
    public void clean() {
        if (content != null) {
            // After this content is null, so view code that runs later must not reach it.
            content.removeAllViews();
            content = null;
        }

        if (uiComponent != null) {
            uiComponent.clean();
            uiComponent = null;
        }
        // The ads manager may not exist at teardown, so it is checked before its activity state is
        // cleared.
        if (AdsManager.getInstance() != null)
            AdsManager.getInstance().cleanActivity(this);

        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }

        if (generalActionSubscription != null) {
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }

        cleanSubscriptions();
    }

    /**
     * Window flags are changed on the UI thread because the player events that call this may
     * arrive on another thread.
     */
    private void setScreenOn(final boolean on) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (on)
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // clean station and list so their references are released
        clean();

        super.onDestroy();
    }

    /**
     * Chooses the drawer for LEFTMENU and the animated top menu for any other selector type.
     */
    @Override
    public void showStationSelector() {
        if (stationSelectorType == Application.StationSelectorEnum.LEFTMENU)
            drawerLayout.openDrawer(leftMenuList, true);
        else openTopMenu();
    }

    @Override
    public void openTopMenu() {
        // Opening animates the position from 1 down to 0 over 500 ms; closeTopMenu runs the same
        // path in reverse.
        ValueAnimator anim = ValueAnimator.ofFloat(1.f, 0.f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateTopMenuPosition((float) animation.getAnimatedValue());
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void closeTopMenu() {
        // Ends at 1, the position set in initialize for a closed top menu.
        ValueAnimator anim = ValueAnimator.ofFloat(0.f, 1.f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateTopMenuPosition((float) animation.getAnimatedValue());
            }
        });
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Moves the top space and the content by the same value so they stay aligned at every
     * animation frame.
     */
    private void updateTopMenuPosition(float newValue) {
        topMenuTransformer.updatePosition(newValue);
        content.setPosition(newValue);
    }

    @Override
    public boolean isTopScrollable() {
        // With no component built yet the top counts as scrollable.
        return (uiComponent != null) ? uiComponent.isTopScrollable() : true;
    }

    /**
     * Mirror of showStationSelector: closes the drawer for LEFTMENU, otherwise animates the top
     * menu closed.
     */
    public void closeStationSelector() {
        if (stationSelectorType == Application.StationSelectorEnum.LEFTMENU)
            drawerLayout.closeDrawer(leftMenuList, true);
        else closeTopMenu();
    }

    @Override
    public String toString() {
        // Adds the station id so instances are easy to tell apart in logs.
        return super.toString() + " - " +stationId;
    }

    // logs the first layout change of the content view and then removes itself
    class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            Log.d(TAG, "onLayoutChange " + left + " " + top + " " + right + " " + bottom);
            // Removed on its first call, so only the first layout change is logged.
            content.removeOnLayoutChangeListener(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
