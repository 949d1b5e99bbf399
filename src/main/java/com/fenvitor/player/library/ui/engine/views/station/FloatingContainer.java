/*
 * Hosts a player view in a full-size layer that is shown either expanded or shrunk into a small
 * player snapped to the left or right margin, and can be dragged between those forms or flung or
 * dragged off either side to dismiss it. Touches that start on the scaled view are routed by
 * dispatchTouchEvent into one touch listener, which gives a GestureDetector first pick for taps
 * and flings and otherwise tracks a drag locked to one axis. Vertical movement sets a progress
 * value, internalScale, from 0 (collapsed) to 1 (expanded), and scalePlayer turns it into a
 * container position and a view scale. Horizontal movement slides the collapsed container between
 * snap positions and exits. Zooms and slides share one ValueAnimator, and each new animation
 * cancels the running one. Registered OnChangeListeners, the player view among them, get scale
 * progress, state changes and display and dismiss events, and all geometry is measured from the
 * view given to setScaledView.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.FullScreenStatusBus;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;

import java.util.HashSet;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A view that is displayed above others
 * The host app should subscribe to it's events for implementing logic for zoom-in, zoom-out and track media player
 */

public class FloatingContainer extends RelativeLayout {

    /**
     * When floating view is collapsed, it is snapped to the margin of parent (container) view
     * You can retrieve here where it's snapped or else, where it should be snapped the next time
     */
    public int snapMargin = ALIGN_RIGHT;

    private AppCompatActivity activity;
    private UIComponent parent;
    private FragmentManager fragmentManager;
    /**
     * Attribute lookups read params first and then privateParams, so a value in privateParams
     * overrides the one in params, which in turn overrides the hard-coded default.
     */
    private UIObject params, privateParams;
    private boolean openPlayerForAudio, autoHide;
    private int autoHideDelay;

    /**
     * ALIGN_LEFT and ALIGN_RIGHT serve both as snapMargin values and as slideOffscreen directions,
     * while EXIT_LEFT and EXIT_RIGHT are only directions. All four values differ, so
     * slideOffscreen can take any of them in one int.
     */
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 2;
    public static final int EXIT_LEFT = 0;
    public static final int EXIT_RIGHT = 1;

    private static final String TAG = FloatingContainer.class.getSimpleName();

    /**
     * dragging is set both during a finger drag and while a zoom animation runs, so listeners see
     * it for any state in between.
     */
    public enum FloatingState { expanded, closed, dragging, dismissed };

    private int maxHeight, maxWidth;
    private ValueAnimator playerAnimator;

    /**
     * These defaults are replaced in the constructor by dimension resources. A value of -1 in
     * minHeight or minWidth marks that side as not given, and the other side then defines
     * minScale.
     */
    private int minHeight = 200, minWidth = 200, miniMargin = 10;

    // minimum scale of the scaled view, used when collapsed
    private float minScale = 0.3f;

    /**
     * Raw screen position of the last pointer sample that moved the player. During a drag it is
     * updated after each applied move, so each move delta is counted from the previous step, not
     * from the first press.
     */
    private float startX = -1, startY = -1;

    private RelativeLayout containerView;
    private PlayerView playerView;

    private View scaledView;

    // between 0 and 1 depending on the player minimized (0) or fully expanded (1)
    // used to move the panel
    private float internalScale = 0f;

    private Set<OnChangeListener> onChangeListeners = new HashSet<>();

    /**
     * Stays null until the first state change. slideOffscreen treats null like closed, so a slide
     * can run before any zoom has happened.
     */
    private FloatingState floatingState = null;

    private boolean touchEnabled = true;
    private Subscription fullScreenStatusSubscription;

