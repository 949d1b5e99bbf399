/*
 * Builds and runs a screen made of a main component, a bottom player in a sliding-up panel, an
 * optional left drawer, an ad banner, and a stack of detail views that slide in horizontally over
 * the main area. generateView creates the children from the "main", "bottom" and optional "left"
 * attributes, wires the panel, the drawer and several event buses, and loads the banner; clean
 * later releases the children and unsubscribes. openView pushes details, and popDetailStack starts
 * a close animation whose end does the real removal and restores the new top detail's banner and
 * player choices. Player, ad and full-screen events change the collapsed panel height, the panel
 * visibility and the banner; detail, detailStack and collapsedPanelHeight are the state these
 * paths share.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ads.AdsEvent;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.FullScreenRequestBus;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ViewUtil;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.LinkedList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * UIComponent which has the main contents with a bottom player and a set of
 * detail UIComponents which slide in over the main
 */
public class MasterDetailViewGroup extends UIComponent implements DetailPresenter {

    /**
     * Type name this component reports through getTYPENAME.
     */
    public static final String TYPENAME = "master_detail_with_overlay";

    /**
     * main and bottom are created unconditionally in generateView; left is created only when a
     * "left" attribute exists, so it may stay null for the whole lifetime.
     */
    private UIComponent main, bottom, left;
    /**
     * Containers looked up in the inflated layout; detailContent holds the views of every open
     * detail, with the top one added last.
     */
    private FrameLayout bottomContainer, leftContainer, detailContent, mainContainer;
    /**
     * Panel holding the bottom component; its state (COLLAPSED, EXPANDED, HIDDEN or DRAGGING)
     * drives banner visibility, back handling and the auto-hide timer.
     */
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Its layout params are cast to RelativeLayout.LayoutParams when the banner animates, so the
     * layout must place this view inside a RelativeLayout.
     */
    private ViewGroup adView;
    private View contentView;
    private DrawerLayout drawerLayout;

    /**
     * Open details in opening order; the last element is the top one, and the field detail is kept
     * equal to getLast(), or null once the list is empty.
     */
    private LinkedList<DetailView> detailStack = new LinkedList<>();
    private enum AnimationDirection {OPEN,CLOSE};

    /**
     * Current top detail. During a close animation it still points at the closing view until the
     * animation ends.
     */
    private DetailView detail;

    /**
     * Each subscription is released and nulled in clean.
     */
    private Subscription entryStateSubscription,
            stationSubscription,
            openHtmlBusSubscription,
            generalActionSubscription,
            fullScreenStatusSbuscription,
            adEventsSubscription,
            openCTLBusSubcription;

    /**
     * Filled with the default display metrics in generateView.
     */
    private DisplayMetrics metrics = new DisplayMetrics();
    private View revealView;
    /**
     * Last value seen on FullScreenStatusBus; it changes what back does while the panel is
     * expanded.
     */
    private boolean fullScreen = false;
    /**
     * Height of the panel when shown collapsed, also used as the content's bottom padding.
     * hideBottom sets the panel height to 0 but leaves this value, so showBottom can restore it.
     */
    private int collapsedPanelHeight = 0;
    private boolean openPlayerForAudio = false;
    private boolean openPlayerAtAppStart = false;

    private boolean cleanStart;
    /**
     * Mirrors the latest drawer state from the drawer listener; isTopScrollable requires
     * STATE_IDLE.
     */
    private int drawerState = DrawerLayout.STATE_IDLE;
    private int actionsColor;
    /**
     * When true, the panel starts hidden and is hidden again bottomAutoHideDelay seconds after
     * playback pauses, ends, stops or fails.
     */
    private boolean bottomAudoHide = false;
    /**
     * In seconds; it is multiplied by 1000 when the message is posted, so the default 5 becomes a
     * 5000 ms delay.
     */
    private int bottomAutoHideDelay = 5;
    /**
     * A hide that was put off because the panel was not collapsed when the timer fired. It is
     * acted on when the panel reaches COLLAPSED, and cleared by hideBottom and by any player state
     * other than the stopped-like ones.
     */
    private boolean bottomHideOnClose = false;
    /**
     * Null when the "status_background" attribute is absent; the status bar colour is then never
     * changed here.
     */
    private Integer statusBarColor;

