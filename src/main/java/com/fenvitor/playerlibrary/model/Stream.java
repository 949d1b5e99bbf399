package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A playable entry of a channel: a live stream, an on-demand file, a video, a web page or a
 * phone number (CTL).
 */
public class Stream implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String name = null;

  @ApiModelProperty(value = "")
  private String description = null;

  @ApiModelProperty(value = "")
  private String image = null;

  @ApiModelProperty(value = "")
  private String url = null;

  @ApiModelProperty(value = "")
  private TypeEnum type = null;

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "")
  private Boolean live = false;

  @ApiModelProperty(value = "Length in seconds")
  private Long duration = null;

  @ApiModelProperty(value = "")
  private Date creationTime = null;

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "Playing needs a stream token from auth/streams/{id}")
  private Boolean needsAuth = false;

  /**
   * Starts as false, so a missing JSON field reads as false (callers unbox it).
   */
  @ApiModelProperty(value = "")
  private Boolean showArtWork = false;

  /**
   * The channel whose streams list holds this stream, set by Jackson while reading the channel;
   * never written out.
   */
  @JsonBackReference("streamChannel")
  @ApiModelProperty(value = "")
  private Channel channel = null;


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

  @JsonProperty("url")
  public String getUrl() {
    return url;
  }
  public void setUrl(String url) {
    this.url = url;
  }

  @JsonProperty("type")
  public TypeEnum getType() {
    return type;
  }
  public void setType(TypeEnum type) {
    this.type = type;
  }

  @JsonProperty("live")
  public Boolean getLive() {
    return live;
  }
  public void setLive(Boolean live) {
    this.live = live;
  }

  @JsonProperty("duration")
  public Long getDuration() {
    return duration;
  }
  public void setDuration(Long duration) {
    this.duration = duration;
  }

  @JsonProperty("creationTime")
  public Date getCreationTime() {
    return creationTime;
  }
  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  @JsonProperty("needsAuth")
  public Boolean getNeedsAuth() {
    return needsAuth;
  }
  public void setNeedsAuth(Boolean needsAuth) {
    this.needsAuth = needsAuth;
  }

  @JsonProperty("showArtWork")
  public Boolean getShowArtWork() {
    return showArtWork;
  }
  public void setShowArtWork(Boolean showArtWork) {
    this.showArtWork = showArtWork;
  }

  public Channel getChannel() {
    return channel;
  }
  public void setChannel(Channel channel) {
    this.channel = channel;
  }

  /**
   * Allowed values of type
   */
  public enum TypeEnum {
    
    AAC ("AAC"),
    
    MP3 ("MP3"),
    
    OPUS ("OPUS"),
    
    VORBIS ("VORBIS"),
    
    MP4 ("MP4"),
    
    MPG ("MPG"),
    
    YOUTUBE ("YOUTUBE"),
    
    HTML ("HTML"),
    
    CTL ("CTL");

    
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
        for (TypeEnum b : TypeEnum.values()) {
            if (String.valueOf(b.value).equals(v)) {
                return b;
            }
        }
        return null;
    }
  }
}
