/*
 * Shows a card of the station's Facebook posts. It loads articles for the configured page from
 * FacebookManager, merges the images of small text-less photo posts into one leading photo-strip
 * entry, and lists up to count posts in a RecyclerView. When collapsed, the list is clipped to the
 * height of its first row. Tapping the more view animates between that height and the full content
 * height, and saves the new state in shared preferences as the default for the next preview. The
 * header opens a full facebook_list view, a row tap opens the post's link or website in a WebView,
 * and clean() releases the subscription, adapter and listeners.
 */
package com.fenvitor.player.library.ui.engine.views.social.facebook;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Facebook posts preview
 *
 */

public class FacebookPreview extends Preview {
    /**
     * Log tag for the number of posts each delivery brings to showPosts.
     */
    private static final String TAG = FacebookPreview.class.getSimpleName();
    /**
     * Returned by getTYPENAME and also used as the shared-preferences file name, so every instance
     * of this preview reads and writes one saved expanded flag.
     */
    public static final String TYPENAME = "facebook_preview";

    /**
     * A text-less photo post with at least this many photos becomes its own photo-strip entry. The
     * merged album is added only once it holds this many images, and the adapter's grid fills
     * exactly this many cells.
     */
    private static final int PHOTO_GRID_SIZE = 4;
    /**
     * Preferences key written on each toggle and read as the default for the expanded attribute in
     * the constructor.
     */
    private static final String KEY_EXPANDED = "key_expanded";

    private RecyclerView postsList;
    private View moreView;
    private ImageView moreIcon;
    private TextView moreText;

    private SharedPreferences sharedPreferences;

    /**
     * True while the list shows every row; the click handler flips it after it has picked the
     * animation for the old state.
     */
    private boolean expanded;
    /**
     * Both colors are read from attributes here and applied to the more view in prepareView.
     */
    private int backgroundColor;
    private int actionColor;
    /**
     * Maximum number of posts handed to the adapter, from the "count" attribute with 5 as default.
     */
    private int count;

    /**
     * Feed subscription made in prepareView and ended in clean.
     */
    private Subscription subscription;

    /**
     * The running height animation is kept so that a new toggle can cancel it and start again from
     * the current measured height.
     */
    private ValueAnimator animator;
    /**
     * Built anew on each feed delivery in showPosts; null before the first delivery and after
     * clean.
     */
    private FacebookAdapter adapter;

    /**
     * Class constructor
     *
     * @param context   is the current activity
     * @param parent    is the component holding this new component
     * @param fm        is the FragmentManager
     * @param paramsUIO are preview parameters
     * @param dataUIO   is preview UIObject representation
     */
    public FacebookPreview(AppCompatActivity context,
                           UIComponent parent,
                           FragmentManager fm,
                           UIObject paramsUIO,
                           UIObject dataUIO) {
        super(context, parent, fm, paramsUIO, dataUIO);

        sharedPreferences = context.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
        // The saved flag is the default when the attribute is absent, and false if nothing was
        // saved yet.
        expanded = getUIAttributeBooleanValue("expanded", sharedPreferences.getBoolean(KEY_EXPANDED, false));
        count = getUIAttributeIntValue("count", 5);

        actionColor = getColorUIAttribute("action_color", getColor(R.color.an_facebook_preview_action_color));
        backgroundColor = getColorUIAttribute("content_background", getContext().getResources().getColor(R.color.an_preview_content_background));
    }

    @Override
    protected int getViewId() {
        return R.layout.an_facebook_preview;
    }

