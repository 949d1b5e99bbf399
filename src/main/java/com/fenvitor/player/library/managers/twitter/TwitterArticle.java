package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.player.library.managers.news.Article;

/**
 * A tweet of a Twitter account. Tweets have no headline: the account is shown instead.
 */
public class TwitterArticle extends Article {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getArticleTitle() {
        return getSource() != null ? "@" + getSource().getId() : null;
    }

    @Override
    public String getArticleText() {
        return text;
    }
}
