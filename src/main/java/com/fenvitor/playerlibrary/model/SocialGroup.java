/*
 * Groups a named set of SocialItem links of a station; Jackson fills id, name and the items list
 * from the keys of the same names.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of social links of a station.
 */
public class SocialGroup implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String name = null;

  /**
   * Starts as an empty list, so a group whose JSON lacks items can still be iterated. A JSON null
   * or setItems(null) still replaces it with null.
   */
  @ApiModelProperty(value = "")
  private List<SocialItem> items = new ArrayList<SocialItem>();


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

  @JsonProperty("items")
  public List<SocialItem> getItems() {
    return items;
  }
  public void setItems(List<SocialItem> items) {
    this.items = items;
  }
}
