package com.fenvitor.player.library.ui.engine.views.social;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.SocialItem;

/**
 * Social item tapped in the social list; the list runs its action.
 */
public class SocialItemListBus extends EventBus<SocialItem> {

    // Single instance
    private static final SocialItemListBus instance = new SocialItemListBus();

    /**
     * Single instance access
     */
    public static SocialItemListBus getInstance() {
        return instance;
    }

}
