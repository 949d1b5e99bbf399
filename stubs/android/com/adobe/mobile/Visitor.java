// Stand-in for Adobe Mobile Services' Visitor (com.adobe.mobile), which cannot run here: with no visitor id
// service to ask there are no visitor identifiers to add, so appendToURL returns the URL as it is given.
package com.adobe.mobile;

import android.util.Log;

public final class Visitor {

    private Visitor() {
    }

    public static String appendToURL(String url) {
        if (Config.isDebugLogging()) {
            Log.d(Config.TAG, "appendToURL " + url + ": no visitor identifiers here");
        }
        return url;
    }
}
