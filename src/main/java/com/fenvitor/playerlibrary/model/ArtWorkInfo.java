/*
 * Holds the single result of UtilsApi.getArtwork: Jackson fills imageUrl from the JSON key of the
 * same name.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Cover art found for a track title.
 */
public class ArtWorkInfo implements Serializable {

  /**
   * Stays null when the response has no imageUrl.
   */
  @ApiModelProperty(value = "")
  private String imageUrl = null;


  @JsonProperty("imageUrl")
  public String getImageUrl() {
    return imageUrl;
  }
  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
