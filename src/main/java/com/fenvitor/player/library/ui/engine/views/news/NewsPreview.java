/*
 * Feeds the latest articles from the configured sources into the inherited NewsBasePreview preview
 * list. registerNewsSource starts a SourceReader, and once the sources are read it subscribes to
 * NewsManager for them, passing each delivered article list to addArticles. The base class hands
 * articles back as Object, so each accessor checks that the value is an Article, returns the
 * wanted field, and returns null for anything else. Taps on an article open its website in a
 * WebView, and a tap on the header opens the full NewsList.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * UI component to show a preview of the latest news articles from the configured sources.
 * <p>
 * Public params:
 * - sources
 * <p>
 */


public class NewsPreview extends NewsBasePreview {
    public static final String TYPENAME = "news_preview";

    public @Override
    String getTYPENAME() {
        return TYPENAME;
    }

    public NewsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    public void registerNewsSource() {
        // sourceReaderListener, sourceReader and subscription are inherited fields. They are
        // assigned here and in registerArticleSubscribers, so the base class can reach them.
        sourceReaderListener = new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                registerArticleSubscribers(sources);
            }
        };

        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(),
                getUIAttribute("sources"), sourceReaderListener);
    }

    private void registerArticleSubscribers(ArrayList<Source> sources) {
        log("registerArticleSubscribers for " + sources);

        // Each delivery from NewsManager is passed straight to addArticles, which receives the
        // whole list at once.
        subscription = NewsManager.getInstance().subscribe(sources, new Action1<List<Article>>() {
            @Override
            public void call(List<Article> articles) {
                addArticles(articles);
            }
        });
    }

    public String getArticleId(Object art) {
        String id = null;
        if (Article.class.isInstance(art)) {
            final Article article = (Article) Article.class.cast(art);
            id = article.getId();
        }

        return id;
    }

    /**
     * Returns null for a non-Article and NONE when the article has an image. Without an image, the
     * source type picks a placeholder, and any type other than FACEBOOK or TWITTER falls back to
     * RSS.
     */
    public ArticleBackground getArticleBackground(Object art) {
        ArticleBackground background = null;

        if (Article.class.isInstance(art)) {
            final Article article = (Article) Article.class.cast(art);
            background = ArticleBackground.NONE;

            if (article.getArticleImage() == null) {
                // no image -> use placeholder

                switch (article.getSource().getType()) {
                    case FACEBOOK:
                        background = ArticleBackground.FACEBOOK;
                        break;

                    case TWITTER:
                        background = ArticleBackground.TWITTER;
                        break;

                    default:
                        background = ArticleBackground.RSS;
                        break;
                }
            }
        }

        return background;
    }

    /**
     * Does nothing for a non-Article or one without a website; otherwise the URL goes through
     * AnalyticsManager.appendToUrl before the WebView opens.
     */
    public void openArticle(Object art) {
        if (Article.class.isInstance(art)) {
            Article article = (Article) Article.class.cast(art);

            if (article.getWebsite() != null) {
                openView(WebView.createUIObject(NewsPreview.this,
                        AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }

    @Override
    public String getArticleImage(Object art) {
        String image = null;

        if (Article.class.isInstance(art)) {
            Article article = (Article) Article.class.cast(art);
            image = article.getArticleImage();
        }

        return image;
    }

    @Override
    public String getArticleTitle(Object art) {
        String title = null;

        if (Article.class.isInstance(art)) {
            Article article = (Article) Article.class.cast(art);
            title = article.getArticleTitle();
        }

        return title;
    }

    @Override
    public String getArticleText(Object art) {
        String text = null;

        if (Article.class.isInstance(art)) {
            Article article = (Article) Article.class.cast(art);
            text = article.getArticleText();
        }

        return text;
    }

    @Override
    protected void setupDateView(TextView date, Object art) {
        // The icon is chosen by the article's runtime class. Any Article that is neither a
        // FacebookArticle nor an RssArticle gets the twitter_icon drawable.
        if (Article.class.isInstance(art)) {
            final Article article = (Article) Article.class.cast(art);

            if (article instanceof FacebookArticle) {
                date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
            } else if (article instanceof RssArticle) {
                date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
            } else {
                date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
            }

            // Shows the relative age computed by DateUtil.getTimeAgo from the article date, not
            // the date itself.
            date.setText(DateUtil.getTimeAgo(article.getDate()));
        }
    }

    protected void onHeaderClicked() {
        // open the news list
        final UIObject uiObject = new UIObject(NewsList.TYPENAME, this);
        openView(uiObject);
    }
}
