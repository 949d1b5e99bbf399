// Stand-in for Ogury's Presage SDK (io.presage), which cannot run here: start() records the app key it is given
// (android.util.Log) and fetches and shows nothing.
package io.presage;

import android.content.Context;
import android.util.Log;

public final class Presage {

    private static final String TAG = "Presage";
    private static final Presage INSTANCE = new Presage();

    private Context context;
    private String apiKey;

    private Presage() {
    }

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(String apiKey) {
        if (context == null) {
            throw new IllegalStateException("setContext must be called before start");
        }
        this.apiKey = apiKey;
        Log.d(TAG, "start " + apiKey + ": nothing is fetched or shown");
    }
}
