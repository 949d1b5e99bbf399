/*
 * Adapts a list of program channel items into three kinds of rows: a channel header, section title
 * headers and stream cards, using each row's layout resource id as its view type. Stream cards
 * show playback state, progress, recording status and premium gating, and expand to reveal the
 * stream description. The channel header shows channel details, a follow or unfollow button and an
 * expandable description. Each holder opens its Rx subscriptions in bind and releases them in
 * clean, which runs at the start of every bind and again when the row is recycled, so a reused
 * view never reacts to its former item.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingStatus;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.utils.EllipsizedTextView;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Adapter for a program channel view, that shows both headers and items
 *
 */
public class ProgramChannelItemAdapter extends RecyclerView.Adapter {
    private static final String TAG = ProgramChannelItemAdapter.class.getSimpleName();
    private FragmentManager fragmentManager;
    /**
     * Held as passed in and read by position in every adapter callback, so changes to this list
     * only appear after the matching notify call.
     */
    private List<ProgramChannelItem> itemList;
    /**
     * Main-thread handler shared with every stream card so progress updates can be posted back to
     * the UI thread.
     */
    private Handler uiHandler;

    public ProgramChannelItemAdapter(List<ProgramChannelItem> streams, FragmentManager fragmentManager) {
        // Bound to the main looper explicitly, so posted work runs on the UI thread whichever
        // thread builds the adapter.
        uiHandler = new Handler(Looper.getMainLooper());
        itemList = streams;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Returns the layout resource id itself as the view type, so onCreateViewHolder can inflate it
     * directly without a second lookup table; an unmatched subtype falls through to the default
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        ProgramChannelItem programChannelItem = itemList.get(position);
        if (programChannelItem instanceof HeaderItem) {
            return R.layout.an_program_channel_item_header;
        } else if (programChannelItem instanceof StreamItem) {
            return R.layout.an_program_channel_item_card;
        } else if (programChannelItem instanceof ProgramChannelHeader) {
            return R.layout.an_program_channel_view_header;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout id, so it is inflated as is; attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.an_program_channel_item_card) {
            return new StreamItemHolder(view, uiHandler, fragmentManager);
        } else if (viewType == R.layout.an_program_channel_item_header) {
            return new HeaderItemHolder(view);
        } else if (viewType == R.layout.an_program_channel_view_header) {
            return new ChannelHeaderHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType and onCreateViewHolder using the same mapping,
        // so a holder's class always matches the item subtype at its position.
        ProgramChannelItem pcItem = itemList.get(position);
        if (holder instanceof StreamItemHolder) {
            ((StreamItemHolder) holder).bind((StreamItem) pcItem);
        }
        if (holder instanceof HeaderItemHolder) {
            ((HeaderItemHolder) holder).bind((HeaderItem) pcItem);
        }
        if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).bind((ProgramChannelHeader) pcItem);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Releasing subscriptions here stops a scrolled-off card from updating views for its old
        // stream; title header holders keep no subscriptions, so they need no cleanup.
        super.onViewRecycled(holder);
        if (holder instanceof StreamItemHolder) {
            ((StreamItemHolder) holder).clean();
        } else if (holder instanceof ChannelHeaderHolder) {
            ((ChannelHeaderHolder) holder).clean();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Card for one stream: title, optional image, info line, collapsible description, play button,
     * progress bar and download indicator, all kept in sync with player and recording events while
     * bound.
     */
    public class StreamItemHolder extends RecyclerView.ViewHolder {
        private TextView itemName;
        private TextView itemDescription;
        private ImageView itemImg;
        private PlayButton playBtn;
        private LinearLayout streamInfo;
        private ViewGroup expandItem;
        private ImageView expandItemIcon;
        /**
         * True while the description is open; bind resets it to false and each click on the expand
         * area toggles it after starting the animation.
         */
        private boolean expanded;
        private Subscription playerSubscription;
        private Subscription progressSubscription;
        /**
         * Kept so a running expand or collapse can be cancelled before a new one starts, which
         * stops two animators from writing the height at once.
         */
        private ValueAnimator animator;
        private Handler uiHandler;
        /**
         * Pixel height of the fully expanded description, or -1 when it has not been measured
         * since the last bind.
         */
        int descriptionHeight;
        private ProgressBar seekBar;
        private DownloadIndicator downloadIndicator;
        private Subscription recordingSubscription;
        private Subscription actionSubscription;
        private View premiumView;

        public StreamItemHolder(View itemView, Handler uiHandler, FragmentManager fragmentManager) {
            super(itemView);
            this.uiHandler = uiHandler;
            playBtn = (PlayButton) itemView.findViewById(R.id.play_btn);
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            downloadIndicator = (DownloadIndicator) itemView.findViewById(R.id.download_indicator);
            itemDescription = (TextView) itemView.findViewById(R.id.item_description);
            itemImg = (ImageView) itemView.findViewById(R.id.item_img);
            streamInfo = (LinearLayout) itemView.findViewById(R.id.stream_info);
            expandItem = (ViewGroup) itemView.findViewById(R.id.an_expand_item);
            expandItemIcon = (ImageView) itemView.findViewById(R.id.an_expand_item_icon);
            seekBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            premiumView = itemView.findViewById(R.id.premium_view);
            // The download indicator gets the fragment manager passed in by the adapter.
            downloadIndicator.setFragmentManager(fragmentManager);

        }

        /**
         * Unsubscribes every event stream opened by bind and puts the premium overlay and download
         * indicator back to their default visibility, so bind starts from the same state on a
         * reused card.
         */
        public void clean() {
            if (progressSubscription != null) {
                progressSubscription.unsubscribe();
                progressSubscription = null;
            }
            if (playerSubscription != null) {
                playerSubscription.unsubscribe();
                playerSubscription = null;
            }
            if (recordingSubscription != null) {
                recordingSubscription.unsubscribe();
                recordingSubscription = null;
            }
            if (actionSubscription != null) {
                actionSubscription.unsubscribe();
                actionSubscription = null;
            }
            premiumView.setVisibility(View.GONE);
            downloadIndicator.setVisibility(View.VISIBLE);
        }

        public void bind(StreamItem streamItem) {
            // Cleans first so listeners from the stream previously shown in this card cannot
            // overwrite the new stream's views.
            clean();
            final Stream stream = streamItem.getStream();
            itemDescription.setText(stream.getDescription());
            // Starts collapsed at height 0, and -1 forces loadAnimation to measure again because
            // the description text has just changed.
            descriptionHeight = -1;
            itemDescription.getLayoutParams().height = 0;
            itemName.setText(stream.getName());

            // The thumbnail is shown only for video streams, and Glide loads it only when an image
            // URL is present.
            if (ProgramsUtils.isVideoStream(stream)) {
                itemImg.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(stream.getImage())) {
                    GlideManager.getGlide(itemImg.getContext(), stream.getImage()).into(itemImg);
                }
            } else {
                itemImg.setVisibility(View.GONE);
            }

            // Live, YouTube and download-restricted streams never show the download indicator.
            if (stream.getLive() || stream.getType() == Stream.TypeEnum.YOUTUBE || StreamListUtility.isDownloadRestrictedForStream(stream)) {
                downloadIndicator.setVisibility(View.GONE);
            } else {
                downloadIndicator.setVisibility(View.VISIBLE);
                downloadIndicator.setStream(streamItem.getStream());
            }

            // For premium channels viewed by a non-premium user, downloads are hidden behind the
            // premium overlay until a "purchase_premium" action (any case) arrives on the action
            // bus, which reveals the indicator again.
            if (streamItem.getStream().getChannel().getPremiumContent() && !PlayBillingManager.getInstance().isPremiumUser()) {
                premiumView.setVisibility(View.VISIBLE);
                downloadIndicator.setVisibility(View.GONE);
                actionSubscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
                    @Override
                    public void call(String action) {
                        if (action.equalsIgnoreCase("purchase_premium")) {
                            premiumView.setVisibility(View.GONE);
                            downloadIndicator.setVisibility(View.VISIBLE);
                        }
                    }
                }, throwable -> ThrowableExtension.printStackTrace(throwable));
            }

            // The info line is rebuilt from scratch on each bind because the holder is reused
            // across streams.
            streamInfo.removeAllViews();

            // At most one red badge is added: LIVE takes priority, otherwise NEW when the
            // recordings manager reports the stream as new.
            if (stream.getLive()) {
                TextView liveInfo = new TextView(itemView.getContext());
                liveInfo.setTextAppearance(itemView.getContext(), R.style.an_stream_info_highlight);
                liveInfo.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
                liveInfo.setTextColor(Color.RED);
                streamInfo.addView(liveInfo);
            } else if (RecordingsManager.getInstance().isNew(stream)) {
                TextView newInfo = new TextView(itemView.getContext());
                newInfo.setTextAppearance(itemView.getContext(), R.style.an_stream_info_highlight);
                newInfo.setText(StringsManager.getInstance().getString(R.string.an_new).toUpperCase());
                newInfo.setTextColor(Color.RED);
                streamInfo.addView(newInfo);
            }

            //don't show duration or date created for live
            if (!stream.getLive()) {
                TextView pubDate = new TextView(itemView.getContext());
                pubDate.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                pubDate.setText(DateUtil.getTimeAgo(stream.getCreationTime()));
                streamInfo.addView(pubDate);

                TextView duration = new TextView(itemView.getContext());
                duration.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                duration.setText(TimeUtil.formatTime(stream.getDuration().longValue()));
                streamInfo.addView(duration);
            }

            // Inserts a bullet after every entry except the last; ++i steps over the new bullet.
            // Trace for NEW, date, duration: i=0 adds a bullet at 1 and the count becomes 4; i=2
            // adds one at 3 and the count becomes 5; i=4 fails 4<4. The result is NEW • date •
            // duration. A live stream has only one entry, so it gets no bullet.
            if (streamInfo.getChildCount() > 1) {
                for (int i = 0; i < streamInfo.getChildCount() - 1; i++) {
                    if (streamInfo.getChildAt(i) instanceof TextView) {
                        TextView space = new TextView(itemView.getContext());
                        space.setText("\u2022");
                        space.setTextSize(26);
                        space.setGravity(Gravity.CENTER_HORIZONTAL);
                        space.setTextAppearance(itemView.getContext(), R.style.an_stream_info);
                        // The bullet's width of 36 is in pixels, since LinearLayout.LayoutParams
                        // takes raw pixel sizes.
                        streamInfo.addView(space, ++i, new LinearLayout.LayoutParams(36, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }

            // The expand control is shown only when the stream has a non-empty description.
            if (isContentAvailable(stream)) {
                expandItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isContentAvailable(stream)) {
                            loadAnimation(expanded);
                            expanded = !expanded;
                        }
                    }
                });
                // Resets the arrow to the collapsed angle to match expanded being false.
                expandItemIcon.setRotation(0f);
                expanded = false;
                expandItem.setVisibility(View.VISIBLE);
            } else {
                expandItem.setVisibility(View.GONE);
            }

            // The bar's maximum is the duration's int value, so all progress values set below are
            // on that same scale.
            seekBar.setMax(stream.getDuration().intValue());
            // The playing or paused stream takes the player's latest progress; any other stream
            // shows the progress the player last saved for that stream.
            if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                playBtn.setState(PlayButton.State.PLAYING);
                seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
            } else if (PlayerManager.getInstance().isStreamPaused(stream.getId())) {
                playBtn.setState(PlayButton.State.PAUSED);
                seekBar.setProgress(PlayerManager.getInstance().getLastProgress());
            } else {
                playBtn.setState(PlayButton.State.PAUSED);
                seekBar.setProgress(PlayerManager.getInstance().getLastProgress(streamItem.getStream()));
            }

