package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Title of an article tapped in the news pager; the news view opens its website.
 */
public class NewsViewBus extends EventBus<Article> {

    // Single instance
    private static final NewsViewBus instance = new NewsViewBus();

    /**
     * Single instance access
     */
    public static NewsViewBus getInstance() {
        return instance;
    }

}
