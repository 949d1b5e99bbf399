/*
 * Shows the articles of one source as swipeable pages, opening on a chosen article. The
 * constructor reads the source and article id that createUIObject stores in the private params.
 * generateView adds a ViewPager and subscribes to NewsManager for that single source. The first
 * article list builds the adapter and a page listener that logs views and updates the title, then
 * jumps to the chosen article. Two bus subscriptions react to next, previous and open events from
 * the pages, and to open requests from NewsViewBus. clean ends all three subscriptions and
 * detaches the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * News view component.
 * This component contains a view pager with news that fills the content use adapter.
 * It has private parameters "source" and "article".
 */
public class NewsView extends UIComponent {
    public static final String TYPENAME = "news_view";

    public @Override
    String getTYPENAME() {
        return TYPENAME;
    }

    private Source source;
    private String articleId;

    private ViewPager viewPager;
    private NewsViewAdapter adapter;

    private Subscription subscription;
    private Subscription newsBrowserBus;
    private Subscription newsViewBus;

    public NewsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);

        // The Source object itself travels as the attribute value, so it is cast back from
        // getValue.
        source = (Source) getUIAttribute("source").getValue();
        // Defaults to null when no article is given; no id then matches in the loop, and the pager
        // stays on page 0.
        articleId = getUIAttribute("article").getStringValue(null);
    }

    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_news_view, null);

        viewPager = new ViewPager(view.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        }
        else {
            viewPager.setId(Util.generateViewId());
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((FrameLayout)view).addView(viewPager, layoutParams);

        subscription = NewsManager.getInstance().subscribe(Collections.singletonList(source), new Action1<List<Article>>() {
            @Override
            public void call(List<Article> articles) {
                // Only the first delivered list builds the pages, and later lists are ignored
                // because the adapter is then non-null. The viewPager check drops deliveries that
                // arrive after clean.
                if(viewPager != null && adapter == null) {
                    adapter = new NewsViewAdapter(getFragmentManager(), articles, getUIAttributeColorValue("text_color"));
                    viewPager.setAdapter(adapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()),
                                    articles.get(position));
                            // Each selected page is logged as a news view, and for any source that
                            // is not RSS the component title becomes the article title.
                            if (source.getType() != Source.SourceType.RSS) setTitle(articles.get(position).getArticleTitle());
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                    });

                    // ViewPager does not call onPageSelected when setCurrentItem targets the page
                    // already shown. So if the article is at index 0 and page 0 is current, the
                    // view is logged here explicitly; at index 3 the jump fires onPageSelected,
                    // which logs it. The loop does not stop at the first match.
                    for (int i = 0; i < articles.size(); i++) {
                        Article article = articles.get(i);
                        if (article.getId().equals(articleId)) {
                            if (viewPager.getCurrentItem() == i) {
                                AnalyticsManager.getInstance().trackNewsView(StationManager.getInstance().getStation(getStationId()),
                                        article);
                            }
                            viewPager.setCurrentItem(i);
                            if (source.getType() != Source.SourceType.RSS) setTitle(article.getArticleTitle());
                        }
                    }
                }
            }
        });

        newsBrowserBus = NewsBrowserBus.getInstance().observe().subscribe(
                new Action1<NewsBrowserBus.ArticleEvent>() {
                    @Override
                    public void call(NewsBrowserBus.ArticleEvent event) {
                        processArticleEvent(event);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        final Observable<Article> obs = NewsViewBus.getInstance().observe();
        newsViewBus = obs.subscribe(
                new Action1<Article>() {
                    @Override
                    public void call(Article article) {
                        if (article.getWebsite() != null) {
                            openView(WebView.createUIObject(NewsView.this, article.getWebsite()));
                        }
                    }
                },

                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );

        return view;
    }

    /**
     * NEXT and PREV move one page only while staying inside 0..count-1. For example, with 5 pages
     * and page 4 current, NEXT does nothing. OPEN ignores articles without a website.
     */
    private void processArticleEvent(NewsBrowserBus.ArticleEvent event) {
        switch (event.type) {
            case NEXT_ARTICLE:
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case OPEN_ARTICLE:
                if (event.article.getWebsite() != null) {
                    openView(WebView.createUIObject(NewsView.this, event.article.getWebsite()));
                }
                break;
        }
    }

    /**
     * Creates a view pager UI object with given params.
     * @param article The article to show.
     * @return An UI object that can be used with UIComponent.openView() method.
     */
    public static UIObject createUIObject(UIComponent parent, Article article) {
        UIObject param = new UIObject(TYPENAME, parent);

        // Stored in the private params, where the constructor reads them back as source and
        // article.
        param.getPrivateParams().addAttribute(new UIAttribute("source", article.getSource()));
        param.getPrivateParams().addAttribute(new UIAttribute("article", article.getId()));

        return param;
    }

    public void clean() {
        super.clean();

        subscription.unsubscribe();
        subscription = null;

        // The adapter is detached before the pager is dropped, and the null pager then makes any
        // later NewsManager delivery a no-op.
        viewPager.setAdapter(null);
        viewPager = null;

        adapter = null;

        if(newsBrowserBus != null) {
            newsBrowserBus.unsubscribe();
        }

        if(newsViewBus != null) {
            newsViewBus.unsubscribe();
        }
    }

    public String getTitle() {
        // The title attribute wins; otherwise the an_news_title string is used. onPageSelected may
        // override it later through setTitle.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }
}
