/*
 * Builds a clickable preview card: an image, a title, a description, and one meta line made of
 * author, date and duration. The parts are arranged around the image according to a configured
 * position. The constructor reads style attributes and optional initial content into fields.
 * generateView sizes the image and text zone, inflates the layout, places the parts with
 * RelativeLayout rules and renders the fields once. The public setContent overloads fill the same
 * fields from a Stream, NewsPost, Channel, Article or NewsArticle through chained with-setters,
 * then call the private setContent, which updates views only once they exist. The stored type and
 * id decide what a click plays or opens.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Padding;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.press.PressArticleView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.smartnews.SmartNewsView;
import com.fenvitor.player.library.ui.utils.ImageLoadDrawable;
import com.fenvitor.player.library.ui.utils.LoadDrawableManager;
import com.fenvitor.player.library.ui.utils.TextLoadDrawable;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.fenvitor.playerlibrary.model.Stream;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

public class ArticlePreview extends UIComponent {

    public final static String TYPENAME = "article_preview";
    /**
     * Where the image sits relative to the text. It sets the defaults for aspect ratio, image
     * width, text zone height, description visibility and colours, and picks the placement rules
     * in generateView.
     */
    private Position position;
    /**
     * Chooses the click action. none also makes setContent show loading placeholders instead of
     * real content.
     */
    private Type type;
    // UI
    private ImageView image;
    private TextView title;
    private TextView description;
    private LinearLayout text;
    private TextView date;
    private View playIcon;
    private View overlay;
    private SpinKitView loadIndicator;
    /**
     * Stays 0 until generateView computes it. The private setContent reapplies it to the title
     * whenever maxTitleLines is 0.
     */
    private int maxTitleHeight = 0;
    //attributes
    private boolean hideDescription;
    private int titleColor;
    private int descriptionColor;
    private int imageAspectRatioWidth;
    private int imageAspectRatioHeight;
    private int imageWidthPercent;
    /**
     * Parsed from the text_zone_height string. It is resolved against the image height only when
     * the view height is WRAP_CONTENT.
     */
    private Size textZoneHeight;
    private boolean hideDate;
    private boolean hideAuthor;
    private boolean hideDuration;
    private int dateColor;
    private int titleSize;
    private int descriptionSize;
    private int dateSize;
    private Padding textZonePadding;
    /**
     * 0 means the title is limited by maxTitleHeight and ellipsized; any other value caps the
     * title by line count.
     */
    private int maxTitleLines;
    private String titleText;
    private String description_text;
    private String date_text;
    private String author_text;
    private String imageUrl;
    private String id;
    private String duration;
    private String channelTarget;
    private String website;
    private boolean showPlay = false;
    /**
     * link and newsArticle are set only by the NewsArticle overload, and a smart news click needs
     * both to be non-null.
     */
    private String link;
    private NewsArticle newsArticle;

    /**
     * Reads layout, style and content attributes in order. Position comes first because the later
     * defaults depend on it, and each attribute read uses the position-based value as its
     * fallback.
     */
    public ArticlePreview(AppCompatActivity context, UIComponent parent,
                          FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);

        String textZoneHeightDefault;

        // default image position
        position = Position.valueOf(getUIAttributeStringValue("image_position", Position.RIGHT.name()).toUpperCase());

        String imageAspectRatioDefault = "16/9";
        imageWidthPercent = 100;
        textZoneHeightDefault = "80%";

        // Side images default to a 4/3 ratio at a third of the width, with a text zone as tall as
        // the view.
        if (position == Position.LEFT || position == Position.RIGHT) {
            imageAspectRatioDefault = "4/3";
            imageWidthPercent = 33;
            textZoneHeightDefault = "100%";
        }

        hideDescription = false;

        // default title color
        titleColor = Color.BLACK;
        // default description color
        descriptionColor = Util.parseColor("#575757");

        // For text over the image, half-height text zone, no description and light colours become
        // the defaults; the attribute reads below can still override each of them.
        if (position == Position.BEHIND) {
            textZoneHeightDefault = "50%";
            hideDescription = true;
            // default title color for image background
            titleColor = Color.WHITE;
            // default description color for image background
            descriptionColor = Util.parseColor("#CDCDCD");
        }

        // read image aspect ratio
        String aspectRatio = getUIAttributeStringValue("image_aspect_ratio", imageAspectRatioDefault);
        // The ratio must be written as W/H and is split at the first slash: "16/9" gives width 16
        // and height 9.
        imageAspectRatioWidth = Integer.parseInt(aspectRatio.substring(0, aspectRatio.indexOf('/')));
        imageAspectRatioHeight = Integer.parseInt(aspectRatio.substring(aspectRatio.indexOf('/') + 1, aspectRatio.length()));
        log("aspectratio:", aspectRatio, imageAspectRatioWidth, imageAspectRatioHeight);

        // read image width
        imageWidthPercent = getUIAttributeIntValue("image_width", imageWidthPercent);

        // read text zone height
        textZoneHeight = new Size(getUIAttributeStringValue("text_zone_height", textZoneHeightDefault));

        hideDate = getUIAttributeBooleanValue("hide_date", false);
        hideAuthor = getUIAttributeBooleanValue("hide_author", false);
        // Falls back to the position-based value, so BEHIND hides the description unless
        // hide_description is set to false.
        hideDescription = getUIAttributeBooleanValue("hide_description", hideDescription);
        hideDuration = getUIAttributeBooleanValue("hide_duration", false);

        titleColor = getColorUIAttribute("title_text_color", titleColor);
        descriptionColor = getColorUIAttribute("description_text_color", descriptionColor);
        dateColor = getColorUIAttribute("date_text_color", Util.parseColor("#9B9B9B"));

        titleSize = getUIAttributeIntValue("title_text_size", 14);
        descriptionSize = getUIAttributeIntValue("description_text_size", 14);
        dateSize = getUIAttributeIntValue("date_text_size", 12);

        textZonePadding = new Padding(this, "text_zone_padding", 0);

        // The type name must match a Type constant exactly, case included; any unknown or failing
        // value falls back to none, that is, placeholder mode.
        try {
            type = Type.valueOf(getUIAttributeStringValue("type", Type.none.name()));
        } catch (Exception e) {
            type = Type.none;
        }

        id = getUIAttributeStringValue("id", null);
        titleText = getUIAttributeStringValue("title", null);
        description_text = getUIAttributeStringValue("description", null);
        date_text = getUIAttributeStringValue("date", null);
        author_text = getUIAttributeStringValue("author", null);
        imageUrl = getUIAttributeStringValue("image", null);
        duration = getUIAttributeStringValue("duration", null);

        // Only the exact value "program_channel" opens ProgramChannelView on a channel click; any
        // other value opens the streams list for that channel.
        channelTarget = getUIAttributeStringValue("channel_target", "program_channel");

        maxTitleLines = getUIAttributeIntValue("max_title_lines", 0);
    }

    /**
     * Turns the view size into image and text-zone sizes, inflates the layout, applies placement
     * rules and text styles, renders the current fields and installs the click handler. A content
     * overload called earlier only stored fields, so this is where that content first appears.
     */
    @Override
    protected View generateView() {

        //determine the width and the height using the image size
        int vw = getWidth();
        int vh = getHeight();
        // Image width is a percentage of the view width, and the height follows the aspect ratio
        // with integer division. For example, vw=300 at 33% with 4/3 gives w=99 and h=99*3/4=74.
        int w = vw * imageWidthPercent / 100;
        int h = w * imageAspectRatioHeight / imageAspectRatioWidth;

        if (position == Position.BEHIND || position == Position.LEFT || position == Position.RIGHT) {
            //image height automatic for these cases; used because on top and bottom we can have both text and image auto size that is WRAP_CONTENT
            if (vh != ViewGroup.LayoutParams.WRAP_CONTENT) {
                // With a fixed view height, a side or behind image takes the full height and its
                // width follows the ratio. For example, vh=120 with 4/3 gives w=160.
                h = vh;
                w = h * imageAspectRatioWidth / imageAspectRatioHeight;
            }
        }

        if (position == Position.BEHIND) {
            //behind is the same size as parent
            w = vw;
        }

        log("generateView", vw, vh, w, h);

        int th = 0;
        // When the height wraps content, the text zone is derived from the image height, falling
        // back to getHeight() if h is 0. The component height is then image plus text for
        // TOP/BOTTOM, or the image height for side and behind layouts (text height when there is
        // no image height), plus vertical padding.
        if (vh == ViewGroup.LayoutParams.WRAP_CONTENT) {
            log("textZoneHeight", textZoneHeight.toString());
            int parentHeight = h;
            if (h == 0)
                parentHeight = getHeight();
            th = textZoneHeight.calculateReportedToParent(parentHeight);
            if (position == Position.TOP || position == Position.BOTTOM) {
                vh = h + th;
            } else {
                if (h == 0)
                    vh = th;
                else
                    vh = h;
            }
            Log.d(TAG, "vh=" + vh);
            setHeight(getPaddingTop() + vh + getPaddingBottom());
        } else {
            // With a fixed height, top/bottom text gets what the image leaves, e.g. vh=250 and
            // h=168 give th=82. Side and behind text spans the full height.
            if (position == Position.TOP || position == Position.BOTTOM) {
                th = vh - h;
            } else {
                th = vh;
            }
        }
        Log.d(TAG, "th=" + th);

        View v = getLayoutInflater().inflate(R.layout.an_article_preview, null);
        image = v.findViewById(R.id.image);
        // These casts require image and text to be direct children of a RelativeLayout in the
        // inflated layout.
        RelativeLayout.LayoutParams rlpImage = (RelativeLayout.LayoutParams) image.getLayoutParams();
        text = v.findViewById(R.id.text);
        RelativeLayout.LayoutParams rlpText = (RelativeLayout.LayoutParams) text.getLayoutParams();
        title = v.findViewById(R.id.title);
        description = v.findViewById(R.id.description);
        date = v.findViewById(R.id.date);
        overlay = v.findViewById(R.id.overlay);
        image.getLayoutParams().width = w;
        image.getLayoutParams().height = h;

        // Padding is set here, before maxTitleHeight is computed, because that computation reads
        // it back from the text view.
        text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());

        // placing image
        switch (position) {
            // LEFT needs no rule for the image, since RelativeLayout places it at the top-left by
            // default.
            case LEFT:
                rlpText.addRule(RelativeLayout.RIGHT_OF, image.getId());
                break;
            case RIGHT:
                rlpImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlpText.addRule(RelativeLayout.LEFT_OF, image.getId());
                break;
            case TOP:
                // Top/bottom text is stretched between the image and the opposite parent edge, so
                // its height comes from these rules rather than from th.
                rlpText.addRule(RelativeLayout.BELOW, image.getId());
                rlpText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BOTTOM:
                rlpImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlpText.addRule(RelativeLayout.ABOVE, image.getId());
                rlpText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BEHIND:
                // Text is bottom-aligned over the image, and the overlay view is shown.
                rlpText.addRule(RelativeLayout.ALIGN_BOTTOM, image.getId());
                text.setGravity(Gravity.BOTTOM);
                overlay.setVisibility(View.VISIBLE);
                break;
        }

        //text height for left, right & behind
        if (position != Position.TOP && position != Position.BOTTOM) {
            rlpText.height = th;
        }

        // compute title max height client side

        if (hideDate && hideAuthor && hideDuration) {
            maxTitleHeight = th;
        } else {
            maxTitleHeight = (th - date.getLineHeight());
        }
        maxTitleHeight -= (text.getPaddingTop() + text.getPaddingBottom());
        title.setMaxHeight(maxTitleHeight);
        log("titleMaxHeight=", maxTitleHeight);

        // set title attrs
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        title.setTextColor(titleColor);
        if (position == Position.BEHIND) {
            title.setGravity(Gravity.BOTTOM);
        }

        // set description attrs
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, descriptionSize);
        description.setTextColor(descriptionColor);

        // set date attrs
        date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
        date.setTextColor(dateColor);

        // set play icon
        playIcon = v.findViewById(R.id.play_image);

        //load indicator
        loadIndicator = v.findViewById(R.id.spin_kit);
        // The loading spinner uses a cube-grid drawable tinted with the title colour and starts
        // hidden.
        SpinKitView load = loadIndicator;
        Drawable cubeGrid = new CubeGrid();
        load.setIndeterminateDrawable(cubeGrid);
        load.getIndeterminateDrawable().setColor(titleColor);
        loadIndicator.setVisibility(View.GONE);

        // fill the views with the attribute values
        withTitleText(titleText)
                .withDescriptionText(description_text)
                .withAuthorText(author_text)
                .withImageUrl(imageUrl)
                .withDuration(duration)
                .withShowPlay(type == Type.stream)
                .withDateText(date_text)
                .setContent();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the type is none or no id is set.
                if (type != Type.none && id != null) {
                    if (type == Type.stream) {
                        // The stream is looked up by id in ChannelsManager and handed to
                        // PlayerManager.
                        PlayerManager.getInstance().play(ChannelsManager.getInstance().getStream(id));
                    } else if (type == Type.press) {
                        UIObject view = PressArticleView.createUIObject(ArticlePreview.this, id);
                        openView(view);
                    } else if (type == Type.channel) {
                        if ("program_channel".equals(channelTarget)) {
                            UIObject view = ProgramChannelView.createUIObject(ArticlePreview.this, id);
                            openView(view);
                        } else {
                            UIObject view = ProgramStreamsView.createUIObjectForChannel(ArticlePreview.this, id);
                            openView(view);
                        }
                    } else if (type == Type.news_article) {
                        // The article's website opens in a WebView after AnalyticsManager appends
                        // its parameters; without a website the click does nothing.
                        if (website != null) {
                            UIObject view = WebView.createUIObject(ArticlePreview.this, AnalyticsManager.getInstance().appendToUrl(website));
                            openView(view);
                        }
                    } else if (type == Type.smart_news_article) {
                        if (link != null && newsArticle != null) {
                            // Although link is required, only the stored article is passed to the
                            // smart news view.
                            UIObject view = SmartNewsView.createUIObject(ArticlePreview.this, newsArticle, null);
                            openView(view);
                        }
                    }
                }
            }
        });

        return v;
    }

    /**
     * Maps a stream onto the card: channel name as author, short localized creation date,
     * simplified duration and a play icon.
     */
    public void setContent(Stream stream) {
        withId(stream.getId())
                .withType(Type.stream)
                .withDescriptionText(stream.getDescription())
                .withDateText(DateUtil.getLocalizedShortDate(stream.getCreationTime()))
                .withShowPlay(true)
                .withDuration(TimeUtil.formatTimeSimplified(stream.getDuration()))
                .withImageUrl(stream.getImage())
                .withAuthorText(stream.getChannel().getName())
                .withTitleText(stream.getName())
                .setContent();
    }

    public void setContent(NewsPost newsPost) {
        // A missing author becomes an empty string, which the meta line treats the same as no
        // author.
        String author = newsPost.getAuthor() == null ? "" : newsPost.getAuthor().getName();
        withId(newsPost.getId())
                .withType(Type.press)
                .withAuthorText(author)
                .withImageUrl(newsPost.getImage())
                .withTitleText(newsPost.getTitle())
                .withDescriptionText(newsPost.getDescription())
                .withShowPlay(false)
                .withDateText(DateUtil.getLocalizedShortDate(newsPost.getPublishDate()))
                .setContent();
    }

    public void setContent(Channel channel) {
        // With more than one stream, the card shows the channel and puts a stream count in the
        // duration slot. Exactly one stream is shown as that stream itself, and the list must not
        // be empty because get(0) is read.
        if (channel.getStreams().size() > 1) {
            int channelResource = R.string.an_videos_count;
            // The label follows the first stream: live audio uses the streams count, other audio
            // the podcasts count, and anything else the videos count.
            if (Util.isAudio(channel.getStreams().get(0))) {
                if (channel.getStreams().get(0).getLive()) {
                    channelResource = R.string.an_streams_count;
                } else {
                    channelResource = R.string.an_podcasts_count;
                }
            }

            withId(channel.getId())
                    .withType(Type.channel)
                    .withTitleText(channel.getName())
                    .withDescriptionText(channel.getDescription())
                    .withImageUrl(channel.getImage())
                    .withDuration(StringsManager.getInstance().getString(channelResource).replace("%@", channel.getStreams().size() + ""))
                    .withShowPlay(false)
                    .setContent();
        } else {
            setContent(channel.getStreams().get(0));
        }
    }

    public void setContent(Article article) {
        // Stores the website for the click handler and shows the date as relative time.
        withId(article.getId())
                .withType(Type.news_article)
                .withWebsite(article.getWebsite())
                .withTitleText(article.getArticleTitle())
                .withDescriptionText(article.getArticleText())
                .withImageUrl(article.getArticleImage())
                .withShowPlay(false)
                .withDateText(DateUtil.getTimeAgo(article.getDate()))
                .setContent();
    }

    /**
     * Besides the display fields, this stores the link and the article itself, both of which the
     * smart news click needs.
     */
    public void setContent(NewsArticle newsArticle) {
        type = Type.smart_news_article;
        id = newsArticle.getId();
        withId(newsArticle.getId())
                .withType(Type.smart_news_article)
                .withTitleText(newsArticle.getTitle())
                .withDescriptionText(newsArticle.getDescription())
                .withDateText(DateUtil.getTimeAgo(newsArticle.getDate()))
                .withImageUrl(newsArticle.getImage())
                .withShowPlay(false)
                .withLink(newsArticle.getLink())
                .withNewsArticle(newsArticle)
                .setContent();
    }


    /**
     * Renders the current fields into the views. It does nothing until generateView has created
     * the title view. Each call resets visibility, padding and weights that an earlier call may
     * have changed.
     */
    private void setContent() {
        if (title != null) {
            title.setText(titleText);

            // allow dynamic lines number
            if (maxTitleLines == 0) {
                title.setMaxHeight(maxTitleHeight);
                Util.ellipsizeTextView(title, true);
            } else {
                title.setMaxLines(maxTitleLines);
            }

            // Made visible first because an earlier call may have hidden it.
            description.setVisibility(View.VISIBLE);
            // The description is parsed as HTML, so tags such as bold or strikethrough are
            // rendered.
            if (!hideDescription && !StringUtil.isStringEmpty(description_text)) {
                // html text allows bold/strikethrough
                description.setText(Html.fromHtml(description_text));
                Util.ellipsizeTextView(description, false);
            } else {
                description.setVisibility(View.INVISIBLE);
                // Behind the text, the title takes the remaining height (height 0, weight 1) and
                // the description is removed entirely. Other positions keep it INVISIBLE, so its
                // space remains.
                if (position == Position.BEHIND) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                    lp.height = 0;
                    lp.weight = 1;
                    description.setVisibility(View.GONE);
                }
            }


            date.setVisibility(View.VISIBLE);
            //compute date visible
            String dateContent = "";
            if (!hideAuthor && !StringUtil.isStringEmpty(author_text)) {
                dateContent = author_text;
            }

            if (!hideDate && !StringUtil.isStringEmpty(date_text)) {
                if (dateContent.length() > 0)
                    dateContent += " - ";
                dateContent += date_text;
            }

            if (!hideDuration && !StringUtil.isStringEmpty(duration)) {
                if (dateContent.length() > 0)
                    dateContent += " - ";
                dateContent += duration;
            }

            if (dateContent.length() > 0) {
                date.setText(dateContent);
            } else {
                date.setVisibility(View.GONE);
            }

            if (!StringUtil.isStringEmpty(imageUrl)) {
                // Full padding is restored because an earlier call without an image may have
                // zeroed one side.
                text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(getContext(), imageUrl).into(image);
            } else {
                // Behind the text the image view stays even without a URL. Otherwise it is
                // removed, and the text loses padding only on the side that faced it.
                if (position != Position.BEHIND) {
                    image.setVisibility(View.GONE);
                    // drop the text padding on the side of the removed image
                    if (position == Position.LEFT) {
                        text.setPadding(0, textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
                    } else if (position == Position.RIGHT) {
                        text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), 0, textZonePadding.getPaddingBottom());
                    } else if (position == Position.TOP) {
                        text.setPadding(textZonePadding.getPaddingLeft(), 0, textZonePadding.getPaddingRight(), textZonePadding.getPaddingBottom());
                    } else if (position == Position.BOTTOM) {
                        text.setPadding(textZonePadding.getPaddingLeft(), textZonePadding.getPaddingTop(), textZonePadding.getPaddingRight(), 0);
                    }
                }
            }

            if (showPlay) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }

            // clear previous placeholders
            removeLoadDrawable(title);
            removeLoadDrawable(image);

            // Placeholder mode: the title text is cleared and a text placeholder is set as its
            // background, with weight 1000 so it fills the zone; an image placeholder is shown
            // too, and both are registered with LoadDrawableManager.
            if (type == Type.none) {
                //set placeholder
                TextLoadDrawable drawable = new TextLoadDrawable(getContext());
                title.setBackground(drawable);
                title.setText(null);
                // let the placeholder title fill the text zone
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                lp.weight = 1000;

                LoadDrawableManager.getInstance().addDrawable(drawable);

                ImageLoadDrawable imgDrawable = new ImageLoadDrawable(getContext());
                image.setVisibility(View.VISIBLE);
                image.setBackground(imgDrawable);
                LoadDrawableManager.getInstance().addDrawable(imgDrawable);
            } else {
                // Weights are reset, so the placeholder's weight of 1000 does not carry over to
                // real content.
                if (position == Position.BEHIND) {
                    //put weight to 1
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                    lp.weight = 1;
                } else {
                    //put weight to 0
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
                    lp.weight = 0;
                }
            }
        }
    }

    /**
     * Any non-null background is treated as a placeholder set by setContent; a background of
     * another drawable type would fail the cast.
     */
    private void removeLoadDrawable(View view) {
        if (view.getBackground() != null) {
            LoadDrawableManager.LoadDrawable drawable = (LoadDrawableManager.LoadDrawable) view.getBackground();
            LoadDrawableManager.getInstance().removeDrawable(drawable);
            view.setBackground(null);
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Each with-setter only stores its field and returns this for chaining. Views change only when
     * setContent runs.
     */
    private ArticlePreview withId(String id) {
        this.id = id;
        return this;
    }

    private ArticlePreview withType(Type type) {
        this.type = type;
        return this;
    }

    private ArticlePreview withTitleText(String title) {
        this.titleText = title;
        return this;
    }

    private ArticlePreview withDescriptionText(String desc) {
        this.description_text = desc;
        return this;
    }

    private ArticlePreview withAuthorText(String author) {
        this.author_text = author;
        return this;
    }

    private ArticlePreview withDateText(String d) {
        this.date_text = d;
        return this;
    }

    private ArticlePreview withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    private ArticlePreview withShowPlay(boolean show) {
        this.showPlay = show;
        return this;
    }

    private ArticlePreview withWebsite(String website) {
        this.website = website;
        return this;
    }

    private ArticlePreview withLink(String link) {
        this.link = link;
        return this;
    }

    private ArticlePreview withNewsArticle(NewsArticle newsArticle) {
        this.newsArticle = newsArticle;
        return this;
    }

    private ArticlePreview withDuration(String duration) {
        this.duration = duration;
        return this;
    }

    private enum Position {
        TOP, BOTTOM, LEFT, RIGHT, BEHIND
    }

    /**
     * Constant names are matched case-sensitively against the type attribute.
     */
    private enum Type {
        press, stream, none, channel, smart_news_article, news_article
    }
}
