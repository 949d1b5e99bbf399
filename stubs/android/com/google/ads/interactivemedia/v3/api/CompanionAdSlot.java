// Stand-in for the Google IMA SDK's CompanionAdSlot (interactivemedia v3), which cannot run here: a container
// that the stand-in ad fills with a placeholder labelled "Ad" of the slot's size while it plays.
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class CompanionAdSlot {

    private ViewGroup container;
    private int width;
    private int height;
    private TextView placeholder;

    CompanionAdSlot() {
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** True while the placeholder is in the slot. */
    public boolean isFilled() {
        return placeholder != null;
    }

    void fill() {
        if (container == null || placeholder != null) {
            return;
        }
        placeholder = new TextView(container.getContext());
        placeholder.setText("Ad " + width + "x" + height);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        container.addView(placeholder, new ViewGroup.LayoutParams(dp(width), dp(height)));
    }

    void clear() {
        if (placeholder != null) {
            container.removeView(placeholder);
            placeholder = null;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                container.getResources().getDisplayMetrics());
    }
}
