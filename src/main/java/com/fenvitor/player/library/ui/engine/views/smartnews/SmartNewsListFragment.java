/*
 * Shows one category's articles in a vertical RecyclerView. newInstance packs the station id,
 * category, entry cap, text colour and aspect ratio into the arguments. onCreateView builds the
 * list, the adapter and a spinner, and onViewCreated subscribes to the category's news, trims it
 * to the cap, hides the spinner and hands the result to the adapter. The category may be null and
 * is passed unchanged to the manager and the adapter. onDestroyView unsubscribes and detaches the
 * adapter.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SmartNewsListFragment extends Fragment {

    private static final String TAG = SmartNewsListFragment.class.getSimpleName();

    /**
     * Argument keys; newInstance writes them and the lifecycle methods read them back.
     */
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_NEWS_CATEGORY = "key_news_category";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_MAX_ENTRIES = "key_max_entries";
    private static final String KEY_ASPECT_RATIO = "key_aspect_ratio";
    private SmartNewsListAdapter adapter;
    private RecyclerView recyclerView;
    private NewsCategory category;
    private Subscription subscription;
    private int maxEntries;
    private SpinKitView loadingIndicator;

    /**
     * Values travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment; the category must be serializable to go in it.
     */
    public static SmartNewsListFragment newInstance(String stationId, NewsCategory category, int maxEntries, int textColor, String imageAspectRatio) {
        SmartNewsListFragment fragment = new SmartNewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TEXT_COLOR, textColor);
        bundle.putString(KEY_STATION_ID, stationId);
        bundle.putSerializable(KEY_NEWS_CATEGORY, category);
        bundle.putString(KEY_ASPECT_RATIO, imageAspectRatio);
        bundle.putInt(KEY_MAX_ENTRIES, maxEntries);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is ready before onCreateView builds the adapter.
        category = (NewsCategory) getArguments().getSerializable(KEY_NEWS_CATEGORY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.an_news_list_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
        adapter = new SmartNewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR), category, getArguments().getString(KEY_ASPECT_RATIO));
        recyclerView.setAdapter(adapter);

        // Zero or a negative value means no cap.
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);

        //initiate news loading indicator
        loadingIndicator = (SpinKitView) v.findViewById(R.id.spin_kit);
        // A CubeGrid animation is tinted with the loading colour and shown until news arrives.
        Drawable d = new CubeGrid();
        loadingIndicator.setIndeterminateDrawable(d);
        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed only after the view exists, because both callbacks touch loadingIndicator and
        // adapter.
        subscription = SmartNewsManager.getInstance().getCategoryNews(getArguments().getString(KEY_STATION_ID), category)
                .subscribe(new Action1<List<NewsArticle>>() {
                    @Override
                    public void call(List<NewsArticle> newsArticles) {
                        List<NewsArticle> results;
                        // For example, 25 articles with a cap of 10 show the first 10, and 4
                        // articles with the same cap show all 4; subList is a view of the emitted
                        // list.
                        if (maxEntries > 0) {
                            //get first entries
                            results = newsArticles.subList(0, Math.min(newsArticles.size(), maxEntries));
                        } else {
                            results = newsArticles;
                        }

                        // Hidden when articles arrive, and also when loading fails.
                        loadingIndicator.setVisibility(View.GONE);

                        adapter.setArticles(results);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "Loading category news failed", throwable);
                        loadingIndicator.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Unsubscribing here stops callbacks from touching views that are gone.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        // Detaching the adapter releases the rows held by the old RecyclerView.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }
}
