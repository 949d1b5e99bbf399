/*
 * Describes one push topic with three strings mapped by Jackson: two identifiers, id and topicId,
 * kept apart, and a display name, all starting null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A push notification topic a station offers.
 */
public class NotificationTopic implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  /**
   * A second identifier beside id; both are plain strings, and neither is checked to be set.
   */
  @ApiModelProperty(value = "")
  private String topicId = null;

  @ApiModelProperty(value = "")
  private String name = null;


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("topicId")
  public String getTopicId() {
    return topicId;
  }
  public void setTopicId(String topicId) {
    this.topicId = topicId;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
}
