package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Row of the application settings that opens the Nielsen measurement opt-out screen. It is an
 * ApplicationSettingsItem so its taps reach ApplicationSettingsView.
 */
public class NielsenSettingsItem extends ApplicationSettingsItem {

    public NielsenSettingsItem() {
        super(Type.TEXT, StringsManager.getInstance().getString(R.string.an_nielsen_optout));
    }
}
