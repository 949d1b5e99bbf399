/*
 * Checks how ResizeAndMoveTransformer changes a plain 100 by 50 view with a left margin of 10.
 * Width moves from the original toward a target as the scale goes from 0 to 1 and is held between
 * the two. Height is left alone. The left margin follows the same interpolation without any clamp.
 */
package com.fenvitor.player.library.ui.engine.views.player.transformer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResizeAndMoveTransformerTest {
    private View panel() {
        View view = new View(RuntimeEnvironment.getApplication());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 50);
        params.leftMargin = 10;
        view.setLayoutParams(params);
        return view;
    }

    @Test
    public void sizeFollowsScaleAndStaysBetweenOriginalAndTarget() {
        View view = panel();
        ResizeAndMoveTransformer transformer = new ResizeAndMoveTransformer(view);
        transformer.setTargetWidth(300);
        // 100 + 0.5 * (300 - 100) = 200.
        transformer.updateScale(0.5f);
        assertEquals(200, view.getLayoutParams().width);
        assertEquals(50, view.getLayoutParams().height);
        // A scale of 2 would give 500 and is held at the target 300. A scale of -1 would give -100
        // and is held at the original 100.
        transformer.updateScale(2f);
        assertEquals(300, view.getLayoutParams().width);
        transformer.updateScale(-1f);
        assertEquals(100, view.getLayoutParams().width);
    }

    @Test
    public void marginMovesPastTargetUnclamped() {
        View view = panel();
        ResizeAndMoveTransformer transformer = new ResizeAndMoveTransformer(view);
        transformer.setTargetMarginLeft(30);
        // 10 + 2 * (30 - 10) = 50, beyond the target of 30.
        transformer.updatePosition(2f);
        assertEquals(50, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }
}
