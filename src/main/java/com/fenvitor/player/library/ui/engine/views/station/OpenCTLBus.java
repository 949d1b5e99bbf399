package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus of call-to-listen requests: the stream URL or phone number to call
 */
public class OpenCTLBus extends EventBus<String> {

    // Single instance
    private static final OpenCTLBus instance = new OpenCTLBus();

    /**
     * Single instance access
     */
    public static OpenCTLBus getInstance() {
        return instance;
    }

}
