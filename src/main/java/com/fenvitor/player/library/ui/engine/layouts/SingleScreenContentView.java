/*
 * A FrameLayout that watches touches for a downward fling, asks the hosting Context (cast to
 * TopMenuHolder) to open the top menu, and closes that menu on any touch while position is 0.
 * Every constructor runs init, which reads the fling thresholds and builds the gesture detector.
 * onInterceptTouchEvent and onTouchEvent both route each event by position, which callers change
 * through setPosition. A negative position turns off the menu handling and leaves only the
 * FrameLayout defaults. The hosting Context must implement TopMenuHolder, or init throws
 * ClassCastException.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;

public class SingleScreenContentView extends FrameLayout {

    private static final String TAG = SingleScreenContentView.class.getSimpleName();

    /**
     * Detects the downward swipe that opens the top menu
     */
    private GestureDetectorCompat mDetector;
    /**
     * Distance in pixels that a fling must travel downward to count, and also the limit its
     * sideways drift must stay under.
     */
    private int minFlingLength;
    /**
     * Used only to turn the fling velocity into a fraction for the debug log.
     */
    private float maxFlingVelocity;

    /**
     * Communication with the TopMenuHolder
     */
    private float position = 1;
    /**
     * The hosting Context, cast in init; it answers isTopScrollable and receives the open and
     * close requests.
     */
    private TopMenuHolder activity;

    public SingleScreenContentView(Context context) {
        super(context);
        init(context);
    }

    public SingleScreenContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SingleScreenContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SingleScreenContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        minFlingLength = context.getResources().getDimensionPixelSize(R.dimen.an_fling_min_size);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        activity = (TopMenuHolder) context;
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                Log.d(TAG, "onDown");
                // Returning true from onDown keeps the detector tracking the gesture, so it can
                // later report onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                float velocityPercentY = velocityY / maxFlingVelocity;
                Log.d(TAG, "onFling " + velocityY + " " + e1.getY() + " " + e2.getY() + " " + velocityPercentY);
                // opens the top menu on a long enough, mostly vertical downward fling
                boolean result = false;
                // Example with minFlingLength 100: a fling from y=200 to y=350 with 40 px of
                // sideways drift opens the menu, since 150 > 100 and 40 < 100. The same drop with
                // 120 px of drift does not, and nothing opens while isTopScrollable is false.
                if (velocityY > 0 && (e2.getY() - e1.getY() > minFlingLength)
                        && Math.abs(e1.getX() - e2.getX()) < minFlingLength && activity.isTopScrollable()) {
                    activity.openTopMenu();
                    result = true;
                }

                return result;
            }

        });
        // Being long-clickable makes super.onTouchEvent return true on ACTION_DOWN, so the rest of
        // the gesture is delivered to this view.
        setLongClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        // Intercept stays false, so children get every event untouched.
        if (position < 0) {
            // negative: disabled
        } else if (position == 0) {
            // While the menu is fully open, intercepting gives children ACTION_CANCEL and sends
            // the rest of the stream to onTouchEvent, which also closes the menu.
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            result = true;
        } else {
            // The detector only observes here; result stays false, so children still receive the
            // events.
            if (!super.onInterceptTouchEvent(ev)) {
                mDetector.onTouchEvent(ev);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = super.onTouchEvent(event);

        if (position == 0) {
            Log.d(TAG, "closeTopMenu");
            activity.closeTopMenu();
            result = true;
        } else if (position > 0 && (!result || event.getActionMasked() != MotionEvent.ACTION_DOWN)) {
            // The down event was already passed to the detector in onInterceptTouchEvent.
            mDetector.onTouchEvent(event);
        }

        return result;
    }

    /**
     * @param position 0 when the top menu is fully open, negative to disable touch handling
     */
    public void setPosition(float position) {
        this.position = position;
    }

}
