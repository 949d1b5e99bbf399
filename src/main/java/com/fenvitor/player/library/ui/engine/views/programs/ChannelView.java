/*
 * Builds and binds a single channel row for a programs list. The row is a lazily inflated layout
 * whose ViewHolder fills in the channel's name, description, round icon, a stream-count line with
 * a media-type icon, an optional time-ago label and a premium badge. Setters and the nested
 * Builder must run before getView, because generateView reads the card-layout flag, the last flag
 * and any preset channel only once, when it first inflates. The ViewHolder writes back into its
 * owning ChannelView, storing the bound channel and the premium-purchase subscription there. So
 * clean must run before a holder is rebound, to release that subscription and restore the defaults
 * that binding changes.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Arrays;

import rx.Subscription;
import rx.functions.Action1;

public class ChannelView extends UIComponent {
    /**
     * The Builder asks UIComponentFactory for a component under this type string and casts the
     * result to ChannelView.
     */
    public static final String TYPENAME = "channel_view";

    private ViewHolder viewHolder;
    private int textColor;
    /**
     * Derived from textColor at opacity 40 in setTextColor; it stays 0 until that setter runs.
     */
    private int infoColor;
    private int backgroundColor;
    private int accentColor;
    private int downloadProgressColor;
    /**
     * Channel shown by this row. It is set either before inflation through setChannel or by the
     * ViewHolder during binding, and list click handlers read it back through getChannel.
     */
    private Channel channel;
    /**
     * Event-bus subscription that hides the premium badge after a purchase. It is created in
     * ViewHolder.setChannel only for premium channels shown to non-premium users, and released in
     * ViewHolder.clean.
     */
    private Subscription actionSubscription;
    /**
     * When true in the flat (non-card) layout, the row hides its bottom divider.
     */
    private boolean last;

    private boolean showHighlight;

    /**
     * True keeps the CardView's own elevation, corner radius and margins; false flattens the card
     * and shows a divider instead.
     */
    private boolean cardLayout;

    public ChannelView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject defaultParams, UIObject privateParams) {
        super(context, parent, fragmentManager, defaultParams, privateParams);
        this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
        this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
        this.last = false;
        this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        this.downloadProgressColor = context.getResources().getColor(R.color.an_programs_download_progress);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_channel_view, null);
        viewHolder = new ViewHolder(v, this);
        viewHolder.title.setTextColor(textColor);
        viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        // Flat mode removes the card's shadow, rounded corners and margins so rows sit edge to
        // edge, separated by the divider. The margin cast requires card_view to sit inside a
        // RelativeLayout in this layout.
        if (!cardLayout) {
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.cardView.setCardElevation(0);
            viewHolder.cardView.setRadius(0);
            ((RelativeLayout.LayoutParams)viewHolder.cardView.getLayoutParams()).setMargins(0,0,0,0);
        }
        // Runs after the block above so it overrides the VISIBLE set there, for the final row
        // only.
        if (!cardLayout && last) viewHolder.divider.setVisibility(View.GONE);
        // Binds here only when a channel was supplied before inflation; list rows are bound later
        // through the holder.
        if (channel != null) viewHolder.bind(channel);
        return v;
    }

    @Override
    public View getView() {
        // Inflates once and then reuses the same view, so card-layout and last flags set after the
        // first call have no effect.
        if (viewHolder == null) {
            return generateView();
        }
        return viewHolder.itemView;
    }


    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Holds the row's child views and fills them from a Channel. It reaches back into the owning
     * ChannelView for colors and the context, and to store the bound channel and the premium
     * subscription.
     */
    public static class ViewHolder extends BindableViewHolder {
        private TextView title;
        private ImageView icon;
        private LinearLayout streamInfo;
        private CardView cardView;
        private ChannelView channelView;
        private TextView description;
        private View divider;
        private View premiumView;


        public ViewHolder(View itemView, ChannelView channelView) {

            super(itemView);
            this.channelView = channelView;
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            icon = (ImageView) itemView.findViewById(R.id.stream_icon);
            title = (TextView) itemView.findViewById(R.id.stream_title);
            streamInfo = (LinearLayout) itemView.findViewById(R.id.stream_info);
            divider = itemView.findViewById(R.id.divider);
            description = (TextView) itemView.findViewById(R.id.description);
            premiumView = itemView.findViewById(R.id.premium_view);
        }

        public ChannelView getChannelView() {
            return this.channelView;
        }

        public void bind(Object item) {

            // Non-Channel items are ignored, leaving the row as it was.
            if (item instanceof Channel) {
                // Cleared first because setChannel only appends info views; without this,
                // rebinding would stack labels from earlier channels.
                streamInfo.removeAllViews();
                setChannel((Channel) item);

                // With no info items, the info row is hidden and the title is enlarged to 18dp to
                // use the freed space.
                if (streamInfo.getChildCount() == 0) {
                    streamInfo.setVisibility(View.GONE);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else if (streamInfo.getChildCount() > 1) {
                    // Inserts a dot after each TextView except the last. The bound is re-read on
                    // each pass as the child count grows, and i is bumped past the inserted dot.
                    // With [count, updatedAt], a dot goes in at index 1 and i reaches 2. The test
                    // 2 < 3 - 1 then fails, giving [count, dot, updatedAt].
                    for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                        if (streamInfo.getChildAt(i) instanceof TextView) {
                            //add the dot between 2 text views
                            TextView sep = new TextView(channelView.getContext());
                            sep.setText("•");
                            sep.setTextSize(26);
                            sep.setGravity(Gravity.CENTER_HORIZONTAL);
                            sep.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
                            // Inside this branch item is always a Channel, so the separator takes
                            // the text color.
                            sep.setTextColor(item instanceof Channel ? channelView.textColor : channelView.infoColor);
                            // A fixed 36px width with centered text gives each dot even spacing on
                            // both sides.
                            streamInfo.addView(sep, i + 1, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                            i++;
                        }
                    }
                }
            }
        }

        public void setChannel(final Channel channel) {
            // Stores the channel on the owning view so click handlers can read it back with
            // getChannel.
            channelView.channel = channel;
            title.setText(channel.getName());
            description.setText(channel.getDescription());


            // Approximates the width left for the title: the screen width minus the icon, four
            // standard margins and one double admin margin. For example, with 1080px, a 144px
            // icon, 48px margins and a 96px double margin: 1080 - 144 - 192 - 96 = 648px.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_channel_icon) -
                    (channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_standard) * 4) -
                    (channelView.getContext().getResources().getDimensionPixelSize(R.dimen.an_admin_margin_double));

            // Lays the title out off-screen at that width with the TextView's own paint and
            // spacing. If it wraps, the description is cut to one line so the row height stays
            // bounded; clean restores two lines.
            StaticLayout staticLayout = new StaticLayout(title.getText().toString(), title.getPaint(), screenWidth, Layout.Alignment.ALIGN_NORMAL, title.getLineSpacingMultiplier(), title.getLineSpacingExtra(), true);
            if (staticLayout.getLineCount() > 1) {
                description.setMaxLines(1);
            }

            String iconUrl = channel.getImage();
            // An empty URL falls back to the bundled default image; the icon's visibility is
            // forced on only in the URL branch.
            if (!StringUtil.isStringEmpty(iconUrl)) {
                icon.setVisibility(View.VISIBLE);
                StreamListUtility.setRoundImage(iconUrl, icon);
            } else {
                StreamListUtility.setRoundImage(R.drawable.an_channel_default, icon);
            }

            // A channel counts as live if any of its streams is live. This choice picks the label
            // for the count and suppresses the time-ago label.
            boolean isLive = false;
            for (Stream stream : channel.getStreams()) {
                if (stream.getLive()) isLive = true;
            }

            TextView streamCount = new TextView(channelView.getContext());
            streamCount.setTextAppearance(channelView.getContext(), R.style.an_stream_info);
            streamCount.setCompoundDrawablePadding(10);
            streamCount.setTextColor(channelView.textColor);

            // Audio versus video is judged from the first stream only, so getStreams must be
            // non-empty or get(0) throws. The "%@" placeholder in the localized string is replaced
            // by the stream count; for a channel with 12 streams it becomes 12.
            if (Util.isAudio(channel.getStreams().get(0))) {
                streamCount.setText(isLive ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", channel.getStreams().size() + "") : StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", channel.getStreams().size() + ""));
                streamCount.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_headphones), null, null, null);
            } else {
                streamCount.setText(isLive ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", channel.getStreams().size() + "") : StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", channel.getStreams().size() + ""));
                streamCount.setCompoundDrawablesWithIntrinsicBounds(channelView.getContext().getResources().getDrawable(R.drawable.an_ic_stream_video), null, null, null);
            }
            // Tints each compound drawable with the text color at opacity 80. SRC_ATOP recolors
            // the icon's drawn pixels while keeping its shape. The drawables are then set again so
            // the view uses the filtered instances.
            Drawable[] iconDrawables = streamCount.getCompoundDrawables();
            int iconColor = Util.getColorWithOpacity(channelView.textColor, 80);
            for (Drawable iconDrawable : iconDrawables) {
                if (iconDrawable != null)
                    iconDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
            streamCount.setCompoundDrawables(iconDrawables[0], iconDrawables[1], iconDrawables[2], iconDrawables[3]);

            streamInfo.addView(streamCount);
            // Non-live channels show how long ago their first stream was created, in the accent
            // color.
            if (!isLive) {
                TextView updatedAt = new TextView(channelView.getContext());
                updatedAt.setTextAppearance(channelView.getContext(), R.style.an_stream_info_highlight);
                updatedAt.setTextColor(channelView.accentColor);
                updatedAt.setText(DateUtil.getTimeAgo(channel.getStreams().get(0).getCreationTime()));
                streamInfo.addView(updatedAt);
            }

            // The badge shows only for premium channels when the user is not premium. It then
            // listens on the action bus, so a "purchase_premium" action hides it in place without
            // a rebind.
            if (channel.getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                channelView.actionSubscription = GeneralActionBus.getInstance().observe()
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String action) {
                                switch (action) {
                                    case "purchase_premium":
                                        premiumView.setVisibility(View.GONE);
                                    default:
                                        break;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Bus errors are only logged; the badge stays as it is.
                                throwable.printStackTrace();
                            }
                        });
            }
        }

        /**
         * Undoes what bind changes so the holder can be reused: info views, visibility,
         * description lines, title, badge, bus subscription and click listener.
         */
        public void clean() {
            streamInfo.removeAllViews();
            streamInfo.setVisibility(View.VISIBLE);
            description.setText(null);
            description.setMaxLines(2);
            title.setText(null);
            premiumView.setVisibility(View.GONE);
            // Unsubscribing here keeps a recycled row's listener from hiding a badge that now
            // belongs to a later channel.
            if (channelView.actionSubscription != null) {
                channelView.actionSubscription.unsubscribe();
                channelView.actionSubscription = null;
            }
            itemView.setOnClickListener(null);
        }
    }


    /**
     * Returns true if the entry's type is one of the video types.
     */
    private boolean isVideoType(Stream entry) {

        return Arrays.asList(new Stream.TypeEnum[]{Stream.TypeEnum.MP4, Stream.TypeEnum.MPG, Stream.TypeEnum.YOUTUBE}).contains(entry.getType());
    }

    /**
     * Also derives infoColor as the text color at opacity 40. Only the title is recolored at once;
     * info labels pick up the new color on the next bind.
     */
    public ChannelView setTextColor(int textColor) {
        this.textColor = textColor;
        this.infoColor = Util.getColorWithOpacity(this.textColor, 40);
        if (viewHolder != null) {
            viewHolder.title.setTextColor(textColor);
        }
        return this;
    }

    /**
     * Applied at once if the card is already inflated, otherwise in generateView.
     */
    public ChannelView setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (viewHolder != null) {
            viewHolder.cardView.setCardBackgroundColor(backgroundColor);
        }
        return this;
    }

    /**
     * Stored only; it is used the next time a non-live channel is bound, for the time-ago label.
     */
    public ChannelView setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /**
     * Must be called before getView for the channel to be bound during inflation; after that,
     * binding goes through the ViewHolder.
     */
    public ChannelView setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public ChannelView setHighlight(boolean showHighlight) {
        this.showHighlight = showHighlight;
        return this;
    }


    /**
     * Read only in generateView, so it must be set before the first getView.
     */
    public ChannelView setCardLayout(boolean cardLayout) {
        this.cardLayout = cardLayout;
        return this;
    }

    /**
     * Like setCardLayout, this is read only when the view is first generated.
     */
    public ChannelView setIsLast(boolean last) {
        this.last = last;
        return this;
    }

    public Channel getChannel() {
        return this.channel;
    }

    /**
     * Requires getView to have run first, since viewHolder is created lazily there. It releases
     * the holder's bus subscription along with the component's own cleanup.
     */
    @Override
    public void clean() {
        super.clean();
        viewHolder.clean();
    }

    /**
     * Collects configuration and creates a ChannelView through UIComponentFactory, applying every
     * setting before the view is generated.
     */
    public static final class Builder {
        private AppCompatActivity context;
        private int textColor;
        private int backgroundColor;
        private int accentColor;
        private boolean last;
        private Channel channel;
        /**
         * Not seeded in the constructor, so it is 0 unless setDownloadProgressColor is called.
         */
        private int downloadProgressColor;
        private View.OnClickListener onCLickListener;
        private boolean highlight;
        private UIComponent parent;
        private FragmentManager fragmentManager;
        private boolean cardLayout;

        /**
         * Defaults match the ChannelView constructor's resource colors and use the activity's
         * support FragmentManager.
         */
        public Builder(AppCompatActivity context) {
            this.context = context;
            this.textColor = context.getResources().getColor(R.color.an_stream_name_color);
            this.backgroundColor = context.getResources().getColor(R.color.an_stream_bg_color);
            this.last = false;
            this.fragmentManager = context.getSupportFragmentManager();
            this.accentColor = context.getResources().getColor(R.color.an_accent_background);
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setParent(UIComponent parent) {
            this.parent = parent;
            return this;
        }

        public Builder setBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }


        public Builder setDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setIsLast(boolean last) {
            this.last = last;
            return this;
        }

        public Builder setEntryElement(Channel element) {
            this.channel = element;
            return this;
        }

        public Builder withOnClickListener(View.OnClickListener onClickListener) {
            this.onCLickListener = onClickListener;
            return this;
        }

        public Builder setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        public RecyclerView.ViewHolder asViewHolder() {
            // Obtained from the factory by TYPENAME and cast, so that type string must map to a
            // ChannelView.
            ChannelView channelView = (ChannelView) UIComponentFactory.getUIComponent(TYPENAME, null, null, this.context, this.parent, this.fragmentManager);
            // The setters run before getView so generateView sees the card and last flags and the
            // channel.
            channelView.setAccentColor(this.accentColor)
                    .setTextColor(this.textColor)
                    .setBackgroundColor(this.backgroundColor)
                    .setDownloadProgressColor(this.downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setChannel(channel)
                    .setIsLast(last);

            // getView inflates the layout and creates the holder; the click listener goes on the
            // holder's itemView.
            View v = channelView.getView();
            v.setOnClickListener(this.onCLickListener);
            // Returns the holder that the adapter binds and recycles.
            return channelView.viewHolder;
        }

        /**
         * Same setup as asViewHolder, but returns the bare view for use outside a RecyclerView.
         */
        public View build() {
            ChannelView channelView = (ChannelView) UIComponentFactory.getUIComponent(TYPENAME, null, null, this.context, this.parent, this.fragmentManager);
            channelView.setAccentColor(this.accentColor)
                    .setTextColor(this.textColor)
                    .setBackgroundColor(this.backgroundColor)
                    .setDownloadProgressColor(this.downloadProgressColor)
                    .setHighlight(highlight)
                    .setCardLayout(cardLayout)
                    .setChannel(channel)
                    .setIsLast(last);

            View v = channelView.getView();
            v.setOnClickListener(this.onCLickListener);
            return v;
        }
    }

    public ChannelView setDownloadProgressColor(int downloadProgressColor) {
        this.downloadProgressColor = downloadProgressColor;
        return this;
    }


}
