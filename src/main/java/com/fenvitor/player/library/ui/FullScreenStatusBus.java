package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus telling whether the screen is now full screen (true) or not (false)
 */
public class FullScreenStatusBus extends EventBus<Boolean> {

    // Single instance
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    /**
     * Single instance access
     */
    public static FullScreenStatusBus getInstance() {
        return instance;
    }

}
