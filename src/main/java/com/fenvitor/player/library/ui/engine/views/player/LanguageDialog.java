/*
 * Lets the user pick the app language from the application's localizations and then restarts the
 * app flow in that language. Picking an entry stops playback, stores and tracks the new language
 * id, resets and reruns initialization, finishes the current activity, clears its React instance
 * manager and opens the splash screen.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.react.ReactActivity;
import com.fenvitor.player.library.ui.SplashActivity;
import com.fenvitor.playerlibrary.model.Localization;

import java.util.List;

/**
 * The activity hosting this dialog must be a ReactActivity, since the pick handler casts it to
 * one.
 */
public class LanguageDialog extends DialogFragment {

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final List<Localization> localizationList = ApplicationManager.getInstance().getApplication().getLocalizations();
		// Names are copied in list order, so the clicked index maps straight back to the same
		// Localization; an empty list gives a dialog with only the cancel button.
		String[] items = new String[localizationList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = localizationList.get(i).getName();
		}

		builder.setTitle(StringsManager.getInstance().getString(R.string.an_language))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Playback stops before the language changes so nothing keeps playing
						// across the restart.
						PlayerManager.getInstance().stop();
						LocalizationManager.getInstance().setLanguage(localizationList.get(which).getId());
						AnalyticsManager.getInstance().trackChangeLanguageAction(localizationList.get(which).getId());
						// Initializer state is cleared before initialization is retried, so the
						// retry starts from scratch with the new language.
						Initializer.clean();
						Initializer.getInstance().retryInitialization();
						// After finishing, the React instance manager of the same activity is
						// cleared, then the splash screen is started to load the app again.
						getActivity().finish();
						((ReactActivity) getActivity()).cleanReactInstanceManager();
						startActivity(new Intent(getActivity(), SplashActivity.class));
					}
				});
		// A null listener means the cancel button only closes the dialog and changes nothing.
		builder.setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null);

		return builder.create();
	}
}
