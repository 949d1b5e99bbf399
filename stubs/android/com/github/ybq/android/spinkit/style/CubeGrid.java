// Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.style.CubeGrid: a loading
// indicator drawable, a 3x3 grid of squares that fade out and in, one diagonal after another.
package com.github.ybq.android.spinkit.style;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class CubeGrid extends Drawable implements Animatable {

    private static final int GRID = 3;
    private static final long DURATION = 1300;
    /** share of the cycle between the waves of two neighbouring diagonals */
    private static final float DIAGONAL_DELAY = 0.1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private int color = Color.WHITE;
    private int alpha = 255;
    private float fraction;

    public CubeGrid() {
        paint.setStyle(Paint.Style.FILL);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int side = Math.min(bounds.width(), bounds.height());
        if (side <= 0) {
            return;
        }
        float cell = side / (float) GRID;
        float left = bounds.left + (bounds.width() - side) / 2f;
        float top = bounds.top + (bounds.height() - side) / 2f;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                float phase = fraction - (row + column) * DIAGONAL_DELAY;
                phase -= (float) Math.floor(phase);
                // full for the first and last part of the cycle, faded out half way
                float level = Math.abs(1f - 2f * phase);
                paint.setColor(color);
                // Each cube here only fades, down to 15% of its alpha half way through its cycle,
                // while SpinKit's own CubeGrid keeps the cubes opaque and shrinks each one to
                // nothing and back.
                paint.setAlpha((int) (Color.alpha(color) * (alpha / 255f) * (0.15f + 0.85f * level)));
                float x = left + column * cell;
                float y = top + row * cell;
                canvas.drawRect(x, y, x + cell, y + cell, paint);
            }
        }
    }

    @Override
    public void start() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        fraction = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
