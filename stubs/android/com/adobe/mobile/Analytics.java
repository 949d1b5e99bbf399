// Stand-in for Adobe Mobile Services' Analytics (com.adobe.mobile), which cannot run here: it records the states
// and actions it is given, with their context data (android.util.Log); nothing is sent.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Log.d(Config.TAG, "trackState " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        Log.d(Config.TAG, "trackAction " + action + " " + contextData);
    }
}
