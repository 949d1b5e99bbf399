/*
 * Feeds SmartNewsList one SmartNewsListFragment page per category. With hide_tabs set there is a
 * single page with a null category, and the category list is ignored. Page titles are blank when
 * tabs are hidden or there are fewer than two categories. Otherwise position 0 gets the "all"
 * label, matching the null entry SmartNewsList inserts, and every other page gets its category
 * name.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.List;

/**
 * Adapter used to populate each tab on SmartNewsList with the corresponding source
 */
public class SmartNewsListPagerAdapter extends FragmentStatePagerAdapter {
    private List<NewsCategory> categories;
    private SmartNewsList newsList;
    private boolean hideTabs;
    private String aspectRatio;


    public SmartNewsListPagerAdapter(FragmentManager fm, SmartNewsList newsList, List<NewsCategory> categories, String aspectRatio) {
        super(fm);
        this.aspectRatio = aspectRatio;
        this.newsList = newsList;
        this.categories = categories;
        // Read once here; it decides page count, the category passed to pages, and titles.
        hideTabs = newsList.getUIAttributeBooleanValue("hide_tabs", false);
    }

    @Override
    public Fragment getItem(int position) {
        NewsCategory newsCategory;
        if (hideTabs) {
            // A null category makes the page request news without a specific category.
            newsCategory = null;
        } else {
            newsCategory = categories.get(position);
        }
        // max_entries and text_color are read from the list each time the pager creates a page
        // fragment.
        return SmartNewsListFragment.newInstance(
                newsList.getStationId(),
                newsCategory,
                newsList.getUIAttributeIntValue("max_entries", 0),
                newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)),
                aspectRatio);
    }

    @Override
    public int getCount() {
        // One page with hide_tabs set, however many categories there are.
        return hideTabs ? 1 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        if (hideTabs || categories.size()<2) {
            title = "";
        } else {
            // Position 0 holds the null entry that SmartNewsList inserts when there are two or
            // more categories.
            if (position == 0) {
                title = StringsManager.getInstance().getString(R.string.an_all);
            } else {
                title = categories.get(position).getName();
            }
        }
        return title;
    }

    /**
     * Called from SmartNewsList.clean after the pager has dropped this adapter.
     */
    public void clean() {
        categories = null;
        newsList = null;
    }
}
