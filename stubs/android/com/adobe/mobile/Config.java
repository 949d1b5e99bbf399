// Stand-in for Adobe Mobile Services' Config (com.adobe.mobile), which cannot run here: it keeps the context and
// settings it is given and records lifecycle changes (android.util.Log); nothing is sent.
package com.adobe.mobile;

import android.content.Context;
import android.util.Log;

public final class Config {

    static final String TAG = "AdobeMobile";

    private static Context context;
    private static boolean debugLogging;
    private static boolean collectingLifecycle;

    private Config() {
    }

    public static void setContext(Context context) {
        Config.context = context.getApplicationContext();
    }

    public static void setDebugLogging(Boolean debugLogging) {
        Config.debugLogging = debugLogging;
    }

    static boolean isDebugLogging() {
        return debugLogging;
    }

    public static void collectLifecycleData() {
        collectingLifecycle = true;
        Log.d(TAG, "lifecycle: resumed");
    }

    public static void pauseCollectingLifecycleData() {
        collectingLifecycle = false;
        Log.d(TAG, "lifecycle: paused");
    }
}
