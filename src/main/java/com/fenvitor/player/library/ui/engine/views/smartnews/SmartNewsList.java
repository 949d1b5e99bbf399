/*
 * Builds a tabbed news screen as a UI component. generateView inflates a layout, adds a ViewPager
 * created in code, and subscribes to the station's news categories. When they arrive it builds a
 * SmartNewsListPagerAdapter and binds the tab indicator to the pager. Article clicks reach this
 * component through SmartNewsListBus and an ArticleClickAction, which opens a SmartNewsView for
 * the clicked entry. clean releases both subscriptions, the click action, the indicator, the pager
 * and the adapter, and createUIObject builds the model that describes such a list from sources and
 * a title.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.hold1.pagertabsindicator.PagerTabsIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Create a list view from a list of {@link Source sources}
 * <p>
 * The view will be displayed in an {@link PagerTabsIndicator} with a
 * {@link ViewPager} component.
 */

public class SmartNewsList extends UIComponent {

    /**
     * Type name that createUIObject stamps on the model and getTYPENAME reports.
     */
    public static final String TYPENAME = "smart_news_list";
    private PagerTabsIndicator indicator;
    private ViewPager viewPager;
    /**
     * subscription holds the category request and articleClickSubscription holds the bus listener;
     * clean unsubscribes both and sets them to null.
     */
    private Subscription subscription, articleClickSubscription;
    /**
     * Stays null until the category callback builds it, and is rebuilt on every emission.
     */
    private SmartNewsListPagerAdapter adapter;
    private ArticleClickAction clickAction;

    /**
     * Width and height separated by '/'; SmartNewsListAdapter splits on that slash and parses both
     * sides as integers, so the image_aspect_ratio attribute must keep this form.
     */
    private String aspectRatio = "16/9";
    /**
     * Decides only whether the indicator is hidden; the pager adapter reads the same hide_tabs
     * attribute on its own to collapse to a single page.
     */
    private boolean hideTabs;

