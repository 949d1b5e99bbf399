package com.fenvitor.player.library.ui.engine.views.utils;

import android.content.Context;

/**
 * Draws a divider drawable under every row of a vertical list but the last, for the engine's
 * settings lists
 */
public class DividerItemDecoration extends com.fenvitor.player.library.ui.utils.DividerItemDecoration {

    public DividerItemDecoration(Context context, int drawableId) {
        super(context, drawableId);
    }
}
