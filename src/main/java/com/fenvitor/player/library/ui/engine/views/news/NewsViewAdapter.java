package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fenvitor.player.library.managers.news.Article;

import java.util.List;

/**
 * One page per article of the news view, in the order the source delivered them.
 */
public class NewsViewAdapter extends FragmentStatePagerAdapter {

    private final List<Article> articles;
    // text color of the pages, null for the layout's own
    private final Integer color;

    public NewsViewAdapter(FragmentManager fm, List<Article> articles, Integer color) {
        super(fm);
        this.articles = articles;
        this.color = color;
    }

    @Override
    public Fragment getItem(int position) {
        return NewsViewFragment.newInstance(articles.get(position), color);
    }

    @Override
    public int getCount() {
        return articles.size();
    }
}