    public SmartNewsList(AppCompatActivity ctx, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(ctx, parent, fragmentManager, params, privateParams);
        hideTabs = getUIAttributeBooleanValue("hide_tabs", false);

    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    protected View generateView() {
        log("generateView");
        // Re-read on every view generation, and the current value is passed to each pager adapter
        // built afterwards.
        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);

        View v = getLayoutInflater().inflate(R.layout.an_news_list, null);

        // The pager is created in code, so it gets an id here; fragment pager adapters need a
        // container id to attach their page fragments.
        viewPager = new ViewPager(v.getContext());
        // View.generateViewId exists only from API 17, and older devices fall back to
        // Util.generateViewId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        // The cast below requires the root of the inflated layout to be a LinearLayout; the pager
        // fills it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ((LinearLayout) v).addView(viewPager, params);

        //setup indicator
        indicator = (PagerTabsIndicator) v.findViewById(R.id.indicator);
        // On first creation adapter is still null, so the pager starts empty until categories
        // load.
        viewPager.setAdapter(adapter);

        //change text color
        setupIndicator();

        setupClickListener();

        //track view
        AnalyticsManager.getInstance().trackScreenView(StationManager.getInstance().getStation(getStationId()), AnalyticsManager.ScreenName.smart_news_list);


        // The categories for this station drive the pages; each emission replaces the pager's
        // adapter.
        subscription = SmartNewsManager.getInstance().getCategories(getStationId())
                .subscribe(new Action1<List<NewsCategory>>() {
                    @Override
                    public void call(List<NewsCategory> cat) {
                        if (cat != null) {
                            log("get categories", cat.size());
                        }

                        // With two or more categories, a null entry is inserted at index 0,
                        // modifying the emitted list in place. The pager adapter titles that
                        // position as the "all" tab. For example, [Sports, Local] becomes [null,
                        // Sports, Local], which gives three tabs. A single category gets no extra
                        // entry.
                        if (cat.size() > 1) {
                            if (cat.get(0) != null) {
                                cat.add(0, null);
                            }
                        }

                        adapter = new SmartNewsListPagerAdapter(getFragmentManager(),
                                SmartNewsList.this, cat, aspectRatio);
                        viewPager.setAdapter(adapter);
                        // The indicator is bound after the new adapter is set, so it reads the
                        // current pages.
                        indicator.setViewPager(viewPager);

                        // With hide_tabs the pager adapter reports one page, so either condition
                        // leaves a single page without tabs.
                        if (adapter.getCount() < 2 || hideTabs) {
                            log("no indicator");
                            //hide if we have only one category
                            indicator.setVisibility(View.GONE);
                        }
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
     * Applies text_color to the tab text, the indicator, the divider and the indicator background
     * at once; without the attribute the indicator keeps its own colours.
     */
    private void setupIndicator() {
        UIAttribute textColorAttribute = getUIAttribute("text_color");
        if (textColorAttribute != null) {
            int textColor = textColorAttribute.getColorValue();
            indicator.setTextColor(textColor).setIndicatorColor(textColor).setDividerColor(textColor)
                    .setIndicatorBgColor(textColor).refresh();
        }
    }

    /**
     * Every list entry posts to the same bus, so this listener receives clicks from all pages.
     */
    private void setupClickListener() {
        //setup clicks on articles

        clickAction = new ArticleClickAction(this);
        articleClickSubscription = SmartNewsListBus.getInstance().observe()
                .subscribe(clickAction, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    @Override
    public String getTitle() {
        // Falls back to the localized news title when no title attribute is set.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public void clean() {
        super.clean();
        // The bus is unsubscribed before the click action is cleared, so no further click events
        // reach the click action once clean has started.
        if (articleClickSubscription != null) {
            articleClickSubscription.unsubscribe();
            articleClickSubscription = null;
        }

        if (clickAction != null) {
            clickAction.clean();
            clickAction = null;
        }
        // The indicator is detached from the pager before the pager drops its adapter.
        if (indicator != null) {
            indicator.setViewPager(null);
            indicator = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            adapter.clean();
            adapter = null;
        }
        // Unsubscribing stops a pending category callback from building a new adapter after clean.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Add view click and forward to another view
     * <p>
     * instance is restricted to hold a weak reference in order to avoid memory leaks
     */
    private static class ArticleClickAction implements Action1<SmartNewsEntry> {
        private static final String TAG = ArticleClickAction.class.getSimpleName();
        private WeakReference<SmartNewsList> newsListWeakReference;

        public ArticleClickAction(SmartNewsList smartNewsList) {
            this.newsListWeakReference = new WeakReference<>(smartNewsList);
        }

        @Override
        public void call(SmartNewsEntry entry) {
            // The referent is gone once the list has been collected or clean has cleared it; the
            // click is then ignored.
            SmartNewsList smartNewsList = newsListWeakReference.get();
            if (smartNewsList != null) {
                // Builds the detail view's model from the clicked article and its category, and
                // the list opens it as a new view.
                UIObject uiObject = SmartNewsView.createUIObject(smartNewsList, entry.getArticle(), entry.getCategory());
                smartNewsList.openView(uiObject);

            }
        }

        /**
         * After this, get returns null, so any later bus event does nothing.
         */
        public void clean() {
            newsListWeakReference.clear();
        }
    }

    /**
     * Creates an {@link com.fenvitor.player.library.ui.engine.UIObject UIObject} model for the
     * SmartNewsList
     */
    public static UIObject createUIObject(UIComponent parent, Collection<Source> sources, String title) {
        //create empty uiobject
        UIObject smartNewsList = new UIObject(TYPENAME, parent);
        // With null or empty sources, no "sources" attribute is added at all.
        if (sources != null && sources.size() > 0) {
            //add params
            List<UIObject> uiObjects = new ArrayList<>();
            UIObject newUiObject;
            for (Source source : sources) {
                // Each source becomes a small object holding its type, as the enum constant name,
                // and its id.
                newUiObject = new UIObject(new UIAttribute("type", source.getType().name()), new UIAttribute("id", source.getId()));
                uiObjects.add(newUiObject);
            }
            smartNewsList.getParams().addAttribute(new UIAttribute("sources", uiObjects));
        }
        // The title is stored in the private params rather than the public ones.
        if (title != null) {
            //add private params
            smartNewsList.getPrivateParams().addAttribute(new UIAttribute("title", title));
        }
        return smartNewsList;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
