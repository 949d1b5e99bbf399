/*
 * Lists every channel of the component's station as a section title followed by its streams. Each
 * emission of ChannelsManager's channel list for the station goes through showChannels. It filters
 * the channels by the streams and hidden_streams lists and then by type and content_type, builds
 * the rows and replaces the adapter. clean unsubscribes and drops the list so later emissions are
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
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * A station's channels one after the other, each under its name as a section title and with the
 * cards of its streams (play, progress, download). Channels and streams are narrowed by the
 * streams, hidden_streams, type and content_type params.
 */
public class ProgramChannelsListView extends UIComponent {
    public static final String TYPENAME = "program_channels_list";

    private RecyclerView list;
    private TextView message;
    private Subscription subscription;

    public ProgramChannelsListView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_program_list, null);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        message = (TextView) view.findViewById(R.id.message);
        message.setText(StringsManager.getInstance().getString(R.string.an_programs_empty));

        // Emissions may come again later; each one rebuilds the whole list.
        subscription = ChannelsManager.getInstance().subscribeToChannels(getStationId(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                showChannels(channels);
            }
        });
        return view;
    }

    private void showChannels(List<Channel> channels) {
        // A null list means clean already ran; a null emission keeps what is shown.
        if (list == null || channels == null) {
            return;
        }
        List<Channel> filtered = ProgramsUtils.filterChannels(channels, getUIAttributeStringListValue("streams", null),
                getUIAttributeStringListValue("hidden_streams", null));
        // Applies the type and content_type params to filtered; the loop below reads filtered
        // after this call.
        ProgramsUtils.filterStreamChannels(filtered, getUIAttributeStringValue("type", null),
                getUIAttributeStringValue("content_type", null), null);

        List<ProgramChannelItem> items = new ArrayList<>();
        for (Channel channel : filtered) {
            // A channel left with no streams gets no section title either, so no empty section
            // appears.
            if (channel.getStreams().isEmpty()) {
                continue;
            }
            items.add(new HeaderItem(channel.getName()));
            for (Stream stream : channel.getStreams()) {
                items.add(new StreamItem(stream));
            }
        }
        // The empty message shows when no channel has a stream left, e.g. when the filters remove
        // them all.
        message.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        list.setAdapter(new ProgramChannelItemAdapter(items, getFragmentManager()));
    }

    @Override
    public String getTitle() {
        // The title attribute wins; without it the generic programs title is used.
        return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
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
            // Set to null so showChannels returns early for late emissions.
            list = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
