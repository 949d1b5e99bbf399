/*
 * Builds a plain alert whose message lists the app version name and code, the configured
 * application name, the last station id, the user id and the Android release, SDK level and
 * device. Lines whose source is missing are skipped, and the OK button only closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;

/**
 * Details behind the version row of the application settings: version name and code, the
 * application on the backend, the user id and the device, as support asks for them.
 */
public class VersionDialog extends DialogFragment {
    private static final String TAG = VersionDialog.class.getSimpleName();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        try {
            // Flag 0 asks only for basic package data, which holds the version name and code.
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            message.append(StringsManager.getInstance().getString(R.string.an_version))
                    .append(": ").append(pi.versionName).append(" (").append(pi.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the version line is left out and the rest of the
            // message is still built.
            Log.e(TAG, "could not retrieve version number", e);
        }
        message.append("App: ").append(getActivity().getString(R.string.cfg_application_name)).append("\n");
        // The station line appears only once the application manager exists; the id itself comes
        // from a static getter.
        if (ApplicationManager.getInstance() != null) {
            message.append("Station: ").append(ApplicationManager.getLastStationId()).append("\n");
        }
        // Without a profile manager there is no user id, so the user line is left out.
        if (ProfileManager.getInstance() != null) {
            message.append("User: ").append(ProfileManager.getInstance().getUid()).append("\n");
        }
        // The last line has no trailing newline. It reads, for example, "Android: 9 (28), maker
        // model".
        message.append("Android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append("), ")
                .append(Build.MANUFACTURER).append(" ").append(Build.MODEL);

        // A null listener on the positive button means a tap just closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_version))
                .setMessage(message.toString())
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), null)
                .create();
    }
}
