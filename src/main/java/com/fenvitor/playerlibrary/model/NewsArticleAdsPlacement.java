/*
 * Holds two string lists read from JSON, the ad units and the positions inside a press article
 * where ads go, under the keys adUnits and adPositions.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Where ads go inside a press article: the ad unit of each position.
 */
public class NewsArticleAdsPlacement implements Serializable {

  /**
   * Starts null, as adPositions does, so a response without the key gives null rather than an
   * empty list.
   */
  @ApiModelProperty(value = "")
  private List<String> adUnits = null;

  @ApiModelProperty(value = "")
  private List<String> adPositions = null;


  @JsonProperty("adUnits")
  public List<String> getAdUnits() {
    return adUnits;
  }
  public void setAdUnits(List<String> adUnits) {
    this.adUnits = adUnits;
  }

  @JsonProperty("adPositions")
  public List<String> getAdPositions() {
    return adPositions;
  }
  public void setAdPositions(List<String> adPositions) {
    this.adPositions = adPositions;
  }
}
