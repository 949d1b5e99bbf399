package com.fenvitor.player.library.managers.news;

import java.io.Serializable;
import java.util.Date;

/**
 * An article of a news source (Facebook post, tweet or RSS item) as the news views show it.
 * Articles sort newest first, those without a date last.
 */
public abstract class Article implements Serializable, Comparable<Article> {

    private String id;
    private Date date;
    private String image;
    private String website;
    private Source source;

    /**
     * Headline of the article
     */
    public abstract String getArticleTitle();

    /**
     * Text of the article, without markup
     */
    public abstract String getArticleText();

    public String getArticleImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Web page of the article, opened when it is clicked
     */
    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public int compareTo(Article other) {
        Date otherDate = other.getDate();
        if (date == null || otherDate == null) {
            return date == null ? (otherDate == null ? 0 : 1) : -1;
        }
        return otherDate.compareTo(date);
    }
}
