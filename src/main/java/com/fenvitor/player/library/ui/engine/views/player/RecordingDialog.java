/*
 * Builds an AlertDialog around the inflated an_recording_dialog layout: a message naming the
 * recordings tab, and a "do not ask again" checkbox. Record optionally saves the checkbox choice,
 * then asks PlayerManager to start recording. Cancel only closes the dialog. It starts no
 * recording and ignores the checkbox.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;

/**
 * Notice shown before the first recording of a live stream: what recording does and where the
 * recordings are kept. Record starts it; "do not ask again" keeps the notice from showing again.
 */
public class RecordingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog provides the container through
        // setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.an_recording_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.message);
        // "%@" names the tab where the recordings are listed
        message.setText(StringsManager.getInstance().getString(R.string.an_recording_dialog_message)
                .replace("%@", StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title)));
        // Declared final so the Record click listener can read its state when the button is
        // pressed.
        final CheckBox doNotAskAgain = (CheckBox) view.findViewById(R.id.do_not_ask_again);
        doNotAskAgain.setText(StringsManager.getInstance().getString(R.string.an_do_not_ask_again));

        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_recording_dialog_title))
                .setView(view)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_recording_dialog_record), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checkbox is honoured only on Record, so ticking it and then
                        // cancelling leaves the notice enabled.
                        if (doNotAskAgain.isChecked()) {
                            RecordingsManager.getInstance().setDoNotShowRecordingMessage();
                        }
                        // Recording starts after the preference has been stored.
                        PlayerManager.getInstance().startRecording();
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }
}
