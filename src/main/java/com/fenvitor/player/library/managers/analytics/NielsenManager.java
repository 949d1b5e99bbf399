package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;

/**
 * Nielsen audience measurement of the app. It is active when the app has a Nielsen id
 * configured; the user can opt out of it on the opt-out page of the settings, and that choice is
 * kept in the preferences.
 */
public class NielsenManager {
    private static final String TAG = NielsenManager.class.getSimpleName();

    public static final String KEY_OPT_OUT = "key_nielsen_opt_out";

    // The opt-out page ends on one of these links: 1 opts out, 0 opts back in
    private static final String OPT_OUT_SCHEME = "nielsenappsdk://";

    private static NielsenManager instance;

    private final String appId;
    private final SharedPreferences sharedPreferences;

    /**
     * getInstance returns null until this runs.
     */
    public static void initialize(Context context) {
        instance = new NielsenManager(context);
    }

    public static NielsenManager getInstance() {
        return instance;
    }

    private NielsenManager(Context context) {
        appId = context.getString(R.string.cfg_nielsen_app_id);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Log.d(TAG, "active=" + isActive() + " optedOut=" + isOptedOut());
    }

    /**
     * True when the app is measured, so the opt-out is offered
     */
    public boolean isActive() {
        return !TextUtils.isEmpty(appId);
    }

    /**
     * True when the user opted out of the measurement
     */
    public boolean isOptedOut() {
        return sharedPreferences.getBoolean(KEY_OPT_OUT, false);
    }

    /**
     * Takes the choice the opt-out page reports through its nielsenappsdk:// link.
     *
     * @return true when the url was such a link
     */
    public boolean userOptOut(String url) {
        if (url == null || !url.startsWith(OPT_OUT_SCHEME)) {
            return false;
        }
        boolean optOut = "1".equals(url.substring(OPT_OUT_SCHEME.length()));
        sharedPreferences.edit().putBoolean(KEY_OPT_OUT, optOut).apply();
        Log.d(TAG, "optedOut=" + optOut);
        return true;
    }
}
