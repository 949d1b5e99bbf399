/*
 * Feeds the news preview cards with the station's smart news articles. It sorts them newest first
 * in the inherited articles set and maps each NewsArticle to the title, text, image, card
 * background and date line the base class asks for. Taps open the article reader or the smart news
 * list. Each getter returns null, and setupDateView does nothing, for an object that is not a
 * NewsArticle.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBasePreview;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import rx.functions.Action1;

/**
 * Cards of the latest smart news of the station, laid out as the news preview. A card opens the
 * article reader, the header the smart news list.
 */
public class SmartNewsPreview extends NewsBasePreview {
    public static final String TYPENAME = "smart_news_preview";

    public SmartNewsPreview(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);

        // newest first; one entry per article id
        articles = new TreeSet<>(new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                // The cast assumes that only NewsArticle objects are put into this set.
                NewsArticle a1 = (NewsArticle) o1;
                NewsArticle a2 = (NewsArticle) o2;
                // A result of 0 makes the TreeSet treat two articles with the same id as one
                // entry, so an article already held is not added a second time.
                if (a1.getId().equals(a2.getId())) {
                    return 0;
                }
                // An article with no date counts as time 0, so it sorts after every dated article.
                long t1 = a1.getDate() != null ? a1.getDate().getTime() : 0;
                long t2 = a2.getDate() != null ? a2.getDate().getTime() : 0;
                if (t1 != t2) {
                    // Descending order: with t1 = 2000 and t2 = 1000 the result is -1, so the
                    // newer article a1 comes first.
                    return t1 > t2 ? -1 : 1;
                }
                // Two different articles with the same time are ordered by id rather than
                // returning 0. Without this, the TreeSet would keep only one of them.
                return a1.getId().compareTo(a2.getId());
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void registerNewsSource() {
        // Each list that the manager delivers is merged into the set through addArticles. The
        // returned subscription is kept in the inherited field.
        subscription = SmartNewsManager.getInstance().subscribeToNews(getStationId(), new Action1<List<NewsArticle>>() {
            @Override
            public void call(List<NewsArticle> newsArticles) {
                addArticles(newsArticles);
            }
        });
    }

    @Override
    public String getArticleId(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getId() : null;
    }

    @Override
    public String getArticleTitle(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getTitle() : null;
    }

    @Override
    public String getArticleText(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getDescription() : null;
    }

    @Override
    public String getArticleImage(Object article) {
        return article instanceof NewsArticle ? ((NewsArticle) article).getImage() : null;
    }

    @Override
    public void openArticle(Object article) {
        if (article instanceof NewsArticle) {
            // The null third argument leaves the reader without a category.
            openView(SmartNewsView.createUIObject(this, (NewsArticle) article, null));
        }
    }

    /**
     * NONE when the article has a picture, else the placeholder of its source type.
     */
    @Override
    public ArticleBackground getArticleBackground(Object article) {
        // Objects that are not NewsArticle get no background at all, not a placeholder.
        if (!(article instanceof NewsArticle)) {
            return null;
        }
        NewsArticle newsArticle = (NewsArticle) article;
        if (newsArticle.getImage() != null) {
            return ArticleBackground.NONE;
        }
        // Any source type other than "facebook" or "twitter", null included, falls through to the
        // RSS placeholder.
        if ("facebook".equals(newsArticle.getSourceType())) {
            return ArticleBackground.FACEBOOK;
        } else if ("twitter".equals(newsArticle.getSourceType())) {
            return ArticleBackground.TWITTER;
        }
        return ArticleBackground.RSS;
    }

    @Override
    protected void setupDateView(TextView date, Object art) {
        if (art instanceof NewsArticle) {
            NewsArticle article = (NewsArticle) art;
            int icon;
            if ("facebook".equals(article.getSourceType())) {
                icon = R.drawable.facebook_icon;
            } else if ("twitter".equals(article.getSourceType())) {
                icon = R.drawable.twitter_icon;
            } else {
                icon = R.drawable.rss_icon;
            }
            // The icon goes to the left of the text; zeros leave the other three sides without a
            // drawable.
            date.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            date.setText(DateUtil.getTimeAgo(article.getDate()));
        }
    }

    @Override
    protected void onHeaderClicked() {
        // The list opens with no preset article and with this preview's title.
        openView(SmartNewsList.createUIObject(this, null, getTitle()));
    }
}
