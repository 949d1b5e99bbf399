/*
 * Interpolates a view's width, height, left margin and top margin between the values in its
 * MarginLayoutParams at construction and targets set later. Each setter stores the target and the
 * difference between target and original. updateScale and updatePosition compute original plus
 * scale times that difference and write the params back to the view. Targets must be set before
 * updates for anything to move, because until then every target equals its original. The view's
 * layout params must already be MarginLayoutParams when the constructor runs.
 */
package com.fenvitor.player.library.ui.engine.views.player.transformer;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ResizeAndMoveTransformer {
    private static final String TAG = ResizeAndMoveTransformer.class.getSimpleName();

    private final View view;
    private final ViewGroup.MarginLayoutParams layoutParams;
    /**
     * Differences between target and original. They stay 0 until a setter receives a value
     * different from the original.
     */
    private float widthScale;
    private float heightScale;
    private float leftScale;
    private float topScale;
    private int originalWidth;
    private int originalHeight;
    private int originalMarginLeft;
    private int originalMarginTop;
    private int targetWidth;
    private int targetHeight;
    private int targetMarginLeft;
    private int targetMarginTop;

    public ResizeAndMoveTransformer(View view) {
        this.view = view;
        // The same params object is edited and reapplied on every update, so changes accumulate on
        // it.
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalWidth = layoutParams.width;
        originalHeight = layoutParams.height;
        originalMarginLeft = layoutParams.leftMargin;
        originalMarginTop = layoutParams.topMargin;
        // Targets start equal to the originals, so updates leave the view unchanged until a setter
        // is called.
        targetHeight = originalHeight;
        targetWidth = originalWidth;
        targetMarginLeft = originalMarginLeft;
        targetMarginTop = originalMarginTop;

        Log.d(TAG, "originalLeft=" + originalMarginLeft + " originalTop=" + originalMarginTop);
    }

    /**
     * For example, with width 100, target 300 and scale 0.5, the new width is 100 + 0.5 × 200 =
     * 200. At scale 1.5 it would be 400, clamped to 300.
     */
    public void updateScale(float scale) {
        if (originalWidth != targetWidth) {
            layoutParams.width = getNewValue(originalWidth, targetWidth, scale, widthScale);
        } else {
            layoutParams.width = originalWidth;
        }
        if (originalHeight != targetHeight) {
            layoutParams.height = getNewValue(originalHeight, targetHeight, scale, heightScale);
        } else {
            layoutParams.height = originalHeight;
        }
        view.setLayoutParams(layoutParams);
    }

    private int getNewValue(int originalSize, int targetSize, float scale, float sizeScale) {
        int value = (int) (originalSize + scale * sizeScale);
        // The result is clamped between original and target in either direction. For example,
        // shrinking 300 to 100 at scale 0.25 gives 300 − 50 = 250.
        if (originalSize < targetSize) {
            if (value < originalSize) {
                value = originalSize;
            }
            if (value > targetSize) {
                value = targetSize;
            }
        } else {
            if (value < targetSize) {
                value = targetSize;
            }
            if (value > originalSize) {
                value = originalSize;
            }
        }
        return value;
    }

    /**
     * Margins are not clamped, so a scale outside 0 to 1 moves the view past the target or before
     * the original.
     */
    public void updatePosition(float scale) {

        if (originalMarginLeft != targetMarginLeft) {
            layoutParams.leftMargin = (int) (originalMarginLeft + leftScale * scale);
        }

        if (originalMarginTop != targetMarginTop) {
            layoutParams.topMargin = (int) (originalMarginTop + topScale * scale);
        }

        view.setLayoutParams(layoutParams);
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        if (targetWidth != originalWidth) {
            widthScale = targetWidth - originalWidth;
        }
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        if (targetHeight != originalHeight) {
            heightScale = targetHeight - originalHeight;
        }
    }

    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;
        if (targetMarginLeft != originalMarginLeft) {
            leftScale = targetMarginLeft - originalMarginLeft;
        }
    }

    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;
        if (targetMarginTop != originalMarginTop) {
            topScale = targetMarginTop - originalMarginTop;
        }
    }
}
