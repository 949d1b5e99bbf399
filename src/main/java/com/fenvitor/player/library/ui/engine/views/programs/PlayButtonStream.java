/*
 * Shows a round play control as one of three stacked child views: a static image when paused, an
 * animation when playing, or a spinner when loading. Every constructor inflates the layout through
 * init, which tints the animation and spinner white and starts in the paused state. Callers then
 * switch the view with setState, which shows exactly one child and starts or stops the animation.
 * When measured, the control scales the margins of all three children to the height it is given.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;

public class PlayButtonStream extends FrameLayout {
    private ImageView imageView;
    private PlayAnimationView playAnimationView;
    private ProgressBar loadingView;

    public PlayButtonStream(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Must run after the superclass constructor, because it inflates into this view and looks up
     * children that setState and onMeasure rely on being non-null.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.an_play_button_stream, this, true);
        imageView = (ImageView) findViewById(R.id.image);
        playAnimationView = (PlayAnimationView) findViewById(R.id.play_animation);
        playAnimationView.setVisibility(GONE);
        playAnimationView.setColor(Color.WHITE);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        // Applies a white color filter to the spinner's indeterminate drawable in multiply mode.
        loadingView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        setState(State.PAUSED);
    }

    /**
     * Each case sets all three children, so the result does not depend on the previous state, and
     * repeated calls with the same state are harmless.
     */
    public void setState(State state) {
        switch (state) {
            case PLAYING: {
                playAnimationView.setVisibility(VISIBLE);
                playAnimationView.start();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(GONE);
            } break;
            case PAUSED: {
                playAnimationView.setVisibility(GONE);
                // The animation is stopped as well as hidden, so it does not keep running while it
                // cannot be seen.
                playAnimationView.stop();
                loadingView.setVisibility(GONE);
                imageView.setVisibility(VISIBLE);
            } break;
            case LOADING: {
                playAnimationView.setVisibility(GONE);
                playAnimationView.stop();
                loadingView.setVisibility(VISIBLE);
                imageView.setVisibility(GONE);
            } break;
        }
    }

    /**
     * Margins scale with the measured height, so a larger button keeps the same proportions as the
     * default size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minh = getSuggestedMinimumHeight();
        int myHeight = getDefaultSize(minh, heightMeasureSpec);
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half);
        int defaultSize = getContext().getResources().getDimensionPixelSize(R.dimen.an_play_button_stream_size);
        // Integer arithmetic truncates. For example, a padding of 8 px, a default size of 48 px
        // and a height of 96 px give 8 * 96 / 48 = 16 px of margin on every side.
        int hPadding = padding * myHeight / defaultSize;
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playAnimationView.getLayoutParams();
        playParams.setMargins(hPadding, hPadding, hPadding, hPadding);

        FrameLayout.LayoutParams loadingParams = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
        loadingParams.setMargins(hPadding, hPadding, hPadding, hPadding);
        FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imageParams.setMargins(hPadding, hPadding, hPadding, hPadding);
        // The margins are set before the superclass measures its children, so this same pass
        // already uses the new values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public enum State {
        PLAYING,
        LOADING,
        PAUSED
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayButtonStream(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
