/*
 * Builds a news preview made of article cards: the constructor reads the card count, image aspect
 * ratio and smart-colors flag from UI attributes, and prepareView stacks landscape cards and
 * two-card portrait rows in a LinearLayout. Articles passed to addArticles build up in a sorted
 * set, and showArticles binds the nth article in that order to the nth card. Each card stores the
 * id of the article it shows as a view tag, so a card showing the same article again is left
 * untouched. The asynchronous Glide and Palette callbacks check that tag before changing the card.
 * Subclasses describe each article through the abstract accessors; prepareView, addArticles,
 * showArticles and clean all synchronize on the instance.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscription;

public abstract class NewsBasePreview extends Preview {
    /**
     * Selects the icon that setupBackgroundImage draws behind a card; NONE clears the image
     * instead.
     */
    public enum ArticleBackground {FACEBOOK, TWITTER, RSS, NONE}

    /**
     * Number of cards used when the "count" attribute is absent.
     */
    protected static final int DEFAULT_COUNT = 5;
    /**
     * Compared with the text of a card view's plain tag to pick the portrait binding.
     */
    protected static final String PORTRAIT = "portrait";

    protected SourceReader.SourceReaderListener sourceReaderListener;
    // the number of articles
    protected int articleCount;
    protected Subscription subscription;
    protected SourceReader sourceReader;
    protected List<View> articleViews;
    protected LinearLayout contentLayout;

    /**
     * A TreeSet, so added articles must be mutually Comparable; articles that compare equal are
     * kept only once, and the sort order decides which card shows which article.
     */
    protected Set<Object> articles = new TreeSet<>();

    // the aspect ratio for the article image, default is 4x3
    protected String aspectRatio = "4/3";
    // false by default, if true we have some colors on card
    protected boolean smartColors = false;
    protected int imageWidthPercent;
    protected int imageAspectRatioWidth;
    protected int imageAspectRatioHeight;
    /**
     * Width divided by height of the image aspect ratio; card and image heights are computed as
     * width / imageRatio.
     */
    protected float imageRatio;

    public NewsBasePreview(AppCompatActivity activity,
                           UIComponent parent,
                           FragmentManager fragmentManager,
                           UIObject parentUIObject,
                           UIObject rootUIObject) {
        super(activity, parent, fragmentManager, parentUIObject, rootUIObject);

        // Each attribute falls back to the field's default, so "image_aspect_ratio" stays "4/3"
        // when unset.
        articleCount = getUIAttributeIntValue("count", DEFAULT_COUNT);
        aspectRatio = getUIAttributeStringValue("image_aspect_ratio", aspectRatio);
        smartColors = getUIAttributeBooleanValue("smart_colors", smartColors);

        // The ratio must be two integers separated by '/'; otherwise indexOf returns -1 and the
        // substring or parse call throws. For "16/9" the split gives width 16 and height 9.
        imageAspectRatioWidth = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1, aspectRatio.length()));

        log("aspectratio:", aspectRatio, imageAspectRatioWidth, imageAspectRatioHeight);
        // The cast keeps the division in floating point, so "4/3" gives about 1.333 and not 1.
        imageRatio = (float) imageAspectRatioWidth / imageAspectRatioHeight;
    }

    @Override
    protected int getViewId() {
        return R.layout.an_news_preview;
    }

    @Override
    protected void setExtraBackGroundColors(View view) {

    }

    @Override
    protected int getContentViewId() {
        return R.id.an_news_preview_content;
    }

    /**
     * Prepares the structure required to be filled in by articles. Puts all articles cards in a list where we can easily reference them later.
     *
     * @param view
     */
    @Override
    protected synchronized void prepareView(View view) {
        // The card list is rebuilt on every call, and registerNewsSource runs before any card
        // exists.
        articleViews = new ArrayList<>();
        registerNewsSource();

        contentLayout = (LinearLayout) view.findViewById(getContentViewId());

        // Counts other than 2 start with a landscape card when even and a portrait row of two when
        // odd, then alternate; a single remaining card is landscape. For example 5 gives portrait
        // row, landscape, portrait row (2+1+2), and 4 gives landscape, portrait row, landscape
        // (1+2+1). showArticles fills cards only when the number of cards built equals articleCount.
        boolean isLandscape = articleCount == 2 ? false : (articleCount % 2 == 0 ? true : false);
        // i counts cards, not children: a landscape card advances it by 1 and a portrait row by 2.
        for (int i = 0; i < articleCount; ) {
            if (isLandscape || articleCount - i == 1) {
                View articleView = getLayoutInflater().inflate(R.layout.an_news_preview_landscape, null);
                loadIndicatorForCardView(articleView);
                contentLayout.addView(articleView);
                articleViews.add(articleView);
                i++;
            } else {
                View rowView = getLayoutInflater().inflate(R.layout.an_news_preview_portrait, null);
                contentLayout.addView(rowView);
                View view1 = rowView.findViewById(R.id.article1);
                loadIndicatorForCardView(view1);
                View view2 = rowView.findViewById(R.id.article2);
                loadIndicatorForCardView(view2);
                articleViews.add(view1);
                articleViews.add(view2);
                i += 2;
            }
            // A spacer follows every card or row, so the last child is always a spacer, and the
            // next statement removes it.
            insertVerticalMargin(contentLayout);
            isLandscape = !isLandscape;
        }
        //remove last margin
        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);

        // try show articles we already have
        showArticles();
    }

    /**
     * Adds a full-width empty view whose height is the an_news_preview_margin dimension, which
     * spaces the cards apart.
     */
    private void insertVerticalMargin(LinearLayout parent) {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.an_news_preview_margin)
        );
        view.setLayoutParams(layoutParams);
        parent.addView(view);
    }

    /**
     * Merges the new articles into the sorted set and redraws from the start of the set, so a
     * newly added article that sorts first moves every later article down one card.
     */
    protected synchronized void addArticles(List list) {
        Log.d(TAG, "addArticles " + list.size());
        articles.addAll(list);
        showArticles();
    }

    private synchronized void showArticles() {
        // Nothing is drawn until at least one article exists and prepareView has built all
        // articleCount cards.
        if (articles.size() > 0 && articleViews.size() == articleCount) {
            // Card heights follow the card widths, so a content not laid out yet is filled after
            // its layout
            if (contentLayout.getWidth() == 0) {
                // Waits for the first layout pass of the content layout and then retries.
                contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself before retrying, so it runs only once per
                        // registration.
                        v.removeOnLayoutChangeListener(this);
                        showArticles();
                    }
                });
                return;
            }
            Log.d(TAG, "showArticles");
            // Walks the set in sort order. With fewer articles than cards, the remaining cards
            // keep their loading indicator.
            Iterator iterator = articles.iterator();
            for (int i = 0; i < articleCount; i++) {
                if (iterator.hasNext()) {
                    showArticleInView(iterator.next(), articleViews.get(i));
                }
            }
        }
    }

    /**
     * Gets the view references for the specified article and processes it with the
     * portrait or landscape function, based on the view's tag
     *
     * @param art
     * @param view
     */
    protected void showArticleInView(final Object art, View view) {
        // The article_id tag holds the id of the article the card currently shows. Both async
        // image callbacks compare against it.
        String currentArticleId = getArticleId(art);
        String viewCurrentArticleId = (String) view.getTag(R.id.article_id);

        // Rebinds only when the card is empty or shows a different article, so repeated
        // showArticles calls do not reload images for unchanged cards.
        if (viewCurrentArticleId == null || !viewCurrentArticleId.equals(currentArticleId)) {
            // Swaps the loading spinner for the card's content the first time an article is bound.
            view.findViewById(R.id.spin_kit).setVisibility(View.GONE);
            view.findViewById(R.id.article_content).setVisibility(View.VISIBLE);
            view.findViewById(R.id.background_image).setVisibility(View.VISIBLE);
            view.setTag(R.id.article_id, currentArticleId);

            setupBackgroundImage(getArticleBackground(art), view);

            // make sure we process the article the correct way
            if (PORTRAIT.equals(view.getTag().toString())) {
                // Reached when the card's plain tag text is "portrait"; that tag must be non-null
                // because toString is called on it, and any other text takes the landscape
                // binding.
                showArticleInPortraitView(art, view);
            } else {
                showArticleInLandscapeView(art, view);
            }

            // The click listener is replaced on each rebinding, so a click always opens the
            // article the card currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(art);
                }
            });
        }
    }

    /**
     * This sets the image of the card background, based on the article's source.
     * @param articleBg
     * @param view
     */
    protected void setupBackgroundImage(ArticleBackground articleBg, View view) {
        // FACEBOOK, RSS and TWITTER each map to a drawable. NONE clears the bitmap so a reused
        // card drops its previous icon.
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.background_image);
        switch (articleBg) {
            case FACEBOOK:
                backgroundImage.setImageResource(R.drawable.p_u_facebook_icon);
                break;
            case RSS:
                backgroundImage.setImageResource(R.drawable.p_u_rss_icon);
                break;
            case TWITTER:
                backgroundImage.setImageResource(R.drawable.p_u_twitter_icon);
                break;
            case NONE:
                backgroundImage.setImageBitmap(null);
        }
    }

    /**
     * This sets up the articles in a portrait view. It can have images and texts.
     *
     * @param art
     * @param view
     */
    protected void showArticleInPortraitView(final Object art, View view) {
        // A null image URL selects the text-only layout, and a null text hides the text view. A
        // card can be reused, so every branch below resets the visibility, line limits and colours
        // it touches.
        final String url = getArticleImage(art);
        final String text = getArticleText(art);
        final String title = getArticleTitle(art);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Image height comes from its current width. For example, a width of 300 with "4/3" gives
        // 300 / 1.333 = 225 pixels. A width of 0 before layout gives height 0.
        int widthToUse = image.getWidth();
        int heightToUse = (int) (widthToUse / imageRatio);
        image.getLayoutParams().height = heightToUse;
        // Clears the previous article's bitmap before the new image loads.
        image.setImageBitmap(null);

        final TextView titleText = (TextView) view.findViewById(R.id.title);
        final TextView dateText = (TextView) view.findViewById(R.id.date);
        final TextView textText = (TextView) view.findViewById(R.id.text);
        View textsParent = view.findViewById(R.id.texts);

        // take decisions based on what data we have about the article
        if (url != null) {
            // we have an image from article, set it
            image.setVisibility(View.VISIBLE);
            textText.setVisibility(View.VISIBLE);

            // When there is neither title nor text, the image takes the fixed full-height
            // dimension instead of the ratio height.
            if (title == null && text == null) {
                // no texts, so the image takes the full card height
                image.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.an_news_preview_portrait_image_height_full);
            } else {
                image.getLayoutParams().height = (int) (widthToUse / imageRatio);
                // set previous original text size
                titleText.setMaxLines(4);
                textText.setMaxLines(2);
            }

            // Sets placeholder colours that loadImage replaces once the Palette is generated, or
            // resets to white-style colours if the load fails.
            textsParent.setBackgroundColor(getColor(R.color.an_news_preview_background_load));
            titleText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateText.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            // false means no overlay, so the Palette colour stays opaque.
            loadImage(image, url, getArticleId(art), view, textsParent, dateText, false);
        } else {
            // no image, show only texts
            image.setVisibility(View.GONE);
            // With neither image nor text, the title may use up to 10 lines to fill the card.
            if (text == null) {
                textText.setVisibility(View.GONE);
                titleText.setMaxLines(10);
            } else {
                textText.setVisibility(View.VISIBLE);
                titleText.setMaxLines(4);
            }

            Log.d(TAG, "removeBackground");
            // Text-only cards drop the coloured backgrounds and use the text-on-white colours.
            textsParent.setBackground(null);
            dateText.setBackground(null);

            titleText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            dateText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }

        titleText.setText(title);

        // The text view is only replaced when the text is non-empty, and it is parsed as HTML.
        if (!TextUtils.isEmpty(text)) {
            textText.setText(Html.fromHtml(text));
        }

        // The previous layout listener is kept as the R.id.text tag and removed here, so rebinding
        // the card does not stack listeners.
        Object previousListener = textText.getTag(R.id.text);
        if (previousListener instanceof View.OnLayoutChangeListener) {
            textText.removeOnLayoutChangeListener((View.OnLayoutChangeListener) previousListener);
        }
        View.OnLayoutChangeListener textLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fits max lines to the space the text view was given. For example, (200 height -
                // 8 padding) / 48 line height = 4 lines; integer division rounds down.
                int lineCount = (textText.getHeight() - textText.getPaddingTop()) / textText.getLineHeight();
                textText.setMaxLines(lineCount);
            }
        };
        textText.setTag(R.id.text, textLayoutListener);
        textText.addOnLayoutChangeListener(textLayoutListener);

        // Runs last, after the date view's colours are set, so the subclass sees the final
        // styling.
        setupDateView(dateText, art);
    }

    /**
     * This sets up the articles in a landscape view. With an image it shows the title over it,
     * otherwise it shows the title and text.
     *
     * @param art
     * @param view
     */
    protected void showArticleInLandscapeView(Object art, View view) {
        final String url = getArticleImage(art);
        final String text = getArticleText(art);
        final String title = getArticleTitle(art);
        ImageView image = null;
        TextView titleText = null;
        TextView dateText = null;
        TextView textText = null;
        View textsParent = null;

        // In landscape the whole card height follows the card width. For example, 600 wide with
        // "4/3" gives 450.
        int widthToUse = view.getWidth();
        int heightToUse = (int) (widthToUse / imageRatio);
        view.getLayoutParams().height = heightToUse;
        image = (ImageView) view.findViewById(R.id.image);

        // reset image
        image.setImageBitmap(null);

        titleText = (TextView) view.findViewById(R.id.title);
        textText = (TextView) view.findViewById(R.id.text);
        dateText = (TextView) view.findViewById(R.id.date);
        // With an image, the texts block loses its ALIGN_PARENT_TOP rule (value 0); without one,
        // the rule is set. A reused card therefore never keeps the previous article's alignment.
        textsParent = view.findViewById(R.id.texts);

        // take decisions based on what data we have about the article
        if (url != null) {
            // set image
            image.setVisibility(View.VISIBLE);
            //do not show text here
            textText.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) textsParent.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // set previous original text size
            if (title != null || text != null) {
                titleText.setMaxLines(3);
            }

            titleText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            textsParent.setBackgroundColor(getColor(R.color.an_news_preview_background_load));
            dateText.setTextColor(getColor(R.color.an_news_preview_text_on_background));
            dateText.setBackgroundColor(getColor(R.color.an_news_preview_background_load));

            // true marks the texts as an overlay on the image, so loadImage makes their background
            // translucent.
            loadImage(image, url, getArticleId(art), view, textsParent, dateText, true);
        } else {
            // remove image, use white colors only
            image.setVisibility(View.GONE);
            if (text != null) {
                titleText.setMaxLines(3);
                textText.setVisibility(View.VISIBLE);
            } else {
                // With no text, the title may take up to 7 lines instead of 3.
                titleText.setMaxLines(7);
                textText.setVisibility(View.GONE);
            }
            textsParent.setBackground(null);
            ((RelativeLayout.LayoutParams) textsParent.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            textText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            dateText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
        }
        // set data
        titleText.setText(title);

        // Same as in portrait: the text is only replaced when non-empty.
        if (!TextUtils.isEmpty(text)) {
            textText.setText(Html.fromHtml(text));
        }
        setupDateView(dateText, art);
    }

    /**
     * Loads the article image and the text backgrounds. This function is here to reduce some code redundancy
     * found in both showArticleInPortraitView and showArticleInLandscapeView
     *
     * @param image The ImageView to load the image into
     * @param url
     * @param articleId
     * @param view
     * @param textsParent The parent of the article title/text, where the background color should be applied
     * @param dateText
     * @param isOverlay
     */
    private void loadImage(final ImageView image, final String url, final String articleId, final View view, final View textsParent, final TextView dateText, final boolean isOverlay) {
        // Starts two Glide requests for the same URL: one shows the image in the card, and one
        // decodes a 256x256 bitmap only for Palette colour extraction. Both callbacks act only
        // while the card's article_id tag still equals articleId, since the card may be rebound
        // before they finish.
        Log.d(TAG, "loadImage " + url);
        // Displays the image directly; the colouring below does not wait for this request.
        GlideManager.getGlide(getContext(), url).into(image);

        // The small fixed size keeps Palette generation cheap.
        GlideManager.getGlideAsBitmap(getContext(), url).into(new SimpleTarget<Bitmap>(256, 256) {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                // Skips colouring if the card has since been given another article.
                if (view.getTag(R.id.article_id) != null && view.getTag(R.id.article_id).toString().equals(articleId)) {
                    Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // proceed only if the view still shows the same article
                            if (view.getTag(R.id.article_id).toString().equals(articleId)) {
                                if (palette != null) {
                                    List<Palette.Swatch> swatches = palette.getSwatches();

                                    int difference = Integer.MAX_VALUE;
                                    Palette.Swatch swatchToUse = null;

                                    // Picks the swatch whose title text colour gives the smallest
                                    // Util.getDifferenceFromWhite value.
                                    for (Palette.Swatch swatch : swatches) {
                                        int actualDif = Util.getDifferenceFromWhite(swatch.getTitleTextColor());
                                        if (difference > actualDif) {
                                            swatchToUse = swatch;
                                            difference = actualDif;
                                        }
                                    }

                                    // Muted, then dark muted, then dark vibrant take precedence.
                                    // The loop's pick is used only when none of the three exists.
                                    swatchToUse = palette.getMutedSwatch() != null ? palette.getMutedSwatch() :
                                            (palette.getDarkMutedSwatch() != null ? palette.getDarkMutedSwatch() :
                                                    (palette.getDarkVibrantSwatch() != null ? palette.getDarkVibrantSwatch() : swatchToUse));

                                    // Falls back to a cyan swatch with population 100 when the
                                    // palette has no swatches.
                                    swatchToUse = swatchToUse != null ? swatchToUse : new Palette.Swatch(Color.CYAN, 100);

                                    int backgroundColor = swatchToUse.getRgb();
                                    // Without smart colours, the swatch colour is discarded for
                                    // the fixed transparent background resource.
                                    if (!smartColors) {
                                        backgroundColor = getColor(R.color.an_news_preview_text_background_transparent);
                                    }
                                    if (isOverlay) {
                                        // Overlay text sits on the image, so alpha is set to 180
                                        // of 255 (about 70% opaque) and the RGB is kept. With
                                        // smart colours off, this also replaces the resource
                                        // colour's own alpha.
                                        backgroundColor = Color.argb(180, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
                                    }

                                    if (textsParent != null)
                                        textsParent.setBackgroundColor(backgroundColor);
                                    if (dateText != null)
                                        dateText.setBackgroundColor(backgroundColor);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // Like the success path, a failure is ignored once the card shows another article.
                if (view.getTag(R.id.article_id) == null || !view.getTag(R.id.article_id).toString().equals(articleId)) {
                    return;
                }
                TextView titleText = (TextView) view.findViewById(R.id.title);
                TextView textText = (TextView) view.findViewById(R.id.text);
                TextView dateText = (TextView) view.findViewById(R.id.date);
                View textsParent = view.findViewById(R.id.texts);

                // Reverts the card to the text-only look: image hidden, title up to 3 lines, text
                // up to 5, backgrounds removed and text-on-white colours.
                image.setVisibility(View.GONE);
                Log.d(TAG, "removeBackground");

                titleText.setMaxLines(3);
                textText.setMaxLines(5);
                textsParent.setBackground(null);
                dateText.setBackground(null);
                titleText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                textText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
                dateText.setTextColor(getColor(R.color.an_news_preview_text_on_white));
            }
        });
    }

    @Override
    public synchronized void clean() {
        // Releases the article source and drops the card list; after this, prepareView must run
        // again before any article can be drawn.
        super.clean();
        sourceReaderListener = null;
        // The subscription is only unsubscribed here and keeps its reference.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (sourceReader != null) {
            sourceReader.clean();
            sourceReader = null;
        }
        // Detaches the touch and click listeners so the cards no longer reference this preview or
        // its articles.
        if (articleViews != null) {
            for (View view : articleViews) {
                view.setOnTouchListener(null);
                view.setOnClickListener(null);
            }
            articleViews.clear();
            articleViews = null;
        }
    }

    @Override
    public String getTitle() {
        // The "title" attribute wins; otherwise the an_news_title string is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    protected int getDefaultHeaderBackground() {
        return 0;
    }

    //HELPER METHODS
    private void loadIndicatorForCardView(View view) {
        // Every card starts with a CubeGrid spinner, coloured by the "loading_indicator_color"
        // attribute or the default an_loading_indicator_color resource. showArticleInView hides it
        // when an article is bound.
        SpinKitView spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit);
        UIAttribute uiAttribute = getUIAttribute("loading_indicator_color");
        Drawable loadingIndicator = new CubeGrid();
        spinKitView.setIndeterminateDrawable(loadingIndicator);
        if (uiAttribute != null) {
            spinKitView.getIndeterminateDrawable().setColor(uiAttribute.getColorValue());
        } else {
            spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
        }
    }

    /**
     * The id is stored as the card's article_id tag, so two distinct articles must return distinct
     * ids, or the second one is never drawn on a card that showed the first.
     */
    public abstract String getArticleId(Object article);

    public abstract String getArticleTitle(Object article);

    public abstract String getArticleText(Object article);

    /**
     * Returning null selects the text-only layout in both card kinds.
     */
    public abstract String getArticleImage(Object article);

    public abstract void openArticle(Object article);

    /**
     * Called at the start of every prepareView, before the cards are built.
     */
    public abstract void registerNewsSource();

    public abstract ArticleBackground getArticleBackground(Object article);

    /**
     * Called at the end of both binding methods with the card's date view, after its colours are
     * set.
     */
    protected abstract void setupDateView(TextView textText, Object art);

}
