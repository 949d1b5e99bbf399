package com.fenvitor.player.library.managers.rss;

import android.text.Html;
import android.text.TextUtils;

import com.fenvitor.player.library.managers.news.Article;

import java.util.regex.Pattern;

/**
 * An item of an RSS feed. Its description may be plain text or HTML; an HTML description is
 * shown as a page, a plain one beside the item's image or YouTube video.
 */
public class RssArticle extends Article {

    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    private String title;
    private String description;
    private String youtube;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * YouTube video id of the item, or null
     */
    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getImage() {
        return getArticleImage();
    }

    /**
     * The description when it is HTML markup, otherwise null
     */
    public String getHtmlContent() {
        if (description != null && HTML_TAG.matcher(description).find()) {
            return description;
        }
        return null;
    }

    /**
     * The description as plain text (markup removed), or null when there is none
     */
    public String getDescriptionText() {
        if (TextUtils.isEmpty(description)) {
            return null;
        }
        if (HTML_TAG.matcher(description).find()) {
            return Html.fromHtml(description).toString().trim();
        }
        return description;
    }

    @Override
    public String getArticleTitle() {
        return title;
    }

    @Override
    public String getArticleText() {
        return getDescriptionText();
    }
}
