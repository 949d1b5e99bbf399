package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus of HTML pages (URLs) to open in the station screen
 */
public class OpenHtmlBus extends EventBus<String> {

    // Single instance
    private static final OpenHtmlBus instance = new OpenHtmlBus();

    /**
     * Single instance access
     */
    public static OpenHtmlBus getInstance() {
        return instance;
    }

}
