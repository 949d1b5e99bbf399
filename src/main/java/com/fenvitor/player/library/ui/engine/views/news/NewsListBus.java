package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Article clicked in a page of the news list; the news list opens its website.
 */
public class NewsListBus extends EventBus<Article> {

    // Single instance
    private static final NewsListBus instance = new NewsListBus();

    /**
     * Single instance access
     */
    public static NewsListBus getInstance() {
        return instance;
    }

}
