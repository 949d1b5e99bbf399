package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Root of a channel or stream row (an_stream_view, an_channel_view). When a preview drops its rows
 * it cleans them: the row stops its play animations and lets go of its click listeners.
 */
public class ProgramsPreviewEntry extends RelativeLayout {

    public ProgramsPreviewEntry(Context context) {
        super(context);
    }

    public ProgramsPreviewEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramsPreviewEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clean() {
        clean(this);
    }

    private static void clean(View view) {
        if (view instanceof PlayAnimationView) {
            ((PlayAnimationView) view).stop();
        }
        view.setOnClickListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clean(group.getChildAt(i));
            }
        }
    }
}
