package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * A header plus a child layout, as the press articles group, filled from the social news sources
 * ("sources": Facebook, Twitter, RSS): each ArticlePreview of the layout takes the next article.
 * The header opens the news list of the same sources.
 */
public class NewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "news_articles_group";

    private ArrayList<Source> sources;
    private List<Article> articles;

    public NewsArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                             UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected void registerNewsSource() {
        sourceReaderListener = new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                NewsArticlesGroup.this.sources = sources;
                subscribeToArticles();
            }
        };

        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(),
                getUIAttribute("sources"), sourceReaderListener);
    }

    private synchronized void subscribeToArticles() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = NewsManager.getInstance().subscribe(sources, new Action1<List<Article>>() {
            @Override
            public void call(List<Article> list) {
                // the view is null once this component has been cleaned
                if (view == null || list == null) {
                    return;
                }
                articles = list;
                // posted, so the child layout built in prepareView is in place
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (childComponent != null && articles != null) {
                            articleIndex = 0;
                            populateChildren(childComponent);
                        }
                    }
                });
            }
        });
    }

    /**
     * The next article, while there are any; previews past the end keep what they show.
     */
    @Override
    protected void loadArticle(UIComponent component) {
        if (articleIndex < articles.size()) {
            ((ArticlePreview) component).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    @Override
    protected void onHeaderClicked() {
        openView(NewsList.createUIObject(this, sources, titleText));
    }

    @Override
    public synchronized void clean() {
        super.clean();
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
