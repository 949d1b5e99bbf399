package com.fenvitor.player.library.ui.engine.views.notifications;

/**
 * A press news category that can be followed through its notification topic.
 */
public class PressTopic {

    private String name;
    private String topicId;
    // true when the user is subscribed to the topic
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
