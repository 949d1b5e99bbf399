/*
 * Builds a blocking alert whose two buttons both end by finishing the host activity, so the app
 * cannot be used past this prompt. The update button first opens the application's store URL in
 * the system browser when one is set. Titles and labels are read through StringsManager.
 */
package com.fenvitor.player.library.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.utils.Actions;

/**
 * Shown at start when the store has a newer version than the installed one: the app does not go
 * on, it offers the application's store page and closes.
 */
public class NewVersionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When not cancelable, back and outside touches do nothing, so the user must pick a
        // button, and each one finishes the activity.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_new_version_title))
                .setMessage(StringsManager.getInstance().getString(R.string.an_new_version_message))
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_new_version_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String storeUrl = ApplicationManager.getInstance().getApplication().getPlayStoreUrl();
                        // When the application has no store URL, nothing is opened, but the
                        // activity still closes below.
                        if (storeUrl != null) {
                            Actions.invokeSystemBrowser(getActivity(), storeUrl);
                        }
                        getActivity().finish();
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create();
    }
}
