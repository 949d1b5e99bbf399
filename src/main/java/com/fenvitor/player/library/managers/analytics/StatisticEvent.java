/*
 * The constructors chain down to the one taking a name string, a TypeEnum and a station id, which
 * turns the type into its enum name and stamps the creation time. Every other field is optional
 * and is filled through the setters after construction. The no-argument constructor is the one
 * Realm uses when it reads stored events back.
 */
package com.fenvitor.player.library.managers.analytics;

import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;

import java.io.Serializable;
import java.util.Date;

import io.realm.RealmObject;

/**
 * An analytics event as AudioNowAnalytics stores it in Realm until it is uploaded. Name, type and
 * the other enum values are kept as strings; the upload turns them back into Event enums.
 * Serializable because it travels to the background thread inside a message bundle.
 */
public class StatisticEvent extends RealmObject implements Serializable {

    /**
     * Holds TypeEnum.name(); it is never null for events built through the typed constructors,
     * because type.name() would throw on a null type.
     */
    private String type;
    /**
     * Only the constructor sets this field; there is no setter, so the time cannot change later.
     */
    private Date timestamp;
    private String name;
    private String stationId;
    private String streamId;
    /**
     * Boxed so a duration that was never set reads back as null, although setDuration takes a
     * primitive long.
     */
    private Long duration;
    private String sourceType;
    private String url;
    private String screen;
    private String phoneNumber;
    private String application;
    private String itemId;
    private String itemName;
    private String value;
    private String referrer;
    private String message;
    private String messageDetails;
    private String network;

    /**
     * Realm needs a public no-argument constructor to create the objects it loads.
     */
    public StatisticEvent() {
    }

    /**
     * Errors are tracked without a name (AnalyticsManager passes null): the event then has none.
     */
    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, Station station) {
        // Only this overload accepts a null name; the type must still be non-null.
        this(name != null ? name.name() : null, type, station);
    }

    public StatisticEvent(Event.NameEnum name, Event.TypeEnum type, String stationId) {
        // Here name must not be null, because name.name() would throw a NullPointerException.
        this(name.name(), type, stationId);
    }

    public StatisticEvent(String name, Event.TypeEnum type, Station station) {
        // A null station gives an event with no station id.
        this(name, type, station != null ? station.getId() : null);
    }

    /**
     * The timestamp is the creation time.
     */
    public StatisticEvent(String name, Event.TypeEnum type, String stationId) {
        this.name = name;
        // A null type throws a NullPointerException here.
        this.type = type.name();
        this.stationId = stationId;
        this.timestamp = new Date();
    }

    public String getType() {
        return type;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * The primitive is boxed into the Long field, so once set the duration is never null again.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDetails() {
        return messageDetails;
    }

    public void setMessageDetails(String messageDetails) {
        this.messageDetails = messageDetails;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
