package com.fenvitor.player.library.managers.notifications;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A push notification kept in Realm for the notifications list of its station. The payload is
 * the message; read, seen and deleted track what the user did with it.
 */
public class Notification extends RealmObject {

    // Creation time in milliseconds, also used as the notify id
    @PrimaryKey
    private long id;

    private Date date;

    // Payload of the push
    private String message;

    private String stationId;

    // Topics of the push as sent, e.g. "news,sports"
    private String topicIds;

    // Kind and id of what the notification opens (e.g. "stream" and its id)
    private String resourceType;
    private String resourceId;

    // Id of the push on the server
    private String uId;

    private boolean read;
    private boolean seen;
    private boolean deleted;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getTopicIds() {
        return topicIds;
    }

    public void setTopics(String topicIds) {
        this.topicIds = topicIds;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "Notification{id=" + id + ", stationId=" + stationId + ", message=" + message + "}";
    }
}
