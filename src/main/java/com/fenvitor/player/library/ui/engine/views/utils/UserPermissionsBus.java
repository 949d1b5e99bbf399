package com.fenvitor.player.library.ui.engine.views.utils;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus of the answers to runtime permission requests, posted by the activity
 */
public class UserPermissionsBus extends EventBus<UserPermission> {

    // Single instance
    private static final UserPermissionsBus instance = new UserPermissionsBus();

    /**
     * Single instance access
     */
    public static UserPermissionsBus getInstance() {
        return instance;
    }

}
