/*
 * Keeps the player screen's widgets in step with the PlayerManager event streams and turns the
 * user's taps into player commands. The constructor looks up every view from the PlayerView root
 * and then registers RxJava subscriptions for channels, entry events, progress, track data, sleep
 * timer, alarm and app visibility, along with click listeners for play, next, previous, mini play,
 * share and seeking. Entry events are the main driver: a different stream goes through showStream,
 * which sets the shared entry field, and the progress and track-data handlers compare their
 * event's stream id against that field before touching the UI. setChannelNameLogic decides whether
 * the secondary label shows track metadata, the channel name, or nothing. clean must be called
 * when the screen goes away so the subscriptions held in fields are released and the transport
 * button listeners are detached.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.AlarmDataEvent;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.ProgressEvent;
import com.fenvitor.player.library.managers.media.SleepTimerDataEvent;
import com.fenvitor.player.library.managers.media.TrackDataEvent;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.OpenCTLBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Holds only references into PlayerView's layout, all looked up once in the constructor, so the
 * layout must contain every id used there or the later calls on these fields will throw.
 */
public class PlayerViewEntryStatusUtil {

    /**
     * Log tag used by all debug, warning and error messages below.
     */
    private static final String TAG = PlayerViewEntryStatusUtil.class.getSimpleName();

    // main player children to be updated, parent is PlayerView
    private Stream entry;
    /**
     * Rebuilt on every emission of the channels subscription, and still null before the first
     * emission; share, play, next and previous index into it, and every channel in it keeps at
     * least one non-HTML stream.
     */
    private List<Channel> channels; // channels used for next/prev navigation
    /**
     * Read once from the UI attributes; combined with a live MP3 or AAC stream it is the only case
     * where showStream makes the recording button visible.
     */
    private boolean enableAudioRecording = false;
    private boolean showHomeLabel = false;
    /**
     * Latest track metadata for the current entry; cleared on PREPARING so a title from the
     * previous stream is not shown while the next one loads.
     */
    private TrackDataEvent trackDataEvent;

    /**
     * Source of the root view, context, UI attributes, colour and ad helpers used throughout.
     */
    private PlayerView playerView;


    // live player
    private boolean hideMiniPlayerLogo;
    /**
     * Root view of the player; its post method is also used to move subscription callbacks onto
     * the UI thread.
     */
    private View view;
    private View prevBtn;
    private ImageView playBtn;
    private View nextBtn;
    private ImageView shareBtn;
    private ImageView miniButtonPlay;
    private TextView streamName;
    private TextView channelName;
    private TextView bottomStreamName;
    private TextView bottomChannelName;
    private View mainContentHolder;

    // video player
    private SeekBarCompat videoProgress;
    private TextView elapsedTime;
    private TextView remainingTime;
    private ImageView videoThumbnail;
    private RecordingButton recordingButton;

    // the actual stream CTL
    private View ctlBackground;
    private View ctlControls;
    private TextView ctlStreamName;
    private TextView ctlStreamInfo;
    private View ctlButton;
    private TextView ctlMessage;
    private View ctlHeader;
    private TextView ctlHeaderTitle;
    private View playerControls;
    /**
     * State of the last entry event handled; compared with the incoming state so channel names are
     * only recomputed when the state actually changes.
     */
    private EntryEvent.State entryState;
    private View socialContainer;
    private View homeLabel;

    // layouts/views/variables to show sleep timer dialog
    private View bottomBanner;
    private View sleepTimer;
    private View sleepTimerActive;
    private ImageView sleepTimerInactive;
    private Subscription sleepTimerDataSubscription;

    // Dialog alarm variables
    private ImageView alarmIcon;
    private Subscription alarmDataSubscription;

    private Subscription channelsSubscription;
    private Subscription entryEventSubscription;
    /**
     * Last measured container size, zero until the layout listener first fires; showStream uses a
     * non-zero width to tell whether the size is already known.
     */
    private int streamContainerHeight;
    private int streamContainerWidth;
    /**
     * Compares each new layout size with the stored one, so text sizing only reruns when the width
     * or height really changes and a stream is present.
     */
    private View.OnLayoutChangeListener streamContainerLayoutChangeListener;
    private Subscription progressSubscription;
    private Subscription trackDataSubscription;
    private Subscription appStateSubscription;

    /**
     * Wires everything up in one pass; the subscriptions may emit immediately, so the view fields
     * are all assigned before the first subscribe call.
     */
    public PlayerViewEntryStatusUtil(PlayerView pv) {
        playerView = pv;

        // When true, the mini play button uses the alternate play and pause drawables in every
        // state set below, not only here.
        hideMiniPlayerLogo = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false); // hide the mini player logo
        view = playerView.getView();
        prevBtn = view.findViewById(R.id.prev_button_holder);
        playBtn = (ImageView) view.findViewById(R.id.play_button);
        nextBtn = view.findViewById(R.id.next_button_holder);
        shareBtn = (ImageView) view.findViewById(R.id.share_button);
        miniButtonPlay = (ImageView) view.findViewById(R.id.mini_button_play);
        streamName = (TextView) view.findViewById(R.id.player_stream_name);
        channelName = (TextView) view.findViewById(R.id.player_station_name);
        bottomStreamName = (TextView) view.findViewById(R.id.stream_name);
        bottomChannelName = (TextView) view.findViewById(R.id.channel_name);
        mainContentHolder = view.findViewById(R.id.main_content);

