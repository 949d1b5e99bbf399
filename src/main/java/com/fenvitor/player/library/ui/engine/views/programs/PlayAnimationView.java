/*
 * Draws three vertical bars up from the bottom of the padded area. Their heights come from a phase
 * that a repeating linear ValueAnimator moves from 0 to 1 every PERIOD milliseconds. start creates
 * the animator and stop cancels it and resets the phase. onDraw uses moving or resting heights
 * depending on whether the animator is running, and detaching from the window also stops it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * "Now playing" indicator: three bars rising and falling out of step while started, resting low
 * while stopped.
 */
public class PlayAnimationView extends View {

    private static final int BARS = 3;
    /**
     * Milliseconds for one full rise and fall of each bar.
     */
    private static final long PERIOD = 900;
    // bar heights (as a part of the view's height) at rest
    private static final float REST_LEVEL = 0.3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public PlayAnimationView(Context context) {
        super(context);
        init();
    }

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void start() {
        // Calling start while running does nothing, so the bars don't jump back to phase 0.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PERIOD);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Dropped so isRunning is false and onDraw falls back to resting heights.
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless animator, which would otherwise keep invalidating a view that is no
        // longer on screen.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // bars and gaps share the width: 3 bars, 2 gaps of half a bar
        float barWidth = width / (BARS + (BARS - 1) * 0.5f);
        for (int i = 0; i < BARS; i++) {
            float level = REST_LEVEL;
            if (isRunning()) {
                // each bar runs a third of a period after the previous one
                double angle = 2 * Math.PI * (phase + i / (float) BARS);
                // Maps the sine to 0..1 and then to REST_LEVEL..1, so a running bar never drops
                // below its resting height. At phase 0, bar 0 gets sin(0) = 0, so its level is 0.3
                // + 0.7 * 0.5 = 0.65; bar 1 gets sin(2π/3) ≈ 0.87, so its level is ≈ 0.95.
                level = REST_LEVEL + (1f - REST_LEVEL) * (float) (0.5 + 0.5 * Math.sin(angle));
            }
            float left = getPaddingLeft() + i * barWidth * 1.5f;
            float bottom = getPaddingTop() + height;
            // Drawn upward from the bottom edge, so level is the filled share of the height.
            canvas.drawRect(left, bottom - level * height, left + barWidth, bottom, paint);
        }
    }
}
