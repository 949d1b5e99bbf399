/*
 * Asks the user whether to share the app, with a checkbox to stop asking. Both buttons first save
 * the checkbox through AppShareManager and then report the choice to analytics for the station of
 * the last station id. Only the positive button goes on to start the share flow in the hosting
 * activity. Texts come from StringsManager, so downloaded overrides apply. StringsManager,
 * AppShareManager, AnalyticsManager and StationManager must all be initialized before the dialog
 * is created.
 */
package com.fenvitor.player.library.managers.ads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;

/**
 * dialog for sharing the app
 *
 */
public class AppShareDialog extends DialogFragment {
    private static final String TAG = AppShareDialog.class.getSimpleName();

    private boolean yes = false;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = StringsManager.getInstance().getString(R.string.an_share_app_dialog_message);
        builder.setMessage(message)

            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss");

                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d(TAG, "onDismiss");
                }
            });
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View layoutView = inflater.inflate(R.layout.an_app_share_dialog, null);
        final CheckBox box = (CheckBox) layoutView.findViewById(R.id.skip);
        box.setText(StringsManager.getInstance().getString(R.string.an_do_not_ask_again));
        builder.setView(layoutView); // Add action buttons
        builder.setPositiveButton(StringsManager.getInstance().getString(R.string.an_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The checkbox is read only inside the button handlers, so closing the dialog
                    // with back or an outside touch leaves the do-not-ask setting unchanged.
                    if (box.isChecked()) {
                        AppShareManager.getInstance().setDoNotShare();
                    }
                    AnalyticsManager.getInstance().trackShareDialogAction(
                            StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                            AnalyticsManager.Action.share_dialog_yes);
                    yes = true;
                    // Runs after the analytics event, using the dialog's activity; a successful
                    // share is recorded later by AppShareManager, not here.
                    AppShareManager.getInstance().executeShareAction(getActivity());
                }
            })
            .setNegativeButton(StringsManager.getInstance().getString(R.string.an_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (box.isChecked()) {
                        AppShareManager.getInstance().setDoNotShare();
                    }
                    AnalyticsManager.getInstance().trackShareDialogAction(
                            StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                            AnalyticsManager.Action.share_dialog_no);
                }
            });
        return builder.create();
    }
}
