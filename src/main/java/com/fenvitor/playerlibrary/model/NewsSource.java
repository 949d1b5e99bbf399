/*
 * Holds only the push topic of a press source, under the JSON key notificationTopicId. The field
 * stays null when the key is absent, so a caller checks it before subscribing.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A press news source.
 */
public class NewsSource implements Serializable {

  @ApiModelProperty(value = "Topic to subscribe for push notifications of this source")
  private String notificationTopicId = null;


  @JsonProperty("notificationTopicId")
  public String getNotificationTopicId() {
    return notificationTopicId;
  }
  public void setNotificationTopicId(String notificationTopicId) {
    this.notificationTopicId = notificationTopicId;
  }
}
