// Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.SwipeToDismissTouchListener: a touch
// listener for a RecyclerView that lets a row be swiped away sideways. A row swiped past half its
// width (or flung) slides out and its dismiss becomes pending: when the row is a ViewGroup with two
// children, the first (the content) slides and the second (the undo bar) is shown meanwhile. A
// pending dismiss is confirmed after the dismiss delay, by processPendingDismisses or by touching
// another row, and taken back by undoPendingDismiss.
package com.hudomju.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.hudomju.swipe.adapter.RecyclerViewAdapter;

public class SwipeToDismissTouchListener<SomeCollectionView extends RecyclerViewAdapter> implements View.OnTouchListener {

    public interface DismissCallbacks<SomeCollectionView extends RecyclerViewAdapter> {
        boolean canDismiss(int position);

        /** the row was swiped away; its dismiss waits for confirmation or undo */
        void onPendingDismiss(SomeCollectionView recyclerView, int position);

        /** the dismiss of the row at the position is confirmed */
        void onDismiss(SomeCollectionView recyclerView, int position);
    }

    private static final long ANIMATION_TIME = 200;

    private final SomeCollectionView collectionView;
    private final RecyclerView recyclerView;
    private final DismissCallbacks<SomeCollectionView> callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private long dismissDelay = -1;
    private boolean paused;

    // the row being touched
    private float downX;
    private float downY;
    private boolean swiping;
    private View downRow;
    private int downPosition = RecyclerView.NO_POSITION;
    private VelocityTracker velocityTracker;

    // the row whose dismiss is pending
    private View pendingRow;
    private int pendingPosition = RecyclerView.NO_POSITION;

    private final Runnable confirmPendingDismiss = new Runnable() {
        @Override
        public void run() {
            processPendingDismisses();
        }
    };

    public SwipeToDismissTouchListener(SomeCollectionView collectionView, DismissCallbacks<SomeCollectionView> callbacks) {
        this.collectionView = collectionView;
        this.recyclerView = collectionView.getRecyclerView();
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(recyclerView.getContext());
        slop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * @param dismissDelayMillis how long a dismiss stays pending before it is confirmed; a
     *                           negative value waits for processPendingDismisses
     */
    public void setDismissDelay(int dismissDelayMillis) {
        this.dismissDelay = dismissDelayMillis;
    }

    /**
     * @return a scroll listener that stops swipes while the list is dragged
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (pendingRow != null && row != pendingRow) {
                    processPendingDismisses();
                    // the list changes once the dismiss is handled
                    row = recyclerView.findChildViewUnder(event.getX(), event.getY());
                }
                if (row == null || row == pendingRow) {
                    return false;
                }
                int position = recyclerView.getChildAdapterPosition(row);
                if (position == RecyclerView.NO_POSITION || !callbacks.canDismiss(position)) {
                    return false;
                }
                downRow = row;
                downPosition = position;
                downX = event.getRawX();
                downY = event.getRawY();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    View content = content(downRow);
                    content.setTranslationX(deltaX);
                    content.setAlpha(Math.max(0f, Math.min(1f, 1f - Math.abs(deltaX) / downRow.getWidth())));
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float deltaX = event.getRawX() - downX;
                    float velocityX = velocityTracker.getXVelocity();
                    boolean fling = Math.abs(velocityX) >= minFlingVelocity
                            && Math.abs(velocityX) > Math.abs(velocityTracker.getYVelocity())
                            && (velocityX < 0) == (deltaX < 0);
                    if (Math.abs(deltaX) > downRow.getWidth() / 2f || fling) {
                        swipeAway(downRow, downPosition, deltaX < 0);
                    } else {
                        slideBack(downRow);
                    }
                }
                resetTouch();
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null && swiping) {
                    slideBack(downRow);
                }
                resetTouch();
                return false;
            }

            default:
                return false;
        }
    }

    /**
     * Confirms the pending dismiss, if there is one.
     *
     * @return whether there was one
     */
    public boolean processPendingDismisses() {
        if (pendingRow == null) {
            return false;
        }
        View row = pendingRow;
        int position = pendingPosition;
        clearPending();
        restore(row);
        callbacks.onDismiss(collectionView, position);
        return true;
    }

    /**
     * Takes the pending dismiss back: the row slides in again.
     *
     * @return whether there was one
     */
    public boolean undoPendingDismiss() {
        if (pendingRow == null) {
            return false;
        }
        View row = pendingRow;
        clearPending();
        View undoBar = undoBar(row);
        if (undoBar != null) {
            undoBar.setVisibility(View.GONE);
        }
        slideBack(row);
        return true;
    }

    private void swipeAway(final View row, final int position, boolean toLeft) {
        content(row).animate()
                .translationX(toLeft ? -row.getWidth() : row.getWidth())
                .alpha(0f)
                .setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        View undoBar = undoBar(row);
                        if (undoBar != null) {
                            undoBar.setVisibility(View.VISIBLE);
                        }
                        pendingRow = row;
                        pendingPosition = position;
                        callbacks.onPendingDismiss(collectionView, position);
                        if (undoBar == null) {
                            // nothing to undo with: the dismiss is final
                            processPendingDismisses();
                        } else if (dismissDelay >= 0) {
                            recyclerView.postDelayed(confirmPendingDismiss, dismissDelay);
                        }
                    }
                });
    }

    private void slideBack(View row) {
        content(row).animate().translationX(0f).alpha(1f).setDuration(ANIMATION_TIME);
    }

    /** puts a swiped row back as it was, for the list to show it again or rebind it */
    private void restore(View row) {
        View content = content(row);
        content.animate().cancel();
        content.setTranslationX(0f);
        content.setAlpha(1f);
        View undoBar = undoBar(row);
        if (undoBar != null) {
            undoBar.setVisibility(View.GONE);
        }
    }

    private void clearPending() {
        recyclerView.removeCallbacks(confirmPendingDismiss);
        pendingRow = null;
        pendingPosition = RecyclerView.NO_POSITION;
    }

    private void resetTouch() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
        downRow = null;
        downPosition = RecyclerView.NO_POSITION;
    }

    /** the part of a row that slides: its first child when it has an undo bar, else the row */
    private static View content(View row) {
        return undoBar(row) != null ? ((ViewGroup) row).getChildAt(0) : row;
    }

    /** the second child of a row that has two */
    private static View undoBar(View row) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
            return ((ViewGroup) row).getChildAt(1);
        }
        return null;
    }
}
