/*
 * Carries one section of a press source as Jackson maps it: id identifies it, name labels it, and
 * notificationTopicId names the push topic for that section. Each field starts null and stays null
 * when its key is absent.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A category (section) of a press news source.
 */
public class NewsPostCategory implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String name = null;

  @ApiModelProperty(value = "Topic to subscribe for push notifications of this category")
  private String notificationTopicId = null;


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

  @JsonProperty("notificationTopicId")
  public String getNotificationTopicId() {
    return notificationTopicId;
  }
  public void setNotificationTopicId(String notificationTopicId) {
    this.notificationTopicId = notificationTopicId;
  }
}
