// Stand-in for swipe-to-dismiss-undo's com.hudomju.swipe.OnItemClickListener: hears a tap on a row.
package com.hudomju.swipe;

import android.view.View;

public interface OnItemClickListener {

    /**
     * @param view     the innermost shown view of the row under the tap (the row itself when it
     *                 has no children there)
     * @param position the row's adapter position
     */
    void onItemClick(View view, int position);
}
