/*
 * Holds one relayed social post as a flat record that Jackson fills key by key, whatever the
 * source. It carries text fields (name, message, description), media (imageURL, link, youTubeId,
 * albumPhotos), counts of likes, shares and comments, and the further fields startTime, endTime,
 * location, interestedEvent and attendingEvent. Every field except albumPhotos starts null and
 * stays null when its key is absent, so a reader checks each value before use. The getters return
 * the stored objects themselves, so changing a returned Date or list changes the post.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a Facebook page, a Twitter timeline or an RSS feed, as the server relays it.
 */
public class SocialPost implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  /**
   * Kept as a free string rather than an enum, so any type value the server sends is accepted
   * unchanged.
   */
  @ApiModelProperty(value = "Facebook post type, e.g. link, photo, event")
  private String type = null;

  @ApiModelProperty(value = "")
  private String name = null;

  @ApiModelProperty(value = "")
  private String message = null;

  @ApiModelProperty(value = "")
  private String description = null;

  @ApiModelProperty(value = "")
  private String imageURL = null;

  @ApiModelProperty(value = "")
  private String link = null;

  @ApiModelProperty(value = "")
  private String youTubeId = null;

  @ApiModelProperty(value = "")
  private Date createdTime = null;

  /**
   * Integer rather than int: null means the JSON had no count, which is not the same as 0, and
   * unboxing a null throws NullPointerException.
   */
  @ApiModelProperty(value = "")
  private Integer likeCount = null;

  @ApiModelProperty(value = "")
  private Integer shareCount = null;

  @ApiModelProperty(value = "")
  private Integer commentCount = null;

  /**
   * Starts as an empty list, so a post without albumPhotos can still be iterated. A JSON null or
   * setAlbumPhotos(null) still sets it to null.
   */
  @ApiModelProperty(value = "")
  private List<String> albumPhotos = new ArrayList<String>();

  /**
   * Independent of endTime; nothing in this class orders or relates the two Dates.
   */
  @ApiModelProperty(value = "")
  private Date startTime = null;

  @ApiModelProperty(value = "")
  private Date endTime = null;

  @ApiModelProperty(value = "")
  private String location = null;

  /**
   * Like attendingEvent, a nullable Integer count, where null means the key was absent.
   */
  @ApiModelProperty(value = "")
  private Integer interestedEvent = null;

  @ApiModelProperty(value = "")
  private Integer attendingEvent = null;


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }

  @JsonProperty("message")
  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  @JsonProperty("description")
  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  @JsonProperty("imageURL")
  public String getImageURL() {
    return imageURL;
  }
  public void setImageURL(String imageURL) {
    this.imageURL = imageURL;
  }

  @JsonProperty("link")
  public String getLink() {
    return link;
  }
  public void setLink(String link) {
    this.link = link;
  }

  @JsonProperty("youTubeId")
  public String getYouTubeId() {
    return youTubeId;
  }
  public void setYouTubeId(String youTubeId) {
    this.youTubeId = youTubeId;
  }

  @JsonProperty("createdTime")
  public Date getCreatedTime() {
    return createdTime;
  }
  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  @JsonProperty("likeCount")
  public Integer getLikeCount() {
    return likeCount;
  }
  public void setLikeCount(Integer likeCount) {
    this.likeCount = likeCount;
  }

  @JsonProperty("shareCount")
  public Integer getShareCount() {
    return shareCount;
  }
  public void setShareCount(Integer shareCount) {
    this.shareCount = shareCount;
  }

  @JsonProperty("commentCount")
  public Integer getCommentCount() {
    return commentCount;
  }
  public void setCommentCount(Integer commentCount) {
    this.commentCount = commentCount;
  }

  @JsonProperty("albumPhotos")
  public List<String> getAlbumPhotos() {
    return albumPhotos;
  }
  /**
   * Stores the given list itself, so later changes the caller makes to that list show up in this
   * post.
   */
  public void setAlbumPhotos(List<String> albumPhotos) {
    this.albumPhotos = albumPhotos;
  }

  @JsonProperty("startTime")
  public Date getStartTime() {
    return startTime;
  }
  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  @JsonProperty("endTime")
  public Date getEndTime() {
    return endTime;
  }
  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  @JsonProperty("location")
  public String getLocation() {
    return location;
  }
  public void setLocation(String location) {
    this.location = location;
  }

  @JsonProperty("interestedEvent")
  public Integer getInterestedEvent() {
    return interestedEvent;
  }
  public void setInterestedEvent(Integer interestedEvent) {
    this.interestedEvent = interestedEvent;
  }

  @JsonProperty("attendingEvent")
  public Integer getAttendingEvent() {
    return attendingEvent;
  }
  public void setAttendingEvent(Integer attendingEvent) {
    this.attendingEvent = attendingEvent;
  }
}
