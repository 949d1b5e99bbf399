/*
 * Shows one of three looks for a play control by switching between an icon and an indeterminate
 * spinner stacked in the same frame; setState applies a look and remembers it for getState.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

/**
 * Play control of a stream card: the play icon while paused, the pause icon while playing and a
 * spinner while loading.
 */
public class PlayButton extends FrameLayout {

    public enum State {
        PLAYING,
        PAUSED,
        LOADING
    }

    private ImageView icon;
    private ProgressBar loading;
    /**
     * Last state given to setState; PAUSED right after construction.
     */
    private State state;

    public PlayButton(Context context) {
        super(context);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loading = new ProgressBar(context);
        loading.setIndeterminate(true);
        // Added after the icon, so it is drawn on top, centered in the frame.
        addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Starts paused, so the play icon shows until a caller sets another state.
        setState(State.PAUSED);
    }

    /**
     * Each branch sets the visibility of both children, so no mix of icon and spinner is left from
     * the last state.
     */
    public void setState(State state) {
        this.state = state;
        switch (state) {
            case PLAYING:
                icon.setImageResource(R.drawable.p_u_pause);
                icon.setContentDescription("pause");
                icon.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
                break;
            case LOADING:
                // The icon keeps its previous image while hidden; the image is set again when
                // PLAYING or PAUSED comes back.
                icon.setVisibility(GONE);
                loading.setVisibility(VISIBLE);
                break;
            case PAUSED:
            default:
                icon.setImageResource(R.drawable.p_u_play);
                icon.setContentDescription("play");
                icon.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
                break;
        }
    }

    public State getState() {
        return state;
    }
}
