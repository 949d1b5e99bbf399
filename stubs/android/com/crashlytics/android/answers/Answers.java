// Stand-in for Crashlytics Answers (com.crashlytics.android.answers), which cannot run here: it records the
// events it is given (android.util.Log) and sends nothing.
package com.crashlytics.android.answers;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";

    private static Answers instance;

    public Answers() {
    }

    /** The kit started by Fabric.with, or null before that. */
    public static synchronized Answers getInstance() {
        return instance;
    }

    @Override
    protected void onStart(Context context, boolean debuggable) {
        synchronized (Answers.class) {
            instance = this;
        }
    }

    public void logContentView(ContentViewEvent event) {
        Log.d(TAG, "logContentView " + event);
    }
}
