/*
 * Feeds a RecyclerView with a mixed list of channels and streams, choosing a stream row or a
 * channel row for each item. A channel holding exactly one stream is shown as that stream's row,
 * so getItemViewType and onBindViewHolder apply the same test and must stay in step. Tapping a
 * stream row toggles playback, and CTL-type streams first place a call through CTLManager. Tapping
 * a channel row posts a ChannelEvent to ProgramsListBus with the configured target. Rows come from
 * the ChannelView and StreamView builders, and onViewRecycled cleans each holder so subscriptions
 * and bound data do not carry over into reused rows.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.util.List;

public class NewChannelsAndStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NewChannelsAndStreamAdapter.class.getSimpleName();
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int VIEW_STREAM = 100;
    private static final int VIEW_CHANNEL = 101;

    private Handler handler;
    private LayoutInflater inflator;
    /**
     * Holds Channel and Stream objects; items of any other type get no holder.
     */
    private List<Object> items;

    private int backgroundColor;
    private RecyclerView recyclerView;
    private int textColor;
    private int accentColor;
    private int downloadProgressColor;
    private boolean showDate;
    private int channelContentPadding;
    private String channelTarget;

    private boolean highlight;
    private boolean cardLayout;


    /**
     * Keeps the given list by reference, so later changes to it need the matching notify calls.
     */
    private NewChannelsAndStreamAdapter(Context context, RecyclerView recyclerView, List channels, int backgroundColor, int textColor, int accentColor, boolean showDate, int downloadProgressColor, int channelContentPadding, String channelTarget, boolean cardLayout, boolean highlight) {
        this.handler = new Handler(Looper.getMainLooper());
        this.inflator = LayoutInflater.from(context);
        this.items = channels;
        this.recyclerView = recyclerView;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.downloadProgressColor = downloadProgressColor;
        this.showDate = showDate;
        this.channelContentPadding = channelContentPadding;
        this.channelTarget = channelTarget;
        this.highlight = highlight;
        this.cardLayout = cardLayout;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_CHANNEL:
                // The parent's context is cast to AppCompatActivity, which the view builders
                // require.
                ChannelView.Builder builder = new ChannelView.Builder((AppCompatActivity) viewGroup.getContext())
                        .setAccentColor(accentColor)
                        .setBackGroundColor(backgroundColor)
                        .setDownloadProgressColor(downloadProgressColor)
                        .setCardLayout(cardLayout)
                        .setIsLast(false);

                vh = builder.asViewHolder();
                break;
            case VIEW_STREAM:
                StreamView.Builder streamBuilder = new StreamView.Builder((AppCompatActivity) viewGroup.getContext())
                        .setAccentColor(accentColor)
                        .setBackGroundColor(backgroundColor)
                        .setDownloadProgressColor(downloadProgressColor)
                        .setCardLayout(cardLayout)
                        .setIsLast(false);
                vh = streamBuilder.asViewHolder();
                break;


            // View types not defined here yield a null holder.
            default:
                vh = null;
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StreamView.ViewHolder) {

            // Resolves the stream behind the row: the only stream of a single-stream Channel, or
            // the Stream item itself. Stream rows are created only for those two cases, so stream
            // is non-null here as long as the list does not change between getItemViewType and
            // binding.
            final Stream stream = items.get(position) instanceof Channel && ((Channel) items.get(position)).getStreams().size() == 1 ? ((Channel) items.get(position)).getStreams().get(0) : items.get(position) instanceof Stream ? (Stream) items.get(position) : null;
            // Live streams get the highlight flag on their StreamView.
            if (stream != null && stream.getLive()) {
                ((StreamView.ViewHolder) holder).getStreamView().setHighlight(true);
            }

            ((StreamView.ViewHolder) holder).bind(items.get(position));
            final StreamView streamView = ((StreamView.ViewHolder) holder).getStreamView();
            // The listener captures this row's stream and is replaced on every bind, so a recycled
            // holder acts on its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntryEvent entryEvent = PlayerManager.getInstance().getLastEvent();
                    // CTL streams start a phone call through CTLManager, with a warning built from
                    // two localized strings joined by a space. The play or pause step below still
                    // runs afterwards.
                    if (stream.getType() == Stream.TypeEnum.CTL) {
                        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
                        StringBuilder warningMessage = new StringBuilder();
                        warningMessage.append(StringsManager.getInstance().getString(R.string.an_ctl_description)).append(" ").append(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));
                        // A null URL makes the station found for the stream's channel supply the
                        // number.
                        String phoneNumber = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(station.getId());
                        Log.d(TAG, "callNumber= " + phoneNumber + " " + entryEvent + " " + String.valueOf(stream) + " " + (entryEvent != null ? entryEvent.getEntry() : null));
                        CTLManager.getInstance().call(streamView.getContext(), streamView.getFragmentManager(), station, phoneNumber, warningMessage.toString());
                    }

                    // Tapping the stream that is currently in the STARTED state pauses it; any
                    // other state or stream starts playback.
                    if (entryEvent != null && entryEvent.getEntry() != null && entryEvent.getEntry().getId().equals(stream.getId()) && entryEvent.getState() == EntryEvent.State.STARTED) {
                        PlayerManager.getInstance().pause(stream);
                    } else
                        PlayerManager.getInstance().play(stream);

                    // Records the tap as an entry action from the list screen, keyed by the
                    // station of the stream's channel.
                    AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.list);
                }
            });
        } else if (holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder) holder).bind(items.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the channel that bind stored on the ChannelView, so it reflects the
                    // latest item bound to this holder.
                    Channel channel = ((ChannelView.ViewHolder) holder).getChannelView().getChannel();
                    AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
                    // Navigation is left to whoever listens on ProgramsListBus for channelTarget.
                    ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(channelTarget, channel));
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {

        if (items.get(position) instanceof Channel) {
            // A Channel with exactly one stream is shown as a stream row; onBindViewHolder unwraps
            // it with the same test.
            return ((Channel) items.get(position)).getStreams().size() == 1 ? VIEW_STREAM : VIEW_CHANNEL;
        } else if (items.get(position) instanceof Stream) {
            return VIEW_STREAM;
        }
        // Other items fall back to the default type, which onCreateViewHolder does not handle.
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }


    /**
     * Collects adapter settings. Unset colors stay 0, and leaving channels unset gives an empty
     * adapter.
     */
    public static final class Builder {
        private Context context;
        private List<Channel> channels;
        private int backgroundColor;
        private int textColor;
        private int accentColor;
        private boolean showDate;
        private int downloadProgressColor;
        private int channelContentPadding;
        private RecyclerView recyclerView;
        private String channelTarget;
        private boolean highlight;
        private boolean cardLayout;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }


        public Builder withDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder withAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder withShowDate(boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        public Builder withChannelContentPadding(int channelContentPadding) {
            this.channelContentPadding = channelContentPadding;
            return this;
        }

        public Builder withRecycleView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder withChannels(List<Channel> channels) {
            this.channels = channels;
            return this;
        }

        public Builder withChannelTarget(String channelTarget) {
            this.channelTarget = channelTarget;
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

        public NewChannelsAndStreamAdapter build() {
            // The argument order follows the constructor, where cardLayout comes before highlight.
            return new NewChannelsAndStreamAdapter(context, recyclerView, channels, backgroundColor, textColor, accentColor, showDate, downloadProgressColor, channelContentPadding, channelTarget, cardLayout, highlight);
        }
    }

    /**
     * Dispatches to the holder's own clean, which for channel rows also unsubscribes the premium
     * listener.
     */
    private void cleanHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof StreamView.ViewHolder) {
            ((StreamView.ViewHolder) holder).clean();
        } else if (holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder) holder).clean();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs after the default handling so the holder's next bind starts from the reset state.
        cleanHolder(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }
}
