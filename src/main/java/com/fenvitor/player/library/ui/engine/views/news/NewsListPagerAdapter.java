/*
 * Builds the pages of a news list, one per source, and reads the sources from the NewsList at each
 * call. getItem makes a SourcePageFragment and passes it the source and text colour through its
 * arguments. While the fragment's view exists, it subscribes to NewsManager for that single
 * source: the first delivery hides the spinner and fills an ArticlesAdapter, and later deliveries
 * replace the rows. The subscription ends in onDestroyView. A tap on a row posts its article on
 * NewsListBus.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.DateUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * One tab per source of the news list (Facebook page, Twitter account or RSS feed), each a list
 * of the source's articles. A tap on an article posts it on {@link NewsListBus}.
 */
public class NewsListPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The sources are read through this component on every call and not copied, so the page count
     * and titles follow its current list.
     */
    private final NewsList newsList;

    public NewsListPagerAdapter(FragmentManager fm, NewsList newsList) {
        super(fm);
        this.newsList = newsList;
    }

    @Override
    public Fragment getItem(int position) {
        // The colour is the component's "text_color" attribute, or the default news title colour
        // when that attribute can't be read as a colour.
        return SourcePageFragment.newInstance(newsList.getSources().get(position),
                newsList.getColorUIAttribute("text_color", newsList.getColor(R.color.an_news_all_text_title)));
    }

    @Override
    public int getCount() {
        // A null source list gives no pages. getItem and getPageTitle read the list without a
        // check, so it must be set before any page is asked for.
        return newsList.getSources() == null ? 0 : newsList.getSources().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every type other than FACEBOOK and TWITTER gets the RSS title, which matches the icon
        // choice in bind.
        switch (newsList.getSources().get(position).getType()) {
            case FACEBOOK:
                return StringsManager.getInstance().getString(R.string.an_news_source_facebook);
            case TWITTER:
                return StringsManager.getInstance().getString(R.string.an_news_source_twitter);
            default:
                return StringsManager.getInstance().getString(R.string.an_news_source_rss);
        }
    }

    /**
     * The articles of one source, newest as the source lists them; refreshed while shown.
     */
    public static class SourcePageFragment extends Fragment {
        /**
         * Argument keys: the fragment keeps its inputs in arguments, so one the system recreates
         * from saved state gets them back.
         */
        private static final String KEY_SOURCE = "key_source";
        private static final String KEY_TEXT_COLOR = "key_text_color";

        /**
         * Lives from onCreateView to onDestroyView, so each new view of the fragment gets its own
         * subscription.
         */
        private Subscription subscription;
        private SpinKitView loadingIndicator;

        public static SourcePageFragment newInstance(Source source, int textColor) {
            SourcePageFragment fragment = new SourcePageFragment();
            Bundle bundle = new Bundle();
            // Source goes in as a Serializable and is read back with a cast in onCreateView.
            bundle.putSerializable(KEY_SOURCE, source);
            bundle.putInt(KEY_TEXT_COLOR, textColor);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.an_news_list_fragment, container, false);
            RecyclerView recyclerView = v.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));
            // Final because the subscription callback fills it.
            final ArticlesAdapter adapter = new ArticlesAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR));
            recyclerView.setAdapter(adapter);

            loadingIndicator = v.findViewById(R.id.spin_kit);
            // The CubeGrid drawable is set first, so getIndeterminateDrawable returns it for the
            // colouring.
            Drawable d = new CubeGrid();
            loadingIndicator.setIndeterminateDrawable(d);
            loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));

            Source source = (Source) getArguments().getSerializable(KEY_SOURCE);
            // A one-element list restricts the delivery to this page's source.
            subscription = NewsManager.getInstance().subscribe(Collections.singletonList(source), new Action1<List<Article>>() {
                @Override
                public void call(List<Article> articles) {
                    // loadingIndicator is set to null in onDestroyView. A delivery that arrives
                    // after that point leaves the destroyed view alone.
                    if (loadingIndicator != null) {
                        loadingIndicator.setVisibility(View.GONE);
                        adapter.setArticles(articles);
                    }
                }
            });
            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The fragment may outlive its view in the state adapter. The next onCreateView then
            // subscribes again.
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
            loadingIndicator = null;
        }
    }

    /**
     * Rows of a source page: title, text, date and picture of each article.
     */
    static class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder> {
        private final LayoutInflater layoutInflater;
        private final int textColor;
        /**
         * Starts empty, so the list shows no rows until the first delivery.
         */
        private List<Article> articles = new ArrayList<>();

        ArticlesAdapter(LayoutInflater layoutInflater, int textColor) {
            this.layoutInflater = layoutInflater;
            this.textColor = textColor;
        }

        void setArticles(List<Article> articles) {
            // A null delivery shows an empty list.
            this.articles = articles != null ? articles : new ArrayList<Article>();
            notifyDataSetChanged();
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ArticleViewHolder(layoutInflater.inflate(R.layout.an_smart_news_list_entry, parent, false));
        }

        @Override
        public void onBindViewHolder(ArticleViewHolder holder, int position) {
            holder.bind(articles.get(position));
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        class ArticleViewHolder extends RecyclerView.ViewHolder {
            /**
             * The colours are set once per holder in the constructor, since textColor is fixed for
             * the adapter.
             */
            private final TextView title, description, date;
            private final ImageView image, sourceIcon;
            /**
             * Set by bind. A tap posts the article the row shows at that moment.
             */
            private Article article;

            ArticleViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                date = itemView.findViewById(R.id.date);
                image = itemView.findViewById(R.id.image);
                sourceIcon = itemView.findViewById(R.id.source_icon);

                title.setTextColor(textColor);
                // The description and date use the title colour passed through
                // Util.getColorWithOpacity with 90 and 80.
                description.setTextColor(Util.getColorWithOpacity(textColor, 90));
                date.setTextColor(Util.getColorWithOpacity(textColor, 80));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row not yet bound has no article, and tapping it posts nothing.
                        if (article != null) {
                            NewsListBus.getInstance().post(article);
                        }
                    }
                });
            }

            void bind(Article article) {
                this.article = article;
                title.setText(article.getArticleTitle());
                // Rows are recycled, so each visibility is set both ways on every bind. Otherwise
                // a view hidden for one article would stay hidden for the next.
                title.setVisibility(article.getArticleTitle() != null ? View.VISIBLE : View.GONE);
                if (article.getArticleText() != null) {
                    description.setVisibility(View.VISIBLE);
                    // The HTML is parsed and then turned into plain text with toString, so tags
                    // are dropped and their styling is lost.
                    description.setText(Html.fromHtml(article.getArticleText()).toString());
                } else {
                    description.setVisibility(View.GONE);
                }
                // The article date is shown as a relative time.
                date.setText(DateUtil.getTimeAgo(article.getDate()));

                if (article.getArticleImage() != null) {
                    image.setVisibility(View.VISIBLE);
                    // Only articles with an image load one; otherwise the image view is hidden.
                    GlideManager.getGlide(image.getContext(), article.getArticleImage()).into(image);
                } else {
                    image.setVisibility(View.GONE);
                }

                // Any source type other than FACEBOOK and TWITTER shows the RSS icon.
                switch (article.getSource().getType()) {
                    case FACEBOOK:
                        sourceIcon.setImageResource(R.drawable.facebook_icon_small);
                        break;
                    case TWITTER:
                        sourceIcon.setImageResource(R.drawable.twitter_icon_small);
                        break;
                    default:
                        sourceIcon.setImageResource(R.drawable.rss_icon_small);
                        break;
                }
            }
        }
    }
}
