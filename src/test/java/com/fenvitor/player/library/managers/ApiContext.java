package com.fenvitor.player.library.managers;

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

    @Override
    public Resources getResources() {
        return resources;
    }
}