    /**
     * Receives the delayed auto-hide message. The panel is hidden at once only when it is
     * collapsed, so an expanded or dragging player is not pulled away under the user; otherwise
     * the hide is deferred through bottomHideOnClose.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == WHAT_HIDE_BOTTOM){
                if( slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    hideBottom();
                }else{
                    bottomHideOnClose = true;
                }
            }
        }
    };
    /**
     * Message code for the auto-hide timer; removeMessages with it cancels a pending hide when
     * playback resumes and in clean.
     */
    private static final int WHAT_HIDE_BOTTOM = 1;

    /**
     * @param context Activity
     * @param target  Target which uses our UIComponent
     * @param fm      Fragment manager
     * @param params  UI params
     * @param data    Data params
     */
    public MasterDetailViewGroup(final AppCompatActivity context,
                                 final UIComponent target,
                                 final FragmentManager fm,
                                 final UIObject params,
                                 final UIObject data) {
        // Attributes are read after the superclass constructor has stored the params. Defaults:
        // pop up for audio true, pop up on start false, auto-hide false, delay 5 seconds.
        super(context, target, fm, params, data);
        this.openPlayerForAudio = getUIAttributeBooleanValue("popup_player_for_audio", true);
        this.openPlayerAtAppStart = getUIAttributeBooleanValue("popup_player_on_app_start", false);
        this.bottomAudoHide = getUIAttributeBooleanValue("bottom_auto_hide", false);
        this.bottomAutoHideDelay = getUIAttributeIntValue("bottom_auto_hide_delay",5);
        this.statusBarColor = getUIAttributeColorValue("status_background");

    }

    /**
     * Clear the detail stack, animating out the top detail
     */
    @Override
    public void clearDetailStack() {
        // Removes every detail except the last from the front of the stack, without animation,
        // then lets popDetailStack slide the remaining top one out. For example, with a stack [A,
        // B, C], A and B are dropped at once and C animates away. With one entry only the pop
        // runs; with none, popDetailStack does nothing because detail is null.
        Log.d(TAG, "clearDetailStack");
        if (detail != null && detailStack != null && detailStack.size() > 1) {
            while (detailStack.size() > 1) {
                final DetailView d = detailStack.removeFirst();
                detailContent.removeView(d.getView());
                d.clean();
            }
        }
        popDetailStack();
    }

    /**
     * Creates the whole view tree and its children, then wires listeners. The inflated root is
     * later cast to DrawerLayout, so the layout's root must be a DrawerLayout.
     */
    @Override
    protected View generateView() {

        final View view = getLayoutInflater().inflate(R.layout.an_master_detail_view, null);

        final WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // "main" and "bottom" are dereferenced directly, so both attributes are required; "left"
        // is read with a null default and is optional.
        final UIObject mainSettings = (UIObject) getUIAttribute("main").getValue();
        final UIObject bottomSettings = (UIObject) getUIAttribute("bottom").getValue();
        final UIObject leftSettings = getUIAttributeUIObjectValue("left",null);

        // The factory picks the component class from the "typename" attribute and passes this
        // object as its target.
        this.main = UIComponentFactory.getUIComponent(
                mainSettings.getAttribute("typename").getValue().toString(),
                mainSettings.getParams(),
                mainSettings.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // tell the main to reserve some space for the panel
        main.setParentHeight(getHeight()-getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height)*2);

        this.bottom = UIComponentFactory.getUIComponent(
                bottomSettings.getAttribute("typename").getValue().toString(),
                bottomSettings.getParams(),
                bottomSettings.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // The left component uses getAttributeStringValue with an empty default, while main and
        // bottom read "typename" directly.
        if (leftSettings != null) {
            this.left = UIComponentFactory.getUIComponent(
                    leftSettings.getAttributeStringValue("typename",""),
                    leftSettings.getParams(),
                    leftSettings.getPrivateParams(),
                    getContext(),
                    this,
                    getFragmentManager());
        }

        // Views are looked up before any child view is added, since the containers must exist
        // first.
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        mainContainer = (FrameLayout) view.findViewById(R.id.main);
        revealView = view.findViewById(R.id.reveal_view);
        bottomContainer = (FrameLayout) view.findViewById(R.id.bottom);
        contentView = view.findViewById(R.id.master_detail_content);
        detailContent = (FrameLayout) view.findViewById(R.id.detailContent);

        // Add the views and hook for the events
        this.mainContainer.setVisibility(View.VISIBLE);
        // Each child's view is placed in its own container; the bottom view lives inside the
        // sliding panel.
        mainContainer.addView(main.getView());
        bottomContainer.addView(bottom.getView());

        this.drawerLayout = (DrawerLayout) view;
        this.leftContainer = (FrameLayout) view.findViewById(R.id.left);

        // The drawer is unlocked only when a left component exists. Otherwise it is locked closed
        // so a swipe cannot open an empty drawer; openDrawer and closeDrawer also check this lock
        // mode.
        if (left != null) {
            log("left is",left.getTYPENAME());
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            leftContainer.addView(left.getView());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                drawerState = newState;
            }
        });

