/*
 * Builds the player panel by inflating a root layout, choosing a controls layout from the private
 * "bottom" param and placing a main component inside the main content area. That component is
 * either the one configured under "main" or a stream poster. onViewCreated then creates helper
 * objects that each receive this view. A layout-change listener runs the height adjustment once
 * and creates the transformer or floating helper depending on the parent type. Slide and state
 * events from SlidingUpPanelLayout and FloatingContainer are forwarded to those helpers and drive
 * the opened flag, and clean() detaches listeners, may pause video playback and releases every
 * helper.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener, FloatingContainer.OnChangeListener {

    /**
     * Returned by getTYPENAME as this component's type name.
     */
    public static final String TYPENAME = "player_view";

    /**
     * Accepted values of the private "bottom" attribute, each mapped to a controls layout resource
     * in generateView.
     */
    public static final String LAYOUT_PLAYER_CONTROLS_1 = "player_controls_1";
    public static final String LAYOUT_PLAYER_CONTROLS_2 = "player_controls_2";
    public static final String LAYOUT_PLAYER_CONTROLS_3 = "player_controls_3";


    // main panel view group
    private ViewGroup mainView;

    /**
     * The bottom_layout container that receives the inflated controls layout as its children.
     */
    private ViewGroup playerControlsView;
    /**
     * Made visible while the floating container is dragging and hidden again when it closes.
     */
    private ViewGroup socialContainer;

    /**
     * reference to helper object
     */
    private PlayerViewColorUtil colorUtil;
    /**
     * These helpers are created in onViewCreated and set to null in clean, so every call through
     * them is null-guarded.
     */
    private PlayerViewAudioUtil audioUtil;
    private PlayerViewCastUtil castUtil;
    private PlayerViewCTLUtil ctlUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;
    private PlayerViewVideoUtil videoUtil;
    /**
     * Created lazily on a layout pass, and only when the parent is a MasterDetailViewGroup;
     * otherwise it stays null.
     */
    private PlayerViewTransformerUtil transfomerUtil;
    /**
     * Created lazily on a layout pass, and only when the parent is a TabsView, which is the same
     * test isFloatingPlayer uses.
     */
    private PlayerViewFloatingUtil floatingUtil;
    private PlayerViewAdUtils adUtils;

    /**
     * main panel UI component
     */
    private UIComponent main;
    /**
     * Set true when the panel or floating container expands and false when it collapses or closes;
     * read through isOpened.
     */
    private boolean opened = false;
    private View.OnLayoutChangeListener viewOnLayoutChangeListener;
    /**
     * The last stream passed to showStream; clean does not reset it.
     */
    private Stream currentStream;
    /**
     * Injected through setFloatingContainer. generateView reads it to register the scaled view,
     * and onViewCreated dereferences it in floating mode, so it must be set before the view is
     * built.
     */
    private FloatingContainer floatingContainer;


    public PlayerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }


    /**
     * UI controls will have a transparent background
     */
    @Override
    public int getDefaultBackgroundColor() {
        // Lets content behind the player controls show through.
        return Color.TRANSPARENT;
    }


    /**
     * inflates the player
     *
     * @return the root view
     */
    @Override
    protected View generateView() {

        // player layout as selected from private params
        // defaults to layout_3
        String playerControlsLayout = getPrivateParams().getAttributeStringValue("bottom", LAYOUT_PLAYER_CONTROLS_3);

        // Starts at the controls_1 layout. A "bottom" value matching none of the cases keeps
        // controls_1, while a missing attribute defaults to controls_3, for example "foo" gives
        // controls_1 and no value gives controls_3.
        int playerControlsId = R.layout.an_player_view_controls_1;
        switch (playerControlsLayout) {
            case LAYOUT_PLAYER_CONTROLS_1:
                playerControlsId = R.layout.an_player_view_controls_1;
                break;

            case LAYOUT_PLAYER_CONTROLS_2:
                playerControlsId = R.layout.an_player_view_controls_2;
                break;

            case LAYOUT_PLAYER_CONTROLS_3:
                playerControlsId = R.layout.an_player_view_controls_3;
                break;
        }

        // main root view
        View view = getLayoutInflater().inflate(R.layout.an_player_view, null);

        // bottom : will contain player controls
        playerControlsView = (ViewGroup) view.findViewById(R.id.bottom_layout);

        // main : will contain poster component or whatever is configured in private params
        mainView = (ViewGroup) view.findViewById(R.id.main_content);

        // social container
        socialContainer = (ViewGroup) view.findViewById(R.id.social_container);

        // create the bottom view
        getLayoutInflater().inflate(playerControlsId, playerControlsView);

        // The "main" attribute holds a UIObject whose "typename" tells the factory which component
        // to build. Without it a stream_poster_view is created with no params.
        if (getPrivateParams().getAttribute("main") != null) {
            UIObject mainObject = (UIObject) getPrivateParams().getAttribute("main").getValue();
            main = UIComponentFactory.getUIComponent(mainObject.getAttribute("typename").getValue().toString(), mainObject.getParams(), mainObject.getPrivateParams(),
                    getContext(), this, getFragmentManager());
        } else {
            main = UIComponentFactory.getUIComponent("stream_poster_view", null, null, getContext(), this, getFragmentManager());
        }


        // POSTER view
        mainView.addView(main.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // update the reference to scaled view
        if (floatingContainer != null && floatingContainer.getScaledView() == null) {
            // Registers the main content only if the container has no scaled view yet, so an
            // existing one is not replaced.
            floatingContainer.setScaledView(mainView);
        }


        return view;
    }


    /**
     * called by base class after inflating the player
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // Each helper receives this view, so they are created only after the view hierarchy
        // exists.
        colorUtil = new PlayerViewColorUtil(this);
        audioUtil = new PlayerViewAudioUtil(this);
        ctlUtil = new PlayerViewCTLUtil(this);
        videoUtil = new PlayerViewVideoUtil(this);
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
        castUtil = new PlayerViewCastUtil(this);
        adUtils = new PlayerViewAdUtils(this);

        viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // adjustUI sets viewIsMeasured, so it runs on the first layout pass only and later
                // layout changes do not re-measure.
                if (!viewIsMeasured) {
                    adjustUI();
                }

                // Rechecked on every layout pass until created; if the parent never matches, the
                // helper stays null and slide events are ignored.
                if (transfomerUtil == null) {
                    if (parent instanceof MasterDetailViewGroup) {
                        transfomerUtil = new PlayerViewTransformerUtil(PlayerView.this);
                    }
                }

                if (floatingUtil == null) {
                    if (parent instanceof TabsView) {
                        floatingUtil = new PlayerViewFloatingUtil(PlayerView.this, floatingContainer);
                    }
                }
            }
        };

        // setup listeners for floating player
        if (main instanceof StreamPosterView && isFloatingPlayer()) {
            // The poster main component subscribes to floating state changes alongside this view.
            floatingContainer.addOnChangeListener((FloatingContainer.OnChangeListener) main);
        }

        // wait for the measure pass to finish, then apply some layout transformations
        view.addOnLayoutChangeListener(viewOnLayoutChangeListener);

        // The stream list button opens a ProgramsList for this station.
        view.findViewById(R.id.stream_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(ProgramsList.createUIObject(PlayerView.this, getStationId()));
            }
        });
    }


    /**
     * called when the player should display a certain stream
     */
    public void showStream(Stream stream) {

        // Stored before the helpers are touched, because showStream may arrive before
        // onViewCreated or after clean while the helpers are null.
        this.currentStream = stream;

        if (colorUtil != null) {
            colorUtil.showStream(stream);
        }

        if (videoUtil != null) {
            videoUtil.showStream(stream);
        }

        // Only a StreamPosterView main receives the stream; other configured main types ignore it.
        if (main != null && main instanceof StreamPosterView) {
            ((StreamPosterView) main).showStream(stream);
        }
    }


    /**
     * shows a poster image in the main component
     */
    public void showPoster(String posterUrl) {
        // Other configured main types ignore the poster URL.
        if (main != null && main instanceof StreamPosterView) {
            ((StreamPosterView) main).showPoster(posterUrl);
        }
    }


    /**
     * updates the transform for the main content view
     *
     * @param slideOffset from 0 to 1
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

        // clamp the offset in the 0 to 1 interval, just in case something not ok happens
        if (slideOffset < 0f) slideOffset = 0f;
        // For example, 1.2 becomes 1 and -0.1 becomes 0 before reaching the transformer.
        if (slideOffset > 1f) slideOffset = 1f;

        // udpate the transfomer util
        if (transfomerUtil != null) {
            transfomerUtil.onSlide(slideOffset);
        }
    }


    /**
     * reports the state of the panel
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

        // #EVNT : panel collapsed
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // After the collapse handling the transformer is forced to slide 0, so the final
            // position matches even when the last slide event stopped short of exactly 0.
            onPanelCollapsed();
            if (adUtils != null) {
                adUtils.hidePlayerAds();
            }
            if (transfomerUtil != null) {
                transfomerUtil.onSlide(0f);
            }
        }

        // #EVNT : panel is full open
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // Mirrors the collapse path, with ads shown and the transformer forced to slide 1.
            onPanelExpanded();
            if (adUtils != null) {
                adUtils.showPlayerAds();
            }

            if (transfomerUtil != null) {
                transfomerUtil.onSlide(1f);
            }
        }
    }


    /**
     * called when the primary panel is collapsed
     */
    public void onPanelCollapsed() {
        Log.d(TAG, "onPanelCollapsed");

        // if player is close, reset transforms to 0
        if (transfomerUtil != null) {
            transfomerUtil.onPanelClosed();
        }
        if (videoUtil != null) {
            videoUtil.onPanelClosed();
        }

        // Cleared only after the helpers have been notified of the close.
        opened = false;
    }


    /**
     * called when the primary panel is expanded
     */
    public void onPanelExpanded() {
        Log.d(TAG, "onPanelExpanded");

        // Set before the helpers are notified, so any of them reading isOpened during
        // onPanelOpened sees true.
        opened = true;

        // if player visible, update transforms to full open
        if (transfomerUtil != null) {
            transfomerUtil.onPanelOpened();
        }
        if (videoUtil != null) {
            videoUtil.onPanelOpened();
        }

        if (ctlUtil != null) {
            ctlUtil.onOpened();
        }

        // update font color in fullscreen
        if (colorUtil != null) {
            colorUtil.onPanelOpened();
        }
    }


    /**
     * transforms the main view to accomodate the reference heights in the layout
     */
    boolean viewIsMeasured; // = false;

    /**
     * Measures main_content with unconstrained specs, then passes its laid-out height to main as
     * the parent height with a 100% height. For example, a 600-pixel content area makes main's
     * percentage height resolve against 600. It sets viewIsMeasured so the layout listener calls
     * it only once.
     */
    private void adjustUI() {
        // main content does not have a fixed height
        View mainContent = view.findViewById(R.id.main_content);
        mainContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.findViewById(R.id.channel_name).setSelected(true);
        view.findViewById(R.id.player_station_name).setSelected(true);

        int contentHeight = mainContent.getHeight();
        main.setParentHeight(contentHeight);
        main.setHeightSize(new Size("100%"));

        viewIsMeasured = true;
    }


    public PlayerViewColorUtil getColorUtil() {
        return colorUtil;
    }

    /**
     * player main view removed
     */
    @Override
    public void clean() {

        // The view may be null if it was never generated, so listener removal is skipped in that
        // case.
        if (view != null) {
            view.findViewById(R.id.stream_list_button).setOnClickListener(null);
            if (viewOnLayoutChangeListener != null) {
                view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
                viewOnLayoutChangeListener = null;
            }
        }

        // Playback is paused only when the player manager's last event is a video entry, so audio
        // keeps playing after this view is removed.
        if (PlayerManager.getInstance().getLastEvent() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
            PlayerManager.getInstance().pause();
        }

        // clean children util components
        super.clean();

        // Each helper is cleaned after the base class and then set to null, so later callbacks hit
        // the null guards and do nothing.
        if (entryStatusUtil != null) {
            entryStatusUtil.clean();
            entryStatusUtil = null;
        }

        if (audioUtil != null) {
            audioUtil.clean();
            audioUtil = null;
        }

        if (videoUtil != null) {
            videoUtil.clean();
            videoUtil = null;
        }

        if (transfomerUtil != null) {
            transfomerUtil.clean();
            transfomerUtil = null;
        }

        if (colorUtil != null) {
            colorUtil.clean();
            colorUtil = null;
        }

        if (ctlUtil != null) {
            ctlUtil.clean();
            ctlUtil = null;
        }

        if (adUtils != null) {
            adUtils.clean();
            adUtils = null;
        }

        if (castUtil != null) {
            castUtil.clean();
            castUtil = null;
        }

        if (floatingUtil != null) {
            floatingUtil.clean();
            floatingUtil = null;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public PlayerViewTransformerUtil getTransformerUtil() {
        return transfomerUtil;
    }

    public PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    public PlayerViewAdUtils getAdUtils() {
        return adUtils;
    }

    @Override
    public boolean getHideBanner() {

        // The banner is hidden when either the player-specific or the generic attribute is true.
        return getUIAttributeBooleanValue("player_hide_banner", false) || getUIAttributeBooleanValue("hide_banner", false);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    public Stream getCurrentStream() {
        return currentStream;
    }


    @Override
    public void onScaleView(float viewScale) {
        // Scale callbacks from the floating container are forwarded only when a floating helper
        // exists.
        if (floatingUtil != null) {
            floatingUtil.scaleView(viewScale);
        }
    }

    @Override
    public void onScaleProgress(float scale) {
        if (floatingUtil != null) {
            floatingUtil.scaleProgress(scale);
        }
    }

    @Override
    public void onDismiss() {
        // Dismissing the floating container stops playback entirely, rather than pausing it as
        // clean does.
        PlayerManager.getInstance().stop();
    }

    @Override
    public void onDisplay() {

    }

    @Override
    public void onStateChanged(FloatingContainer.FloatingState state) {
        // Expanded marks the player opened, shows ads and opens the video. Dragging shows the
        // social container and hides ads. Closed hides ads, closes the video and floating helper,
        // hides the social container and clears opened.
        switch (state) {
            case expanded:
                opened = true;
                adUtils.showPlayerAds();
                if (videoUtil != null) {
                    videoUtil.onPanelOpened();
                }
                break;
            case dragging:
                socialContainer.setVisibility(View.VISIBLE);
                adUtils.hidePlayerAds();
                break;
            case closed:
                adUtils.hidePlayerAds();
                if (videoUtil != null) {
                    videoUtil.onPanelClosed();
                }
                if (floatingUtil != null) {
                    floatingUtil.onFloatingClosed();
                }
                socialContainer.setVisibility(View.GONE);
                opened = false;
                break;
        }

    }

    public void setFloatingContainer(FloatingContainer floatingContainer) {
        this.floatingContainer = floatingContainer;
    }

    /**
     * Floating mode depends only on the parent type.
     */
    public boolean isFloatingPlayer() {
        return parent instanceof TabsView;
    }

    public PlayerViewFloatingUtil getFloatingUtil() {
        return floatingUtil;
    }

    /**
     * Ads fit only while the floating container is expanded; a player without a floating container
     * always reports no room.
     */
    public boolean hasRoomForAds() {
        if (floatingContainer != null) {
            return floatingContainer.getFloatingState() == FloatingContainer.FloatingState.expanded;
        }

        return false;
    }
}
