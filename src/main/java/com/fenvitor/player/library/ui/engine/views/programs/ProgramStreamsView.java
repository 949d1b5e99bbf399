/*
 * Shows one station's streams as a list that refreshes on every channel update from
 * ChannelsManager. generateView inflates the list and subscribes. Each emission goes through
 * showStreams, which picks either the channels matching channelId or the filtered station
 * channels. It then hands them to ProgramsUtils to type, prioritise and order, and puts the result
 * in a new NewChannelsAndStreamAdapter. clean() ends the subscription and drops the list, so later
 * emissions change nothing. The static factories build the UIObject that opens this view, with its
 * params copied into private params.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Full list of a station's streams, filtered and ordered by the same params as the programs
 * previews (streams, hidden_streams, type, content_type, low_priority_streams, sort,
 * consider_position, consider_position_for_sort), or the streams of one channel (channel_id).
 * A tap plays a stream, or pauses it when it is the one playing.
 */
public class ProgramStreamsView extends UIComponent {
    /**
     * Type key that UIObject descriptions and getTYPENAME use to name this component.
     */
    public static final String TYPENAME = "program_streams";

    /**
     * Params a programs group hands on to the full list it opens
     */
    static final String[] LIST_PARAMS = new String[]{"station_id", "title", "streams", "hidden_streams", "type", "content_type",
            "low_priority_streams", "sort", "consider_position", "consider_position_for_sort", "background",
            "text_color", "accent_background_color", "download_progress_color", "card_layout", "highlighted"};

    /**
     * Set by generateView and cleared by clean; showStreams does nothing while it is null.
     */
    private RecyclerView list;
    private TextView message;
    /**
     * Kept only so clean() can stop the channel updates.
     */
    private Subscription subscription;
    private String channelId;
    private String title;

    /**
     * channel_id and title are read once here, so later changes to those params are not seen by
     * this view.
     */
    public ProgramStreamsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        channelId = getUIAttributeStringValue("channel_id", null);
        title = getUIAttributeStringValue("title", null);
    }

    /**
     * The full list behind a programs group, with the group's filters
     */
    public static UIObject createUIObject(ProgramArticlesGroup group) {
        // The group is the UIObject's parent, and copyParams then stores the group's resolved
        // values as private params.
        UIObject uiObject = new UIObject(TYPENAME, group);
        copyParams(group, uiObject, LIST_PARAMS);
        return uiObject;
    }

    /**
     * The streams of one channel
     */
    public static UIObject createUIObjectForChannel(UIComponent parent, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        // station_id is added only when the parent resolves one; otherwise the view falls back to
        // whatever getStationId finds.
        if (parent.getStationId() != null) {
            uiObject.getPrivateParams().addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
        uiObject.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return uiObject;
    }

    /**
     * Copies the named params the source component resolves into the private params of the view
     * to open
     */
    static void copyParams(UIComponent source, UIObject target, String[] names) {
        // Params that are absent or have a null value are skipped, so the opened view uses its own
        // defaults for them.
        for (String name : names) {
            UIAttribute attribute = source.getUIAttribute(name);
            if (attribute != null && attribute.getValue() != null) {
                target.getPrivateParams().addAttribute(new UIAttribute(name, attribute.getValue()));
            }
        }
        // the station the source resolved, even when inherited
        if (source.getStationId() != null && target.getPrivateParams().getAttribute("station_id") == null) {
            // This runs only when LIST_PARAMS did not already give a station_id, so a copied value
            // is never replaced.
            target.getPrivateParams().addAttribute(new UIAttribute("station_id", source.getStationId()));
        }
    }

    @Override
    protected View generateView() {
        // The view is inflated with no root, so the caller's container sets its layout params when
        // it adds it.
        View view = getLayoutInflater().inflate(R.layout.an_program_list, null);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        message = (TextView) view.findViewById(R.id.message);
        // The empty-list text is set once here; showStreams only switches its visibility.
        message.setText(StringsManager.getInstance().getString(R.string.an_programs_empty));

        // The callback runs on every channels update for the station, and each run rebuilds the
        // whole adapter.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                showStreams(channels);
            }
        });
        return view;
    }

    private void showStreams(List<Channel> channels) {
        // A call after clean(), or with no channel list, returns early and leaves the current list
        // untouched.
        if (list == null || channels == null) {
            return;
        }
        List<Channel> selected;
        // In channel mode every channel with that id is kept, not only the first, and the hidden
        // and allowed lists are ignored.
        if (channelId != null) {
            selected = new ArrayList<>();
            for (Channel channel : channels) {
                if (channelId.equals(channel.getId())) {
                    selected.add(channel);
                    // Without a title param, each matching channel's name is passed to setTitle;
                    // the title field itself stays null.
                    if (title == null) {
                        setTitle(channel.getName());
                    }
                }
            }
        } else {
            // Station mode: the streams param gives the channels to allow and hidden_streams the
            // channels to drop, each passed as null when absent.
            selected = ProgramsUtils.filterChannels(channels, getUIAttributeStringListValue("streams", null),
                    getUIAttributeStringListValue("hidden_streams", null));
        }

        // Sorting defaults to on in station mode and off in channel mode. For example, with no
        // sort param and channelId set, withSort(false) keeps the channel's own order.
        // consider_position defaults to false and consider_position_for_sort to true.
        List<Object> streams = ProgramsUtils.builder(selected)
                .withShowChannel(false)
                .withType(getUIAttributeStringValue("type", null))
                .withContentType(getUIAttributeStringValue("content_type", null))
                .withLowPriorityIds(getUIAttributeStringListValue("low_priority_streams", null))
                .withSort(getUIAttributeBooleanValue("sort", channelId == null))
                .withConsiderPosition(getUIAttributeBooleanValue("consider_position", false))
                .withConsiderPositionOnSort(getUIAttributeBooleanValue("consider_position_for_sort", true))
                .build();

        // The message is shown exactly when the built list is empty; the adapter is still set,
        // with no rows.
        message.setVisibility(streams.isEmpty() ? View.VISIBLE : View.GONE);
        // The builder returns List<Object>, so the raw List cast lets it pass as the channel list.
        // Every colour param falls back to a library colour resource.
        list.setAdapter(NewChannelsAndStreamAdapter.builder(getContext())
                .withChannels((List) streams)
                .withRecycleView(list)
                .withBackGroundColor(getColorUIAttribute("background", getColor(R.color.an_stream_bg_color)))
                .withTextColor(getColorUIAttribute("text_color", getColor(R.color.an_stream_name_color)))
                .withAccentColor(getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background)))
                .withDownloadProgressColor(getColorUIAttribute("download_progress_color", getColor(R.color.an_programs_download_progress)))
                .setCardLayout(getUIAttributeBooleanValue("card_layout", false))
                .setHighlight(getUIAttributeBooleanValue("highlighted", false))
                .build());
    }

    @Override
    public String getTitle() {
        // Without a title param, the generic programs title is shown, even after a channel name
        // was passed to setTitle.
        return title != null ? title : StringsManager.getInstance().getString(R.string.an_programs_title);
    }

    @Override
    public void clean() {
        super.clean();
        // Nulling the subscription makes a second clean() do nothing here.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (list != null) {
            // Detaching the adapter before dropping the list stops its rows from holding on after
            // the view is gone.
            list.setAdapter(null);
            list = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
