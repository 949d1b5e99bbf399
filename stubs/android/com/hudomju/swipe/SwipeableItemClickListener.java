// Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.SwipeableItemClickListener: turns a tap
// (not a swipe or a scroll) on a RecyclerView row into a click with the tapped view and position.
package com.hudomju.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)) {
            View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (row != null) {
                int position = recyclerView.getChildAdapterPosition(row);
                if (position != RecyclerView.NO_POSITION) {
                    int x = (int) e.getX() - row.getLeft();
                    int y = (int) e.getY() - row.getTop();
                    listener.onItemClick(innermostViewAt(row, x, y), position);
                }
            }
        }
        return false;
    }

    /**
     * @return the innermost shown view at the point, given in the view's coordinates
     */
    private static View innermostViewAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect hit = new Rect();
            // the child drawn last is on top
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                child.getHitRect(hit);
                if (hit.contains(x, y)) {
                    return innermostViewAt(child, x - hit.left, y - hit.top);
                }
            }
        }
        return view;
    }

    /**
     * Not called: taps are only watched, never intercepted.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    /**
     * Taps are watched in every case.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
