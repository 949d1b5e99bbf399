/*
 * Wraps the single image string of a gallery photo under the JSON key image; it stays null when
 * the JSON omits that key.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A photo of a photo gallery.
 */
public class Photo implements Serializable {

  @ApiModelProperty(value = "")
  private String image = null;


  @JsonProperty("image")
  public String getImage() {
    return image;
  }
  public void setImage(String image) {
    this.image = image;
  }
}
