package com.fenvitor.player.library.managers.topics;

import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

/**
 * Helpers for the notification topics of a station
 */
public class TopicsUtil {

    /**
     * The station's notification topic with that id (or, failing that, that push topic id);
     * null when the station has no such topic
     */
    public static NotificationTopic getNotificationTopic(Station station, String topicId) {
        if (station == null || topicId == null || station.getNotificationTopics() == null) {
            return null;
        }
        for (NotificationTopic topic : station.getNotificationTopics()) {
            if (topicId.equals(topic.getId())) {
                return topic;
            }
        }
        for (NotificationTopic topic : station.getNotificationTopics()) {
            if (topicId.equals(topic.getTopicId())) {
                return topic;
            }
        }
        return null;
    }
}
