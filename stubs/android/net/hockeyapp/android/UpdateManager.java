// Stand-in for HockeyApp's UpdateManager (net.hockeyapp.android), which cannot run here: there is no update
// service to ask, so register() only records the check (android.util.Log) and offers no update.
package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

public final class UpdateManager {

    private static final String TAG = "HockeyUpdateManager";

    private UpdateManager() {
    }

    public static void register(Activity activity, String appIdentifier) {
        Log.d(TAG, "update check for " + appIdentifier + " from " + activity.getClass().getSimpleName()
                + ": no update service here, no update offered");
    }
}