    private OnTouchListener containerTouchListener;
    private GestureDetector gestureDetector;
    /**
     * Distance in pixels a pointer must travel on an axis before a drag on that axis starts. Once
     * a drag axis is chosen, the threshold no longer applies to that axis.
     */
    private int minDragSize = 0;
    /**
     * Set when a press lands on the scaled view. While it is set, every event goes straight to
     * containerTouchListener, and it is cleared on release, on cancel or when the gesture detector
     * consumes an event.
     */
    boolean interceptAllTouches = false;
    /**
     * At most one of dragHorizontal and dragVertical is set. The first move past minDragSize
     * chooses the axis, and both flags are cleared on press and on release.
     */
    private boolean dragHorizontal;
    private boolean dragVertical;

    public FloatingContainer(AppCompatActivity activity, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(activity);
        this.activity = activity;
        this.parent = parent;
        this.fragmentManager = fm;
        this.params = params;
        this.privateParams = privateParams;
        // Audio popup, auto-hide and auto-hide delay each follow the params-then-privateParams
        // override described at the fields. The delay defaults to 5 in whatever unit the host
        // uses.
        this.openPlayerForAudio = params.getAttributeBooleanValue("popup_player_for_audio", true);
        this.openPlayerForAudio = privateParams.getAttributeBooleanValue("popup_player_for_audio", openPlayerForAudio);
        this.autoHide = params.getAttributeBooleanValue("bottom_auto_hide", false);
        this.autoHide = privateParams.getAttributeBooleanValue("bottom_auto_hide", autoHide);
        this.autoHideDelay = params.getAttributeIntValue("bottom_auto_hide_delay", 5);
        this.autoHideDelay = privateParams.getAttributeIntValue("bottom_auto_hide_delay", autoHideDelay);



        // minWidth and minHeight both get the same dimension. minHeight is not -1 here, so
        // minScale is computed from the height until setMinWidth is called.
        minWidth = activity.getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        minHeight = activity.getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
        miniMargin = activity.getResources().getDimensionPixelSize(R.dimen.an_padding_half);
        minDragSize = activity.getResources().getDimensionPixelSize(R.dimen.an_drag_min_size);

        init();
    }

