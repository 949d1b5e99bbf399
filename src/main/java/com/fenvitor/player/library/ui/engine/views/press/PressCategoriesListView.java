/*
 * Lists the news categories of one press source. generateView sets up a RecyclerView with an empty
 * CategoriesAdapter, then loads the categories from PressManager on the io scheduler and hands
 * them to the adapter on the main thread. Tapping a row calls openCategory, which opens
 * PressCategoryView for that category with the same press source. A failed load is only logged, so
 * the list stays empty. clean ends the load subscription so a late result cannot reach the
 * adapter.
 */
package com.fenvitor.player.library.ui.engine.views.press;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.playerlibrary.model.NewsPostCategory;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The categories of a press source; a tap opens the category's articles.
 * parameters:
 * L - press_source (defaults to the station's news source)
 */
public class PressCategoriesListView extends UIComponent {
    public static final String TYPENAME = "press_categories_list";

    private String pressSource;
    private Subscription subscription;
    private RecyclerView recyclerView;

    public PressCategoriesListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Null when there is no "press_source" attribute and either no station or a station
        // without a news source.
        pressSource = getUIAttributeStringValue("press_source",
                getStation() != null ? getStation().getNewsSource() : null);
    }

    @Override
    protected View generateView() {
        // nothing to list without a press source
        if (pressSource == null) {
            return null;
        }

        View view = getLayoutInflater().inflate(R.layout.an_press_categories_list, null);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
        // The row text colour comes from the "text_color" attribute, with the default detail text
        // colour used when it is missing.
        final CategoriesAdapter adapter = new CategoriesAdapter(getColorUIAttribute("text_color", getColor(R.color.an_detail_text_color)));
        recyclerView.setAdapter(adapter);

        subscription = PressManager.getInstance().getNewsCategories(pressSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<NewsPostCategory>>() {
                    @Override
                    public void call(List<NewsPostCategory> categories) {
                        // Replaces the whole list at once. A null result shows as an empty list.
                        adapter.setCategories(categories);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error nothing is shown and no retry is made.
                        Log.e(TAG, "can't load categories", throwable);
                    }
                });
        return view;
    }

    private void openCategory(NewsPostCategory category) {
        // The category is opened with this view's press source and the category's id.
        openView(PressCategoryView.createUIObject(this, pressSource, category.getId()));
    }

    @Override
    public String getTitle() {
        // Falls back to the localized news title when no "title" attribute is given.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    public void clean() {
        super.clean();
        // Unsubscribing stops a load that is still running from calling setCategories afterwards.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {
        private final int textColor;
        /**
         * Starts empty, so the list shows no rows until the load delivers.
         */
        private List<NewsPostCategory> categories = new ArrayList<>();

        CategoriesAdapter(int textColor) {
            this.textColor = textColor;
        }

        void setCategories(List<NewsPostCategory> categories) {
            // A null list is replaced with an empty one so getItemCount can return 0 instead of
            // failing.
            this.categories = categories != null ? categories : new ArrayList<NewsPostCategory>();
            notifyDataSetChanged();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.an_press_category_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            /**
             * Updated on every bind because holders are reused for other positions, so a tap
             * always opens the category currently shown in the row.
             */
            private NewsPostCategory category;

            CategoryViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                // Set once when the holder is created, since every row uses the same colour.
                name.setTextColor(textColor);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores taps that come before the holder's first bind.
                        if (category != null) {
                            openCategory(category);
                        }
                    }
                });
            }

            void bind(NewsPostCategory category) {
                this.category = category;
                name.setText(category.getName());
            }
        }
    }
}
