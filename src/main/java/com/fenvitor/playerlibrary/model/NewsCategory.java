package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * A category of smart news articles.
 */
public class NewsCategory implements Serializable {

  /**
   * A number, so callers compare ids with ==
   */
  @ApiModelProperty(value = "")
  private long id = 0;

  @ApiModelProperty(value = "")
  private String name = null;


  @JsonProperty("id")
  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }


  /**
   * Categories are collected in sets across articles, so two reads of the same category are equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NewsCategory newsCategory = (NewsCategory) o;
    return id == newsCategory.id && (name == null ? newsCategory.name == null : name.equals(newsCategory.name));
  }

  @Override
  public int hashCode() {
    return 31 * (int) (id ^ (id >>> 32)) + (name == null ? 0 : name.hashCode());
  }
}
