/*
 * Describes a gallery by id, name, description, a cover image string and a date. Each field is
 * mapped by Jackson through its getter's @JsonProperty and is left null when its key is absent.
 * The photos themselves are not held in this class.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A photo gallery of a station.
 */
public class PhotoGallery implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String name = null;

  @ApiModelProperty(value = "")
  private String description = null;

  /**
   * An image string for the gallery as a whole, kept apart from the Photo entries.
   */
  @ApiModelProperty(value = "")
  private String image = null;

  /**
   * The getter hands out this same mutable Date, so a caller that changes it changes the gallery.
   */
  @ApiModelProperty(value = "")
  private Date date = null;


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

  @JsonProperty("date")
  public Date getDate() {
    return date;
  }
  public void setDate(Date date) {
    this.date = date;
  }
}
