/*
 * Shows a station's channels and their streams in a RecyclerView, configured from a ProgramsList
 * model. The static factories flatten the model's UI attributes into the fragment's argument
 * Bundle through buildBundleDefault, adding tab or type overrides. onViewCreated reads them back
 * into fields and calls loadContent, which subscribes to one of three sources chosen by type:
 * downloaded recordings, personal recordings or live channels. Each emission is filtered, split
 * and sorted as needed, then passed to setupAdapter, which shows either one channel's streams or
 * the whole channel list. onDestroyView unsubscribes and drops the adapters so no callback reaches
 * views that no longer exist.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Configuration travels only through the arguments Bundle, which the framework keeps when it
 * recreates the fragment; the fields below are filled from it again on each onViewCreated.
 */
public class ProgramsListFragment extends Fragment {
    private static final String TAG = ProgramsListFragment.class.getSimpleName();

    /**
     * Bundle keys; each is written by buildBundleDefault or a factory and read once in
     * onViewCreated.
     */
    private static final String KEY_STATION_ID = "key_station_id";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_DOWNLOAD_PROGRESS_COLOR = "download_progress_color";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    private static final String KEY_BACKGROUND_COLOR = "background_color";
    private static final String KEY_CHANNEL_ID = "key_channel_id";
    private static final String KEY_CHANNEL_TAB_POSITION = "key_channel_tab_position";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CONTENT_TYPE = "key_content_type";
    private static final String KEY_SHOW_SINGLE_ENTRY_TAB = "show_single_entry_tab";
    private static final String KEY_SHOW_CHANNEL_AS_TAB = "show_channel_as_tab";
    private static final String KEY_SHOW_DATE = "key_show_date";
    private static final String KEY_HIDDEN_STREAMS = "hidden_streams";
    private static final String KEY_STREAMS = "streams";
    private static final String KEY_CHANNEL_CONTENT_PADDING = "channel_content_padding";
    private static final String KEY_CHANNEL_TARGET = "channel_target";
    private static final String KEY_HIGHLIGHTED = "highlighted";
    private static final String KEY_CARD_LAYOUT = "card_layout";
    private static final String KEY_DESIGN = "design";

    /**
     * In dp; converted to pixels by Util.convertDpToPixel and used only when the model has no
     * channel_content_padding attribute.
     */
    private static final int DEFAULT_CHANNEL_CONTENT_PADDING = 16;

    // state
    private String stationId;
    private int textColor;
    private int downloadProgressColor;
    private int accentColor;
    private int backgroundColor;
    private String channelId;
    /**
     * Stays 0 when the fragment came from a factory that does not store a position, because getInt
     * defaults to 0.
     */
    private int channelTabPosition;
    private String contentType;
    /**
     * Selects the data source in loadContent and the filtering and adapter choices: "downloaded",
     * "personal_recording", or any other value, null included, for live channels.
     */
    private String type;
    private boolean showSingleEntryTab;
    /**
     * When true, setupAdapter shows the streams of a single channel with StreamListAdapter instead
     * of the channel list; onViewCreated forces it to true for personal recordings.
     */
    private boolean showChannelAsTab;
    private boolean showDate;
    /**
     * Both stream lists are null when the model lacks the attribute and are passed unchanged to
     * ProgramsUtils.filterChannels.
     */
    private ArrayList<String> hiddenStreams;
    private ArrayList<String> streams;
    private int channelContentPadding;
    private String channelTarget;
    private boolean highlighted;
    private boolean cardLayout;
    private String design;

    // views
    private RecyclerView channelList;
    private TextView message;

