/*
 * Holds one smart news article as read from JSON: its id, title, short description, image and
 * link, the full HTML body, date, categories and source kind, each under the JSON key named like
 * the field. Every field starts null, so any key the response lacks stays null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A smart news article.
 */
public class NewsArticle implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String title = null;

  @ApiModelProperty(value = "")
  private String description = null;

  @ApiModelProperty(value = "")
  private String image = null;

  @ApiModelProperty(value = "")
  private String link = null;

  /**
   * The article body as HTML markup, kept exactly as the string arrives.
   */
  @ApiModelProperty(value = "")
  private String htmlContent = null;

  @ApiModelProperty(value = "")
  private Date date = null;

  /**
   * Null rather than empty when the JSON has no categories, so callers check for null before
   * iterating.
   */
  @ApiModelProperty(value = "")
  private List<NewsCategory> categories = null;

  /**
   * A plain string, so any value the server sends is kept. Event.SourceTypeEnum.fromValue maps the
   * exact lower-case rss, twitter or facebook to a constant and gives null for anything else, such
   * as RSS.
   */
  @ApiModelProperty(value = "rss, twitter or facebook")
  private String sourceType = null;


  @JsonProperty("id")
  public String getId() {
    return id;
  }
  public void setId(String id) {
    this.id = id;
  }

  @JsonProperty("title")
  public String getTitle() {
    return title;
  }
  public void setTitle(String title) {
    this.title = title;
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

  @JsonProperty("link")
  public String getLink() {
    return link;
  }
  public void setLink(String link) {
    this.link = link;
  }

  @JsonProperty("htmlContent")
  public String getHtmlContent() {
    return htmlContent;
  }
  public void setHtmlContent(String htmlContent) {
    this.htmlContent = htmlContent;
  }

  @JsonProperty("date")
  public Date getDate() {
    return date;
  }
  public void setDate(Date date) {
    this.date = date;
  }

  @JsonProperty("categories")
  public List<NewsCategory> getCategories() {
    return categories;
  }
  public void setCategories(List<NewsCategory> categories) {
    this.categories = categories;
  }

  @JsonProperty("sourceType")
  public String getSourceType() {
    return sourceType;
  }
  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }
}
