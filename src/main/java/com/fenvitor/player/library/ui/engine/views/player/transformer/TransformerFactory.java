package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Builds the transformers the player uses to follow its sliding panel.
 */
public class TransformerFactory {

    /**
     * @param fromTop      true to keep the view's top edge in place while it scales, false for
     *                     its bottom edge
     * @param view         the view to scale
     * @param interpolator how the scale follows the panel; null follows it linearly
     */
    public Transformer getTransformer(boolean fromTop, View view, Interpolator interpolator) {
        return new Transformer(view, fromTop, interpolator);
    }
}
