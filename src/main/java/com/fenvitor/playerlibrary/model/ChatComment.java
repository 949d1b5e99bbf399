/*
 * Carries one chat message with its server id, text, date and author, each mapped to the JSON key
 * of the same name through the annotated getters. The nested User holds the author's code, display
 * name and avatar, and it is read inside the same JSON object under the key user.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment of a chat topic.
 */
public class ChatComment implements Serializable {

  /**
   * Set by the server; 0 marks a comment still being sent and -1 one that failed.
   */
  @ApiModelProperty(value = "")
  private Long id = null;

  @ApiModelProperty(value = "")
  private String comment = null;

  @ApiModelProperty(value = "")
  private Date date = null;

  /**
   * Null when the JSON has no user object.
   */
  @ApiModelProperty(value = "")
  private User user = null;


  /**
   * Returns a boxed Long that is null until the server assigns an id. Comparing two ids with ==
   * checks identity: it happens to work for the marker values 0 and -1, which come from the Long
   * cache, but not for large ids such as 1000, so use equals.
   */
  @JsonProperty("id")
  public Long getId() {
    return id;
  }
  public void setId(Long id) {
    this.id = id;
  }

  @JsonProperty("comment")
  public String getComment() {
    return comment;
  }
  public void setComment(String comment) {
    this.comment = comment;
  }

  @JsonProperty("date")
  public Date getDate() {
    return date;
  }
  public void setDate(Date date) {
    this.date = date;
  }

  @JsonProperty("user")
  public User getUser() {
    return user;
  }
  public void setUser(User user) {
    this.user = user;
  }

  /**
   * The author of a comment: code is the author's chat profile id.
   */
  public static class User implements Serializable {

    @ApiModelProperty(value = "")
    private String code = null;

    @ApiModelProperty(value = "")
    private String name = null;

    @ApiModelProperty(value = "")
    private String avatar = null;

    @JsonProperty("code")
    public String getCode() {
      return code;
    }
    public void setCode(String code) {
      this.code = code;
    }

    @JsonProperty("name")
    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }

    @JsonProperty("avatar")
    public String getAvatar() {
      return avatar;
    }
    public void setAvatar(String avatar) {
      this.avatar = avatar;
    }
  }
}
