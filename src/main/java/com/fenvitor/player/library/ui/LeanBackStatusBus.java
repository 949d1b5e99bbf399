package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus telling whether the activity entered (true) or left (false) the lean-back (immersive) mode
 */
public class LeanBackStatusBus extends EventBus<Boolean> {

    // Single instance
    private static final LeanBackStatusBus instance = new LeanBackStatusBus();

    /**
     * Single instance access
     */
    public static LeanBackStatusBus getInstance() {
        return instance;
    }

}
