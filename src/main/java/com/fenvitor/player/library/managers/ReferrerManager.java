package com.fenvitor.player.library.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.managers.profile.ProfileManager;

/**
 * Keeps the install referrer of the application. The store sends it once, with the
 * INSTALL_REFERRER broadcast, which InstallReferrerReceiver saves in the preferences and hands
 * to the profile; the profile and the install event read it from here.
 */
public class ReferrerManager {
    private static final String TAG = ReferrerManager.class.getSimpleName();

    public static final String KEY_REFERRER = "install_referrer";

    private static ReferrerManager instance;

    private SharedPreferences sharedPreferences;

    // Parsed referrer, null when the app was not installed through a referrer
    private Referrer referrer;

    /**
     * Reads the saved referrer. getInstance returns null until this runs.
     */
    public static void initialize(Context context) {
        instance = new ReferrerManager(context);
    }

    public static ReferrerManager getInstance() {
        return instance;
    }

    private ReferrerManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        setReferrerValue(sharedPreferences.getString(KEY_REFERRER, null));
    }

    private synchronized void setReferrerValue(String value) {
        if (TextUtils.isEmpty(value)) {
            referrer = null;
        } else {
            Referrer r = new Referrer();
            r.setValue(value);
            referrer = r;
        }
        Log.d(TAG, "referrer " + referrer);
    }

    /**
     * The parsed referrer, or null when there is none
     */
    public synchronized Referrer getReferrer() {
        return referrer;
    }

    /**
     * The referrer as reported to the backend (e.g. "share-stream"), or null when there is none
     */
    public synchronized String getReferrerValue() {
        return referrer != null ? referrer.getValue() : null;
    }

    /**
     * Receives com.android.vending.INSTALL_REFERRER after an install from the store and keeps its
     * "referrer" extra (URL-decoded query, e.g. utm_source=share&utm_medium=stream&...).
     */
    public static class InstallReferrerReceiver extends BroadcastReceiver {
        public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
                return;
            }
            String value = intent.getStringExtra("referrer");
            Log.d(TAG, "install referrer received: " + value);
            if (TextUtils.isEmpty(value)) {
                return;
            }
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                    .putString(KEY_REFERRER, value).apply();
            // The app may already be running: the profile then sends the referrer at once
            if (instance != null) {
                instance.setReferrerValue(value);
                if (ProfileManager.getInstance() != null) {
                    ProfileManager.getInstance().updateReferrer();
                }
            }
        }
    }
}
