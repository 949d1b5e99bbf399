package com.fenvitor.player.library.managers.news.facebook;

import android.text.TextUtils;

import com.fenvitor.player.library.managers.news.Article;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a Facebook page: a status, a link, a photo (or a group of photos) or an event.
 */
public class FacebookArticle extends Article {

    /**
     * Kind of the post, named as the feed's "type" upper-cased
     */
    public enum ArticleType {
        STATUS,
        LINK,
        PHOTO,
        VIDEO,
        EVENT,
        NOTE,
        OFFER,
        // several photos shown as one grid
        TIMELINE_PHOTOS
    }

    private ArticleType type;
    private String title;
    private String message;
    private String description;
    private String link;

    private Integer likes;
    private Integer shares;
    private Integer comments;

    // Never null, so photos can be added to it
    private ArrayList<String> albumPhotos = new ArrayList<>();

    // Events only
    private Date startDate;
    private Date endDate;
    private String location;
    private Integer interested;
    private Integer attending;

    public ArticleType getType() {
        return type;
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Integer getLikes() {
        return likes;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public Integer getShares() {
        return shares;
    }

    public void setShares(Integer shares) {
        this.shares = shares;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public ArrayList<String> getAlbumPhotos() {
        return albumPhotos;
    }

    /**
     * A null list leaves the album empty
     */
    public void setAlbumPhotos(List<String> albumPhotos) {
        this.albumPhotos = albumPhotos != null ? new ArrayList<>(albumPhotos) : new ArrayList<String>();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Integer getInterested() {
        return interested;
    }

    public void setInterested(Integer interested) {
        this.interested = interested;
    }

    public Integer getAttending() {
        return attending;
    }

    public void setAttending(Integer attending) {
        this.attending = attending;
    }

    @Override
    public String getArticleTitle() {
        return title;
    }

    /**
     * The message of the post, or its description when it has no message
     */
    @Override
    public String getArticleText() {
        return !TextUtils.isEmpty(message) ? message : description;
    }
}