        videoProgress = (SeekBarCompat) view.findViewById(R.id.video_progress);
        elapsedTime = (TextView) view.findViewById(R.id.elapsed_time);
        remainingTime = (TextView) view.findViewById(R.id.remaining_time);
        videoThumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
        recordingButton = (RecordingButton) view.findViewById(R.id.recording_button);

        // CTL
        ctlBackground = playerView.getView().findViewById(R.id.ctl_background);
        ctlControls = playerView.getView().findViewById(R.id.player_ctl_controls);
        ctlStreamName = (TextView) playerView.getView().findViewById(R.id.ctl_stream_title);
        ctlStreamInfo = (TextView) playerView.getView().findViewById(R.id.ctl_stream_info);
        ctlButton = playerView.getView().findViewById(R.id.ctl_stream_button);
        ctlMessage = (TextView) playerView.getView().findViewById(R.id.ctl_message);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);
        ctlHeaderTitle = (TextView) playerView.getView().findViewById(R.id.ctl_header_title);
        playerControls = playerView.getView().findViewById(R.id.bottom_layout); // the buttons play, next , prev
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        homeLabel = playerView.getView().findViewById(R.id.home_label);
        enableAudioRecording = playerView.getUIAttributeBooleanValue("enable_audio_recording", false);
        bottomBanner = playerView.getView().findViewById(R.id.player_banner);
        // Unlike the UI attributes above, this flag comes from app resources; showStreamPlayer
        // only shows the home label when it is set.
        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // the tag keeps the last visibility of the channel name, to detect changes
        channelName.setTag(channelName.getVisibility());
        // monitor channel name to resize stream name
        channelName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The tag holds the previous visibility as an Integer, so the cast and unboxing
                // require the tag set just above to stay in place.
                int newVis = channelName.getVisibility();
                // Global layout fires often; only a real visibility change resizes the stream
                // name, e.g. VISIBLE to GONE switches it to the single-line dimension.
                if ((Integer) channelName.getTag() != newVis) {
                    channelName.setTag(channelName.getVisibility());

                    if (newVis == View.VISIBLE) {
                        // Dimension values are in pixels already, hence COMPLEX_UNIT_PX instead of
                        // the default scaled unit.
                        streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX, playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name));
                    } else {
                        streamName.setTextSize(TypedValue.COMPLEX_UNIT_PX, playerView.getContext().getResources().getDimension(R.dimen.an_player_stream_name_single));
                    }
                }

            }
        });

        // Sets the idle icon before any entry event arrives; entry events replace it with the play
        // or pause variant later.
        if (hideMiniPlayerLogo) {
            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);

        } else {
            miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple); // default logo, same as player

        }
        // CTL texts are static and come from StringsManager, so they are set once rather than on
        // every stream change.
        ctlStreamInfo.setText(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
        ctlHeaderTitle.setText(StringsManager.getInstance().getString(R.string.an_ctl_stream_not_available));
        ctlMessage.setText(StringsManager.getInstance().getString(R.string.an_call_to_listen));

        // if configuration enabled, show sleeper

        sleepTimer = view.findViewById(R.id.sleep_timer);

        // Sleep timer defaults to enabled; when disabled, the active and inactive views and the
        // subscription are never set up and stay null.
        if (playerView.getUIAttributeBooleanValue("enable_sleep_timer", true)) {
            sleepTimer.setVisibility(View.VISIBLE);

            sleepTimerActive = view.findViewById(R.id.sleep_timer_active);
            sleepTimerInactive = (ImageView) view.findViewById(R.id.sleep_timer_inactive);


            // The label sits inside the active view, so it is only found after sleepTimerActive is
            // assigned.
            TextView sleepTimeLabel = (TextView) sleepTimerActive.findViewById(R.id.sleep_timer_label);
            sleepTimeLabel.setText(StringsManager.getInstance().getString(R.string.an_sleep_label).toUpperCase());

            sleepTimerInactive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the inactive and active views open the same dialog; the dialog decides
                    // whether to offer stopping from which of the two is shown.
                    showSleepTimerDialog(pv);
                }
            });

            sleepTimerActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSleepTimerDialog(pv);
                }
            });
            // receive events related to sleeper
            sleepTimerDataSubscription =
                    PlayerManager.getInstance().subscribeToSleepTimer(new Action1<SleepTimerDataEvent>() {
                        @Override
                        public void call(SleepTimerDataEvent sleepTimerDataEvent) {
                            // A finished timer switches back to the inactive icon; while it runs,
                            // only the remaining text is refreshed, the active view having been
                            // shown by the dialog callback.
                            if (sleepTimerDataEvent.isDone()) {
                                sleepTimerInactive.setVisibility(View.VISIBLE);
                                sleepTimerActive.setVisibility(View.GONE);
                            } else { // show it's progress
                                String timerValue = DateUtil.secondsToString(sleepTimerDataEvent.getRemainingMinutes());
                                // The minutes label is looked up again on each event because it is
                                // not kept in a field.
                                TextView contentText = (TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                                contentText.setText(timerValue);
                            }
                        }
                    });

        } else
            sleepTimer.setVisibility(View.GONE);

        // If configuration enabled, show alarm

        alarmIcon = (ImageView) view.findViewById(R.id.alarm_time_icon);

        // Alarm also defaults to enabled; when disabled, alarmIcon stays in the layout but hidden
        // and no subscription is created.
        if (playerView.getUIAttributeBooleanValue("enable_alarm_clock", true)) {
            alarmIcon.setVisibility(View.VISIBLE);

            alarmIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlarmDialog(pv);
                }
            });

            // Initial icon reflects whether PlayerManager already has an active alarm, so
            // reopening the player shows the right state.
            if (PlayerManager.getInstance().alarmActive()){
                alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
            } else {
                alarmIcon.setImageResource(R.drawable.an_alarm_icon);
            }

            alarmDataSubscription =
                    PlayerManager.getInstance().subscribeToAlarmReceiver(new Action1<AlarmDataEvent>() {
                        @Override
                        public void call(AlarmDataEvent alarmDataEvent) {
                            // Any alarm receiver event resets the icon to the inactive image,
                            // whatever the event contains.
                            alarmIcon.setImageResource(R.drawable.an_alarm_icon);

                        }
                    });
        } else {
            alarmIcon.setVisibility(View.GONE);
        }

        // share entry
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prefers the last stream PlayerManager played, even if stopped; otherwise falls
                // back to the first stream of the first filtered channel.
                Stream stream = PlayerManager.getInstance().getLastStream();
                if (stream != null) {
                    // a last stream was played and not destroy, it was  stopped
                    ShareManager.getInstance().shareStream(stream);
                } else
                    ShareManager.getInstance().shareStream(channels.get(0).getStreams().get(0)); // otherwise, get the first stream in demo
            }
        });


        // Retrieving channels to enable changing from player
        channelsSubscription = ChannelsManager.getInstance()
                .subscribeToChannels(playerView.getStationId(), new Action1<List<Channel>>() {
                    // Each emission replaces the whole channel list, so navigation always works on
                    // the latest filtered set.
                    @Override
                    public void call(List<Channel> allChannels) {

                        // create a filtered list of channels, with any filters e.g. streams="" or hidden_streams=""
                        List<Channel> filteredChannels = ProgramsUtils.filterChannels(
                                allChannels,
                                playerView.getUIAttributeStringListValue("streams",null),
                                playerView.getUIAttributeStringListValue("hidden_streams",null));
                        // A fresh list per emission keeps the navigation handlers from seeing a
                        // half-rebuilt list mixed with old entries.
                        channels = new ArrayList<>();


                        // create copies, otherwise it's the same object reference as the one in ChannelsManager
                        // and HTML streams would be removed for all channels
                        for (Channel channel : filteredChannels) {
                            // Per-channel copy of the stream list; removing HTML streams from the
                            // shared list would change it for every other user of ChannelsManager.
                            List<Stream> streams = new ArrayList<>();
                            for (Stream stream : channel.getStreams()) {
                                // HTML streams are skipped because the player cannot navigate to
                                // them, e.g. streams [HTML, MP3] become [MP3].
                                if (stream.getType() != Stream.TypeEnum.HTML)
                                    streams.add(stream);
                            }

                            // Channels left with no streams are dropped, e.g. a channel with only
                            // [HTML] disappears, which keeps get(0) on any listed channel valid.
                            if (streams.size() > 0) {
                                // The copy carries the listed fields over and swaps in the
                                // filtered streams; the original Channel object is left untouched.
                                Channel c = new Channel();// move all data from channel and just change the streams
                                c.setDescription(channel.getDescription());
                                c.setId(channel.getId());
                                c.setImage(channel.getImage());
                                c.setName(channel.getName());
                                c.setPriority(channel.getPriority());
                                c.setQuality(channel.getQuality());
                                c.setStreams(streams);
                                c.setPremiumContent(channel.getPremiumContent());
                                channels.add(c);
                            }
                        }

                    }
                });


        // subscribe to stream entry event, e.g. loading, playing, stop, next, prev...


        entryEventSubscription = PlayerManager.getInstance()
                .subscribeToEntryEvents(new Action1<EntryEvent>() {
                    @Override
                    public void call(final EntryEvent event) {
                        // Entry events may arrive on a background thread, so all UI work is posted
                        // to the view's UI thread queue.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // do nothing if the activity is destroyed or finishing
                                if (Build.VERSION.SDK_INT >= 17 && playerView.getContext().isDestroyed()) {
                                    return;
                                }
                                if (playerView.getContext().isFinishing()) {
                                    return;
                                }
                                // Any exception while updating is logged and dropped so a failed
                                // update cannot crash the app during teardown.
                                try {
                                    Log.d(TAG, "Handling stream events:" + String.valueOf(event));

                                    if (event != null && event.getEntry() != null) {

                                        // if new entry (different than the one playing), update the view with link,
                                        // stream type and label list
                                        if (entry == null || !Util.isTheSameStream(event.getEntry(), entry)) {
                                            showStream(event.getEntry());
                                        }

                                        // PREPARING hides the thumbnail, forgets old track data
                                        // and shows the loading text in both labels; the banner is
                                        // hidden for YouTube and otherwise shown unless the
                                        // attribute hides it.
                                        if (event.getState() == EntryEvent.State.PREPARING) {
                                            videoThumbnail.setVisibility(View.GONE);
                                            trackDataEvent = null;

                                            channelName.setVisibility(View.VISIBLE);

                                            channelName.setText(StringsManager.getInstance().getString(R.string.an_loading));

                                            bottomChannelName.setVisibility(View.VISIBLE);
                                            bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_loading));

                                            // if streaming, then show banner, from last time video maybe it was hidden
                                            if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                                                bottomBanner.setVisibility(View.GONE);  // no banner for youtube
                                            } else if (!playerView.getUIAttributeBooleanValue("player_hide_banner", false))
                                                bottomBanner.setVisibility(View.VISIBLE);

                                        } else if (event.getState() == EntryEvent.State.ERROR) {
                                            // ERROR overrides both labels with the stream-down
                                            // text regardless of track data or channel name.
                                            channelName.setVisibility(View.VISIBLE);
                                            channelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                                            bottomChannelName.setVisibility(View.VISIBLE);
                                            bottomChannelName.setText(StringsManager.getInstance().getString(R.string.an_stream_down_no_dial));
                                        } else {
                                            // Any other state recomputes the labels only on a
                                            // transition, e.g. STARTED after PREPARING replaces
                                            // the loading text, while repeated STARTED events
                                            // leave it alone.
                                            if (entryState != event.getState()) // only reset channel names on state change
                                            {
                                                setChannelNameLogic();
                                            }
                                        }

                                        // set activity indicator and play/pause btn
                                        switch (event.getState()) {
                                            // Only STARTED shows pause icons; every other state,
                                            // including PREPARING, ERROR and END, falls to the
                                            // play icons.
                                            case STARTED:
                                                playBtn.setImageResource(R.drawable.p_u_pause);
                                                if (hideMiniPlayerLogo) {
                                                    miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple_alternate);

                                                } else {
                                                    miniButtonPlay.setImageResource(R.drawable.p_u_pause_stream_simple); // default logo

                                                }
                                                break;

                                            // Non-started states show play so a tap on the button
                                            // resumes or starts playback.
                                            default:
                                                playBtn.setImageResource(R.drawable.p_u_play);
                                                if (hideMiniPlayerLogo) {
                                                    miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple_alternate);

                                                } else {
                                                    miniButtonPlay.setImageResource(R.drawable.p_u_play_stream_simple); // default logo

                                                }
                                                break;
                                        }

                                        // Update content descriptions for TalkBack
                                        playBtn.setContentDescription(Util.getPlayImageContentDescription(event.getState()));
                                        miniButtonPlay.setContentDescription(Util.getPlayImageContentDescription(event.getState()));

                                        // Stored after the label logic above, so that check
                                        // compares against the previous event's state.
                                        entryState = event.getState();

                                        // channel is configured for autoplay
                                        if (event.getState() == EntryEvent.State.END) {
                                            // END is the only state that can start another stream
                                            // automatically.
                                            handleAutoPlay(event);
                                        }

                                    } else {
                                        Log.e(TAG, "Event received is null... Please investigate");
                                    }
                                } catch (Exception e) {
                                    // Logged at debug level because the expected cause is views
                                    // being used while the activity finishes.
                                    Log.d(TAG, "error on update stream, probably activity is finishing", e);
                                }
                            }
                        });

                    }
                });

        // for varying stream background, listen to changes in size
        streamContainerLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Size is derived from the new bounds, e.g. top 0 and bottom 640 give a height of
                // 640.
                int height = bottom - top;
                int width = right - left;

                // Either dimension changing updates both stored values; text sizing waits until a
                // stream is shown.
                if (height != streamContainerHeight || width != streamContainerWidth) {
                    streamContainerHeight = height;
                    streamContainerWidth = width;
                    if (entry != null) {
                        updateTextSize();
                    }
                }
            }
        };

        // progress on screen
        progressSubscription = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
            @Override
            public void call(final ProgressEvent progressEvent) {
                // Events for any stream other than the shown entry are dropped by id, so a stopped
                // stream's late progress never moves this bar.
                if (view == null || entry == null || progressEvent.getEntry() == null || !entry.getId().equals(progressEvent.getEntry().getId()))
                    return;

                view.post(new Runnable() {
                    @Override
                    public void run() {

                        // Elapsed time updates for live and on-demand streams alike; only the bar
                        // is held still for live.
                        elapsedTime.setText(TimeUtil.formatTime(progressEvent.getProgress()));
                        // live streams keep the progress at 0
                        if (progressEvent.getEntry() != null && !progressEvent.getEntry().getLive()) {
                            // Live streams keep the bar at zero, as set in showStream, since they
                            // have no duration.
                            videoProgress.setProgress(progressEvent.getProgress());
                        }
                    }
                });

            }
        });


        // trackdata on screen
        trackDataSubscription = PlayerManager.getInstance().subscribeToTrackDataEvent(new Action1<TrackDataEvent>() {
            @Override
            public void call(final TrackDataEvent tde) {
                // Same id filter as progress: only metadata for the shown entry is kept.
                if (view == null || entry == null || tde.getStream() == null || !entry.getId().equals(tde.getStream().getId()))
                    return;

                // Assigned before posting so the posted setChannelNameLogic reads this event from
                // the field.
                trackDataEvent = tde;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        setChannelNameLogic();
                    }
                });

            }
        });


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no entry yet plays the first filtered stream, STARTED pauses, and
                // anything else replays the last entry.
                EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                if (lastEvent.getEntry() == null) {
                    // on first time, we returned object with null entry values
                    PlayerManager.getInstance().play(channels.get(0).getStreams().get(0));
                    // Analytics looks up the station through the stream's channel id, so each
                    // branch reports the station of the stream it acted on.
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(channels.get(0).getStreams().get(0).getChannel().getId()),
                            AnalyticsManager.PlayerAction.PLAY,
                            AnalyticsManager.PlayerScreen.player);
                } else if (lastEvent.getState() == EntryEvent.State.STARTED) {
                    // Pause keeps the last event's entry, so the next tap takes the final branch
                    // and plays it again.
                    PlayerManager.getInstance().pause();
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId()),
                            AnalyticsManager.PlayerAction.PAUSE,
                            AnalyticsManager.PlayerScreen.player);
                } else {
                    // Covers paused, stopped, ended and error states alike by playing the last
                    // entry again.
                    PlayerManager.getInstance().play(lastEvent.getEntry());
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId()),
                            AnalyticsManager.PlayerAction.PLAY,
                            AnalyticsManager.PlayerScreen.player);
                }
            }
        });


        // Steps through the current stream's own channel first, then the filtered channels,
        // wrapping at the end; e.g. A=[a0,a1], B=[b0]: a0→a1, a1→b0, b0→a0.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                // With no entry yet, next behaves exactly like a tap on play.
                if (lastEvent.getEntry() == null) {
                    // on first time, we returned object with null entry values
                    playBtn.callOnClick();
                } else {
                    // This local shadows the entry field; the field changes only when the
                    // resulting entry event reaches showStream.
                    Stream entry = lastEvent.getEntry();
                    int indexOfEntry = Util.getIndexOfStream(entry.getChannel().getStreams(), entry);
                    if (indexOfEntry < entry.getChannel().getStreams().size() - 1)
                        entry = entry.getChannel().getStreams().get(indexOfEntry + 1);
                    else {
                        // Channel position comes from the filtered list, while the stream position
                        // above comes from the stream's own channel.
                        int indexOfChannel = Util.getIndexOfChannel(channels, entry.getChannel());
                        if (indexOfChannel < channels.size() - 1) {
                            entry = channels.get(indexOfChannel + 1).getStreams().get(0);
                        } else {
                            entry = channels.get(0).getStreams().get(0);
                        }
                    }
                    PlayerManager.getInstance().play(entry);
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(entry.getChannel().getId()),
                            AnalyticsManager.PlayerAction.NEXT);
                }
            }
        });

        // Mirror of next: earlier stream in the channel, else the last stream of the previous
        // filtered channel, wrapping from the first channel to the last stream of the last one.
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
                if (lastEvent.getEntry() == null) {
                    // on first time, we returned object with null entry values
                    playBtn.callOnClick();
                } else {
                    Stream entry = lastEvent.getEntry();
                    int indexOfEntry = Util.getIndexOfStream(entry.getChannel().getStreams(), entry);
                    if (indexOfEntry > 0)
                        entry = entry.getChannel().getStreams().get(indexOfEntry - 1);
                    else {
                        int indexOfChannel = Util.getIndexOfChannel(channels, entry.getChannel());
                        if (indexOfChannel > 0) {
                            // Moving back across channels lands on that channel's last stream,
                            // e.g. going back from b0 with A=[a0,a1] plays a1.
                            entry = channels.get(indexOfChannel - 1).getStreams().get(channels.get(indexOfChannel - 1).getStreams().size() - 1);

                        } else {
                            entry = channels.get(channels.size() - 1).getStreams().get(channels.get(channels.size() - 1).getStreams().size() - 1);
                        }
                    }
                    PlayerManager.getInstance().play(entry);
                    AnalyticsManager.getInstance().trackPlayerAction(
                            StationManager.getInstance().getStationForChannel(entry.getChannel().getId()),
                            AnalyticsManager.PlayerAction.PREVIOUS);
                }
            }
        });

        // play from mini player
        miniButtonPlay.setOnClickListener(new View.OnClickListener() {
            // The mini player has no logic of its own; it reuses the play button's three-way
            // behaviour.
            @Override
            public void onClick(View v) {
                // dispatch event to play btn
                playBtn.callOnClick();
            }
        });

        // Seeking is sent only when the user releases the thumb; intermediate progress changes
        // during a drag are ignored.
        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's max is the entry duration set in showStream, so progress is passed in
                // the same units.
                PlayerManager.getInstance().seek(seekBar.getProgress());
            }
        });
        // for youtube streams, show the thumbnail when the app goes to background
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean visible) {
                // Only when the app goes to the background with a YouTube entry is the thumbnail
                // shown; becoming visible again does not hide it, PREPARING does.
                if (visible == false && entry != null && entry.getType() == Stream.TypeEnum.YOUTUBE && videoThumbnail != null) {
                    Log.d(TAG, "show videoThumbnail");
                    // show thumbnail loader
                    videoThumbnail.post(new Runnable() {
                        @Override
                        public void run() {
                            videoThumbnail.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                // Errors from the visibility stream are only printed, which ends this
                // subscription.
                throwable.printStackTrace();
            }
        });


    }

    /**
     * Loads the thumbnail, sets the entry field, swaps CTL or normal controls, updates labels,
     * progress bar and navigation buttons, and shows the recording button only for live MP3 or AAC
     * streams with recording enabled.
     */
    private void showStream(Stream stream) {

        Log.d(TAG, "showStream " + stream.getName());
        // image fallback if loading video
        if (stream.getImage() != null) {
            // Thumbnail source falls back in order: stream image, channel image, the colour
            // helper's default logo, then the launcher icon.
            GlideManager.getGlide(playerView.getContext(), stream.getImage()).into(videoThumbnail);
        } else if (stream.getChannel().getImage() != null) {
            GlideManager.getGlide(playerView.getContext(), stream.getChannel().getImage()).into(videoThumbnail);
        } else if (playerView.getColorUtil() != null && !StringUtil.isStringEmpty(playerView.getColorUtil().getDefaultLogo())) {
            GlideManager.getGlide(playerView.getContext(), playerView.getColorUtil().getDefaultLogo()).into(videoThumbnail);
        } else {

            GlideManager.getGlide(playerView.getContext(), R.mipmap.ic_launcher).into(videoThumbnail);
        }

        // entry must be set before showCtlPlayer and setChannelNameLogic, which both read entry's
        // channel.
        entry = stream;
        if (stream.getType() == Stream.TypeEnum.CTL) {
            showCtlPlayer();
        } else
            showStreamPlayer();
        // stream types, link, type, dial list
        playerView.showStream(stream);

        // Before the first layout pass the size is unknown, so text sizing is left to the layout
        // listener.
        if (streamContainerWidth > 0)
            updateTextSize();

        streamName.setText(stream.getName());
        bottomStreamName.setText(stream.getName());

        // Recomputed here because the new entry may differ in stream count or track data from the
        // previous one.
        setChannelNameLogic();


        // Video streams hide the main content; for other streams it is shown only when no ad
        // currently occupies the screen.
        if (Util.isVideo(stream)) {
            mainContentHolder.setVisibility(View.GONE);
        } else if (!playerView.getAdUtils().isAdVisible()) { // if ad is visible, don't set it to visible, only ad view needs to be visible
            mainContentHolder.setVisibility(View.VISIBLE);
        }


        // Live entries get a disabled bar at zero, the uppercased live text instead of a duration,
        // and elapsed time reset to zero.
        if (entry.getLive()) {
            videoProgress.setProgress(0);
            videoProgress.setEnabled(false);
            remainingTime.setText(StringsManager.getInstance().getString(R.string.an_live).toUpperCase());
            elapsedTime.setText(TimeUtil.formatTime(0));
            elapsedTime.setVisibility(View.VISIBLE);


        } else {
            // The max is set before progress is reset so the bar's range matches this entry's
            // duration; intValue truncates the duration.
            videoProgress.setMax(entry.getDuration().intValue());
            videoProgress.setEnabled(true);
            videoProgress.setProgress(0);
            remainingTime.setText(TimeUtil.formatTime(entry.getDuration()));
            elapsedTime.setText(TimeUtil.formatTime(0));
            elapsedTime.setVisibility(View.VISIBLE);


        }

        // Navigation is disabled and dimmed to half alpha for live streams or streams without an
        // id; otherwise fully restored, since the previous entry may have disabled it.
        if (stream.getId() == null || stream.getLive()) {

                /* by default everything in layout is enabled */
            // disable/enable buttons
            nextBtn.setAlpha(0.5f);
            prevBtn.setAlpha(0.5f);
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(false);
        } else {
            nextBtn.setAlpha(1.0f);
            prevBtn.setAlpha(1.0f);
            nextBtn.setEnabled(true);
            prevBtn.setEnabled(true);
        }

        // Handle audio recording
        if (enableAudioRecording && stream.getLive() &&
                (stream.getType() == Stream.TypeEnum.MP3 || stream.getType() == Stream.TypeEnum.AAC))
            recordingButton.setVisibility(View.VISIBLE);
        else
            recordingButton.setVisibility(View.GONE);


    }

    private void updateTextSize() {
    }

    /**
     * Sets both the top and bottom secondary labels the same way, with track metadata taking
     * priority over the channel name.
     */
    private void setChannelNameLogic() {
        Log.d(TAG, "setChannelNameLogic");
        // only if track data is from our stream, otherwise program/channel
        if (trackDataEvent != null && entry !=null && trackDataEvent.getStream() != null && trackDataEvent.getStream().getId().equals(entry.getId()) && !StringUtil.isStringEmpty(trackDataEvent.getTrackData().toString())) {
            // Track metadata wins only when it belongs to the shown entry and its text is not
            // empty.
            channelName.setVisibility(View.VISIBLE);
            channelName.setText(trackDataEvent.getTrackData().toString());
            bottomChannelName.setVisibility(View.VISIBLE);
            bottomChannelName.setText(trackDataEvent.getTrackData().toString());

            // The stream is taken from the track event, which matches entry by id here, and passed
            // back to PlayerView.
            Stream stream = trackDataEvent.getStream();

            playerView.showStream(stream);
            // Artwork lookup runs only for streams configured to show it, using the current
            // metadata text.
            if (stream.getShowArtWork())
                loadLogoFromTrackData();
        } else {
            // Without usable metadata, the channel name appears only when the channel has several
            // streams, e.g. 3 streams shows it, 1 hides both labels; entry must be non-null here.
            if (entry.getChannel().getStreams().size() > 1) {
                // If there is more than one stream, then show in player which one is active
                channelName.setVisibility(View.VISIBLE);
                channelName.setText(entry.getChannel().getName());
                bottomChannelName.setVisibility(View.VISIBLE);
                bottomChannelName.setText(entry.getChannel().getName());
            } else {
                channelName.setVisibility(View.GONE);
                bottomChannelName.setVisibility(View.GONE); // default case
            }
        }
    }

    /**
     * Each subscription is unsubscribed and nulled, so calling clean twice does nothing more the
     * second time.
     */
    public void clean() {
        if (channelsSubscription != null) {
            channelsSubscription.unsubscribe();
            channelsSubscription = null;
        }
        if (trackDataSubscription != null) {
            trackDataSubscription.unsubscribe();
            trackDataSubscription = null;
        }
        if (entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
        }
        if (sleepTimerDataSubscription != null) {
            sleepTimerDataSubscription.unsubscribe();
            sleepTimerDataSubscription = null;
        }
        if (alarmDataSubscription != null) {
            alarmDataSubscription.unsubscribe();
            alarmDataSubscription = null;
        }
        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }
        // Listeners on the seek bar and transport buttons are removed so those views stop calling
        // back into this object.
        if (videoProgress != null) {
            videoProgress.setOnSeekBarChangeListener(null);
        }
        if (playBtn != null)
            playBtn.setOnClickListener(null);
        if (prevBtn != null)
            prevBtn.setOnClickListener(null);
        if (nextBtn != null)
            nextBtn.setOnClickListener(null);
        if (miniButtonPlay != null)
            miniButtonPlay.setOnClickListener(null);
    }


    /**
     * Id and metadata are copied into finals before the async call, so the log lines report the
     * request even if trackDataEvent changes meanwhile.
     */
    private void loadLogoFromTrackData() {
        final String streamId = trackDataEvent.getStream().getId();
        final String metadata = trackDataEvent.getTrackData().toString();
        ArtWorkManager.getInstance().getArtWorkInfo(metadata)
                .subscribe(new Action1<ArtWorkInfo>() {
                               @Override
                               public void call(final ArtWorkInfo artWorkInfo) {
                                   // A missing result or empty image URL only logs a warning; the
                                   // current logo and colours stay as they are.
                                   if (artWorkInfo != null && !StringUtil.isStringEmpty(artWorkInfo.getImageUrl())) {
                                       // The colour helper is checked on the callback thread, and
                                       // the loading itself is posted to the UI thread.
                                       if (playerView.getColorUtil() != null)
                                           view.post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   playerView.getColorUtil().loadLogo(artWorkInfo.getImageUrl()); // loads the image, then updates the colors based on image
                                               }
                                           });

                                   } else {
                                       Log.w(TAG, "No artworkInfo found for stream:" + streamId + " with metadata:" + metadata);
                                   }

                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Lookup failures are logged with the stream id and metadata and
                                // otherwise ignored.
                                Log.e(TAG, "Failed to retrieve any artwork for stream: " + streamId + " with corresponding "
                                        + " metadata: " + metadata, throwable);
                            }
                        });
    }


    /**
     * Tracks the view, resets the date of a disabled alarm to now, then shows the dialog; saving
     * updates the icon, binds the current entry as the stream to play and hands the state to
     * PlayerManager.
     */
    private void showAlarmDialog(final PlayerView pv) {

        AnalyticsManager.getInstance().trackAlarmView(retrieveCurrentStation());

        AlarmDialog dialog = new AlarmDialog();

        AlarmState alarmState = PlayerManager.getInstance().getAlarmState();
        // Only a disabled alarm gets its date reset, so an enabled alarm opens with its saved
        // time.
        if (alarmState != null && !alarmState.isEnabled()) {
            alarmState.setAlarmDate(Calendar.getInstance());
        }
        dialog.setAlarmState(PlayerManager.getInstance().getAlarmState());
        dialog.setListener(new AlarmDialog.AlarmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(AlarmState alarmState) {
                if (alarmState.isEnabled()) {
                    alarmIcon.setImageResource(R.drawable.an_active_alarm_icon);
                } else {
                    alarmIcon.setImageResource(R.drawable.an_alarm_icon);
                }

                // The alarm will play whatever stream is shown at save time.
                alarmState.setStreamToPlay(entry);

                // Analytics
                AnalyticsManager.getInstance().trackAlarmSaved(retrieveCurrentStation(), alarmState.isEnabled() ? "ON" : "OFF");

                PlayerManager.getInstance().handleAlarm(playerView.getContext(), alarmState);

            }
        });
        dialog.show(pv.getFragmentManager(), "dialog");
    }

    /**
     * Shows the dialog in stop-timer mode unless the inactive icon is visible, meaning no timer is
     * running.
     */
    private void showSleepTimerDialog(PlayerView pv) {
        final SleepTimerDialog dialog = new SleepTimerDialog();
        // ask for stop timer
        if (sleepTimerInactive.isShown()) {
            // A visible inactive icon means no timer, so the stop option is turned off.
            dialog.setStopTimer(false);
        }
        dialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onSleepTimeSelected(Long sleepTime) {
                // Switches to the active view and shows the chosen value at once, before the first
                // timer event refreshes the text.
                sleepTimerInactive.setVisibility(View.GONE);
                sleepTimerActive.setVisibility(View.VISIBLE);

                TextView activeSleepTimerText = (TextView) sleepTimerActive.findViewById(R.id.sleep_timer_active_min);
                activeSleepTimerText.setText(String.valueOf(sleepTime));

                PlayerManager.getInstance().startSleepTimer(sleepTime);

                // Analytics runs only when there is an entry with a channel, since the station
                // lookup needs the channel id.
                if (entry != null && entry.getChannel() != null) {

                    AnalyticsManager.getInstance().trackSleepTimerAction(retrieveCurrentStation(), String.valueOf(sleepTime));
                }
            }

            @Override
            public void onStopTimer() {
                // Stopping restores the inactive icon locally and cancels the timer in
                // PlayerManager.
                sleepTimerInactive.setVisibility(View.VISIBLE);
                sleepTimerActive.setVisibility(View.GONE);

                PlayerManager.getInstance().cancelSleepTimer();


            }
        });
        dialog.show(pv.getFragmentManager(), "dialog");
    }

    /**
     * Autoplay advances only within the same channel and does not wrap. After the channel's last
     * stream nothing more plays. entry is updated by the entry event of the new stream.
     */
    private void handleAutoPlay(EntryEvent event) {
        // has a next stream on same channel?
        if (event.getEntry() != null && event.getEntry().getChannel() != null && event.getEntry().getChannel().getAutoPlayNext()) {
            // E.g. streams [s0,s1,s2] with autoplay: ending s1 plays s2, ending s2 plays nothing.
            int indexOfEntry = Util.getIndexOfStream(event.getEntry().getChannel().getStreams(), event.getEntry());
            if (indexOfEntry < event.getEntry().getChannel().getStreams().size() - 1) // not the last entry in playlist
            {
                Stream nextStream = event.getEntry().getChannel().getStreams().get(indexOfEntry + 1);
                PlayerManager.getInstance().play(nextStream);
            }
        }
    }

    /**
     * Requires a current entry with a channel; callers other than the sleep timer do not check
     * this.
     */
    private Station retrieveCurrentStation() {
        return StationManager.getInstance().getStationForChannel(entry.getChannel().getId());
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden controls' space so the layout does not shift.
     */
    public void showCtlPlayer() {
        ctlBackground.setVisibility(View.VISIBLE);
        ctlHeader.setVisibility(View.VISIBLE);
        ctlControls.setVisibility(View.VISIBLE);
        playerControls.setVisibility(View.INVISIBLE);

        homeLabel.setVisibility(View.INVISIBLE);
        socialContainer.setVisibility(View.INVISIBLE);

        // Title uses the channel name when the channel has several streams, otherwise the stream's
        // own name.
        if (entry.getChannel().getStreams().size() > 1) {
            ctlStreamName.setText(entry.getChannel().getName());
        } else {
            ctlStreamName.setText(entry.getName());
        }

        // The listener is replaced on every call and reads the entry field when tapped, so it
        // follows the current entry.
        ctlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the entry URL when present, otherwise the CTL phone configured for the
                // station.
                OpenCTLBus.getInstance().post(entry.getUrl() != null ? entry.getUrl() : CTLManager.getInstance().getPhone(playerView.getStationId()));
            }
        });
    }

    /**
     * Hides the CTL panel and restores the controls; social and home views only reappear when the
     * player is opened, otherwise they keep their current visibility.
     */
    public void showStreamPlayer() {
        ctlBackground.setVisibility(View.GONE);
        ctlHeader.setVisibility(View.GONE);
        ctlControls.setVisibility(View.GONE);
        playerControls.setVisibility(View.VISIBLE);


        if (playerView.isOpened()) {
            socialContainer.setVisibility(View.VISIBLE);
            if (showHomeLabel)
                homeLabel.setVisibility(View.VISIBLE);
        }

    }


}
