package com.fenvitor.player.library.managers.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.playerlibrary.model.Localization;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Languages of the application. The language the user chose is kept in the preferences; until
 * one is chosen, the device language is used when the application offers it, else its first
 * language. The strings pack of the language is fetched by StringsManager through
 * ApplicationsService.
 */
public class LocalizationManager {
    private static final String TAG = LocalizationManager.class.getSimpleName();

    public static final String KEY_LANGUAGE = "key_language";

    private static LocalizationManager instance;

    private SharedPreferences sharedPreferences;

    // Languages of the application, empty until the application is loaded
    private List<Localization> localizations = new ArrayList<>();

    /**
     * getInstance returns null until this runs.
     */
    public static void initialize(Context context) {
        instance = new LocalizationManager(context);
    }

    public static LocalizationManager getInstance() {
        return instance;
    }

    private LocalizationManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Keeps the languages the application offers. A null list counts as none.
     */
    public synchronized void setLocalizations(List<Localization> localizations) {
        this.localizations = localizations != null ? new ArrayList<>(localizations) : new ArrayList<Localization>();
        Log.d(TAG, "setLocalizations " + this.localizations.size() + ", language " + getLanguage());
    }

    /**
     * Keeps the language the user chose (a localization id, e.g. "en")
     */
    public void setLanguage(String language) {
        Log.d(TAG, "setLanguage " + language);
        sharedPreferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The language in use: the chosen one, else the device one, as long as the application
     * offers it; else the first language of the application.
     */
    public synchronized String getLanguage() {
        String chosen = sharedPreferences.getString(KEY_LANGUAGE, null);
        String device = Locale.getDefault().getLanguage();
        if (localizations.isEmpty()) {
            return chosen != null ? chosen : device;
        }
        if (chosen != null && find(chosen) != null) {
            return chosen;
        }
        if (find(device) != null) {
            return device;
        }
        return localizations.get(0).getId();
    }

    /**
     * The localization of the language in use, or null while the application offers none
     */
    public synchronized Localization getLocalization() {
        return find(getLanguage());
    }

    private Localization find(String language) {
        for (Localization localization : localizations) {
            if (localization.getId() != null && localization.getId().equalsIgnoreCase(language)) {
                return localization;
            }
        }
        return null;
    }
}
