package com.fenvitor.player.library.ui.engine.views.smartnews;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.NewsArticle;

/**
 * Navigation requests from the article pages of the smart news reader: previous, next, or open an
 * article in a web view.
 */
public class SmartNewsBrowserBus extends EventBus<SmartNewsBrowserBus.ArticleEvent> {

    // Single instance
    private static final SmartNewsBrowserBus instance = new SmartNewsBrowserBus();

    /**
     * Single instance access
     */
    public static SmartNewsBrowserBus getInstance() {
        return instance;
    }

    /**
     * One request; article is set only for OPEN_ARTICLE.
     */
    public static class ArticleEvent {

        public enum Type {
            PREV_ARTICLE,
            NEXT_ARTICLE,
            OPEN_ARTICLE
        }

        public final Type type;
        public final NewsArticle article;

        public ArticleEvent(Type type) {
            this(type, null);
        }

        public ArticleEvent(Type type, NewsArticle article) {
            this.type = type;
            this.article = article;
        }
    }

}
