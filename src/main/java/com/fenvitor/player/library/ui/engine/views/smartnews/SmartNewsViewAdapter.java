package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

/**
 * One page per article of the smart news reader, in the order of the category's list.
 */
public class SmartNewsViewAdapter extends FragmentStatePagerAdapter {

    private final List<NewsArticle> articles;
    // text color of the pages, null for the layout's own
    private final Integer color;

    public SmartNewsViewAdapter(FragmentManager fm, List<NewsArticle> articles, Integer color) {
        super(fm);
        this.articles = articles;
        this.color = color;
    }

    @Override
    public Fragment getItem(int position) {
        return SmartNewsViewFragment.newInstance(articles.get(position), color);
    }

    @Override
    public int getCount() {
        return articles.size();
    }
}
