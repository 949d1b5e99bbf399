// Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.adapter.RecyclerViewAdapter: the
// RecyclerView whose rows SwipeToDismissTouchListener swipes away.
package com.hudomju.swipe.adapter;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewAdapter {

    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