    // data
    List<Channel> selectedList = new ArrayList<>();
    /**
     * Kept so onDestroyView can unsubscribe; null before loadContent runs and after teardown.
     */
    @Nullable
    private Subscription subscription;
    /**
     * channelAdapter is set in list mode and streamAdapter in single-channel mode; onDestroyView
     * clears both.
     */
    private RecyclerView.Adapter channelAdapter;
    private StreamListAdapter streamAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Writes no show_channel_as_tab value, so it reads false and the channel list is shown unless
     * type is personal_recording.
     */
    public static ProgramsListFragment newInstance(ProgramsList model) {
        Bundle args = buildBundleDefault(model);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the caller choose single-channel or list mode directly; no tab position is stored, so
     * it reads 0.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, boolean showAsTab) {
        Bundle args = buildBundleDefault(model);
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, showAsTab);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The position only matters if the model's show_channel_as_tab attribute is true; it defaults
     * to false here.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, int channelTabPosition) {
        Bundle args = buildBundleDefault(model);
        // Only a fragment with a tab position shows one channel as a tab
        args.putBoolean(KEY_SHOW_CHANNEL_AS_TAB, model.getUIAttributeBooleanValue("show_channel_as_tab", false));
        args.putInt(KEY_CHANNEL_TAB_POSITION, channelTabPosition);

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null type or contentType keeps the value buildBundleDefault took from the model, so these
     * arguments override the model only when given.
     */
    public static ProgramsListFragment newInstance(ProgramsList model, String type, String contentType) {
        Bundle args = buildBundleDefault(model);
        if (type != null) {
            args.putString(KEY_TYPE, type);
        }
        if (contentType != null) {
            args.putString(KEY_CONTENT_TYPE, contentType);
        }

        ProgramsListFragment fragment = new ProgramsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.an_programs_list_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");

        // RecyclerView lays out nothing without a layout manager, so it is attached before any
        // adapter is set.
        channelList = (RecyclerView) view.findViewById(R.id.channel_list);
        layoutManager = new LinearLayoutManager(getContext());
        channelList.setLayoutManager(layoutManager);

        // Requires arguments set by one of the newInstance factories, since getArguments() is used
        // without a null check.
        stationId = getArguments().getString(KEY_STATION_ID);
        textColor = getArguments().getInt(KEY_TEXT_COLOR);
        downloadProgressColor = getArguments().getInt(KEY_DOWNLOAD_PROGRESS_COLOR);
        accentColor = getArguments().getInt(KEY_ACCENT_COLOR);
        backgroundColor = getArguments().getInt(KEY_BACKGROUND_COLOR);
        channelId = getArguments().getString(KEY_CHANNEL_ID);
        channelTabPosition = getArguments().getInt(KEY_CHANNEL_TAB_POSITION);
        contentType = getArguments().getString(KEY_CONTENT_TYPE);
        type = getArguments().getString(KEY_TYPE);
        showSingleEntryTab = getArguments().getBoolean(KEY_SHOW_SINGLE_ENTRY_TAB);
        showChannelAsTab = getArguments().getBoolean(KEY_SHOW_CHANNEL_AS_TAB);
        showDate = getArguments().getBoolean(KEY_SHOW_DATE);
        hiddenStreams = getArguments().getStringArrayList(KEY_HIDDEN_STREAMS);
        streams = getArguments().getStringArrayList(KEY_STREAMS);
        channelContentPadding = getArguments().getInt(KEY_CHANNEL_CONTENT_PADDING);
        message = (TextView) view.findViewById(R.id.message);
        channelTarget = getArguments().getString(KEY_CHANNEL_TARGET);
        highlighted = getArguments().getBoolean(KEY_HIGHLIGHTED, false);
        cardLayout = getArguments().getBoolean(KEY_CARD_LAYOUT, false);
        // Defaults to "v2" here and in buildBundleDefault; setupAdapter compares it ignoring case,
        // so "V2" also selects the newer adapter and any other value selects
        // ChannelsAndStreamAdapter.
        design = getArguments().getString(KEY_DESIGN, "v2");

        // Only "personal_recording" gets the recordings message; every other type, live channels
        // included, gets the downloads message. Its visibility is toggled later in the loadContent
        // callbacks.
        if ("personal_recording".equals(type)) {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_message));
            // show channel is requested for recordings
            showChannelAsTab = true;
        } else {
            message.setText(StringsManager.getInstance().getString(R.string.an_programs_downloads_tab_message));
        }

        Log.d(TAG, "accentColor=" + accentColor);

        // Called last so that a source emitting during subscribe already finds every field and
        // view populated.
        loadContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribing first stops callbacks from touching message or channelList once the view
        // is gone.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        // Detaching the adapter releases the old views; if the view is recreated, onViewCreated
        // subscribes again and builds new adapters.
        if(channelList != null) {
            Log.d(TAG, "cleanList");
            channelAdapter = null;
            streamAdapter = null;
            channelList.setAdapter(null);
        }
    }

    @NonNull
    private static Bundle buildBundleDefault(ProgramsList model) {
        Bundle args = new Bundle();
        args.putString(KEY_STATION_ID, model.getStationId());
        args.putSerializable(KEY_CHANNEL_ID, model.getUIAttributeStringValue("channel_id", null));
        args.putInt(KEY_TEXT_COLOR, model.getColorUIAttribute("text_color", model.getColor(R.color.an_detail_text_color)));
        args.putInt(KEY_ACCENT_COLOR, model.getColorUIAttribute("accent_background_color",model.getColor(R.color.an_accent_background)));
        args.putInt(KEY_BACKGROUND_COLOR, model.getColorUIAttribute("background",model.getColor(R.color.an_detail_background_color)));
        args.putString(KEY_TYPE, model.getUIAttributeStringValue("type", null));
        args.putString(KEY_CONTENT_TYPE, model.getUIAttributeStringValue("content_type", null));
        args.putBoolean(KEY_SHOW_SINGLE_ENTRY_TAB, model.getUIAttributeBooleanValue("show_single_entry_tab", true));
        args.putBoolean(KEY_SHOW_DATE, model.getUIAttributeBooleanValue("show_date", true));
        args.putStringArrayList(KEY_HIDDEN_STREAMS, model.getUIAttributeStringListValue("hidden_streams", null));
        args.putStringArrayList(KEY_STREAMS, model.getUIAttributeStringListValue("streams", null));
        // Falls back from download_progress_color to accent_background_color to the
        // an_accent_background resource, then passes the chosen color through
        // Util.getColorWithOpacity with 50.
        args.putInt(KEY_DOWNLOAD_PROGRESS_COLOR, Util.getColorWithOpacity(model.getColorUIAttribute("download_progress_color", model.getColorUIAttribute("accent_background_color", model.getColor(R.color.an_accent_background))), 50));
        args.putInt(KEY_CHANNEL_CONTENT_PADDING, model.getUIAttributePixelValue("channel_content_padding", Util.convertDpToPixel(DEFAULT_CHANNEL_CONTENT_PADDING)));
        args.putString(KEY_CHANNEL_TARGET, model.getUIAttributeStringValue("channel_target", "program_channel"));
        args.putBoolean(KEY_HIGHLIGHTED, model.getUIAttributeBooleanValue("highlighted", false));
        args.putBoolean(KEY_CARD_LAYOUT, model.getUIAttributeBooleanValue("card_layout", false));
        args.putString(KEY_DESIGN,model.getUIAttributeStringValue("design","v2"));
        return args;
    }

    /**
     * Each branch stores its subscription in the same field; onViewCreated calls this once per
     * view.
     */
    private void loadContent() {
        Log.d(TAG, "loadContent");
        if ("downloaded".equals(type)) {

            // An empty list shows the empty-state message, and loadContent(List) then hides the
            // channel list.
            subscription = RecordingsManager.getInstance().getDownloadedObservable(stationId)
                    .subscribe(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            if (channels.size() == 0) {
                                message.setVisibility(View.VISIBLE);
                            } else {
                                message.setVisibility(View.GONE);
                            }

                            loadContent(channels);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The error path shows the message and passes null, which the null
                            // check in loadContent(List) treats like an empty list and hides the
                            // channel list.
                            throwable.printStackTrace();
                            message.setVisibility(View.VISIBLE);
                            loadContent((List<Channel>) null);
                        }
                    });
        } else if ("personal_recording".equals(type)) {

            // Each emission is a single Channel whose streams are the recordings. It is wrapped in
            // a one-element list, so even with no recordings the list stays visible and only the
            // message is added.
            subscription = RecordingsManager.getInstance().getRecordingsObservable(stationId).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Channel>() {
                        @Override
                        public void call(Channel channel) {
                            if (channel.getStreams().size() == 0) {
                                message.setVisibility(View.VISIBLE);
                            } else {
                                message.setVisibility(View.GONE);
                            }

                            loadContent(Collections.singletonList(channel));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only logged; the message and list keep their current
                            // state.
                            throwable.printStackTrace();
                        }
                    });
        } else {
            // This branch never changes the message's visibility; an empty or null emission only
            // hides the list.
            subscription = ChannelsManager.getInstance().subscribeToChannels(stationId,
                    new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            loadContent(channels);
                        }
                    });
        }
    }

    private void loadContent(List<Channel> channels) {
        Log.d(TAG, "loadContent channels");
        // Null or empty hides the list but keeps the previous selectedList and adapter.
        if (channels == null || channels.size() == 0) {

            channelList.setVisibility(View.GONE);

            Log.e(TAG, "No channels retrieved");
        } else {
            channelList.setVisibility(View.VISIBLE);

            if ("personal_recording".equals(type)) {
                // Recordings skip the stream filters and are shown as emitted.
                selectedList = channels;
            } else {
                // filter channels according to configuration
                selectedList = ProgramsUtils.filterChannels(channels, streams, hiddenStreams);
                // Its return value is not used, so any effect it has must be on selectedList
                // itself.
                ProgramsUtils.filterStreamChannels(selectedList, type, contentType, null);
            }

            if ("downloaded".equals(type)) {
                // split grouped channels (a channel can combine more streams in the filtered downloaded list)
                List<Channel> separateChannels = new ArrayList<>();
                // A channel with streams A and B becomes two clones holding A and B; a one-stream
                // channel is kept as the same object; a channel with no streams yields nothing and
                // drops out. Clearing and refilling each clone's stream list assumes cloneChannel
                // gives it its own list.
                for (Channel channel : selectedList) {
                    if (channel.getStreams().size() == 1) {
                        separateChannels.add(channel);
                    } else {
                        for (Stream stream : channel.getStreams()) {
                            Channel separateChannel = ProgramsUtils.cloneChannel(channel);
                            separateChannel.getStreams().clear();
                            separateChannel.getStreams().add(stream);
                            separateChannels.add(separateChannel);
                        }
                    }
                }

                selectedList = separateChannels;

                // sort the downloaded list by date, newest first
                Collections.sort(selectedList, new Comparator<Channel>() {
                    @Override
                    public int compare(Channel o1, Channel o2) {
                        // After splitting, each channel holds exactly one stream, so get(0) is
                        // that stream. With creation times 10 and 20, compareTo is negative and
                        // negation makes it positive, so the time-20 channel sorts first.
                        return - o1.getStreams().get(0).getCreationTime().compareTo(o2.getStreams().get(0).getCreationTime());
                    }
                });
            }

            // A new adapter is built on every emission and replaces the previous one.
            setupAdapter();
        }
    }

    private void setupAdapter() {
        Log.d(TAG, "setupAdapter");
        if (channelList != null) {
            if (showChannelAsTab) {
                // Personal recordings skip the filter and the position because the list already
                // holds exactly one channel.
                if (!"personal_recording".equals(type)) {
                    ProgramsUtils.filterChannelsBySingleEntries(selectedList, showSingleEntryTab);
                    // The tab position is treated as 1-based: a value of 1 selects the first
                    // channel left after the single-entry filter. It must lie between 1 and the
                    // filtered list size. Without a position (0) only newInstance(model, true)
                    // gets here, and it would index -1.
                    selectedList = Arrays.asList(selectedList.get(channelTabPosition - 1));

                }
                // selectedList holds exactly one element here: the channel picked by position, or
                // the wrapped recordings channel.
                streamAdapter = new StreamListAdapter(getActivity(), selectedList.get(0),
                        backgroundColor, textColor, accentColor, showDate, downloadProgressColor);
                channelList.setAdapter(streamAdapter);
            } else {
                // Both builders get the same colors, padding and date flag; only the v2 builder
                // also takes the card layout and highlight flags.
                if("v2".equalsIgnoreCase(design)) {
                    NewChannelsAndStreamAdapter.Builder builder = NewChannelsAndStreamAdapter.builder(getActivity())
                            .withChannels(selectedList)
                            .withRecycleView(channelList)
                            .withChannelContentPadding(channelContentPadding)
                            .withBackGroundColor(backgroundColor)
                            .withTextColor(textColor)
                            .withAccentColor(accentColor)
                            .withDownloadProgressColor(downloadProgressColor)
                            .setCardLayout(cardLayout)
                            .setHighlight(highlighted)
                            .withShowDate(showDate);
                    // The v2 adapter gets a channel target for every type except personal
                    // recordings, downloaded lists included; the older adapter below also leaves
                    // it out for downloaded lists.
                    if(!"personal_recording".equals(type)) {
                        builder.withChannelTarget(channelTarget);
                    }
                    channelAdapter = builder.build();
                }else {
                    ChannelsAndStreamAdapter.Builder builder = ChannelsAndStreamAdapter.builder(getActivity())
                            .withChannels(selectedList)
                            .withRecycleView(channelList)
                            .withChannelContentPadding(channelContentPadding)
                            .withBackGroundColor(backgroundColor)
                            .withTextColor(textColor)
                            .withAccentColor(accentColor)
                            .withDownloadProgressColor(downloadProgressColor)
                            .withShowDate(showDate);
                    if (!"personal_recording".equals(type)
                            && !"downloaded".equals(type)) {
                        builder.withChannelTarget(channelTarget);
                    }
                    channelAdapter = builder.build();
                }
                // The same RecyclerView receives whichever adapter was built, replacing any
                // earlier one.
                channelList.setAdapter(channelAdapter);

            }

        }
    }

}
