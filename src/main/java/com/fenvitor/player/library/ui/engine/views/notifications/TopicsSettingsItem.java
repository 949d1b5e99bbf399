package com.fenvitor.player.library.ui.engine.views.notifications;

import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.playerlibrary.model.NotificationTopic;

/**
 * Switch row of one notification topic of a station (e.g. breaking news), shown by its name.
 */
public class TopicsSettingsItem extends SettingsItem {

    private final NotificationTopic notificationTopic;

    public TopicsSettingsItem(NotificationTopic notificationTopic, boolean checked) {
        super(Type.SWITCH, notificationTopic.getName());
        this.notificationTopic = notificationTopic;
        setChecked(checked);
    }

    public NotificationTopic getNotificationTopic() {
        return notificationTopic;
    }
}
