package com.fenvitor.player.library.ui.engine.views.photos;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.PhotoGallery;

/**
 * Photo gallery tapped in the gallery grid; the grid opens its photo list.
 */
public class PhotoGalleryListBus extends EventBus<PhotoGallery> {

    // Single instance
    private static final PhotoGalleryListBus instance = new PhotoGalleryListBus();

    /**
     * Single instance access
     */
    public static PhotoGalleryListBus getInstance() {
        return instance;
    }

}
