package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus of requests to enter (true) or leave (false) full screen, posted by a video view and served by the activity
 */
public class FullScreenRequestBus extends EventBus<Boolean> {

    // Single instance
    private static final FullScreenRequestBus instance = new FullScreenRequestBus();

    /**
     * Single instance access
     */
    public static FullScreenRequestBus getInstance() {
        return instance;
    }

}
