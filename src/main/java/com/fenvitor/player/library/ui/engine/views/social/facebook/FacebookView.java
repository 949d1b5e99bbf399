/*
 * Shows the posts of the station's Facebook page as a vertical list. When the component builds its
 * view it subscribes to the feed for the configured page, casts each Article to FacebookArticle
 * and passes the list to showPosts, which attaches a new adapter to the RecyclerView. The adapter
 * binds every post into one layout and switches between a photo grid, a link card and an event
 * card by article type. Tapping a post opens a WebView component through the parent UIComponent.
 * clean() unsubscribes and detaches the adapter, so showPosts only logs once postsList has been
 * cleared.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Component for  Facebook feed
 */

public class FacebookView extends UIComponent {
    /**
     * Value returned by getTYPENAME.
     */
    public static final String TYPENAME = "facebook_list";

    private RecyclerView postsList;

    private FacebookViewAdapter adapter;


    /**
     * Feed subscription, kept so clean() can unsubscribe it; stays null when the station has no
     * Facebook page.
     */
    private Subscription subscription;

    public FacebookView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams){
        super(context, parent, fragmentManager, params, privateParams);
    }
    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_facebook_view, null);
        postsList = (RecyclerView) view.findViewById(R.id.facebook_content);
        // TextUtils.isEmpty covers both null and "", so with no page configured nothing is loaded
        // and the list stays empty.
        if (!TextUtils.isEmpty(getStation().getFacebookPage())) {
             subscription =  FacebookManager.getInstance().getObservable(getStation().getFacebookPage())
                    .map(new Func1<List<Article>, List<FacebookArticle>>() {
                        @Override
                        public List<FacebookArticle> call(List<Article> articles) {
                            List<FacebookArticle> fbArticles = new ArrayList<>();
                            for (Article article: articles){
                                // The cast requires every item from FacebookManager to be a
                                // FacebookArticle; any other subtype throws ClassCastException
                                // inside map, which RxJava routes to the error action below.
                                fbArticles.add((FacebookArticle) article);
                            }
                            return fbArticles;
                        }
                    })
                    .subscribe(new Action1<List<FacebookArticle>>() {
                        @Override
                        public void call(List<FacebookArticle> articles) {
                            showPosts(articles);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed; no adapter is set, so the list stays blank.
                            ThrowableExtension.printStackTrace(throwable);
                        }
                    });
        }
        return view;
    }

    private void showPosts(List<FacebookArticle> articles) {
        Log.d(TAG, "loaded posts: " + articles.size());
        if (postsList != null) {
            // Each emission builds a new layout manager and adapter, replacing whatever an earlier
            // emission attached.
            postsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new FacebookViewAdapter(this, articles);
            postsList.setAdapter(adapter);
        }
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null ){
            subscription.unsubscribe();
            subscription = null;
        }
        // Nulling postsList makes any later showPosts call skip binding.
        if (postsList != null) {
            postsList.setAdapter(null);
            adapter=null;
            postsList = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Static nested class, so it holds no implicit outer reference; parent is kept only to open
     * the web view on tap.
     */
    private static class FacebookViewAdapter extends RecyclerView.Adapter<FacebookViewAdapter.ViewHolder> {
        UIComponent parent;
        List<FacebookArticle> articles;

        public  FacebookViewAdapter(UIComponent parent, List<FacebookArticle> articles) {
            this.parent = parent;
            this.articles = articles;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is a layout resource id (see getItemViewType), so it can be inflated
            // directly.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final FacebookArticle article = articles.get(position);

            // reset view
            holder.linkView.setVisibility(View.GONE);
            // A recycled holder may still show the photos of an earlier post, so the grid is
            // hidden and every ImageView in it is cleared before binding.
            holder.photoList.setVisibility(View.GONE);
            for (int i = 0; i < holder.photoList.getChildCount(); i++) {
                View child = holder.photoList.getChildAt(i);
                if (child instanceof ImageView) {
                    ((ImageView) child).setImageDrawable(null);
                }
            }

            // handle common elements
            if (holder.picture != null) {
                // The main picture is shown by default; the LINK and EVENT branches hide it again.
                holder.picture.setVisibility(View.VISIBLE);
                GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                        .into(holder.picture);
            }
            if (TextUtils.isEmpty(article.getArticleText())) {
                // Only hidden here; it becomes visible again in onViewRecycled.
                holder.message.setVisibility(View.GONE);
            }
            switch (article.getType()) {
                case PHOTO:
                case TIMELINE_PHOTOS:
                    if (article.getAlbumPhotos().size() > 0) {
                        holder.photoList.setVisibility(View.VISIBLE);
                        // At most four photos are loaded: with 6 album photos i runs 0 to 3, with
                        // 2 it runs 0 to 1. The first children of photoList must be ImageViews for
                        // the cast to hold.
                        for (int i=0; i< (article.getAlbumPhotos().size() < 4	? article.getAlbumPhotos().size() : 4); i++) {
                            ImageView imageView = (ImageView) holder.photoList.getChildAt(i);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            GlideManager.getGlide(holder.itemView.getContext(),article.getAlbumPhotos().get(i))
                                    .into(imageView);
                        }
                    }
                    break;
                // Link posts show their image in the link card rather than the main picture, with
                // the title and a single line of URL.
                case LINK:
                    holder.picture.setVisibility(View.GONE);
                    holder.linkView.setVisibility(View.VISIBLE);
                    GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                            .into(holder.linkPicture);
                    holder.linkText.setText(article.getTitle());
                    holder.linkUrl.setTextColor(holder.linkUrl.getResources().getColor(R.color.an_facebook_link_url));
                    holder.linkUrl.setText(article.getLink());
                    holder.linkUrl.setMaxLines(1);
                    break;
                // Event posts swap the message and main picture for the event card. eventView is
                // not hidden at the start of binding; onViewRecycled hides it.
                case EVENT:
                    holder.message.setVisibility(View.GONE);
                    holder.picture.setVisibility(View.GONE);
                    holder.eventView.setVisibility(View.VISIBLE);
                    GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage())
                            .into(holder.eventPicture);
                    holder.eventTitle.setText(article.getTitle());
                    // Builds one line from the interested count and the going count, joined by the
                    // point string with a space on each side.
                    holder.eventDetails.setText(
                            holder.itemView.getContext().getString(R.string.an_people_interested, article.getInterested()) + " "
                                    + holder.itemView.getContext().getString(R.string.point) + " "
                                    + holder.itemView.getContext().getString(R.string.an_people_going, article.getAttending()));
                    holder.eventLocation.setText(article.getLocation());
                    // Month and day labels both come from the event's start date via DateUtil.
                    holder.eventMonth.setText(DateUtil.getLocalizedMonth(article.getStartDate()));
                    holder.eventDay.setText(DateUtil.getDay(article.getStartDate()));
                    break;
            }
            // handle footer & common actions
            if (article.getMessage() != null) {
                // Message text comes from getMessage, while the visibility check above uses
                // getArticleText.
                holder.message.setText(article.getMessage());
            }
            // Concatenating with "" passes a String, so setText(CharSequence) is used and not
            // setText(int), which would treat the count as a resource id.
            holder.likeCount.setText(article.getLikes() + "");
            holder.shareCount.setText(article.getShares() + "");
            holder.commentCount.setText(article.getComments() + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is preferred over the website; when both are null the tap does
                    // nothing.
                    String link = null;
                    if (article.getLink() != null) {
                        link = article.getLink();
                    } else if (article.getWebsite() != null) {
                        link = article.getWebsite();
                    }
                    if ( link != null) {
                        // The web view opens through the adapter's parent UIComponent, not through
                        // the RecyclerView's parent.
                        UIObject webView = WebView.createUIObject(parent, link);
                        parent.openView(webView);
                    }
                }
            });
            if (article.getDate() != null) {
                holder.date.setText(DateUtil.getTimeAgo(article.getDate()));
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Restores the defaults that binding can change: picture and message visible, link and
            // event cards hidden.
            holder.picture.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.VISIBLE);
            holder.linkView.setVisibility(View.GONE);
            holder.eventView.setVisibility(View.GONE);
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // One layout for every row; returning its resource id lets onCreateViewHolder inflate
            // it without a lookup.
            return R.layout.an_facebook_view_post;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView message;
            ImageView picture;
            ViewGroup photoList;
            View linkView;
            View eventView;
            ImageView linkPicture;
            TextView linkText;
            TextView linkUrl;
            TextView likeCount;
            TextView shareCount;
            TextView commentCount;
            TextView date;

            // event stuff
            ImageView eventPicture;
            TextView eventDay;
            TextView eventMonth;
            TextView eventTitle;
            TextView eventLocation;
            TextView eventDetails;

            /**
             * Looks up every subview once per holder so binding does no findViewById calls.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                message = (TextView) itemView.findViewById(R.id.message);
                picture = (ImageView) itemView.findViewById(R.id.picture);
                photoList = (ViewGroup) itemView.findViewById(R.id.photo_list);
                linkView = itemView.findViewById(R.id.link_view);
                eventView = itemView.findViewById(R.id.event_view);
                linkPicture = (ImageView) itemView.findViewById(R.id.link_photo);
                linkText = (TextView) itemView.findViewById(R.id.link_text);
                linkUrl = (TextView) itemView.findViewById(R.id.link_url);
                likeCount = (TextView) itemView.findViewById(R.id.like_count);
                shareCount = (TextView) itemView.findViewById(R.id.share_count);
                commentCount = (TextView) itemView.findViewById(R.id.comment_count);
                date = (TextView) itemView.findViewById(R.id.date);

                eventPicture = (ImageView) itemView.findViewById(R.id.event_photo);
                eventDay = (TextView) itemView.findViewById(R.id.event_day);
                eventMonth = (TextView) itemView.findViewById(R.id.event_month);
                eventTitle = (TextView) itemView.findViewById(R.id.event_title);
                eventLocation = (TextView) itemView.findViewById(R.id.event_location);
                eventDetails = (TextView) itemView.findViewById(R.id.event_details);
            }
        }
    }
}
