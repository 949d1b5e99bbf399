/*
 * Creates one of two dialogs, chosen by stopTimer when it is created: a yes/no question that calls
 * onStopTimer, or a list of SLEEP_MINUTES choices that calls onSleepTimeSelected. The dialog
 * neither starts nor stops a timer itself; the caller does that through the listener it sets with
 * setListener. The caller must set the listener and stopTimer before the dialog is shown, because
 * both are read only when the dialog is created. Without a listener, every choice just closes the
 * dialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Sleep timer choice: while no timer runs, the minutes after which playback pauses; while one
 * runs, whether to stop it.
 */
public class SleepTimerDialog extends DialogFragment {

    /**
     * Minutes offered
     */
    static final long[] SLEEP_MINUTES = new long[]{5, 15, 30, 45, 60, 90, 120};

    public interface SleepTimerListener {
        /**
         * sleepTime is a minutes value taken from SLEEP_MINUTES, for example 30. Converting it is
         * up to the listener.
         */
        void onSleepTimeSelected(Long sleepTime);

        void onStopTimer();
    }

    private SleepTimerListener listener;
    // a running timer is offered to be stopped unless the player says none runs
    private boolean stopTimer = true;

    public void setListener(SleepTimerListener listener) {
        this.listener = listener;
    }

    /**
     * Read only in onCreateDialog, so changing it after the dialog is created does not change what
     * is shown.
     */
    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_sleep_timer_title));

        // No only closes the dialog and leaves the timer running.
        if (stopTimer) {
            builder.setMessage(StringsManager.getInstance().getString(R.string.an_sleep_timer_stop_question))
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onStopTimer();
                            }
                        }
                    })
                    .setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), null);
        } else {
            // A "%@" in the label is replaced with each minute count.
            String minutesLabel = StringsManager.getInstance().getString(R.string.an_sleep_timer_minutes);
            String[] items = new String[SLEEP_MINUTES.length];
            for (int i = 0; i < SLEEP_MINUTES.length; i++) {
                // "%@ minutes" with 30 gives "30 minutes"
                items[i] = minutesLabel.replace("%@", String.valueOf(SLEEP_MINUTES[i]));
            }
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // which is the tapped row's index, and rows follow SLEEP_MINUTES order, so
                        // index 2 passes 30.
                        listener.onSleepTimeSelected(SLEEP_MINUTES[which]);
                    }
                }
            }).setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);
        }
        return builder.create();
    }
}
