package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;

/**
 * Switch row of one press news category that can be followed, shown by the category's name.
 */
public class PressSettingsItem extends SettingsItem {

    private final PressTopic pressTopic;

    public PressSettingsItem(PressTopic pressTopic, boolean checked) {
        super(Type.SWITCH, pressTopic.getName());
        this.pressTopic = pressTopic;
        setChecked(checked);
    }

    public PressTopic getNotificationTopic() {
        return pressTopic;
    }
}
