package com.fenvitor.player.library.ui.engine.views.reporter;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Picks in the reporter's device gallery: an {@link Image} to attach or an {@link Album} to open.
 */
public class PhotoPickerBus extends EventBus<Object> {

    // Single instance
    private static final PhotoPickerBus instance = new PhotoPickerBus();

    /**
     * Single instance access
     */
    public static PhotoPickerBus getInstance() {
        return instance;
    }

}