    private void init(){
        // containerView is the layer that moves and holds the player. Moving it with setX and setY
        // moves all its content together, and this outer layout stays fixed at full size.
        containerView = new RelativeLayout(getContext());
        addView(containerView, LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);

        // create the video player
        UIAttribute uiPlayerAttribute = params.getAttribute("player");
        // The player description comes from params, or from privateParams if params has none. One
        // of the two must hold it, because its value is read without a null check.
        if(uiPlayerAttribute == null){
            uiPlayerAttribute = privateParams.getAttribute("player");
        }
        UIObject uiPlayer = (UIObject) uiPlayerAttribute.getValue();
        playerView = (PlayerView) UIComponentFactory.getUIComponent("player_view", uiPlayer.getParams(), uiPlayer.getPrivateParams(), activity, parent, fragmentManager);
        // The player is registered as a change listener so it can react to scaling and state
        // changes, and it gets a reference back to this container.
        playerView.setFloatingContainer(this);
        addOnChangeListener(playerView);

        containerView.addView(playerView.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // Fullscreen mode turns off dragging and gestures through setTouchEnabled, so touches go
        // to the children as normal. The subscription is kept so that clean can unsubscribe it.
        fullScreenStatusSubscription = FullScreenStatusBus.getInstance()
                .observe()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean fullscreen) {
                        setTouchEnabled(!fullscreen);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        setupTouchEvents();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The layout's own size is recorded on each pass.
        maxWidth = (r - l);
        maxHeight = (b - t);

        // A dismissed player is placed at the bottom-right corner, outside the visible area, so a
        // new layout pass does not bring it back into view.
        if(floatingState == FloatingState.dismissed){
            containerView.setX(maxWidth);
            containerView.setY(maxHeight);
        }

        // minScale is recomputed here because the scaled view may not have its final size when
        // setScaledView runs. For example, with minHeight 200 and a scaled view height of 1000,
        // minScale is 0.2.
        if(scaledView != null) {
            if(minHeight == -1){
                minScale = (float)minWidth / scaledView.getWidth();
            }
            else{
                minScale = (float) minHeight / scaledView.getHeight();
            }

        }
    }

    public void setScaledView(View scaledView) {
        Log.d(TAG, "setScaledView");

        this.scaledView = scaledView;
        // With the pivot at the top-left corner, shrinking the view keeps that corner in place.
        // The position maths in scalePlayer, slideOffscreen and moveToFinalPosition rely on this,
        // since they add minScale times the size to getLeft and getTop.
        scaledView.setPivotX(0);
        scaledView.setPivotY(0);

        // now compute the minScale
        if(minHeight == -1){
            minScale = (float)minWidth / scaledView.getWidth();
        }
        else{
            minScale = (float)minHeight / scaledView.getHeight();
        }
    }

    public View getScaledView() {
        return scaledView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!isTouchEnabled()){
            // touch handling disabled, use the default behaviour
            return super.onInterceptTouchEvent(ev);
        }
        else {
            boolean res = false;
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (isViewUnder(scaledView, (int) x, (int) y)) {
                        interceptAllTouches = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    interceptAllTouches = false;
                    break;
            }

            if (interceptAllTouches || super.onInterceptTouchEvent(ev)) res = true;
            return res;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is reported as handled whenever it goes to the container listener, whatever
        // the listener returns.
        boolean res = true;

        if(!isTouchEnabled()){
            // touch handling disabled, use the default behaviour
            return super.dispatchTouchEvent(ev);
        }
        else {
            float x = ev.getX();
            float y = ev.getY();
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // The same press check as in onInterceptTouchEvent, because dispatch runs
                    // before intercept and decides the routing.
                    if (isViewUnder(scaledView, (int) x, (int) y)) {
                        interceptAllTouches = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    break;
            }

            // containerView is passed as the listener's view, so the horizontal drag in the
            // listener moves the container with v.setX.
            if (interceptAllTouches) {
                // send to listener
                containerTouchListener.onTouch(containerView, ev);
            } else {
                return super.dispatchTouchEvent(ev);
            }
            return res;
        }
    }

    /**
     * Converts a point local to this layout into screen coordinates and tests it against the
     * view's screen rectangle, using the view's scaled size. For example, with this layout at
     * screen (0,100), the point (50,60) becomes (50,160), and a view at (0,150) that is 400 wide
     * and 300 high at scale 0.5 covers x from 0 to 200 and y from 150 to 300, so the point is
     * inside.
     */
    private boolean isViewUnder(View view, int x, int y) {
        boolean res = false;

        if(view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            int[] rvloc = new int[2];
            this.getLocationOnScreen(rvloc);

            x = rvloc[0] + x;
            y = rvloc[1] + y;

            if (x >= location[0] && x < location[0] + view.getWidth() * view.getScaleX()
                    && y >= location[1] && y < location[1] + view.getHeight() * view.getScaleY()) res = true;
        }
        return res;
    }

    void setupTouchEvents(){

        // gesture detector added to distinguish between click on the player view and touching for drag
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {return false;}

            @Override
            public void onShowPress(MotionEvent e) {}

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A tap expands the player only when it is collapsed and not in the middle of a
                // sideways drag. Taps on an expanded player fall through to the listener.
                if(floatingState == FloatingContainer.FloatingState.closed && !dragHorizontal) {
                    Log.d(TAG, "onSigleTapUp");
                    zoomPlayer(FloatingState.expanded);
                    return true;
                }
                return false;

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {}

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // The axis with the larger total travel between the first and last event decides
                // whether the fling is horizontal or vertical.
                float deltaX = Math.abs(e1.getRawX() - e2.getRawX());
                float deltaY = Math.abs(e1.getRawY() - e2.getRawY());

                if (deltaX > deltaY) {
                    // horizontal slide

                    if (Math.abs(velocityX) < 1000 || floatingState == FloatingState.expanded) return false;

                    int side = ALIGN_LEFT;
                    // A leftward fling aims at ALIGN_LEFT. If the player is already snapped to
                    // that side, the fling throws it off that side. Otherwise it only moves the
                    // snap to the new side, for example a leftward fling while snapped right snaps
                    // it left.
                    if (e1.getRawX() > e2.getRawX()) {
                        side = ALIGN_LEFT;
                    } else side = ALIGN_RIGHT;

                    if(!dragVertical) {
                        if (side == snapMargin) {
                            // slide offscreen in the given direction
                            if (side == ALIGN_LEFT) {
                                side = EXIT_LEFT;
                            } else side = EXIT_RIGHT;
                        } else {
                            snapMargin = side;
                        }
                        slideOffscreen(side);
                        return true;
                    }
                } else {
                    // vertical fling
                    FloatingState expanded = e1.getRawY() < e2.getRawY() ? FloatingState.closed : FloatingState.expanded;

                    if(!dragHorizontal) {
                        Log.d(TAG, "fling->setFloating");
                        zoomPlayer(expanded);
                        return true;
                    }
                }

                return false;
            }
        });

        containerTouchListener = (v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN && floatingState == FloatingState.closed && !dragHorizontal) {

                // A press on the collapsed player's container that misses the small player is
                // ignored: left of or above it when snapped right, and right of its scaled width or
                // above it when snapped left.
                if (snapMargin == ALIGN_RIGHT && (event.getX() < scaledView.getLeft() || event.getY() < scaledView.getTop())) {
                    Log.d(TAG, "touch outside scaled view while collapsed. ignore...");
                    return false;
                }

                if (snapMargin == ALIGN_LEFT && (event.getX() > miniMargin + minScale * scaledView.getWidth() + scaledView.getLeft() || event.getY() < scaledView.getTop())) {
                    Log.d(TAG, "touch outside scaled view while collapsed. ignore...");
                    return false;
                }
            }

            // The gesture detector gets each event first. If it handles a tap or fling, the
            // listener skips its own drag handling and stops capturing the gesture.
            if (gestureDetector.onTouchEvent(event)) {
                Log.d(TAG, "event consumed by gesture detector");
                interceptAllTouches = false;
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "press point");
                    startX = event.getRawX();
                    startY = event.getRawY();
                    dragVertical = false;
                    dragHorizontal = false;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(dragVertical) {
                        // A vertical drag that ends with the container's top above half of this
                        // layout's height expands the player. Otherwise the player collapses.
                        FloatingState nextFloatingState = containerView.getY() < 0.5 * getHeight() ? FloatingState.expanded : FloatingState.closed;
                        Log.d(TAG, "touch->setFloating");
                        zoomPlayer(nextFloatingState);
                    } else if(dragHorizontal){
                        moveToFinalPosition();
                    }else if(floatingState != FloatingState.expanded){
                        Log.d(TAG, "touch->setFloating expanded");
                        zoomPlayer(FloatingState.expanded);
                    }

                    startX = 0f;
                    startY = 0f;
                    dragVertical = false;
                    dragHorizontal = false;
                    interceptAllTouches = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = event.getRawX() - startX;
                    float deltaY = event.getRawY() - startY;

                    // Small moves are ignored until they pass minDragSize. startX and startY
                    // change only when some movement is applied, so below the threshold the
                    // distance keeps adding up from the press point.
                    if(!dragHorizontal && Math.abs(deltaX) < minDragSize) deltaX = 0;
                    if(!dragVertical && Math.abs(deltaY) < minDragSize) deltaY = 0;

                    if(deltaX != 0 || deltaY !=0 ) {

                        if(!dragHorizontal && !dragVertical) {
                            if(Math.abs(deltaX) > Math.abs(deltaY)){
                                dragHorizontal = true;
                            }
                            else {
                                dragVertical = true;
                            }
                        }

                        // A sideways drag moves the container only while the player is collapsed.
                        // On an expanded player the horizontal axis is chosen but nothing moves.
                        if(dragHorizontal && floatingState == FloatingState.closed){
                            float x = v.getX() + deltaX;

                            v.setX(x);
                        }else if(dragVertical) {
                            // A finger drag cancels any running zoom or slide so that the
                            // animation and the finger do not both set the position.
                            if(playerAnimator != null && playerAnimator.isRunning()) {
                                playerAnimator.cancel();
                            }
                            // diffY is the same vertical step as deltaY but read before the
                            // threshold, so it is not reduced to 0.
                            float diffY = event.getRawY() - startY;
                            float scale = computeNewScale(diffY);

                            if(floatingState != FloatingState.dragging){
                                setFloatingState(FloatingState.dragging);
                            }

                            scalePlayer(scale);
                        }

                        startX = event.getRawX();
                        startY = event.getRawY();
                    }

                    return true;
                default:
                    return false;
            }
        };

        containerView.setOnTouchListener(containerTouchListener);
    }

    /**
     * Animates internalScale from its current value to 1 to expand or to 0 to collapse, and
     * scalePlayer lays out each frame. The state is dragging while it runs and becomes the target
     * state at the end. dismissed and dragging are not targets, and the call returns without
     * changes. Android also calls onAnimationEnd after a cancel, so a cancelled zoom still sets
     * its target state.
     */
    private void zoomPlayer(FloatingState state) {
        // cancel previous running animator
        if(playerAnimator != null && playerAnimator.isRunning()) {
            playerAnimator.cancel();
        }
        if(state == FloatingState.expanded){
            playerAnimator = ValueAnimator.ofFloat(internalScale, 1);
        } else if(state == FloatingState.closed){
            playerAnimator = ValueAnimator.ofFloat(internalScale, 0);
        } else if(state == FloatingState.dismissed || state == FloatingState.dragging){
            return;
        }

        playerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                internalScale = (float) animation.getAnimatedValue();
                scalePlayer((float) animation.getAnimatedValue());
            }
        });
        final FloatingState state1 = state;
        playerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setFloatingState(FloatingState.dragging);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setFloatingState(state1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        playerAnimator.start();
    }

    private void moveToFinalPosition() {
        // This is the collapsed player's horizontal centre in this view's coordinates, taking its
        // width as the scaled width. Past either edge it exits; otherwise it snaps to the nearer half.
        // With a width of 1080 and a centre at 400, it snaps left.
        float playermiddle = minScale * scaledView.getWidth() / 2 + scaledView.getLeft() + containerView.getX();

        if(playermiddle < 0){
            slideOffscreen(EXIT_LEFT);
        } else if(playermiddle > getWidth()){
            slideOffscreen(EXIT_RIGHT);
        } else if(playermiddle < getWidth() / 2){
            slideOffscreen(ALIGN_LEFT);
            snapMargin = ALIGN_LEFT;
        } else {
            slideOffscreen(ALIGN_RIGHT);
            snapMargin = ALIGN_RIGHT;
        }
    }

    /**
     * Animates the container's x to a snap position or fully off one side. It runs only for a
     * collapsed player or before any state is set. Snapping right puts the shrunk view's right
     * edge miniMargin from this layout's right edge. For example, with a width of 1080, minScale
     * 0.3, a scaled view 1080 wide at left 0 and a margin of 10, nextX = 1080 - 324 - 0 - 10 =
     * 746.
     */
    private void slideOffscreen(final int direction){
        dragHorizontal = false;

        if(floatingState != null && floatingState != FloatingState.closed) return;

        float nextX = 0;
        if(direction == EXIT_LEFT){
            nextX = 0 - containerView.getWidth();
        }else if(direction == EXIT_RIGHT){
            nextX = getWidth();
        }else if(direction == ALIGN_RIGHT) {
            nextX = getWidth() - (minScale * scaledView.getWidth()) - scaledView.getLeft() - miniMargin;
        }else if(direction == ALIGN_LEFT) {
            nextX = miniMargin - scaledView.getLeft();
        }

        // cancel previous animator
        if(playerAnimator != null && playerAnimator.isRunning()) {
            playerAnimator.cancel();
        }

        playerAnimator = ValueAnimator.ofFloat(containerView.getX(), nextX);

        playerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                containerView.setX((float) animation.getAnimatedValue());
            }
        });

        // An exit sets dismissed as soon as it starts, so onLayout keeps the player offscreen and
        // other gestures stop. Listeners get onDismiss only when the slide ends.
        if(direction == EXIT_RIGHT || direction == EXIT_LEFT) {
            setFloatingState(FloatingState.dismissed);
        }

        playerAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if(direction == EXIT_RIGHT || direction == EXIT_LEFT) {
                    for (OnChangeListener listener : onChangeListeners) {
                        listener.onDismiss();
                    }
                }
            }
        });

        playerAnimator.start();
    }

    public void showPlayer(boolean fullscreen) {
        Log.d(TAG, "showPlayer "+fullscreen);
        // Resetting the progress to 0 after a dismissal makes the zoom start from the collapsed
        // position. scalePlayer then sets x again on each frame, which brings the player back from
        // offscreen.
        if(floatingState == FloatingState.dismissed){
            internalScale = 0;
        }
        if (fullscreen) {
            zoomPlayer(FloatingState.expanded);
        } else {
            zoomPlayer(FloatingState.closed);
        }

        // onDisplay is sent right after the animation starts, not when it finishes.
        for (OnChangeListener onChangeListener : onChangeListeners) {
            onChangeListener.onDisplay();
        }
    }

    /**
     * Turns a vertical finger step into progress. range is the vertical travel between the fully
     * expanded position (y = 0) and the collapsed one, above the margin and the tab bar. For
     * example, with a range of 1000, the container at y 300 and a drag of 50 downward, newY = 650
     * and the progress is 0.65. The result is capped at 1 but can go below 0, and scalePlayer
     * ignores negative values.
     */
    private float computeNewScale(float diffY) {
        float range = getHeight() - (minScale * scaledView.getHeight()) - scaledView.getTop() - miniMargin - (int)getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height);
        float newY = range - containerView.getY() - diffY;

        if(newY > range) {
            newY = range;
        }

        internalScale = newY / range;
        return internalScale;
    }


    /**
     * Places the container for a progress value: y = range x (1 - scale), so 1 puts it at the top
     * and 0 at the collapsed bottom position, and x moves in the same way toward the current snap
     * side. The view itself is not resized here. Listeners get the progress and the matching view
     * scale and apply it.
     */
    private void scalePlayer(float scale) {
        if(scale < 0 || scaledView == null) return;
        Log.d(TAG, "scalePlayer "+scale);
        float range;

        // adjust the position on Y axis
        range = getHeight() - (minScale * scaledView.getHeight()) - scaledView.getTop() - miniMargin - (int)getResources().getDimensionPixelSize(R.dimen.an_tab_bar_height);
        float newY = range - (range * scale);
        containerView.setY(newY);

        // adjust the position on X axis
        if(snapMargin == ALIGN_LEFT){
            range = miniMargin - scaledView.getLeft();
        }
        else {
            range = getWidth() - (minScale * scaledView.getWidth()) - scaledView.getLeft() - miniMargin;
        }
        float newX = range - (range * scale);
        containerView.setX(newX);

        // calculate the real scale of scaledView (between minimal scale and 1.00)
        float appliedScale = minScale + (1 - minScale) * scale;

        for (OnChangeListener listener : onChangeListeners) {
            listener.onScaleProgress(scale);
            listener.onScaleView(appliedScale);
        }
    }

    /**
     * Listeners are kept in a HashSet, so adding the same listener twice has no effect and the
     * order of notification is not fixed.
     */
    public void addOnChangeListener(OnChangeListener onChangeListener) {
        onChangeListeners.add(onChangeListener);
    }

    private void removeOnChangeListener(OnChangeListener onChangeListener) {
        onChangeListeners.remove(onChangeListener);
    }

    public void dismiss() {
        Log.d(TAG, "dismiss");
        // Slides the player off the right side. Like any slide, it does nothing while the player
        // is expanded or dragging.
        slideOffscreen(EXIT_RIGHT);
    }

    public void close() {
        Log.d(TAG, "close");
        zoomPlayer(FloatingState.closed);
    }

    /**
     * Replaces everything in the container, the player view included, although the player stays
     * registered as a listener. Content that implements OnChangeListener is added to the
     * listeners, and earlier content listeners are not removed.
     */
    public void setContentView(UIComponent content) {
        containerView.removeAllViews();
        containerView.addView(content.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if(content instanceof OnChangeListener){
            addOnChangeListener((OnChangeListener) content);
        }
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * Setting the height clears the width to -1 so the height defines minScale from now on. If a
     * scaled view is set, both values are filled in. For example, height 300 on a view 1000 high
     * and 1600 measured wide gives minScale 0.3 and minWidth 480.
     */
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        minWidth = -1;
        minScale = -1;

        if(scaledView != null) {
            // compute the minScale and minWidth too
            minScale = (float) minHeight / scaledView.getHeight();
            minWidth = (int)((float)scaledView.getMeasuredWidth() * minScale);
        }
    }

    public int getMinWidth() {
        return minWidth;
    }

    /**
     * Mirrors setMinHeight with the width as the defining side, and minHeight is set to -1 or
     * derived from the measured height.
     */
    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        minHeight = -1;
        minScale = -1;

        if(scaledView != null) {
            // compute the minScale and minHeight too
            minScale = (float) minWidth / scaledView.getWidth();
            minHeight = (int)((float)scaledView.getMeasuredHeight() * minScale);
        }
    }

    public FloatingState getFloatingState() {
        return floatingState;
    }

    /**
     * Listeners are notified only when the state actually changes, so repeated calls with the same
     * state, such as one per drag step, stay silent.
     */
    public void setFloatingState(FloatingState floatingState){
        if(this.floatingState == null || this.floatingState != floatingState) {
            Log.d(TAG, "setFloatingState " + floatingState.name());
            this.floatingState = floatingState;
            for (OnChangeListener listener : onChangeListeners) {
                listener.onStateChanged(floatingState);
            }
        }
    }

    /**
     * Releases the player view, ends the fullscreen subscription, drops all listeners and removes
     * all child views.
     */
    public void clean() {
        if(playerView != null){
            playerView.clean();
            playerView = null;
        }

        if(fullScreenStatusSubscription != null) {
            fullScreenStatusSubscription.unsubscribe();
            fullScreenStatusSubscription = null;
        }
        onChangeListeners.clear();

        removeAllViews();
    }

    public boolean isOpenPlayerForAudio() {
        return openPlayerForAudio;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public int getAutoHideDelay() {
        return autoHideDelay;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Removing the listener from the container stops drags and gestures. onInterceptTouchEvent and
     * dispatchTouchEvent read the same flag and fall back to the default handling.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;

        containerView.setOnTouchListener(touchEnabled ? containerTouchListener : null);
    }

    /**
     * During a drag or zoom, onScaleProgress and then onScaleView are called for each frame.
     * onStateChanged follows state changes, onDismiss follows an exit slide, and onDisplay follows
     * showPlayer.
     */
    public interface OnChangeListener {
        void onScaleView(float scale);

        void onStateChanged(FloatingState state);

        void onDismiss();

        void onDisplay();

        void onScaleProgress(float scale);
    }
}
