/*
 * Shows the articles of one news category as swipeable pages, opening at a given article. The view
 * builds a ViewPager inside an inflated frame and subscribes to the category's article list from
 * SmartNewsManager. On the first list it receives, it installs an adapter, jumps to the starting
 * article and starts tracking page views. A second subscription to SmartNewsBrowserBus turns the
 * next, previous and open events posted by SmartNewsViewFragment into page moves or a web view for
 * a link. clean() ends both subscriptions and drops the pager and adapter.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsView extends UIComponent {
    public static final String TYPENAME = "smart_news_view";

    private NewsArticle newsArticle;
    private NewsCategory newsCategory;
    private ViewPager viewPager;

    private Subscription subscription;
    private Subscription newsBrowserBus;
    private SmartNewsViewAdapter adapter;

    public SmartNewsView(AppCompatActivity activity, UIComponent parent, FragmentManager fm,
                         UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
        // Both values come from the private params filled by createUIObject under the keys article
        // and category: the article marks which page opens first and the category picks the news
        // list.
        newsArticle = (NewsArticle) getUIAttribute("article").getValue();
        newsCategory = (NewsCategory) getUIAttribute("category").getValue();
    }

    @SuppressLint("NewApi")
    @Override
    protected View generateView() {
        FrameLayout v = (FrameLayout) getLayoutInflater().inflate(R.layout.an_news_view, null);
        viewPager = new ViewPager(v.getContext());
        // View.generateViewId exists only from API 17, so older devices use Util.generateViewId;
        // the NewApi suppression on this method covers the newer call.
        if (Build.VERSION.SDK_INT >= 17) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }

        FrameLayout.LayoutParams viewPagerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        v.addView(viewPager, viewPagerParams);

        // The result handler builds the pages, while the error handler only prints the stack
        // trace, which leaves the pager without an adapter.
        subscription = SmartNewsManager.getInstance().getCategoryNews(getStationId(), newsCategory).subscribe(new Action1<List<NewsArticle>>() {
            @Override
            public void call(final List<NewsArticle> articles) {
                // Only the first list is used: once adapter is set, later emissions are ignored,
                // and after clean() nulls viewPager a late list is dropped too.
                if (viewPager != null && adapter == null) {
                    adapter = new SmartNewsViewAdapter(getFragmentManager(), articles,
                            getUIAttributeColorValue("text_color"));
                    viewPager.setAdapter(adapter);
                    // Selects the page whose id matches the starting article and tracks that view
                    // by hand, since the page listener is added only afterwards; with no match the
                    // pager stays on page 0 and nothing is tracked, and if several ids match, each
                    // is tracked and the last one ends selected.
                    for (int i = 0; i < articles.size(); i++) {
                        NewsArticle article = articles.get(i);
                        if (article.getId().equals(newsArticle.getId())) {
                            AnalyticsManager.getInstance().trackSmartNewsView(getStation(), article);
                            viewPager.setCurrentItem(i);
                        }
                    }
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Indexes the list captured from this emission, the same list the
                            // adapter was built from, so pager positions line up with articles.
                            AnalyticsManager.getInstance().trackSmartNewsView(getStation(), articles.get(position));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        newsBrowserBus = SmartNewsBrowserBus.getInstance().observe().subscribe(new Action1<SmartNewsBrowserBus.ArticleEvent>() {
            @Override
            public void call(SmartNewsBrowserBus.ArticleEvent articleEvent) {
                processArticleEvent(articleEvent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        return v;
    }

    /**
     * Uses viewPager and adapter, which are set in generateView and by the first article list.
     */
    private void processArticleEvent(SmartNewsBrowserBus.ArticleEvent articleEvent) {
        Log.d(TAG, "processArticleEvent " + articleEvent.type + " " + (articleEvent.article != null ? articleEvent.article.getId() : ""));
        switch (articleEvent.type) {
            case NEXT_ARTICLE:
                // Moves only within bounds: with 5 articles and page 4 shown, 4 < 4 fails and next
                // does nothing; previous likewise stops at page 0.
                if (viewPager.getCurrentItem() < adapter.getCount() - 1)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case OPEN_ARTICLE:
                // The open is tracked even when the article has no link, but a web view is opened
                // only for a non-null link.
                AnalyticsManager.getInstance().trackSmartNewsOpenLink(getStation(), articleEvent.article);
                if (articleEvent.article.getLink() != null) {
                    openView(WebView.createUIObject(this, articleEvent.article.getLink()));
                }
                break;
        }
    }

    /**
     * Builds the descriptor this view is created from; the constructor reads the two attributes
     * back by the same keys.
     */
    public static UIObject createUIObject(UIComponent parent, NewsArticle newsArticle, NewsCategory category) {
        UIObject newsView = new UIObject(TYPENAME, parent);
        newsView.getPrivateParams().addAttribute(new UIAttribute("article", newsArticle));
        newsView.getPrivateParams().addAttribute(new UIAttribute("category", category));
        return newsView;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        // Ends the article-list subscription, detaches the adapter from the pager and drops both
        // references; the bus subscription is ended last and only if it was created.
        subscription.unsubscribe();
        subscription = null;
        viewPager.setAdapter(null);
        viewPager = null;
        adapter = null;
        if (newsBrowserBus != null) {
            newsBrowserBus.unsubscribe();
        }
    }

    @Override
    public String getTitle() {
        // A category's name takes precedence; without a category, the title attribute is used,
        // falling back to the localized default news title.
        if (newsCategory != null) {
            return newsCategory.getName();
        } else {
            return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
        }
    }
}
