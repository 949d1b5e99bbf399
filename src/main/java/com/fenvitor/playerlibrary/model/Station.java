/*
 * Models a station as Jackson maps it. It holds display fields (name, images, phone), links to
 * other content by id (newsSource, chatTopic), page and donation strings, its push topics, a
 * downloads flag, and a back link to its Application. Jackson fills the application link only
 * while reading an Application whose stations list holds this station, and leaves it out when
 * writing. So the link stays null for a station read alone.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A station (tenant) of the application, read from JSON inside Application.stations or alone
 * from stations/{id}.
 */
public class Station implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "The display name of the station")
  private String name = null;

  /**
   * A nested Images object; it is null when the JSON has no images key.
   */
  @ApiModelProperty(value = "Logo and poster of the station")
  private Images images = null;

  @ApiModelProperty(value = "Phone number for call to listen")
  private String phone = null;

  /**
   * Holds the id string only; the NewsSource object itself is not embedded here.
   */
  @ApiModelProperty(value = "Id of the press news source of the station")
  private String newsSource = null;

  @ApiModelProperty(value = "")
  private String facebookPage = null;

  @ApiModelProperty(value = "")
  private String donateUrl = null;

  /**
   * An id string like newsSource; it is null when the station's JSON has no chat topic.
   */
  @ApiModelProperty(value = "Id of the chat topic of the station")
  private String chatTopic = null;

  /**
   * Starts empty rather than null, so a missing field can be iterated.
   */
  @ApiModelProperty(value = "")
  private List<NotificationTopic> notificationTopics = new ArrayList<NotificationTopic>();

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "")
  private Boolean downloadsDisabled = false;

  /**
   * Set by Jackson to the Application whose stations list holds this station; never written out.
   */
  @JsonBackReference("stationApplication")
  private Application application = null;

  /**
   * Read-only: there is no setter, and Jackson writes the field directly through the back
   * reference.
   */
  public Application getApplication() {
    return application;
  }


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("images")
  public Images getImages() {
    return images;
  }
  public void setImages(Images images) {
    this.images = images;
  }

  @JsonProperty("phone")
  public String getPhone() {
    return phone;
  }
  public void setPhone(String phone) {
    this.phone = phone;
  }

  @JsonProperty("newsSource")
  public String getNewsSource() {
    return newsSource;
  }
  public void setNewsSource(String newsSource) {
    this.newsSource = newsSource;
  }

  @JsonProperty("facebookPage")
  public String getFacebookPage() {
    return facebookPage;
  }
  public void setFacebookPage(String facebookPage) {
    this.facebookPage = facebookPage;
  }

  @JsonProperty("donateUrl")
  public String getDonateUrl() {
    return donateUrl;
  }
  public void setDonateUrl(String donateUrl) {
    this.donateUrl = donateUrl;
  }

  @JsonProperty("chatTopic")
  public String getChatTopic() {
    return chatTopic;
  }
  public void setChatTopic(String chatTopic) {
    this.chatTopic = chatTopic;
  }

  @JsonProperty("notificationTopics")
  public List<NotificationTopic> getNotificationTopics() {
    return notificationTopics;
  }
  /**
   * Stores the given list; passing null replaces the empty default, so later iteration must then
   * check for null.
   */
  public void setNotificationTopics(List<NotificationTopic> notificationTopics) {
    this.notificationTopics = notificationTopics;
  }

  @JsonProperty("downloadsDisabled")
  public Boolean getDownloadsDisabled() {
    return downloadsDisabled;
  }
  /**
   * Passing null replaces the false default, and a caller that unboxes getDownloadsDisabled() then
   * gets a NullPointerException.
   */
  public void setDownloadsDisabled(Boolean downloadsDisabled) {
    this.downloadsDisabled = downloadsDisabled;
  }
}
