package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus for the admin mode of the settings
 */
public class AdminBus extends EventBus<AdminBus.Action> {

    private static final AdminBus instance = new AdminBus();

    public enum Action {
        // admin mode unlocked from the application settings
        ACTIVATE_ADMIN
    }

    public static AdminBus getInstance() {
        return instance;
    }
}
