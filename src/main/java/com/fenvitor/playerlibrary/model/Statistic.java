/*
 * Groups the statistics events of one upload under a single timestamp; Jackson maps timestamp and
 * the events list.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A batch of statistics events sent in one upload.
 */
public class Statistic implements Serializable {

  @ApiModelProperty(value = "")
  private Date timestamp = null;

  /**
   * Starts as an empty list, so events can be added at once; setEvents swaps in the caller's list
   * itself.
   */
  @ApiModelProperty(value = "")
  private List<Event> events = new ArrayList<Event>();


  @JsonProperty("timestamp")
  public Date getTimestamp() {
    return timestamp;
  }
  public void setTimestamp(Date timestamp) {
    this.timestamp = timestamp;
  }

  @JsonProperty("events")
  public List<Event> getEvents() {
    return events;
  }
  public void setEvents(List<Event> events) {
    this.events = events;
  }
}