    @Override
    protected void prepareView(View view) {
        postsList = (RecyclerView) view.findViewById(R.id.posts_list);
        moreView = view.findViewById(R.id.more_view);
        moreIcon = (ImageView) view.findViewById(R.id.more_icon);
        moreText = (TextView) view.findViewById(R.id.more_text);

        moreView.setBackgroundColor(backgroundColor);
        moreIcon.setColorFilter(actionColor, PorterDuff.Mode.SRC_ATOP);
        moreText.setTextColor(actionColor);

        // Without a page name nothing is loaded, the card is hidden and no click listener is set
        // on the more view.
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            view.setVisibility(View.GONE);
        } else {
            // Maps the page's articles to the list shown. Posts with text pass through unchanged,
            // text-less photo posts are sorted by photo count, and text-less posts of any other
            // type are dropped.
            subscription = FacebookManager.getInstance().getObservable(getStation().getFacebookPage())
                    .map(new Func1<List<Article>, List<FacebookArticle>>() {
                        @Override
                        public List<FacebookArticle> call(List<Article> articles) {
                            List<FacebookArticle> fbArticles = new ArrayList<>();

                            // Entry that collects the single images of small text-less photo
                            // posts. Its website points at the page's photos section, and the row
                            // click opens that because the entry has no link of its own.
                            FacebookArticle fbAlbum = new FacebookArticle();
                            fbAlbum.setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
                            fbAlbum.setAlbumPhotos(new ArrayList<String>());
                            fbAlbum.setWebsite("https://www.facebook.com/" + getStation().getFacebookPage() + "/photos/");

                            // Example with PHOTO_GRID_SIZE 4: a text post is kept; a text-less
                            // photo post with 6 photos is kept and retyped as TIMELINE_PHOTOS;
                            // five text-less posts add their main image each, so the album holds 5
                            // images and goes first.
                            for (Article article : articles) {
                                // posts with text are kept as they are
                                if (!TextUtils.isEmpty(article.getArticleText())) {
                                    fbArticles.add((FacebookArticle)article);
                                } else {
                                    // Text-less posts whose type is not PHOTO end here and are
                                    // left out of the list.
                                    if (((FacebookArticle)article).getType() == FacebookArticle.ArticleType.PHOTO) {
                                        // a photo post with at least PHOTO_GRID_SIZE photos becomes a timeline photo post
                                        if (((FacebookArticle)article).getAlbumPhotos().size() >= PHOTO_GRID_SIZE) {
                                            ((FacebookArticle)article).setType(FacebookArticle.ArticleType.TIMELINE_PHOTOS);
                                            fbArticles.add((FacebookArticle)article);
                                        } else {
                                            // adding to the album
                                            fbAlbum.getAlbumPhotos().add(article.getArticleImage());
                                        }
                                    }
                                }
                            }

                            // Equivalent to size >= PHOTO_GRID_SIZE. With 3 collected images the
                            // album is dropped; with 4 it is inserted at index 0, ahead of every
                            // kept post.
                            if (fbAlbum.getAlbumPhotos().size() > PHOTO_GRID_SIZE - 1) {
                                fbArticles.add(0, fbAlbum);
                            }

                            return fbArticles;
                        }
                    })
                    .subscribe(new Action1<List<FacebookArticle>>() {
                        @Override
                        public void call(List<FacebookArticle> articles) {
                            // Each delivered list replaces the adapter and, unless expanded,
                            // resets the list height.
                            showPosts(articles);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed, so the list keeps whatever it showed
                            // before.
                            throwable.printStackTrace();
                        }
                    });


            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before any row is attached there is no height to measure, so the tap is
                    // ignored and the saved state is left unchanged.
                    if (!contentAvailable()) {
                        return;
                    }
                    // The animation is chosen from the state before the flip: an expanded list
                    // collapses, and a collapsed one expands.
                    if (expanded) {
                        collapseCard();
                    } else {
                        expandCard();
                    }

                    expanded = !expanded;
                    // The stored value only sets the default read by the next instance's
                    // constructor.
                    sharedPreferences.edit().putBoolean(KEY_EXPANDED, expanded).apply();
                }
            });
        }
    }

    /**
     * Repeats the no-page check after the base class has created the view, so the card stays
     * hidden even if prepareView's change was undone.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        if (TextUtils.isEmpty(getStation().getFacebookPage())) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the list from its current height down to the height of its first attached child.
     * The arrow turns back from 180 to 0 degrees, and the label switches to "more" at the end. It
     * needs at least one child, which the click handler makes sure of through contentAvailable.
     */
    private void collapseCard() {
        if (animator != null) {
            animator.cancel();
        }

        final int targetHeight = postsList.getChildAt(0).getHeight();
        // Starting from the measured height rather than the full height lets a cancelled expansion
        // reverse from wherever it stopped.
        final int startHeight = postsList.getMeasuredHeight();

        animator = ValueAnimator.ofInt(startHeight, targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writing the layout height and requesting layout on each frame is what resizes
                // the list; the animator itself changes no view.
                postsList.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                postsList.requestLayout();

                // The arrow follows the fraction: at 0.25 through, it is at (1 - 0.25) * 180 = 135
                // degrees.
                moreIcon.setRotation((1.f - animation.getAnimatedFraction()) * 180);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moreText.setText(StringsManager.getInstance().getString(R.string.an_more_posts));
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Animates the list from its current height up to its whole content height while the arrow
     * turns from 0 to 180 degrees. When the animation ends, the label switches to "less" and every
     * row is rebound.
     */
    private void expandCard() {
        if (animator != null) {
            animator.cancel();
        }

        // The scroll range is the content height the list could scroll through. For example, five
        // rows of 200 px give 1000 px, so the list grows until no scrolling is needed.
        final int targetHeight = postsList.computeVerticalScrollRange();
        final int startHeight = postsList.getMeasuredHeight();

        animator = ValueAnimator.ofInt(startHeight, targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                postsList.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                postsList.requestLayout();

                moreIcon.setRotation((animation.getAnimatedFraction()) * 180);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                moreText.setText(StringsManager.getInstance().getString(R.string.an_less_posts));

                // The adapter is null if clean ran before the animation ended.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Opens a full facebook_list view with this preview as its parent, but only once a row has
     * been attached.
     */
    @Override
    protected void onHeaderClicked() {
        if (contentAvailable()) {
            UIObject fbList = new UIObject("facebook_list", this);
            openView(fbList);
        }
    }

    /**
     * Update post list
     *
     * @param articles posts
     */
    private void showPosts(List<FacebookArticle> articles) {
        Log.d(TAG, "loaded posts: " + articles.size());

        // Each delivery sets a fresh layout manager and adapter, which replace any rows shown
        // before.
        postsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is capped at count: with count 5, 3 articles give subList(0, 3) and 12 articles
        // give subList(0, 5).
        adapter = new FacebookAdapter(
                this,
                articles.subList(0, count > articles.size() ? articles.size() : count),
                getContentTextColor()
        );
        postsList.setAdapter(adapter);

        // wait for the first item to be laid out before measuring it
        new Handler().postDelayed(new Runnable() {
            // Runs 10 ms after the adapter is set and re-posts itself every 10 ms until a first
            // row is attached. In the collapsed state it then clips the list to that row's height.
            @Override
            public void run() {
                // After clean, postsList is null, so no branch here applies and the runnable
                // stops. An empty adapter also stops it, because no row will ever be attached.
                if (!expanded && postsList != null && postsList.getChildAt(0) != null) {
                    int targetHeight = postsList.getChildAt(0).getHeight();
                    postsList.getLayoutParams().height = targetHeight;
                    postsList.requestLayout();

                    moreText.setText(StringsManager.getInstance().getString(R.string.an_more_posts));
                } else if (expanded) {
                    // In the expanded state only the arrow and label are set, without animation,
                    // and the list keeps the height from its layout.
                    moreIcon.setRotation(180);
                    moreText.setText(StringsManager.getInstance().getString(R.string.an_less_posts));
                } else if (postsList != null && adapter != null && adapter.getItemCount() > 0) {
                    // the first row is not laid out yet: measure again later
                    postsList.postDelayed(this, 10);
                }
            }
        }, 10);
    }

    /**
     * Releases what prepareView and showPosts set up. Ending the subscription stops later lists
     * from reaching showPosts, and the adapter is detached and drops its parent. The nulled fields
     * make contentAvailable return false and stop the pending layout runnable.
     */
    @Override
    public void clean() {
        super.clean();

        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (postsList != null) {
            postsList.setAdapter(null);
            if (adapter != null) {
                adapter.clean();
                adapter = null;
            }
            postsList = null;
        }

        if (moreView != null) {
            moreView.setOnClickListener(null);
            moreView = null;
        }
    }

    @Override
    public String getTitle() {
        // Uses the "title" attribute, or else the localized social-posts title.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_social_posts_title));
    }

    /**
     * True once at least one row is attached; false before the first delivery, for an empty feed,
     * and after clean.
     */
    private boolean contentAvailable() {
        return postsList != null && postsList.getChildCount() > 0;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    @Override
    protected int getContentViewId() {
        return R.id.facebook_preview_content;
    }

    /**
     * Binds FacebookArticle rows with a layout chosen per article type. The layout resource id
     * also serves as the view type, so onCreateViewHolder inflates it directly. Row clicks open
     * pages through parent, which clean() clears.
     */
    private static class FacebookAdapter extends RecyclerView.Adapter<FacebookAdapter.ViewHolder> {

        private UIComponent parent; // the preview
        private int textColor;
        /**
         * Already capped at count by showPosts.
         */
        List<FacebookArticle> articles; // only top X posts to show

        public FacebookAdapter(UIComponent parent, List<FacebookArticle> articles, int textColor) {
            this.parent = parent;
            this.articles = articles;
            this.textColor = textColor;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the layout resource id returned by getItemViewType.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Common defaults are set first and type-specific changes after them, because a holder
            // reused from another article of the same layout may still show that article's state.
            final FacebookArticle article = articles.get(position);

            // load picture if exists
            if(holder.picture != null){
                GlideManager.getGlide(holder.itemView.getContext(), article.getArticleImage()).into(holder.picture);
            }

            // hide all additional messageDate fields
            if(holder.messageDate != null){
                // Date and location lines are hidden by default and shown again only in the EVENT
                // case.
                holder.messageDate.setVisibility(View.GONE);
            }

            if(holder.messageLocation != null){
                holder.messageLocation.setVisibility(View.GONE);
            }

            // reset message
            if (holder.message != null) {
                holder.message.setTextColor(textColor);

                // An empty message falls back to the title.
                String s = TextUtils.isEmpty(article.getMessage()) ? article.getTitle() : article.getMessage();

                holder.message.setText(s);
                holder.message.setTypeface(null, Typeface.NORMAL);
                // Normal style and three lines are restored on every bind because an event row
                // switches to bold and one line.
                holder.message.setLines(3);
            }

            // set date
            if (holder.date != null && article.getDate() != null) {
                // Posts without a date keep whatever the date view already shows.
                holder.date.setText(DateUtil.getTimeAgo(article.getDate()));
                holder.date.setTextColor(textColor);
            }

            switch (article.getType()){

                // Event rows show the start day, the location and the title in place of the
                // message, as one bold line.
                case EVENT:
                    // set messageDate
                    holder.messageDate.setText(DateUtil.getLocalizedShortDay(article.getStartDate()));
                    holder.messageDate.setTextColor(textColor);

                    // set location
                    holder.messageLocation.setTextColor(textColor);
                    holder.messageLocation.setText(StringsManager.getInstance().getString(R.string.an_location) + ": " + article.getLocation());

                    // set message
                    holder.message.setText(article.getTitle());

                    holder.messageDate.setVisibility(View.VISIBLE );
                    holder.messageLocation.setVisibility(View.VISIBLE);

                    holder.message.setTypeface(null, Typeface.BOLD);
                    holder.message.setLines(1);
                    break;

                // With at least PHOTO_GRID_SIZE album photos, the grid replaces the single
                // picture, and the first four photos fill its cells in child order. With fewer
                // photos, the picture loaded above stays.
                case PHOTO:
                    if(article.getAlbumPhotos().size() >= FacebookPreview.PHOTO_GRID_SIZE) {
                        holder.picture.setVisibility(View.GONE);
                        holder.albumGrid.setVisibility(View.VISIBLE);

                        for (int i = 0; i < FacebookPreview.PHOTO_GRID_SIZE; i++) {
                            ImageView image = (ImageView)holder.albumGrid.getChildAt(i);
                            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            GlideManager.getGlide(holder.itemView.getContext(), article.getAlbumPhotos().get(i)).into(image);
                        }
                    }
                    break;

                case TIMELINE_PHOTOS:
                    // The strip shows at most five photos: a 3-photo album fills children 0 to 2,
                    // and an 8-photo album fills children 0 to 4.
                    int size = (article.getAlbumPhotos().size() < 5) ? article.getAlbumPhotos().size() : 5;
                    for (int i = 0; i < size; i++) {
                        ImageView image = (ImageView)holder.photoList.getChildAt(i);
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        GlideManager.getGlide(holder.itemView.getContext(), article.getAlbumPhotos().get(i)).into(image);
                    }
                    break;
            }

            // open link on click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link;

                    // The post's own link wins. The merged album entry has only a website, the
                    // page's photos address.
                    if (article.getLink() != null) {

                        link = article.getLink();
                    } else {
                        link = article.getWebsite();
                    }

                    // With neither a link nor a website, the click does nothing.
                    if (link != null) {
                        UIObject newWebView = WebView.createUIObject(parent, link);
                        parent.openView(newWebView);
                    }
                }
            });
        }

        /**
         * Restores the defaults for a reused holder: picture visible, grid and event lines hidden,
         * click listener removed.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder.picture != null) {
                holder.picture.setVisibility(View.VISIBLE);
            }

            if(holder.albumGrid != null){
                holder.albumGrid.setVisibility(View.GONE);
            }

            if (holder.itemView != null) {
                holder.itemView.setOnClickListener(null);
            }

            if(holder.messageDate != null){
                holder.messageDate.setVisibility(View.GONE);
            }

            if(holder.messageLocation!= null){
                holder.messageLocation.setVisibility(View.GONE);
            }

            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Returns a layout id. TIMELINE_PHOTOS gets the photo-strip layout. A LINK without an
         * image, or a PHOTO without an image and with fewer than four album photos, gets the
         * no-picture layout. Every other case, EVENT included, gets the standard post layout.
         */
        @Override
        public int getItemViewType(int position) {
            FacebookArticle article = articles.get(position);

            switch (article.getType()){

                case LINK:
                    if (TextUtils.isEmpty(article.getArticleImage())) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;

                case PHOTO:
                    if (TextUtils.isEmpty(article.getArticleImage()) && article.getAlbumPhotos().size() < FacebookPreview.PHOTO_GRID_SIZE) {
                        return R.layout.an_facebook_preview_post_no_picture;
                    }
                    break;

                case TIMELINE_PHOTOS:
                    return R.layout.an_facebook_preview_photos;
            }

            return R.layout.an_facebook_preview_post;
        }

        /**
         * Drops the preview reference so that row clicks no longer reach it after the preview is
         * cleaned.
         */
        public void clean() {
            parent = null;
        }

        /**
         * Looks up every optional view once. Any id that is absent from the inflated layout leaves
         * its field null, which is why the bind and recycle code check most of them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView message;

            TextView messageDate;
            TextView messageLocation;


            ImageView picture;
            GridLayout albumGrid;
            LinearLayout photoList;

            TextView date;
            View divider;

            public ViewHolder(View itemView) {
                super(itemView);

                message = (TextView) itemView.findViewById(R.id.message);

                messageDate = (TextView) itemView.findViewById(R.id.message_date);
                messageLocation = (TextView) itemView.findViewById(R.id.message_location);
                message = (TextView) itemView.findViewById(R.id.message);
                picture = (ImageView) itemView.findViewById(R.id.picture);
                albumGrid = (GridLayout) itemView.findViewById(R.id.album);
                photoList = (LinearLayout) itemView.findViewById(R.id.photo_list);
                date = (TextView) itemView.findViewById(R.id.date);
                divider = (View) itemView.findViewById(R.id.divider);
            }
        }
    }
}
