package com.fenvitor.player.library.managers;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.fenvitor.player.library.R;

/**
 * The application context with its API address (an_player_api) pointing at a test server, for
 * the managers that read the address from the context they are given.
 */
public class ApiContext extends ContextWrapper {
    private final Resources resources;

    public ApiContext(Context base, final String apiUrl) {
        super(base);
        Resources res = base.getResources();
        resources = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) throws NotFoundException {
                return id == R.string.an_player_api ? apiUrl : super.getString(id);
            }
        };
    }

    /**
     * Sets up the HTTP client of the managers as PlayerApplication and the Initializer do. The
     * Android runtime gives every process an "http.agent" property, which RetrofitUtils extends;
     * the JVM under Robolectric has none, so it is set here first.
     */
    public static void initNetwork(Application app) {
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        RetrofitUtils.initialize(app);
        ANRetrofit.init(app);
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}