            // A tap on a CTL stream first opens the call flow with the CTL description and warning
            // text; then, for every stream type, the tap pauses the stream if it is playing and
            // otherwise plays it.
            itemView.setOnClickListener(view -> {
                if (stream.getType() == Stream.TypeEnum.CTL) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringsManager.getInstance().getString(R.string.an_ctl_description)).append(" ")
                            .append(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));

                    String station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId();
                    // The stream's own URL is used as the number when set; otherwise the phone
                    // number comes from the station of the stream's channel.
                    String number = streamItem.getStream().getUrl() != null ? streamItem.getStream().getUrl() : CTLManager.getInstance().getPhone(station);
                    CTLManager.getInstance().call(itemView.getContext(), ((AppCompatActivity) view.getContext()).getSupportFragmentManager(),
                            StationManager.getInstance().getStation(ApplicationManager.getLastStationId()),
                            number, sb.toString());
                }

                if (PlayerManager.getInstance().isStreamPlaying(stream.getId())) {
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().play(stream);
                }
            });

            // An event for this stream maps STARTED to PLAYING, PREPARING to LOADING and any other
            // state to PAUSED. Any other entry's event sets this card to PAUSED, so only the card
            // of the active entry shows as playing.
            playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
                @Override
                public void call(EntryEvent entryEvent) {
                    // Events with no entry or no entry id are logged and ignored without changing
                    // the button.
                    if (entryEvent == null || entryEvent.getEntry() == null || entryEvent.getEntry().getId() == null) {
                        Log.e(TAG, "Receive incomplete entry event....");
                    } else if (entryEvent.getEntry().getId().equalsIgnoreCase(stream.getId())) {
                        if (entryEvent.getState() == EntryEvent.State.STARTED) {
                            playBtn.setState(PlayButton.State.PLAYING);
                        } else if (entryEvent.getState() == EntryEvent.State.PREPARING) {
                            playBtn.setState(PlayButton.State.LOADING);
                        } else {
                            playBtn.setState(PlayButton.State.PAUSED);
                        }
                    } else {
                        playBtn.setState(PlayButton.State.PAUSED);
                    }
                }
            });

            // Progress for this stream, matched by case-insensitive id, is posted to the main
            // handler so setProgress runs on the UI thread whichever thread emits the event.
            progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
                @Override
                public void call(ProgressEvent progressEvent) {
                    if (progressEvent == null || progressEvent.getEntry() == null) {
                        Log.e(TAG, "Progress event received incomplete....");
                    } else if (stream.getId().equalsIgnoreCase(progressEvent.getEntry().getId())) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                seekBar.setProgress(progressEvent.getProgress());
                            }
                        });
                    }

                }
            });

            // Each recording status emitted for this stream is passed straight to the download
            // indicator, which shows that state.
            recordingSubscription = RecordingsManager.getInstance().subscribe(stream, new Action1<RecordingStatus>() {
                @Override
                public void call(RecordingStatus recordingStatus) {
                    downloadIndicator.setDownloadIndicatorState(recordingStatus);
                }
            });
        }

        /**
         * Content is available only when the stream exists and has a non-empty description.
         */
        private boolean isContentAvailable(Stream stream) {
            return stream != null && !TextUtils.isEmpty(stream.getDescription());
        }

        /**
         * The argument is the state before the toggle: false animates from 0 to the full height,
         * true from the full height back to 0. The full height is measured once per bind with a
         * StaticLayout at the view's current measured width and then cached. For example, a 120 px
         * layout with 8 px top and bottom padding gives 136, so collapsing runs from 136 to 0.
         */
        private void loadAnimation(final boolean expanded) {
            if (animator != null) animator.cancel();
            if (descriptionHeight == -1) {
                StaticLayout layout = new StaticLayout(itemDescription.getText().toString(),
                        itemDescription.getPaint(),
                        itemDescription.getMeasuredWidth(),
                        Layout.Alignment.ALIGN_NORMAL,
                        itemDescription.getLineSpacingMultiplier(),
                        itemDescription.getLineSpacingExtra(),
                        true);
                descriptionHeight = layout.getHeight() + itemDescription.getPaddingTop() + itemDescription.getPaddingBottom();
            }
            int heightFrom = !expanded ? 0 : descriptionHeight;
            int heightTo = !expanded ? descriptionHeight : 0;

            animator = ValueAnimator.ofInt(heightFrom, heightTo);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Writes the animated height into the layout params and requests layout on
                    // each frame, which is what makes the row grow and shrink.
                    itemDescription.getLayoutParams().height = value;
                    itemDescription.requestLayout();
                    // The arrow turns from 0° to 180° while expanding and from 180° back to 0°
                    // while collapsing, following the animated fraction; halfway through either
                    // one it is at 90°.
                    float rotationDegree = !expanded ? 180f * animation.getAnimatedFraction() : (1 - animation.getAnimatedFraction()) * 180f;
                    expandItemIcon.setRotation(rotationDegree);
                }
            });
            animator.start();
        }


    }

    /**
     * Section title row whose whole root view is the TextView.
     */
    public class HeaderItemHolder extends RecyclerView.ViewHolder {
        private TextView titleHeader;

        public HeaderItemHolder(View itemView) {
            super(itemView);
            titleHeader = (TextView) itemView;
        }

        public void bind(HeaderItem headerItem) {
            // The title is upper-cased with the device's default locale.
            titleHeader.setText(headerItem.getValue().toUpperCase());
        }
    }

    /**
     * Top row for the channel: name, image, expandable description and a follow button tied to the
     * topics manager.
     */
    public class ChannelHeaderHolder extends RecyclerView.ViewHolder {
        private TextView channelDescription;
        private EllipsizedTextView channelName;
        private ImageView channelImg;
        private Button channelFollow;
        /**
         * Set true when the subscribed topics contain this channel or a follow succeeds, and false
         * after a successful unfollow; clicks on the button read it to choose follow or unfollow.
         */
        private boolean channelFollowed = false;
        private ImageView expandImg;
        private ValueAnimator animator;
        private boolean expanded;
        private Subscription topicSubscription;


        public ChannelHeaderHolder(View itemView) {
            super(itemView);
            channelName = (EllipsizedTextView) itemView.findViewById(R.id.channel_name);
            channelDescription = (TextView) itemView.findViewById(R.id.channel_description);
            channelImg = (ImageView) itemView.findViewById(R.id.channel_img);
            channelFollow = (Button) itemView.findViewById(R.id.channel_follow);
            expandImg = (ImageView) itemView.findViewById(R.id.channel_expand);

        }

        public void bind(final ProgramChannelHeader programChannelHeader) {
            // Releases any topic subscription from the channel shown before, so this header does
            // not open a second one.
            clean();
            Channel channel = programChannelHeader.getChannel();
            channelName.setText(channel.getName());
            // With no channel image, a rounded default drawable is shown instead of a Glide load.
            if (channel.getImage() == null) {
                StreamListUtility.setRoundImage(R.drawable.an_channel_default, channelImg);
            } else {
                GlideManager.getGlide(itemView.getContext(), channel.getImage()).into(channelImg);
            }

            // The arrow is made INVISIBLE rather than GONE here, so it keeps its space in the row.
            if (channel == null || TextUtils.isEmpty(channel.getDescription())) {
                expandImg.setVisibility(View.INVISIBLE);
            } else {
                expandImg.setVisibility(View.VISIBLE);
                channelDescription.setText(channel.getDescription());
            }
            // Follow state is set up first, then expand handling, which measures the description
            // text set just above.
            loadFollowLogic(channel);
            loadExpandLogic();
        }

        private void loadFollowLogic(final Channel channel) {
            channelFollow.setText(StringsManager.getInstance().getString(R.string.an_follow));
            // The button starts as Follow; when a topics list arrives that contains the channel
            // id, it switches to the followed look and Unfollow text. A null list is only logged.
            topicSubscription = TopicsManager.getInstance().getSubscribedTopics().subscribe(new Action1<List<String>>() {
                @Override
                public void call(List<String> topics) {
                    if (topics == null)
                        Log.e(TAG, "Received topics null");
                    else if (topics.contains(channel.getId())) {
                        channelFollow.setBackgroundResource(R.drawable.an_program_channel_followed_btn);
                        channelFollowed = true;
                        channelFollow.setTextColor(Color.BLACK);
                        channelFollow.setText(StringsManager.getInstance().getString(R.string.an_unfollow));
                    }
                }
            });

            // A click chooses unfollow or follow from channelFollowed; the button changes only
            // when the topics manager reports success.
            channelFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (channelFollowed)
                        unFollowChannel(channel.getId());
                    else {
                        followChannel(channel.getId());
                    }

                }
            });
            // The follow button is hidden when the channel's first stream is live.
            if(channel.getStreams().get(0).getLive())
                channelFollow.setVisibility(View.GONE);
        }

        /**
         * Measures the description at its current measured width, and enables expanding by a tap
         * on the arrow or the text only when the text is non-empty and takes more than two lines;
         * otherwise the description and arrow are both removed from the layout.
         */
        private void loadExpandLogic() {
            StaticLayout layout = new StaticLayout(channelDescription.getText().toString(),
                    channelDescription.getPaint(),
                    channelDescription.getMeasuredWidth(),
                    Layout.Alignment.ALIGN_NORMAL,
                    channelDescription.getLineSpacingMultiplier(),
                    channelDescription.getLineSpacingExtra(),
                    true);
            if (channelDescription.getText().toString().length() > 0 && (layout.getLineCount() > 2)) {
                expandImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAnimation(expanded);
                        expanded = !expanded;
                    }
                });
                channelDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAnimation(expanded);
                        expanded = !expanded;
                    }
                });
            } else {
                channelDescription.setVisibility(View.GONE);
                expandImg.setVisibility(View.GONE);
            }
        }

        /**
         * Releases the topic subscription; it runs at the start of bind and when the adapter
         * recycles this header.
         */
        public void clean() {
            if (topicSubscription != null) {
                topicSubscription.unsubscribe();
                topicSubscription = null;
            }
        }

        /**
         * On success the header goes back to the Follow look and state; on failure the log records
         * it and the button stays as it was.
         */
        private void unFollowChannel(final String channelId) {
            TopicsManager.getInstance().unsubscribe(channelId, new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    Log.d(TAG, "unregistered for channel " + channelId + " " + success);
                    if (success) {
                        channelFollowed = false;
                        channelFollow.setTextColor(Color.WHITE);
                        channelFollow.setBackgroundResource(R.drawable.an_program_channel_follow_btn);
                        channelFollow.setText(StringsManager.getInstance().getString(R.string.an_follow));
                    }
                }
            });
        }

        /**
         * On success the header switches to the followed look with Unfollow text; on failure
         * nothing on screen changes.
         */
        private void followChannel(final String channelId) {
            TopicsManager.getInstance().subscribe(channelId, new Action1<Boolean>() {
                @Override
                public void call(Boolean success) {
                    Log.d(TAG, "registered for channel " + channelId + " " + success);

                    if (success) {
                        channelFollowed = true;
                        channelFollow.setTextColor(Color.BLACK);
                        channelFollow.setBackgroundResource(R.drawable.an_program_channel_followed_btn);
                        channelFollow.setText(StringsManager.getInstance().getString(R.string.an_unfollow));
                    }
                }
            });
        }

        /**
         * Works like the stream card's animation, but measures the full height again on every call
         * instead of caching it. For example, a 60 px layout with 4 px top and bottom padding
         * gives 68, so expanding animates 0 to 68 while the arrow turns from 0° to 180°.
         */
        private void loadAnimation(final boolean expanded) {
            if (animator != null) animator.cancel();
            StaticLayout layout = new StaticLayout(channelDescription.getText().toString(),
                    channelDescription.getPaint(),
                    channelDescription.getMeasuredWidth(),
                    Layout.Alignment.ALIGN_NORMAL,
                    channelDescription.getLineSpacingMultiplier(),
                    channelDescription.getLineSpacingExtra(),
                    true);
            int descriptionHeight = layout.getHeight() + channelDescription.getPaddingTop() + channelDescription.getPaddingBottom();

            int heightFrom = !expanded ? 0 : descriptionHeight;
            int heightTo = !expanded ? descriptionHeight : 0;

            animator = ValueAnimator.ofInt(heightFrom, heightTo);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Setting the height and requesting layout on each frame is what opens and
                    // closes the description in place.
                    channelDescription.getLayoutParams().height = value;
                    channelDescription.requestLayout();
                    float rotationDegree = !expanded ? 180f * animation.getAnimatedFraction() : (1 - animation.getAnimatedFraction()) * 180f;
                    expandImg.setRotation(rotationDegree);
                }
            });
            animator.start();
        }
    }

}
