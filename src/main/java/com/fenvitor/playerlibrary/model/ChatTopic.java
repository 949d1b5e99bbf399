/*
 * Holds the display name of a station's chat topic, read from and written to the JSON key name; it
 * stays null when the key is absent.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * The chat topic of a station (stations/{id}/chat).
 */
public class ChatTopic implements Serializable {

  @ApiModelProperty(value = "The display name of the topic")
  private String name = null;


  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
}
