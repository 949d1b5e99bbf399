/*
 * Holds one press article as Jackson reads and writes it. Each private field has a getter whose
 * @JsonProperty fixes the JSON key, and a matching setter that Jackson uses when reading. A field
 * whose key is absent keeps its null default, so every getter may return null. The author is a
 * nested Author object rather than a plain name string.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A press article of a news source.
 */
public class NewsPost implements Serializable {

  @ApiModelProperty(value = "")
  private String id = null;

  @ApiModelProperty(value = "")
  private String title = null;

  @ApiModelProperty(value = "")
  private String description = null;

  @ApiModelProperty(value = "")
  private String image = null;

  /**
   * A nested JSON object read into Author, not a string; it is null when the post has no author
   * key.
   */
  @ApiModelProperty(value = "")
  private Author author = null;

  /**
   * The getter hands out this same mutable Date, so a caller that changes the returned value
   * changes this post.
   */
  @ApiModelProperty(value = "")
  private Date publishDate = null;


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

  @JsonProperty("author")
  public Author getAuthor() {
    return author;
  }
  public void setAuthor(Author author) {
    this.author = author;
  }

  @JsonProperty("publishDate")
  public Date getPublishDate() {
    return publishDate;
  }
  public void setPublishDate(Date publishDate) {
    this.publishDate = publishDate;
  }

  /**
   * The author of a post.
   */
  public static class Author implements Serializable {

    @ApiModelProperty(value = "")
    private String name = null;

    @JsonProperty("name")
    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }
  }
}
