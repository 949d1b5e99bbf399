// Stand-in for Android-SpinKit's com.github.ybq.android.spinkit.SpinKitView: a ProgressBar whose
// indeterminate drawable is an animated CubeGrid.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.CubeGrid;

public class SpinKitView extends ProgressBar {

    /** false while ProgressBar's constructor sets its own drawables */
    private boolean built;

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        built = true;
        setIndeterminate(true);
        setIndeterminateDrawable(new CubeGrid());
    }

    /**
     * Replaces the drawn CubeGrid: the new one takes the old one's place and goes on animating
     * while the view is shown.
     *
     * @throws IllegalArgumentException for a drawable that is not a CubeGrid
     */
    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (!built) {
            super.setIndeterminateDrawable(d);
            return;
        }
        if (!(d instanceof CubeGrid)) {
            throw new IllegalArgumentException("the drawable must be a CubeGrid");
        }
        Drawable old = super.getIndeterminateDrawable();
        if (old == d) {
            return;
        }
        if (old != null) {
            d.setBounds(old.getBounds());
            if (old instanceof CubeGrid) {
                ((CubeGrid) old).stop();
            }
        }
        super.setIndeterminateDrawable(d);
        if (isShown()) {
            ((CubeGrid) d).start();
        }
    }

    /**
     * @return the CubeGrid drawn, or null while the ProgressBar itself is being built
     */
    @Override
    public CubeGrid getIndeterminateDrawable() {
        Drawable d = super.getIndeterminateDrawable();
        return d instanceof CubeGrid ? (CubeGrid) d : null;
    }
}
