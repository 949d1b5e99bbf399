package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * Image URLs of an application or a station.
 */
public class Images implements Serializable {

  @ApiModelProperty(value = "")
  private String logo = null;

  @ApiModelProperty(value = "")
  private String poster = null;

  /**
   * Set by Jackson when these images are read as Application.images; never written out.
   */
  @JsonBackReference("imagesApplication")
  private Application application = null;


  @JsonProperty("logo")
  public String getLogo() {
    return logo;
  }
  public void setLogo(String logo) {
    this.logo = logo;
  }

  @JsonProperty("poster")
  public String getPoster() {
    return poster;
  }
  public void setPoster(String poster) {
    this.poster = poster;
  }
}
