package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.news.NewsBaseArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import rx.functions.Action1;

/**
 * A header plus a child layout filled with the station's smart news: each ArticlePreview of the
 * layout takes the next article. The header opens the smart news list.
 */
public class SmartNewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "smart_news_articles_group";

    private List<NewsArticle> articles;

    public SmartNewsArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                                  UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected void registerNewsSource() {
        subscription = SmartNewsManager.getInstance().subscribeToNews(getStationId(), new Action1<List<NewsArticle>>() {
            @Override
            public void call(List<NewsArticle> list) {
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
        openView(SmartNewsList.createUIObject(this, null, titleText));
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
