/*
 * Fills its bounds with a solid colour blended between two greys by the pulse phase that the
 * loading-placeholder manager sets. Each setPhase call stores the phase and requests a redraw.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.fenvitor.player.library.ui.engine.Util;

/**
 * Placeholder for an image that is still loading: a grey area pulsing with the other placeholders
 */
public class ImageLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {

    private static final int LIGHT = 0xFFEEEEEE;
    private static final int DARK = 0xFFD6D6D6;

    private final Paint paint = new Paint();
    /**
     * Set by the manager, from 0 to 1; it decides how far draw mixes from DARK towards LIGHT.
     */
    private float phase;

    public ImageLoadDrawable(Context context) {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setPhase(float phase) {
        this.phase = phase;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // setColor replaces the paint's alpha with the colour's own, so the alpha from setAlpha is
        // saved first and restored after.
        int alpha = paint.getAlpha();
        paint.setColor(Util.mixTwoColors(DARK, LIGHT, phase));
        paint.setAlpha(alpha);
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as opaque, matching the fully opaque grey colours.
        return PixelFormat.OPAQUE;
    }
}
