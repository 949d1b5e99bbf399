/*
 * Builds the list page for the channel named by channel_id. The cached channel from
 * ChannelsManager is shown first. Then, when the component has a station id, each emission of that
 * station's channel list is scanned for the same id and the page is redrawn. showChannel turns a
 * channel into rows (header, a section title, one row per stream) and hands them to a new
 * ProgramChannelItemAdapter. clean ends the subscription and drops the list so late emissions are
 * ignored.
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
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Page of one channel (channel_id): the channel header (image, name, description, follow) and the
 * cards of its streams, each with play, progress and download controls.
 */
public class ProgramChannelView extends UIComponent {
    public static final String TYPENAME = "program_channel";

    private String channelId;
    private Channel channel;
    private RecyclerView list;
    private TextView message;
    private Subscription subscription;

    public ProgramChannelView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // Read once; when the attribute is absent it is null and no channel from the subscription
        // matches.
        channelId = getUIAttributeStringValue("channel_id", null);
    }

    /**
     * Builds the params for opening this page from another component; the parent's station id is
     * passed on so the page can subscribe to that station's channels.
     */
    public static UIObject createUIObject(UIComponent parent, String channelId) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        if (parent != null && parent.getStationId() != null) {
            uiObject.getPrivateParams().addAttribute(new UIAttribute("station_id", parent.getStationId()));
        }
        uiObject.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
        return uiObject;
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_program_list, null);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        message = (TextView) view.findViewById(R.id.message);
        message.setText(StringsManager.getInstance().getString(R.string.an_programs_empty));

        // shown at once when the channel is known, then kept up to date with the station's channels
        showChannel(ChannelsManager.getInstance().getChannel(channelId));
        // Without a station id, only the cached channel is ever shown.
        if (getStationId() != null) {
            subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    for (Channel c : channels) {
                        if (c.getId().equals(channelId)) {
                            showChannel(c);
                        }
                    }
                }
            });
        }
        return view;
    }

    private void showChannel(Channel channel) {
        if (list == null) {
            return;
        }
        if (channel == null) {
            // A missing channel shows the empty message only when nothing has been shown yet, so a
            // page already filled stays in place.
            message.setVisibility(this.channel == null ? View.VISIBLE : View.GONE);
            return;
        }
        this.channel = channel;
        message.setVisibility(View.GONE);
        // The title follows the latest channel name; getTitle falls back to the generic programs
        // title while no channel has been shown.
        setTitle(channel.getName());

        List<ProgramChannelItem> items = new ArrayList<>();
        items.add(new ProgramChannelHeader(channel));
        // The section title is added only when there are streams, so an empty channel shows just
        // its header row.
        if (!channel.getStreams().isEmpty()) {
            items.add(new HeaderItem(StringsManager.getInstance().getString(R.string.an_program_channel_streams)));
        }
        for (Stream stream : channel.getStreams()) {
            items.add(new StreamItem(stream));
        }
        // A new adapter on every update, so each emission redraws the whole list.
        list.setAdapter(new ProgramChannelItemAdapter(items, getFragmentManager()));
    }

    @Override
    public String getTitle() {
        return channel != null ? channel.getName() : StringsManager.getInstance().getString(R.string.an_programs_title);
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (list != null) {
            list.setAdapter(null);
            // Set to null so showChannel returns early for any emission that still arrives.
            list = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
