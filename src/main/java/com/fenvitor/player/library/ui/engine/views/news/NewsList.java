/*
 * Shows news sources as swipeable pages in a ViewPager with a tab indicator. The constructor
 * starts a SourceReader for the station_id and sources attributes, and its listener stores the
 * resulting list. showViewPager builds the adapter only once both the source list and the view
 * exist, so it is called from the listener and again from onViewCreated, and whichever happens
 * last fills the pager. generateView also styles the tabs, logs a screen view, and subscribes to
 * NewsListBus so that a clicked article's website opens in a WebView. clean drops that
 * subscription and detaches the indicator and pager.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * News list component.
 * This component provides a list of sources as pages using a ViewPager.
 * It has a public parameter "sources" with a list of items.
 * Each item has a type parameter and the id of the source as string.
 */
public class NewsList extends UIComponent {
    public static final String TYPENAME = "news_list";

    public @Override
    String getTYPENAME() {
        return TYPENAME;
    }

    private ViewPager viewPager;
    private PagerTabsIndicator indicator;
    private NewsListPagerAdapter adapter;

    /**
     * Stays null until the SourceReader listener delivers a list, and showViewPager does nothing
     * while it is null.
     */
    private ArrayList<Source> sources;
    /**
     * Set from the hide_tabs attribute in the constructor, with false as the default when the
     * attribute is absent.
     */
    private boolean hideTabs = false;

    public NewsList(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);

        //register to source reader
        new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);

        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);
    }

    protected View generateView() {
        log("generateView");
        View view = getLayoutInflater().inflate(R.layout.an_news_list, null);

        viewPager = new ViewPager(view.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        }
        else {
            viewPager.setId(Util.generateViewId());
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((LinearLayout)view).addView(viewPager, layoutParams);
        indicator = (PagerTabsIndicator)view.findViewById(R.id.indicator);

        // The adapter is usually still null here; showViewPager later replaces it with a
        // NewsListPagerAdapter once the sources are known.
        viewPager.setAdapter(adapter);
        setupIndicator();
        setupClickListener();

        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()),
                AnalyticsManager.ScreenName.news_list);

        return view;
    }


    /**
     * Creates the adapter for the view pager.
     */
    private void showViewPager() {
        // Both conditions are needed because the sources and the view can arrive in either order;
        // the call that finds both present builds a fresh adapter.
        if (sources != null && view != null) {
            adapter = new NewsListPagerAdapter(getFragmentManager(), this);
            viewPager.setAdapter(adapter);
            // The indicator must be bound again after each new adapter so that its tabs match the
            // pager's pages.
            indicator.setViewPager(viewPager);
            // Tabs are shown only when there is a real choice. For example, 1 source gives GONE,
            // while 3 sources with hide_tabs false gives VISIBLE.
            if (hideTabs || sources.size() <= 1) {
                indicator.setVisibility(View.GONE);
            }
            else {
                indicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * If there's a text_color attribute it is used to colorize the indicator.
     */
    private void setupIndicator() {
        // When the attribute is absent the indicator keeps its layout styling. Otherwise the
        // single color is applied to the text, indicator, divider and indicator background, and
        // refresh() redraws the tabs.
        UIAttribute attrTextColor = getUIAttribute("text_color");
        if (attrTextColor != null) {
            int colorValue = attrTextColor.getColorValue();
            indicator.setTextColor(colorValue)
            .setIndicatorColor(colorValue)
            .setDividerColor(colorValue)
            .setIndicatorBgColor(colorValue)
            .refresh();
        }
    }

    /**
     * Register as an article click listener.
     * The rx bus is used to listen to article events. When an article is clicked, its website is opened in a web view.
     */
    private Subscription articleClickSubscription;
    /**
     * The subscription is kept so that clean can end it. Stream errors are only printed, and they
     * end the subscription without closing the screen.
     */
    private void setupClickListener() {
        //create subscription and listen to article selection
        articleClickSubscription = NewsListBus.getInstance().observe().subscribe(
                new ArticleClickAction(this),
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
        );
    }

    public void clean() {
        super.clean();

        // Unsubscribing first means no article click can open a WebView while the rest of the
        // component is being torn down.
        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (indicator != null) {
            // The indicator is unbound before the pager reference is dropped, so it holds no link
            // to a pager whose adapter is about to be cleared.
            indicator.setViewPager(null);
            indicator = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (adapter != null) {
            adapter = null;
        }

        sourceReaderListener = null;
    }

    private SourceReader.SourceReaderListener sourceReaderListener = new SourceReader.SourceReaderListener() {
        @Override
        public void onSourcesRead(ArrayList<Source> sources) {
            log("onSourcesRead", "size=" + sources.size());

            // The list is replaced, not merged, so each read fully defines the set of pages.
            NewsList.this.sources = sources;
            showViewPager();
        }
    };

    public ArrayList<Source> getSources() {
        return sources;
    }

    public String getTitle() {
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    protected void onViewCreated() {
        showViewPager();
    }

    /**
     * Creates a view pager UI object with given params.
     * @param sources A collection of sources object.
     * @return An UI object that can be used with UIComponent.openView() method.
     */
    public static UIObject createUIObject(UIComponent parent, Collection<Source> sources, String title) {
        // Builds the params read by the constructor. Each source becomes an item with its type's
        // enum name and its id; for example, two sources give a sources list of two items. The
        // sources attribute is left out entirely for a null or empty collection, and the title
        // goes into the private params only when it is non-null.
        UIObject param = new UIObject(TYPENAME, parent);

        if (sources != null && sources.size() > 0) {
            List<UIObject> list = new ArrayList<>();
            for (Source source : sources) {
                UIObject source_param = new UIObject(
                        new UIAttribute("type", source.getType().name()),
                        new UIAttribute("id", source.getId())
                );
                list.add(source_param);
            }

            param.getParams().addAttribute(new UIAttribute("sources", list));
        }

        if (title != null) {
            param.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }

        return param;
    }

    private static class ArticleClickAction implements Action1<Article> {
        /**
         * A weak reference, so a live bus subscription does not by itself keep the NewsList
         * reachable; events arriving after the component is collected are dropped.
         */
        private WeakReference<NewsList> newsListWeakReference;

        public ArticleClickAction(NewsList newsList) {
            newsListWeakReference = new WeakReference<>(newsList);
        }

        @Override
        public void call(Article article) {
            NewsList newsList = newsListWeakReference.get();
            // Articles without a website are ignored, and the URL is passed through
            // AnalyticsManager.appendToUrl before it is opened.
            if (newsList != null && article.getWebsite() != null) {
                newsList.openView(WebView.createUIObject(newsList, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }
}
