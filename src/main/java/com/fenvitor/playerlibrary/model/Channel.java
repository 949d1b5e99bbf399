package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonManagedReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A program channel of a station with its streams (live or on demand).
 */
public class Channel implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String name = null;

  @ApiModelProperty(value = "")
  private String description = null;

  @ApiModelProperty(value = "")
  private String image = null;

  @ApiModelProperty(value = "")
  private Integer priority = null;

  @ApiModelProperty(value = "")
  private String quality = null;

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "Only premium users may play the streams of this channel")
  private Boolean premiumContent = false;

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "When an on-demand stream ends, the next stream of the channel plays")
  private Boolean autoPlayNext = false;

  /**
   * Jackson sets each stream's channel (the back reference of the same name) while reading. Streams
   * added later through setStreams keep the channel they already have.
   */
  @JsonManagedReference("streamChannel")
  @ApiModelProperty(value = "")
  private List<Stream> streams = new ArrayList<Stream>();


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

  @JsonProperty("description")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @JsonProperty("image")
  public String getImage() {
    return image;
  }
  public void setImage(String image) {
    this.image = image;
  }

  @JsonProperty("priority")
  public Integer getPriority() {
    return priority;
  }
  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  @JsonProperty("quality")
  public String getQuality() {
    return quality;
  }
  public void setQuality(String quality) {
    this.quality = quality;
  }

  @JsonProperty("premiumContent")
  public Boolean getPremiumContent() {
    return premiumContent;
  }
  public void setPremiumContent(Boolean premiumContent) {
    this.premiumContent = premiumContent;
  }

  @JsonProperty("autoPlayNext")
  public Boolean getAutoPlayNext() {
    return autoPlayNext;
  }
  public void setAutoPlayNext(Boolean autoPlayNext) {
    this.autoPlayNext = autoPlayNext;
  }

  @JsonProperty("streams")
  public List<Stream> getStreams() {
    return streams;
  }
  public void setStreams(List<Stream> streams) {
    this.streams = streams;
  }
}
