package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Smart news entry clicked in a category page; the smart news list opens the article reader.
 */
public class SmartNewsListBus extends EventBus<SmartNewsEntry> {

    // Single instance
    private static final SmartNewsListBus instance = new SmartNewsListBus();

    /**
     * Single instance access
     */
    public static SmartNewsListBus getInstance() {
        return instance;
    }

}
