package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * Scales a view as a panel moves. Each axis has a factor: the view's scale on that axis goes from 1
 * at updateScale(0) to the factor at updateScale(1). A factor of 0 leaves that axis alone. The view
 * is scaled from its top edge, or from its bottom edge, as the factory decided.
 */
public class Transformer {

    private final View view;
    private final boolean fromTop;
    private final Interpolator interpolator;
    private float xScaleFactor;
    private float yScaleFactor;
    private float lastScale;

    Transformer(View view, boolean fromTop, Interpolator interpolator) {
        this.view = view;
        this.fromTop = fromTop;
        this.interpolator = interpolator;
    }

    public void setXScaleFactor(float xScaleFactor) {
        this.xScaleFactor = xScaleFactor;
        updateScale(lastScale);
    }

    public void setYScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor;
        updateScale(lastScale);
    }

    /**
     * @param scale 0 to 1, how far the transformation has gone
     */
    public void updateScale(float scale) {
        lastScale = scale;
        float progress = interpolator != null ? interpolator.getInterpolation(scale) : scale;

        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(fromTop ? 0f : view.getHeight());

        view.setScaleX(xScaleFactor == 0f ? 1f : 1f + (xScaleFactor - 1f) * progress);
        view.setScaleY(yScaleFactor == 0f ? 1f : 1f + (yScaleFactor - 1f) * progress);
    }
}
