/*
 * Collects one analytics event that the app fills through setters and Jackson writes as JSON. It
 * records when the event happened, a NameEnum and a TypeEnum saying what happened, the station,
 * stream and item it concerns, and optional details such as duration, URL, network, news source
 * type and screen. All fields start null. Each of the five nested enums pairs an @JsonValue
 * toString with an @JsonCreator fromValue, so its value string, not the constant name, is used
 * both for writing and for reading, and an unrecognised string reads as null rather than failing.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * One statistics event. Names, types, networks, source types and screens are sent in lower case;
 * the constant names are those upper-cased, as the analytics store keeps them.
 */
public class Event implements Serializable {

  @ApiModelProperty(value = "")
  private Date timestamp = null;

  @ApiModelProperty(value = "")
  private NameEnum name = null;

  @ApiModelProperty(value = "")
  private TypeEnum type = null;

  @ApiModelProperty(value = "")
  private String stationId = null;

  @ApiModelProperty(value = "")
  private String streamId = null;

  /**
   * Whole seconds in a Long: 90 stands for a minute and a half, and null means no duration was
   * set.
   */
  @ApiModelProperty(value = "Seconds played")
  private Long duration = null;

  @ApiModelProperty(value = "")
  private String itemId = null;

  @ApiModelProperty(value = "")
  private String itemName = null;

  @ApiModelProperty(value = "")
  private String application = null;

  @ApiModelProperty(value = "")
  private String phoneNumber = null;

  @ApiModelProperty(value = "")
  private String url = null;

  @ApiModelProperty(value = "")
  private String value = null;

  @ApiModelProperty(value = "")
  private String referer = null;

  @ApiModelProperty(value = "")
  private String message = null;

  @ApiModelProperty(value = "")
  private String messageDetails = null;

  @ApiModelProperty(value = "")
  private NetworkEnum network = null;

  /**
   * Uses the same three strings that NewsArticle keeps in its plain sourceType field, so
   * SourceTypeEnum.fromValue(article.getSourceType()) turns rss into RSS and gives null for any
   * other text.
   */
  @ApiModelProperty(value = "")
  private SourceTypeEnum sourceType = null;

  @ApiModelProperty(value = "")
  private ScreenEnum screen = null;


  /**
   * Returns the stored Date object itself, so changing the returned Date changes this event.
   */
  @JsonProperty("timestamp")
  public Date getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Jackson writes the name through NameEnum.toString, so NameEnum.PLAY_LIST appears in the JSON
   * as play_list.
   */
  @JsonProperty("name")
  public NameEnum getName() {
    return name;
  }
  public void setName(NameEnum name) {
    this.name = name;
  }

  @JsonProperty("type")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  @JsonProperty("stationId")
  public String getStationId() {
    return stationId;
  }
  public void setStationId(String stationId) {
    this.stationId = stationId;
  }

  @JsonProperty("streamId")
  public String getStreamId() {
    return streamId;
  }
  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  @JsonProperty("duration")
  public Long getDuration() {
    return duration;
  }
  public void setDuration(Long duration) {
    this.duration = duration;
  }

  @JsonProperty("itemId")
  public String getItemId() {
    return itemId;
  }
  public void setItemId(String itemId) {
    this.itemId = itemId;
  }

  @JsonProperty("itemName")
  public String getItemName() {
    return itemName;
  }
  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  @JsonProperty("application")
  public String getApplication() {
    return application;
  }
  public void setApplication(String application) {
    this.application = application;
  }

