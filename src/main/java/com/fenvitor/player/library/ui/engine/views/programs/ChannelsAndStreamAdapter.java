/*
 * Keeps one flat list of rows, each a Channel or a Stream. The list starts as the builder's
 * channels and grows or shrinks as channels unfold and fold. getItemViewType picks channel or
 * stream row holders, onBindViewHolder binds them and wires their taps, and onViewRecycled cleans
 * each holder before it is reused. items and unfolded must change together, since folding removes
 * exactly the rows that unfolding inserted. onStreamClicked is static and needs no adapter
 * instance, so stream rows can get their play or pause behaviour through it.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Channels and streams of the older programs list design. A channel with a single stream is shown
 * as that stream. A tap on another channel opens it through ProgramsListBus when a channel target
 * is set; without one the channel unfolds its streams below it, indented by the channel content
 * padding, and a second tap folds them again. A tap on a stream plays it, or pauses it when it is
 * the one playing.
 */
public class ChannelsAndStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = ChannelsAndStreamAdapter.class.getSimpleName();
    /**
     * Two distinct view type codes: getItemViewType returns them, and onCreateViewHolder uses them
     * to pick ChannelView or StreamView.
     */
    private static final int VIEW_STREAM = 100;
    private static final int VIEW_CHANNEL = 101;

    // rows: Channel or Stream; the streams of an unfolded channel follow it
    private final List<Object> items = new ArrayList<>();
    /**
     * Holds the channels whose streams are currently inserted in items. Membership decides whether
     * a tap folds or unfolds the channel.
     */
    private final List<Channel> unfolded = new ArrayList<>();
    /**
     * Used only to scroll after unfolding, and may be null, in which case no scrolling happens.
     */
    private final RecyclerView recyclerView;
    private final int backgroundColor;
    private final int textColor;
    private final int accentColor;
    private final int downloadProgressColor;
    private final int channelContentPadding;
    private final String channelTarget;

    private ChannelsAndStreamAdapter(Builder builder) {
        // With no channels the adapter starts with no rows. The caller's list is copied into
        // items, so unfolding does not change it.
        if (builder.channels != null) {
            items.addAll(builder.channels);
        }
        this.recyclerView = builder.recyclerView;
        this.backgroundColor = builder.backgroundColor;
        this.textColor = builder.textColor;
        this.accentColor = builder.accentColor;
        this.downloadProgressColor = builder.downloadProgressColor;
        this.channelContentPadding = builder.channelContentPadding;
        this.channelTarget = builder.channelTarget;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // Only a Channel with zero or at least two streams gets a channel row. For example, a
        // channel with three streams gets a channel row, a channel with one stream gets a stream
        // row, and every Stream item gets a stream row.
        if (item instanceof Channel && ((Channel) item).getStreams().size() != 1) {
            return VIEW_CHANNEL;
        }
        return VIEW_STREAM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This cast requires the RecyclerView to live in an AppCompatActivity context. Any other
        // context throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) viewGroup.getContext();
        if (viewType == VIEW_CHANNEL) {
            return new ChannelView.Builder(activity)
                    .setTextColor(textColor)
                    .setAccentColor(accentColor)
                    .setBackGroundColor(backgroundColor)
                    .setDownloadProgressColor(downloadProgressColor)
                    .asViewHolder();
        }
        return new StreamView.Builder(activity)
                .setTextColor(textColor)
                .setAccentColor(accentColor)
                .setBackGroundColor(backgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .asViewHolder();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        // streams of an unfolded channel are indented under it
        int indent = item instanceof Stream ? channelContentPadding : 0;
        holder.itemView.setPadding(indent, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());

        if (holder instanceof StreamView.ViewHolder) {
            final StreamView.ViewHolder streamHolder = (StreamView.ViewHolder) holder;
            // A stream row built from a single-stream channel plays that channel's only stream.
            final Stream stream = item instanceof Channel ? ((Channel) item).getStreams().get(0) : (Stream) item;
            streamHolder.getStreamView().setHighlight(stream.getLive());
            streamHolder.bind(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStreamClicked(streamHolder.getStreamView(), stream);
                }
            });
        } else if (holder instanceof ChannelView.ViewHolder) {
            final ChannelView.ViewHolder channelHolder = (ChannelView.ViewHolder) holder;
            channelHolder.bind(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel comes from what the holder's ChannelView was bound with, not
                    // from the position captured at bind time.
                    onChannelClicked(channelHolder.getChannelView().getChannel());
                }
            });
        }
    }

    private void onChannelClicked(Channel channel) {
        // The screen view is tracked before either the bus branch or the fold branch runs.
        AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
        if (channelTarget != null) {
            ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(channelTarget, channel));
            return;
        }
        // A channel that is no longer in items cannot be folded or unfolded, so the tap does
        // nothing.
        int position = items.indexOf(channel);
        if (position < 0) {
            return;
        }
        List<Stream> streams = channel.getStreams();
        // remove returns true when the channel was unfolded, and the rows after it are then
        // cleared. For example, a channel at 4 with 3 streams loses rows 5 to 7. This relies on
        // the stream count being the same as when the streams were inserted.
        if (unfolded.remove(channel)) {
            items.subList(position + 1, position + 1 + streams.size()).clear();
            notifyItemRangeRemoved(position + 1, streams.size());
        } else {
            unfolded.add(channel);
            // The streams are inserted right after the channel. The list then scrolls to the last
            // inserted row: at position 4 with 3 streams, rows 5 to 7 appear and the list scrolls
            // to 7.
            items.addAll(position + 1, streams);
            notifyItemRangeInserted(position + 1, streams.size());
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(position + streams.size());
            }
        }
    }

    /**
     * Plays the stream, or pauses it when it is the one started last. A call-to-listen stream also
     * starts the call to the station.
     */
    static void onStreamClicked(StreamView streamView, Stream stream) {
        // The last player event decides below whether this tap pauses or plays.
        EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();
        if (stream.getType() == Stream.TypeEnum.CTL) {
            Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
            String warningMessage = StringsManager.getInstance().getString(R.string.an_ctl_description) + " "
                    + StringsManager.getInstance().getString(R.string.an_ctl_listen_warning);
            // The number to call is the stream's URL when it has one, or otherwise the station's
            // phone from CTLManager. After the call is placed, the stream is still played or
            // paused like any other stream.
            String phoneNumber = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(station.getId());
            Log.d(TAG, "callNumber= " + phoneNumber);
            CTLManager.getInstance().call(streamView.getContext(), streamView.getFragmentManager(), station, phoneNumber, warningMessage);
        }

        // The stream is paused only when the last event is for this stream's id and in the STARTED
        // state. Any other state, including a paused event for this same stream, plays it.
        if (entryEvent != null && entryEvent.getEntry() != null && entryEvent.getEntry().getId().equals(stream.getId())
                && entryEvent.getState() == EntryEvent.State.STARTED) {
            PlayerManager.getInstance().pause(stream);
        } else {
            PlayerManager.getInstance().play(stream);
        }

        // The analytics entry is recorded after the play or pause request, with the station looked
        // up from the stream's channel.
        AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Each holder is cleaned before the RecyclerView reuses it for another row.
        if (holder instanceof StreamView.ViewHolder) {
            ((StreamView.ViewHolder) holder).clean();
        } else if (holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder) holder).clean();
        }
    }

    /**
     * Any setter left uncalled keeps the Java default: 0 for colours and padding, and null for
     * channels, recyclerView and channelTarget.
     */
    public static final class Builder {
        private List<Channel> channels;
        private RecyclerView recyclerView;
        private int backgroundColor;
        private int textColor;
        private int accentColor;
        private int downloadProgressColor;
        private boolean showDate;
        private int channelContentPadding;
        private String channelTarget;

        public Builder(Context context) {
        }

        public Builder withChannels(List<Channel> channels) {
            this.channels = channels;
            return this;
        }

        public Builder withRecycleView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder withChannelContentPadding(int channelContentPadding) {
            this.channelContentPadding = channelContentPadding;
            return this;
        }

        public Builder withBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder withDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder withShowDate(boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        /**
         * A non-null target makes channel taps post a ChannelEvent on ProgramsListBus instead of
         * folding or unfolding in place.
         */
        public Builder withChannelTarget(String channelTarget) {
            this.channelTarget = channelTarget;
            return this;
        }

        public ChannelsAndStreamAdapter build() {
            return new ChannelsAndStreamAdapter(this);
        }
    }
}
