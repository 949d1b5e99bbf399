/*
 * A compact, custom-drawn control that starts or stops a personal recording and shows its current
 * state. When attached to a window it subscribes on the main thread to the recordings manager's
 * status stream; each update stores the status, schedules a redraw and tracks whether a recording
 * was running, so a toast appears when one ends. Detaching unsubscribes. Drawing paints a
 * translucent rounded background with a border, a filled circle when idle or a square while
 * recording, then "REC" or the elapsed progress. A click either opens a recording dialog through
 * the weakly held fragment manager or calls the player manager directly.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager.PersonalRecordingStatus;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RecordingButton extends View {
    private static final String TAG = RecordingButton.class.getSimpleName();

    /**
     * Held weakly so this view does not keep the fragment manager alive. It stays null until
     * setFragmentManager is called, and clicks then skip the dialog path.
     */
    private WeakReference<FragmentManager> fragmentManager;

    private int textColor = Color.BLACK;
    private float borderSize = 0;
    private float borderRadius = 0;
    /**
     * Applied as the layout width and left margin by setVisibility when shown. Both collapse to 0
     * otherwise.
     */
    private int visibleWidth = 0;
    private int visibleMargin = 0;
    private float iconMargin = 0;
    private float iconSize = 0;
    private float textSize = 0;
    private float textSizeSmall = 0;

    private Subscription subscription = null;
    private final Rect textBounds = new Rect();
    /**
     * Starts as a stop status, so the first draw shows the idle "REC" label before any update
     * arrives.
     */
    private PersonalRecordingStatus recordingStatus = PersonalRecordingStatus.newStop();
    /**
     * True while the last status seen was not STOP. The subscriber uses it to toast only on a
     * transition into STOP, not on a STOP that arrives while idle.
     */
    private boolean recording = false;

    public RecordingButton(Context context) {
        super(context);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecordingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor routes here, so dimensions are read from resources once instead of on
     * every draw.
     */
    private void init(Context context) {
        // init constants from resources
        this.borderSize = context.getResources().getDimension(R.dimen.an_recording_button_stroke_size);
        this.borderRadius = context.getResources().getDimension(R.dimen.an_recording_button_radius);
        this.visibleWidth = context.getResources().getDimensionPixelSize(R.dimen.an_recording_button_width);
        this.visibleMargin = context.getResources().getDimensionPixelSize(R.dimen.an_recording_button_margin);
        this.iconMargin = context.getResources().getDimension(R.dimen.an_recording_button_icon_margin);
        this.iconSize = context.getResources().getDimension(R.dimen.an_recording_button_icon_size);
        this.textSize = context.getResources().getDimension(R.dimen.an_recording_button_text_size);
        this.textSizeSmall = context.getResources().getDimension(R.dimen.an_recording_button_text_size_small);

        // register click listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idle, a click starts a recording; any other action stops it.
                if(recordingStatus.action == PersonalRecordingStatus.Action.STOP) {

                    FragmentManager fm = null;
                    if(fragmentManager != null){
                        fm = fragmentManager.get();
                    }

                    // The dialog is used only when the manager asks for it and the fragment
                    // manager is still reachable. Otherwise recording starts immediately, so an
                    // unset or collected fragment manager silently bypasses the dialog.
                    if(RecordingsManager.getInstance().isShowRecordingDialog() && fm != null){
                        RecordingDialog recordingFragment = new RecordingDialog();
                        recordingFragment.show(fm, "dialog");
                    }else {
                        PlayerManager.getInstance().startRecording();
                    }
                } else {
                    PlayerManager.getInstance().stopRecording();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.d(TAG, "draw");

        // A zero width occurs while setVisibility has collapsed the view, so nothing is painted.
        if(getWidth() == 0){
            // return if view is not proper visible
            return;
        }

        // draw background
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeWidth(borderSize);
        rectPaint.setColor(Util.parseColor("#502A2A2A"));

        // draw border
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(textColor);
        borderPaint.setAntiAlias(true);

        // The same rectangle is drawn twice: the fill first, then the border stroke on top in the
        // text colour.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, rectPaint);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, borderPaint);

        // icon
        Paint iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setColor(Util.parseColor("#F24C56"));
        iconPaint.setAntiAlias(true);

        if(recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
            // draw circle

            canvas.drawCircle(iconMargin + iconSize/2.0f, getHeight() / 2, iconSize / 2.0f, iconPaint);
        }else {
            // draw rectangle

            canvas.drawRect(iconMargin, (getHeight() - iconSize)/2.0f, iconMargin + iconSize,(getHeight() - iconSize)/2.0f + iconSize, iconPaint);
        }

        // text
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);

        // The normal text size applies when idle or while progress is below 3600. From 3600 on,
        // the small size and a tighter 1.5x icon gap are used for the time text.
        if(recordingStatus.action == PersonalRecordingStatus.Action.STOP || recordingStatus.progress < 3600) {
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.MONOSPACE);
            // Bounds are measured from the first two characters of "REC" only, and that vertical
            // centre positions whatever text is drawn. The baseline is height/2 minus
            // exactCenterY; with height 40 and bounds from -10 to 0, exactCenterY is -5, so the
            // baseline is 25.
            textPaint.getTextBounds("REC", 0, 2, textBounds);

            if(recordingStatus.action == PersonalRecordingStatus.Action.STOP) {
                // draw rec label
                canvas.drawText("REC", iconMargin * 2.0f + iconSize, getHeight() / 2 - textBounds.exactCenterY(), textPaint);
            } else {
                // draw time progress

                canvas.drawText(TimeUtil.formatTime(recordingStatus.progress), iconMargin * 2.0f + iconSize, getHeight() / 2 - textBounds.exactCenterY(), textPaint);
            }

        } else {
            textPaint.setTextSize(textSizeSmall);
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.MONOSPACE);
            textPaint.getTextBounds("REC", 0, 2, textBounds);

            // draw longer time progress

            canvas.drawText(TimeUtil.formatTime(recordingStatus.progress), iconMargin * 1.5f + iconSize, getHeight() / 2 - textBounds.exactCenterY(), textPaint);
        }

    }

    public void setTextColor(int color) {
        this.textColor = color;
        postInvalidate();
    }

    /**
     * Visibility is expressed through layout size rather than passed to the superclass: shown
     * means visibleWidth plus margin, anything else means zero width and margin. It requires
     * RelativeLayout.LayoutParams to already be set on this view.
     */
    @Override
    public void setVisibility(int visibility) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        if(visibility == View.VISIBLE) {
            params.width = visibleWidth;
            params.leftMargin = visibleMargin;
        } else {
            params.width = 0;
            params.leftMargin = 0;
        }

        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");

        if(subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");

        // The null check keeps a single subscription even if attach runs again without a detach in
        // between.
        if(subscription == null) {
            subscription = RecordingsManager.getInstance().getRecordingStatusObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PersonalRecordingStatus>() {
                        @Override
                        public void call(PersonalRecordingStatus recordingStatus) {

                            RecordingButton.this.recordingStatus = recordingStatus;
                            postInvalidate();

                            if(recordingStatus.action == PersonalRecordingStatus.Action.STOP) {

                                // The toast appears only when the previous status was a running
                                // recording and this one is STOP.
                                if(recording) {
                                    // recording stopped -> show toast
                                    Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_audio_recording_stop_toast_message).replace("%@",
                                            StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title)),
                                            Toast.LENGTH_LONG).show();
                                }

                                recording = false;
                            } else {
                                recording = true;
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Must be called for clicks to be able to open the recording dialog; only a weak reference is
     * kept.
     */
    public void setFragmentManager(FragmentManager fm) {
        fragmentManager = new WeakReference<>(fm);
    }
}