        adView = (ViewGroup) view.findViewById(R.id.ad);

        // Order matters: setupSlidingPlayer computes collapsedPanelHeight before
        // setFullScreenView(false) shows the panel with that height, and adView must already be
        // found because both calls may touch the banner.
        setupSlidingPlayer();
        setFullScreenView(false);

        setupBackListener(view);
        setupGeneralActionListener();
        setupFullScreenListener();
        setupOpenHtmlListener();
        setupOpenCTLListener();

        // With auto-hide, the panel starts hidden even if setFullScreenView just showed it; a
        // later player event can show it again.
        if(bottomAudoHide){
            hideBottom();
        }
        this.cleanStart = true;

        // The player is expanded one second after the view is built. It only expands if no detail
        // is open by then, so a detail opened in that second wins; the flag is cleared so this
        // runs once.
        if (this.openPlayerAtAppStart) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPlayerAtAppStart = false;
                    if (detailStack.size() == 0) {
                        openSlider();
                    }
                }
            },1000);
        }

        // Loading the banner comes last, once adView and the panel are set up.
        setupAd();
        return view;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // One-shot listener: after the first layout pass it applies the status bar colour, then
        // removes itself so later layouts do not repeat it.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                if (statusBarColor != null) {
                    Util.setStatusBarColor(getContext(), statusBarColor);
                }
                MasterDetailViewGroup.this.view.removeOnLayoutChangeListener(this);
            }
        });
    }

    private void setupOpenHtmlListener() {
        // Every non-null URL posted on OpenHtmlBus opens as a web view detail. Delivery is moved
        // to the main thread because openView changes views.
        this.openHtmlBusSubscription = OpenHtmlBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String url) {
                                if (url != null) {
                                    openView(WebView.createUIObject(MasterDetailViewGroup.this, url));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    private void setupOpenCTLListener() {
        // Non-empty numbers posted on OpenCTLBus are passed to CTLManager together with the
        // station looked up by this component's station id; empty or null strings are ignored.
        this.openCTLBusSubcription = OpenCTLBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String callNumber) {
                                if (!StringUtil.isStringEmpty(callNumber)) {
                                    CTLManager.getInstance().call(getContext(),getFragmentManager(),
                                            StationManager.getInstance().getStation(getStationId()),
                                            callNumber);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "Could not handle open ctl bus", throwable);
                            }
                        });
    }

    private void setupFullScreenListener() {
        // Records the full-screen mode and disables dragging the panel while it is on. There is no
        // observeOn here, so the callback runs on the thread that posts to the bus.
        this.fullScreenStatusSbuscription = FullScreenStatusBus.getInstance().observe()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        fullScreen = aBoolean;
                        if (aBoolean) {
                            slidingLayout.setTouchEnabled(false);
                        } else {
                            slidingLayout.setTouchEnabled(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void setupGeneralActionListener() {
        // Maps action strings to panel, drawer, detail and banner changes; unknown actions are
        // ignored. "purchase_premium" is matched without regard to case, the others exactly.
        generalActionSubscription = GeneralActionBus.getInstance().observe()
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String action) {
                        log("execute action", action);
                        if (action.equals("show_player")) {
                            openSlider();
                        } else if (action.equals("open_left_menu")) {
                            openDrawer();
                        } else if (action.equals("show_home")) {


                            // "show_home" removes every detail at once, top first, without
                            // animation. detail is moved to the next entry after each removal, so
                            // it ends as null with the stack empty.
                            if (detailStack != null) {
                                while (detailStack.size() > 0) {

                                    final View vv = detail.getView();
                                    detailContent.removeView(vv);
                                    detail.clean();
                                    detailStack.removeLast();

                                    if (detailStack.size() > 0) {
                                        detail = detailStack.getLast();
                                    } else {
                                        detail = null;
                                    }
                                }
                            }

                        } else if (action.equals("close_left_menu")) {
                            closeDrawer();
                        } else if (action.equalsIgnoreCase("purchase_premium")) {
                            // After a purchase, the banner is hidden with animation and its loaded
                            // content is removed.
                            hideAdBanner(true);
                            adView.removeAllViews();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void setupAd() {
        // Ad-free users have the banner hidden at once; everyone else gets a banner loaded into
        // adView.
        if (PlayBillingManager.getInstance().isAdsFree()) {
            hideAdBanner(true);
        } else {
            log("setupAd",adView.getVisibility());
            AdsManager.getInstance().loadBanner(adView);
        }
    }

    private void setupBackListener(View view) {
        // Only logs the key. Returning false leaves every key event, including back, to normal
        // handling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                log("onKey " + keyCode);
                return false;
            }
        });
    }

    private void setupSlidingPlayer() {
        // Keeps the banner in step with the panel. EXPANDED uses the bottom component's banner
        // preference, and every other settled state uses this component's own. DRAGGING is skipped
        // so the banner does not change in the middle of a drag.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {

            @Override
            public void onPanelStateChanged(final View panel, final SlidingUpPanelLayout.PanelState previousState, final SlidingUpPanelLayout.PanelState newState) {
                super.onPanelStateChanged(panel, previousState, newState);
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setHideBanner(bottom != null ? bottom.getHideBanner() : getHideBanner(), true);
                }
                else if(newState != SlidingUpPanelLayout.PanelState.DRAGGING){
                    setHideBanner(getHideBanner(),true);
                }

                // A hide that the auto-hide timer deferred is carried out once the user collapses
                // the panel.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && bottomHideOnClose) {
                    hideBottom();
                }

                // The status bar colour is reapplied each time the panel collapses.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && statusBarColor != null) {
                    Util.setStatusBarColor(getContext(), statusBarColor);
                }
            }
        });

        // The first stream of the station's first channel picks the initial collapsed height:
        // YouTube height, MP4 video height, or banner height for anything else. The station must
        // have at least one channel with at least one stream; an empty list throws here.
        final List<Channel> list = ChannelsManager.getInstance().getChannels(getStationId());

        final List<Stream> streams = list.get(0).getStreams();
        final Stream uiStream = streams.get(0);
        if (uiStream.getType() == Stream.TypeEnum.YOUTUBE) {
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
        } else if (uiStream.getType() == Stream.TypeEnum.MP4) {
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        } else {
            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
        }

        // Without auto-hide the panel is shown at once; with auto-hide it waits for playback.
        if(!bottomAudoHide){
            showBottom();
        }


        // The bottom component may listen to panel slides itself; it is removed as a listener in
        // clean.
        if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener && slidingLayout != null) {
            slidingLayout.addPanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
        }

        // Player events are reposted onto the view's thread. Events with no entry, or arriving
        // before the view exists, are dropped.
        entryStateSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent entryEvent) {

                if (entryEvent.getEntry() != null && view != null) {

                    view.post(new Runnable() {
                        @Override
                        public void run() {

                            cleanStart = false;
                            // On NONE the collapsed height is taken again from the entry type:
                            // YOUTUBE uses the YouTube height, MP4 the video height, and any other
                            // type the banner height. Then the panel is shown.
                            if (entryEvent.getState() == EntryEvent.State.NONE) {

                                if (entryEvent.getEntry().getType() == Stream.TypeEnum.MP4 || entryEvent.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {

                                    log("update for " + entryEvent.getEntry().getName() + " " + entryEvent.getState().name());

                                    if (entryEvent.getEntry().getType().equals(Stream.TypeEnum.YOUTUBE)) {
                                        collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
                                    } else {
                                        collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                                    }
                                } else {
                                    collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
                                }

                                showBottom();
                            }

                            // Expands the player 500 ms after playback prepares or starts, when it
                            // is not already expanded and either the entry is a video or audio
                            // pop-up is allowed and no top detail asks to hide the player.
                            if ((entryEvent.getState() == EntryEvent.State.PREPARING || entryEvent.getState() == EntryEvent.State.STARTED)
                                    && slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED
                                    && (Util.isVideo(entryEvent.getEntry())
                                    || (openPlayerForAudio && (detail == null || !detail.getHidePlayer())))
                                    ) {
                                slidingLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                    }
                                }, 500);
                            }

                            // Paused, ended, stopped and failed states start the auto-hide timer,
                            // when enabled, and let the banner return. Any other state cancels a
                            // pending hide and any deferred hide, and hides the banner only for
                            // YouTube entries.
                            if (entryEvent.getState() == EntryEvent.State.PAUSED
                                    || entryEvent.getState() == EntryEvent.State.END
                                    || entryEvent.getState() == EntryEvent.State.STOPPED
                                    || entryEvent.getState() == EntryEvent.State.ERROR) {

                                if(bottomAudoHide){
                                    // The delay is converted from seconds to milliseconds, so a
                                    // delay of 5 posts the message 5000 ms ahead.
                                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM,bottomAutoHideDelay*1000);
                                }
                                setHideBanner(false,false);
                            }else{
                                handler.removeMessages(WHAT_HIDE_BOTTOM);
                                if (entryEvent.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                                    setHideBanner(true, false);
                                } else {
                                    setHideBanner(false, false);
                                }
                                bottomHideOnClose = false;
                            }
                        }
                    });
                }
            }
        });

        // An inline video ad resizes the panel to the video height and shows it. When the ad ends,
        // the banner height is restored only if the player's last entry is not a video. No
        // showBottom call follows, so the panel keeps its current height until the next
        // showBottom.
        adEventsSubscription = AdsManager.getInstance().subscribeToEntryEvents(new Action1<AdsEvent>() {
            @Override
            public void call(AdsEvent adsEvent) {
                switch (adsEvent.getType()) {
                    case SHOW_INLINE_VIDEO:
                        collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                        showBottom();
                        break;

                    case HIDE_INLINE_VIDEO:

                        if (PlayerManager.getInstance().getLastEvent() != null &&
                                !Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
                            collapsedPanelHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);
                        }

                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Opens a detail on top of the main contents
     *
     * @param source Source view
     * @param object Object to open
     */
    @Override
    public synchronized void openView(final UIComponent source, final UIObject object) {
        // Pushes a new detail built from the object. It is synchronized, so calls from several bus
        // callbacks do not interleave.
        hideKeyboard();


        // A params object is created when missing, since getParams is dereferenced below.
        if(object.getParams() == null){
            UIObject params = new UIObject();
            object.addAttribute(new UIAttribute("params",params));
        }

        object.applyTarget(this);
        object.applyTarget(source);

        Log.d(TAG, "openView " + object.getAttribute("typename").getValue().toString());

        // if no height is specified we give 100%
        if (object.getPrivateParams().getAttribute("height") == null) {
            // A height of 100% is added only when neither the private nor the public params give
            // one.
            if (object.getParams().getAttribute("height") == null) {
                object.getPrivateParams().addAttribute(new UIAttribute("height", "100%"));

            }
        }

        final UIComponent dest = UIComponentFactory.getUIComponent(
                object.getAttribute("typename").getValue().toString(),
                object.getParams(),
                object.getPrivateParams(),
                getContext(),
                this,
                getFragmentManager());

        // A null component from the factory is ignored without any message.
        if (dest != null) {
            if (detail != null) {
                final UIComponent current = detail.getDetail();
                // Opening the same component as the current top is treated as a repeated click:
                // nothing is pushed, and an expanded player is collapsed so the existing detail
                // can be seen.
                if (dest.equals(current)) {
                    if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        closeSlider();
                    }

                    log("duplicate clicks detected");
                    return;
                }
            }


            // A custom action may handle the component itself; in that case no detail is pushed
            // and the stack is unchanged.
            final boolean customOpen = ViewUtil.executeCustomAction(this, dest);
            if (customOpen) {
                Log.d(TAG, "customOpen");
            } else {
                // The detail is added and recorded before the panel and drawer close and its
                // banner and player choices apply; the slide-in then starts from off screen.
                detail = new DetailView(this, dest);
                detailContent.addView(detail.getView());
                detailStack.add(detail);

                closeSlider();
                closeDrawer();
                setHideBanner(detail.getHideBanner(),false);
                setHidePlayer(detail.getHidePlayer());

                playAnimation(detail, AnimationDirection.OPEN);
            }
        }
    }

    /**
     * Slides a detail horizontally by setting its x position. OPEN runs from the container width
     * to 0 and CLOSE from 0 to the width, over 200 ms; with a width of 1080 px, an opening view
     * moves from x 1080 to 0.
     */
    private void playAnimation(final DetailView detailView,final AnimationDirection ad){
        final View vv = detail.getView();


        ValueAnimator animator ;

        if(ad == AnimationDirection.CLOSE){
            animator = ValueAnimator.ofInt(0,mainContainer.getWidth());
        }else{
            animator = ValueAnimator.ofInt(mainContainer.getWidth(),0);
        }

        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                vv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(ad == AnimationDirection.OPEN){
                    detailView.onViewOpened();
                }else if(detailStack.remove(detailView)){
                    detailContent.removeView(vv);
                    detailView.clean();
                    // The new top detail's banner and player choices apply again; when no detail
                    // is left, the layout returns to non-full-screen with the banner and panel
                    // shown.
                    if(detailStack.size() > 0) {
                        detail = detailStack.getLast();
                        setHideBanner(detail.getHideBanner(),false);
                        setHidePlayer(detail.getHidePlayer());
                    }else{
                        detail = null;
                        setFullScreenView(false);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vv.setX((int)animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void popDetailStack() {
        // Only starts the close animation; the stack and detail change when it ends, so a second
        // call before then animates the same detail again.
        Log.d(TAG, "popDetailStack");
        if (detail != null) {
            playAnimation(detail,AnimationDirection.CLOSE);
        }

        hideKeyboard();
    }

    /**
     * Not full screen shows the banner, subject to shouldHideBanner, and shows the panel unless
     * auto-hide is on and nothing is playing. Full screen hides both without animation.
     */
    private void setFullScreenView(boolean fullScreen) {
        log("setFullScreenView", fullScreen);
        if (!fullScreen) {
            setHideBanner(false,false);
            if(!bottomAudoHide || PlayerManager.getInstance().isPlaying()){
                showBottom();
            }
        } else {
            setHideBanner(true, false);
            hideBottom();
        }
    }

    /**
     * A hide request from the caller or from shouldHideBanner wins; showAdBanner may still refuse
     * to show in several cases.
     */
    private void setHideBanner(boolean hide, boolean animated) {
        log("setHideBanner",hide,shouldHideBanner());
        if ((hide || shouldHideBanner())) {
            hideAdBanner(animated);
        } else {
            showAdBanner(animated);
        }
    }

    /**
     * Showing the player follows the same auto-hide rule as setFullScreenView; hiding is always
     * immediate.
     */
    private void setHidePlayer(boolean hide) {
        log("setHidePlayer",hide);
        if (!hide) {
            if(!bottomAudoHide || PlayerManager.getInstance().isPlaying()){
                showBottom();
            }
        } else {
            hideBottom();
        }
    }

    /**
     * Sets the panel height to 0, marks it HIDDEN and drops the content's bottom padding to 0 so
     * the main area uses the full height. Any deferred hide is cleared because it is now done.
     */
    private void hideBottom(){
        Log.d(TAG,"hideBottom");
        bottomHideOnClose = false;
        slidingLayout.setPanelHeight(0);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        contentView.setPadding(contentView.getPaddingLeft(),contentView.getPaddingTop(),contentView.getPaddingRight(),0);
    }

    /**
     * Skipped while the top detail hides the banner. Only a HIDDEN panel is moved to COLLAPSED; an
     * expanded panel stays expanded. The content padding equals the panel height so the panel does
     * not cover it.
     */
    private void showBottom(){
        if(detail == null || !detail.getHideBanner()) {
            Log.d(TAG,"showBottom");
            slidingLayout.setPanelHeight(collapsedPanelHeight);
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), collapsedPanelHeight);
        }
    }

    /**
     * Without animation, the panel padding is cleared and the banner is removed from layout at
     * once. With animation, and only if the banner is not already GONE, its bottom margin goes
     * from 0 to minus the banner height after 100 ms over 150 ms while the panel padding shrinks
     * to 0. For example, a height of 150 px at fraction 0.4 gives a padding of 90.
     */
    private void hideAdBanner(boolean animated) {

        Log.d(TAG, "hideAdBanner");

        final ViewGroup.LayoutParams params = adView.getLayoutParams();
        final RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) params;

        if (!animated) {
            slidingLayout.setPadding(0,0,0,0);
            adView.setVisibility(View.GONE);
        } else if (adView.getVisibility() != View.GONE) {
            final int adHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);



            final ValueAnimator animator = ValueAnimator.ofInt(0, -getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height));
            animator.setStartDelay(100);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final int val = (Integer) valueAnimator.getAnimatedValue();
                    rparams.bottomMargin = val;
                    adView.setLayoutParams(rparams);

                    final int toAdd = (int) (adHeight * (1-valueAnimator.getAnimatedFraction()));
                    slidingLayout.setPadding(0,0,0,toAdd);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    /**
     * Starts from this component's own preference, uses the bottom component's instead while the
     * panel is expanded, and always hides while a YouTube entry is playing.
     */
    private boolean shouldHideBanner() {
        boolean shouldHide = getHideBanner();

        if (bottom != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            shouldHide = bottom.getHideBanner();
        }

        if (PlayerManager.getInstance().isPlaying()) {
            if (PlayerManager.getInstance().getLastEvent() != null) {
                if (PlayerManager.getInstance().getLastEvent().getEntry() != null) {
                    if (PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                        shouldHide = true;
                    }
                }
            }
        }

        return shouldHide;
    }

    /**
     * Nothing happens for ad-free users. With no banner loaded (no children) the view stays GONE.
     * It returns early when the top detail hides the banner, when the bottom hides the player, or
     * when an animated show finds it already visible. Otherwise the banner appears and the panel
     * gains bottom padding equal to the banner height, either at once or animated from minus that
     * height to 0.
     */
    private void showAdBanner(boolean animated) {


        Log.d(TAG, "showAdBanner");

        if (!PlayBillingManager.getInstance().isAdsFree()) {

            if (adView.getChildCount() == 0) {
                adView.setVisibility(View.GONE);
            } else {
                final int adHeight = getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height);

                if(detail != null && detail.getHideBanner()){
                    return;
                }

                if(bottom != null && bottom.getHidePlayer()){
                    return;
                }

                if (animated) {
                    if (adView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }

                if (!animated) {
                    adView.setVisibility(View.VISIBLE);
                    slidingLayout.setPadding(0, 0, 0, adHeight);
                } else {
                    final ViewGroup.LayoutParams params = adView.getLayoutParams();
                    final RelativeLayout.LayoutParams rparams = (RelativeLayout.LayoutParams) params;

                    final ValueAnimator animator = ValueAnimator.ofInt(-getContext().getResources().getDimensionPixelSize(R.dimen.an_banner_ad_height), 0);
                    animator.setStartDelay(100);
                    animator.setDuration(150);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            final int val = (Integer) valueAnimator.getAnimatedValue();


                            rparams.bottomMargin = val;
                            // Padding grows with the animated fraction, so a banner height of 150
                            // px at fraction 0.4 gives 60 px while the margin moves up from -150.
                            final int toAdd = (int) (adHeight * valueAnimator.getAnimatedFraction());
                            slidingLayout.setPadding(0, 0, 0, toAdd);

                            adView.setLayoutParams(rparams);
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            adView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                }
            }
        }
    }


    /**
     * Releases everything in a fixed order: the key listener, the pending auto-hide message, the
     * child components, the details, then every subscription, and finally the superclass.
     */
    @Override
    public void clean() {

        if (view != null) {
            view.setOnKeyListener(null);
        }
        handler.removeMessages(WHAT_HIDE_BOTTOM);

        if (main != null) {
            main.clean();
            main = null;
        }

        if (bottom != null) {
            bottom.clean();
            if (bottom instanceof SlidingUpPanelLayout.PanelSlideListener) {
                slidingLayout.removePanelSlideListener((SlidingUpPanelLayout.PanelSlideListener) bottom);
            }
            bottom = null;
        }

        if (left != null) {
            left.clean();
            left = null;
        }

        // Each stacked detail is cleaned and the stack emptied, but only when a top detail exists;
        // their views are not removed from detailContent here.
        if (detail != null) {
            for (final DetailView d : detailStack) {
                d.clean();
            }
            detailStack.clear();
            detail = null;
        }

        if (entryStateSubscription != null) {
            entryStateSubscription.unsubscribe();
            entryStateSubscription = null;
        }
        if (adEventsSubscription != null) {
            adEventsSubscription.unsubscribe();
            adEventsSubscription = null;
        }
        if (stationSubscription != null) {
            stationSubscription.unsubscribe();
            stationSubscription = null;
        }
        if (openHtmlBusSubscription != null) {
            openHtmlBusSubscription.unsubscribe();
            openHtmlBusSubscription = null;
        }
        if (openCTLBusSubcription != null) {
            openCTLBusSubcription.unsubscribe();
            openCTLBusSubcription = null;
        }
        if (fullScreenStatusSbuscription != null) {
            fullScreenStatusSbuscription.unsubscribe();
            fullScreenStatusSbuscription = null;
        }
        if (generalActionSubscription != null) {
            generalActionSubscription.unsubscribe();
            generalActionSubscription = null;
        }

        super.clean();
    }

    /**
     * Collapse the sliding panel
     */
    public void closeSlider() {
        // Collapses the panel; openView also calls this so a new detail is not covered by the
        // player.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Try to open the sliding panel
     */
    public void openSlider() {
        Log.d(TAG, "openSlider");
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Handle back button pressed
     * <p/>
     * Back works like this: <br/>
     * If panel is expanded, close it <br/>
     * If detail stack is not empty , close it <br/>
     * Neither? back is not handled
     *
     * @return true if back was handled, false to let the system handle
     */
    @Override
    public boolean onBackPressed() {
        // While full screen, back asks for full screen to end instead of collapsing the panel, and
        // it still reports the key as handled.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

            if (!fullScreen) {
                closeSlider();
            }else{
                FullScreenRequestBus.getInstance().post(false);
            }
            return true;

        } else if (detailStack.size() > 0 && detail != null) {
            // The top detail gets the first chance to handle back and is popped only when it
            // declines.
            final boolean handled = detail.onBackPressed();
            if (!handled) popDetailStack();
            return true;
        }
        return false;
    }

    @Override
    public void setTitle(final String title) {
        if (detail != null) {
            detail.setTitle(title);
        }
    }

    @Override
    public void goBack() {
        // Does nothing when no detail is open, unlike popDetailStack's callers, which rely on
        // detail being null.
        Log.d(TAG, "goBack");
        if (detailStack.size() > 0) {
            popDetailStack();
        }
    }

    @Override
    public boolean isTopScrollable() {
        // Passes the question to main only when no detail is open, the panel is collapsed or
        // hidden, the drawer is closed and idle, and main exists; in every other case it answers
        // false.
        return main != null && detailStack != null && detailStack.size() == 0
                && slidingLayout != null &&
                (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                        || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN)
                        && !drawerLayout.isDrawerOpen(Gravity.LEFT) && drawerState == DrawerLayout.STATE_IDLE ? main.isTopScrollable() : false;
    }

    @Override
    public void openDrawer() {
        // The drawer opens only when it is unlocked, so a screen without a left component never
        // opens it; any exception is printed and ignored.
        try {
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeDrawer() {
        // Same lock check as openDrawer; openView and the "close_left_menu" action call this.
        try {
            if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                drawerLayout.closeDrawer(Gravity.LEFT, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public Integer getStatusBarColor() {
        // Null when no "status_background" attribute was given.
        return statusBarColor;
    }


}
