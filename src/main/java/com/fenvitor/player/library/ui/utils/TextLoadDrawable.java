/*
 * Draws rows of rounded grey bars as a placeholder for loading text, sized in dp and coloured by
 * the shared pulse phase. The number of bars is worked out from the bounds' height on each draw.
 * The alpha from setAlpha is kept in a field so it survives the colour change made on every frame.
 */
package com.fenvitor.player.library.ui.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.fenvitor.player.library.ui.engine.Util;

/**
 * Placeholder for text that is still loading: grey bars, one a line, the last one shorter,
 * pulsing with the other placeholders
 */
public class TextLoadDrawable extends Drawable implements LoadDrawableManager.LoadDrawable {

    private static final int LIGHT = 0xFFE6E6E6;
    private static final int DARK = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar height 10dp and gap 6dp, converted to pixels with the screen density.
     */
    private final float lineHeight;
    private final float lineGap;
    private final RectF line = new RectF();
    private float phase;
    private int alpha = 255;

    public TextLoadDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 10 * density;
        lineGap = 6 * density;
    }

    @Override
    public void setPhase(float phase) {
        this.phase = phase;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(Util.mixTwoColors(DARK, LIGHT, phase));
        // Reapplied after setColor, which would otherwise reset it to the colour's full alpha.
        paint.setAlpha(alpha);
        // Counts how many bar-plus-gap steps fit, with no gap after the last bar. At density 1, a
        // height of 50 gives (50+6)/16 = 3 bars. At least one bar is drawn even in very small
        // bounds.
        int lines = Math.max(1, (int) ((bounds.height() + lineGap) / (lineHeight + lineGap)));
        for (int i = 0; i < lines; i++) {
            float top = bounds.top + i * (lineHeight + lineGap);
            // Only the last of several bars is cut to 60% of the width; a single bar spans the
            // full width.
            float right = i == lines - 1 && lines > 1 ? bounds.left + bounds.width() * 0.6f : bounds.right;
            // A bar that would pass the bottom of the bounds is clipped there.
            line.set(bounds.left, top, right, Math.min(top + lineHeight, bounds.bottom));
            canvas.drawRoundRect(line, lineHeight / 4, lineHeight / 4, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the gaps between bars and the end of the short last bar are left
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
