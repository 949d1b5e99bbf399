/*
 * Shows a station's channels through NewChannelsAndStreamAdapter, with entries that ProgramsUtils
 * builds after the streams and hidden_streams filters. Two subscriptions run while the view lives.
 * One is to ChannelsManager, and its every emission rebuilds the list. The other is to
 * ProgramsListBus, and it opens a ProgramChannelView when a channel tap carries this view's
 * target, which is the same target handed to the adapter. clean ends both subscriptions and drops
 * the list.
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
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Full list of a station's channels, filtered and ordered like the programs previews. A channel
 * with a single stream is shown (and played) as that stream; a tap on any other channel opens its
 * program channel page.
 */
public class ProgramChannelsView extends UIComponent {
    public static final String TYPENAME = "program_channels";

    private RecyclerView list;
    private TextView message;
    private Subscription subscription;
    private Subscription busSubscription;
    // channel taps of this list travel on ProgramsListBus with this target, so only this view opens them
    private final String channelTarget = TYPENAME + ":" + uiComponentId;

    public ProgramChannelsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    /**
     * The full channel list behind a programs group, with the group's filters
     */
    public static UIObject createUIObject(ProgramArticlesGroup group) {
        // The group becomes the parent and its LIST_PARAMS are copied, so this page reads the same
        // filter attributes as the group it came from.
        UIObject uiObject = new UIObject(TYPENAME, group);
        ProgramStreamsView.copyParams(group, uiObject, ProgramStreamsView.LIST_PARAMS);
        return uiObject;
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_program_list, null);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        message = (TextView) view.findViewById(R.id.message);
        message.setText(StringsManager.getInstance().getString(R.string.an_programs_empty));

        // Every view of this kind sees every event on the bus; the target check below keeps only
        // this view's own taps.
        busSubscription = ProgramsListBus.getInstance().observe().subscribe(new Action1<ProgramsListBus.ChannelEvent>() {
            @Override
            public void call(ProgramsListBus.ChannelEvent channelEvent) {
                if (channelTarget.equals(channelEvent.typename)) {
                    // This view is passed as parent, so its station id travels to the channel
                    // page.
                    openView(ProgramChannelView.createUIObject(ProgramChannelsView.this, channelEvent.channel.getId()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // With this error action, a bus error is printed instead of being raised as an
                // unhandled RxJava error.
                throwable.printStackTrace();
            }
        });

        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                showChannels(channels);
            }
        });
        return view;
    }

    private void showChannels(List<Channel> channels) {
        if (list == null || channels == null) {
            return;
        }
        List<Channel> filtered = ProgramsUtils.filterChannels(channels, getUIAttributeStringListValue("streams", null),
                getUIAttributeStringListValue("hidden_streams", null));
        // When the params are absent, the entries are sorted, positions are considered only for
        // sorting, and channel entries are shown.
        List<Object> entries = ProgramsUtils.builder(filtered)
                .withShowChannel(true)
                .withType(getUIAttributeStringValue("type", null))
                .withContentType(getUIAttributeStringValue("content_type", null))
                .withLowPriorityIds(getUIAttributeStringListValue("low_priority_streams", null))
                .withSort(getUIAttributeBooleanValue("sort", true))
                .withConsiderPosition(getUIAttributeBooleanValue("consider_position", false))
                .withConsiderPositionOnSort(getUIAttributeBooleanValue("consider_position_for_sort", true))
                .build();

        // The empty message depends on the built entries, so type or content checks that remove
        // everything also show it.
        message.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        // Each color comes from its UI attribute, with a resource color as the default;
        // card_layout and highlighted default to false.
        list.setAdapter(NewChannelsAndStreamAdapter.builder(getContext())
                .withChannels((List) entries)
                .withRecycleView(list)
                .withChannelTarget(channelTarget)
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
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (busSubscription != null) {
            busSubscription.unsubscribe();
            // The bus subscription has to end here too; otherwise it would keep opening channel
            // pages from a cleaned view.
            busSubscription = null;
        }
        if (list != null) {
            list.setAdapter(null);
            list = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
