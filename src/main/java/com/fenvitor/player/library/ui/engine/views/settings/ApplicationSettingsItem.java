package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * Row of the application settings screen (about, licenses, privacy, terms, version).
 */
public class ApplicationSettingsItem extends SettingsItem {

    public ApplicationSettingsItem(Type type, String primaryText) {
        super(type, primaryText);
    }
}
