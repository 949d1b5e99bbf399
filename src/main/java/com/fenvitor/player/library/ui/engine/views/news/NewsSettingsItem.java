package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

/**
 * Row of the news settings, one per kind of news source.
 */
public class NewsSettingsItem extends SettingsItem {

    public NewsSettingsItem(Type type, String primaryText) {
        super(type, primaryText);
    }
}
