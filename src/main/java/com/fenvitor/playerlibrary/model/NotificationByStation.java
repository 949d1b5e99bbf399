/*
 * Pairs a station id with an on/off flag for that station's push notifications, as Jackson reads
 * and writes it.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Whether push notifications of one station are on for this user.
 */
public class NotificationByStation implements Serializable {

  @ApiModelProperty(value = "")
  private String stationId = null;

  /**
   * A Boolean rather than boolean, so null means the JSON gave no value, and unboxing it then
   * throws NullPointerException.
   */
  @ApiModelProperty(value = "")
  private Boolean enabled = null;


  @JsonProperty("stationId")
  public String getStationId() {
    return stationId;
  }
  public void setStationId(String stationId) {
    this.stationId = stationId;
  }

  @JsonProperty("enabled")
  public Boolean getEnabled() {
    return enabled;
  }
  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }
}