  @JsonProperty("phoneNumber")
  public String getPhoneNumber() {
    return phoneNumber;
  }
  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @JsonProperty("url")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  @JsonProperty("value")
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }

  @JsonProperty("referer")
  public String getReferer() {
    return referer;
  }
  public void setReferer(String referer) {
    this.referer = referer;
  }

  @JsonProperty("message")
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  @JsonProperty("messageDetails")
  public String getMessageDetails() {
    return messageDetails;
  }
  public void setMessageDetails(String messageDetails) {
    this.messageDetails = messageDetails;
  }

  @JsonProperty("network")
  public NetworkEnum getNetwork() {
    return network;
  }
  public void setNetwork(NetworkEnum network) {
    this.network = network;
  }

  @JsonProperty("sourceType")
  public SourceTypeEnum getSourceType() {
    return sourceType;
  }
  public void setSourceType(SourceTypeEnum sourceType) {
    this.sourceType = sourceType;
  }

  @JsonProperty("screen")
  public ScreenEnum getScreen() {
    return screen;
  }
  public void setScreen(ScreenEnum screen) {
    this.screen = screen;
  }

  /**
   * Allowed values of name
   */
  public enum NameEnum {
    
    REACT ("react"),
    
    SPLASH ("splash"),
    
    STATION ("station"),
    
    SETTINGS ("settings"),
    
    PROGRAMS_LIST ("programs_list"),
    
    NEWS_LIST ("news_list"),
    
    SOCIAL_LIST ("social_list"),
    
    NOTIFICATIONS_LIST ("notifications_list"),
    
    PLAY_LIST ("play_list"),
    
    NEWS_DETAIL ("news_detail"),
    
    WEBAPP ("webapp"),
    
    SMART_NEWS_LIST ("smart_news_list"),
    
    SMART_NEWS_DETAIL ("smart_news_detail"),
    
    CHAT_LIST ("chat_list"),
    
    PRESS_ARTICLE ("press_article"),
    
    PRESS_CATEGORY ("press_category"),
    
    ALARM_CLOCK ("alarm_clock"),
    
    PREMIUM ("premium"),
    
    TAB ("tab"),
    
    PLAY ("play"),
    
    PAUSE ("pause"),
    
    STOP ("stop"),
    
    END ("end"),
    
    ERROR ("error"),
    
    PREVIOUS ("previous"),
    
    NEXT ("next"),
    
    DOWNLOAD ("download"),
    
    ENTRY ("entry"),
    
    NOTIFICATIONS ("notifications"),
    
    SHARE_DIALOG_YES ("share_dialog_yes"),
    
    SHARE_DIALOG_NO ("share_dialog_no"),
    
    PURCHASE_PREMIUM ("purchase_premium"),
    
    PURCHASE_CANCEL ("purchase_cancel"),
    
    PURCHASE_RESULT_OK ("purchase_result_ok"),
    
    PURCHASE_RESULT_FAILED ("purchase_result_failed"),
    
    PURCHASE_RESULT_CANCELED ("purchase_result_canceled"),
    
    CALL ("call"),
    
    START_AUDIO_RECORDING ("start_audio_recording"),
    
    STREAM_DEEP_LINK ("stream_deep_link"),
    
    SHARE ("share"),
    
    QUALITY ("quality"),
    
    LANGUAGE ("language"),
    
    SOCIAL ("social"),
    
    INSTALL ("install"),
    
    SMART_NEWS ("smart_news"),
    
    WEBLINK ("weblink"),
    
    CHAT_COMMENT ("chat_comment"),
    
    CHAT_LOGIN ("chat_login"),
    
    SLEEP_TIMER ("sleep_timer"),
    
    PLAY_ALARM_CLOCK ("play_alarm_clock"),
    
    PUSH_OPEN_APP ("push_open_app"),
    
    APPLICATION ("application"),
    
    LAYOUT ("layout");

    
    /**
     * The exact string written to and matched from JSON. Every constant passes a literal, so it is
     * never null and String.valueOf just returns it.
     */
    private String value;

    NameEnum (String v) {
        value = v;
    }

    /**
     * String concatenation and logging also go through this method, so PLAY prints as play.
     */
    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static NameEnum fromValue(String v) {
        // Scans a fresh copy of all 53 constants in declaration order: fromValue("pause") returns
        // PAUSE, while fromValue("PAUSE") returns null because the stored values are lower case.
        for (NameEnum b : NameEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }

  /**
   * Allowed values of type
   */
  public enum TypeEnum {
    
    VIEW ("view"),
    
    ACTION ("action"),
    
    PLAYER ("player"),
    
    /**
     * A separate constant from NameEnum.ERROR, so an event can carry both, each in its own field.
     */
    ERROR ("error"),
    
    TIME ("time");

    
    private String value;

    TypeEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static TypeEnum fromValue(String v) {
        // Nothing is trimmed before matching: fromValue("time") gives TIME, but fromValue(" time")
        // with a leading space gives null.
        for (TypeEnum b : TypeEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }

  /**
   * Allowed values of network
   */
  public enum NetworkEnum {
    
    WIFI ("wifi"),
    
    MOBILE ("mobile"),
    
    /**
     * NONE is written as the string none, unlike a null network field, which carries no network
     * value at all.
     */
    NONE ("none");

    
    private String value;

    NetworkEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static NetworkEnum fromValue(String v) {
        // fromValue("wifi") returns WIFI, while fromValue("WiFi") returns null.
        for (NetworkEnum b : NetworkEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }

  /**
   * Allowed values of sourceType
   */
  public enum SourceTypeEnum {
    
    RSS ("rss"),
    
    TWITTER ("twitter"),
    
    FACEBOOK ("facebook");

    
    private String value;

    SourceTypeEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static SourceTypeEnum fromValue(String v) {
        for (SourceTypeEnum b : SourceTypeEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }

  /**
   * Allowed values of screen
   */
  public enum ScreenEnum {
    
    PREVIEW ("preview"),
    
    LIST ("list"),
    
    /**
     * A separate type from TypeEnum.PLAYER; both write the string player, but in different fields.
     */
    PLAYER ("player"),
    
    MINI_PLAYER ("mini_player"),
    
    MICRO_PLAYER ("micro_player"),
    
    STREAM ("stream");

    
    private String value;

    ScreenEnum (String v) {
        value = v;
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Exact, case-sensitive match; null for null or an unknown string.
     */
    @JsonCreator
    public static ScreenEnum fromValue(String v) {
        // fromValue("mini_player") returns MINI_PLAYER, while the hyphenated "mini-player" returns
        // null.
        for (ScreenEnum b : ScreenEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }
}
