package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Navigation requests from the article pages of the news reader: previous, next, or open an
 * article in a web view.
 */
public class NewsBrowserBus extends EventBus<NewsBrowserBus.ArticleEvent> {

    // Single instance
    private static final NewsBrowserBus instance = new NewsBrowserBus();

    /**
     * Single instance access
     */
    public static NewsBrowserBus getInstance() {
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
        public final Article article;

        public ArticleEvent(Type type) {
            this(type, null);
        }

        public ArticleEvent(Type type, Article article) {
            this.type = type;
            this.article = article;
        }
    }

}
