package com.fenvitor.player.library.ui.utils;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulses every loading placeholder in step: while at least one placeholder is shown, one animator
 * moves a shared phase between 0 and 1 and back, and each placeholder draws itself for it.
 */
public class LoadDrawableManager {

    /**
     * A placeholder drawn for the current phase of the pulse
     */
    public interface LoadDrawable {
        /**
         * @param phase 0..1, how far the pulse is; the drawable redraws itself
         */
        void setPhase(float phase);
    }

    private static final long PULSE_DURATION_MS = 800;

    private static LoadDrawableManager instance;

    private final List<LoadDrawable> drawables = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator animator;
    private float phase;

    public static synchronized LoadDrawableManager getInstance() {
        if (instance == null) {
            instance = new LoadDrawableManager();
        }
        return instance;
    }

    /**
     * Starts pulsing the placeholder (and the animator, if it was the first)
     */
    public void addDrawable(final LoadDrawable drawable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!drawables.contains(drawable)) {
                    drawables.add(drawable);
                }
                drawable.setPhase(phase);
                if (animator == null) {
                    animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(PULSE_DURATION_MS);
                    animator.setRepeatCount(ValueAnimator.INFINITE);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            phase = (float) animation.getAnimatedValue();
                            for (LoadDrawable d : new ArrayList<>(drawables)) {
                                d.setPhase(phase);
                            }
                        }
                    });
                    animator.start();
                }
            }
        });
    }

    /**
     * Stops pulsing the placeholder (and the animator, if it was the last)
     */
    public void removeDrawable(final LoadDrawable drawable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                drawables.remove(drawable);
                if (drawables.isEmpty() && animator != null) {
                    animator.cancel();
                    animator = null;
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
