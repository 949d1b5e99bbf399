package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

/**
 * An article clicked in a category page, with the category it was listed under (null for the
 * "all" page), so the reader pages through the same category.
 */
public class SmartNewsEntry {

    private final NewsArticle article;
    private final NewsCategory category;

    public SmartNewsEntry(NewsArticle article, NewsCategory category) {
        this.article = article;
        this.category = category;
    }

    public NewsArticle getArticle() {
        return article;
    }

    public NewsCategory getCategory() {
        return category;
    }
}
