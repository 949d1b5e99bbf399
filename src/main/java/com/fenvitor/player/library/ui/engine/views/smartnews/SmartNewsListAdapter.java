/*
 * Shows one category's articles as rows with an image, title, description, relative time and
 * source icon. The constructor parses the "width/height" ratio once and derives a fixed image size
 * from the screen width, and every row holder gets that size. Tapping a row posts a
 * SmartNewsEntry, made of the row's article and this adapter's category, to SmartNewsListBus.
 * setArticles swaps the list and redraws every row.
 */
package com.fenvitor.player.library.ui.engine.views.smartnews;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class SmartNewsListAdapter extends RecyclerView.Adapter<SmartNewsListAdapter.NewsListViewHolder> {
    private static final String TAG = SmartNewsListAdapter.class.getSimpleName();
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int TYPE_NEWS = 1;

    /**
     * Starts empty so getItemCount is 0 before setArticles is called.
     */
    private List<NewsArticle> articles = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private int textColor;
    private NewsCategory category;
    private int imageHeight;
    private int imageWidth;

    private String aspectRatio;

    private int imageAspectRatioWidth;
    private int imageAspectRatioHeight;

    /**
     * The ratio must be "int/int". Without a '/' the substring call throws, and non-digits make
     * parseInt throw. Worked sizes on a 1080px-wide screen: "16/9" gives a ratio of about 1.78,
     * which is wide, so the width is 432 and the height is 243. "4/3" gives about 1.33, so the
     * width is 378 and the height is 283. "1/1" takes both sides from the dimension resource.
     */
    public SmartNewsListAdapter(LayoutInflater layoutInflater, int textColor, NewsCategory category, String aspectRatio) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.category = category;
        this.aspectRatio = aspectRatio;

        // Uses the system display width in pixels, not the parent's width.
        int widthScreen = Resources.getSystem().getDisplayMetrics().widthPixels;

        //parse image aspect ratio
        imageAspectRatioWidth = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1, aspectRatio.length()));

        float ratio = (float) (imageAspectRatioWidth) / imageAspectRatioHeight;
        if (ratio == 1f) {
            //no need to calculate
            imageWidth = imageHeight = (int) layoutInflater.getContext().getResources().getDimension(R.dimen.an_smart_news_image_width);
        } else {
            if (ratio > 1.5) {
                //wide picture
                imageWidth = (int) (0.4f * widthScreen);
                imageHeight = (int) (imageWidth / ratio);
            } else {
                imageWidth = (int) (0.35f * widthScreen);
                imageHeight = (int) (imageWidth / ratio);
            }
        }

    }

    /**
     * Stores the given list reference and rebinds all rows.
     */
    public void setArticles(List<NewsArticle> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }


    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because every position reports TYPE_NEWS, the switch always creates a NewsViewHolder.
        NewsListViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case TYPE_NEWS:
                itemView = layoutInflater.inflate(R.layout.an_smart_news_list_entry, parent, false);
                viewHolder = new NewsViewHolder(itemView, imageWidth, imageHeight);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        holder.bind(articles.get(position));
    }


    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NEWS;
    }

    /**
     * Each list entry must add an onclick listener
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by bind and read at click and layout time, so a recycled holder always uses its
         * current article.
         */
        protected NewsArticle article;

        public NewsListViewHolder(View itemView) {
            super(itemView);
            // This adapter's category is shared by every row, so every click carries the same
            // category.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartNewsListBus.getInstance().post(new SmartNewsEntry(article, category));
                }
            });
        }

        public void bind(NewsArticle article) {
            this.article = article;
        }
    }

    private class NewsViewHolder extends NewsListViewHolder {
        private TextView date, title, description;
        private ImageView image, sourceIcon;
        private int imageWidth;
        private int imageHeight;
        /**
         * Recomputed from the rounded pixel sizes, so it stays close to the configured ratio:
         * 432/243 is about 1.78.
         */
        private float imageRatio;

        public NewsViewHolder(View itemView, int imageWidth, int imageHeight) {
            super(itemView);

            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.imageRatio = (float) (imageWidth) / imageHeight;

            date = (TextView) itemView.findViewById(R.id.date);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            sourceIcon = (ImageView) itemView.findViewById(R.id.source_icon);

            // Colours are applied once per holder, with the description and date drawn as
            // lower-opacity variants of the title colour.
            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));

            //add correct size based on ratio

            title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Log.d(TAG, "onLayoutChange " + title.getLineCount() + " " + (bottom - top) + " " + title.getText() + " - " + article.getTitle());

                    // A title that wraps to three lines leaves two description lines; otherwise
                    // the description gets three, and wide images always get two. The height is
                    // fixed to lines times the line height, so a 40px line height with three lines
                    // gives 120px.
                    int lines;
                    if (title.getLineCount() == 3) {
                        lines = 2;
                    } else {
                        lines = 3;
                    }

                    if (imageRatio > 1.5) {
                        lines = 2;
                    }

                    description.setMaxLines(lines);
                    if (article.getDescription() != null) {
                        description.setVisibility(View.VISIBLE);
                        // Html.fromHtml strips markup, and toString keeps only the plain text.
                        description.setText(Html.fromHtml(article.getDescription()).toString());
                    } else {
                        description.setVisibility(View.GONE);
                    }
                    int descriptionHeight = lines * description.getLineHeight();

                    description.setHeight(descriptionHeight);
                    description.requestLayout();
                }
            });

        }

        @Override
        public void bind(NewsArticle article) {
            super.bind(article);

            //resize image
            image.getLayoutParams().width = imageWidth;
            image.getLayoutParams().height = imageHeight;

            date.setText(DateUtil.getTimeAgo(article.getDate()));
            if (article.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(article.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            String imageUrl = article.getImage();
            // With no image, an icon address is built from the host of the article link; a
            // malformed link leaves imageUrl null, so the image is hidden.
            if (article.getImage() == null) {
                try {
                    imageUrl = "http://icons.better-idea.org/icon?url=" + new URL(article.getLink()).getHost() + "&size=80..120..200";
                } catch (MalformedURLException e) {
                    Log.e(TAG, "failed to load icon");
                }
            }

            if (imageUrl != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), imageUrl).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // Starting line count before layout: three, or two for wide images. The title's layout
            // listener then adjusts it by the title's real line count.
            int lines;
            lines = 3;
            if (imageRatio > 1.5) {
                lines = 2;
            }
            description.setMaxLines(lines);
            int descriptionHeight = lines * description.getLineHeight();

            description.setHeight(descriptionHeight);
            description.requestLayout();

            if (article.getDescription() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(article.getDescription()).toString());
            } else {
                description.setVisibility(View.GONE);
            }

            // Other source types show no icon.
            switch (article.getSourceType()) {
                case "rss":
                    sourceIcon.setImageResource(R.drawable.rss_icon_small);
                    break;
                case "twitter":
                    sourceIcon.setImageResource(R.drawable.twitter_icon_small);
                    break;
                case "facebook":
                    sourceIcon.setImageResource(R.drawable.facebook_icon_small);
                    break;
                default:
                    sourceIcon.setImageDrawable(null);
                    break;
            }
        }
    }
}
