/*
 * Lists one channel's streams in a RecyclerView with one StreamView row each. Each row is built
 * through StreamView.Builder with the colours given to the constructor. On each bind the row is
 * highlighted by the stream's live flag and given a fresh click listener that hands off to
 * ChannelsAndStreamAdapter.onStreamClicked. A row that leaves the screen is cleaned in
 * onViewRecycled.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

/**
 * Streams of one channel (a channel shown as a tab, or the personal recordings), one StreamView
 * row each. A tap plays the stream, or pauses it when it is the one playing; live streams are
 * highlighted.
 */
public class StreamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity activity;
    private final List<Stream> streams;
    private final int backgroundColor;
    private final int textColor;
    private final int accentColor;
    private final int downloadProgressColor;

    public StreamListAdapter(FragmentActivity activity, Channel channel, int backgroundColor, int textColor, int accentColor,
                             boolean showDate, int downloadProgressColor) {
        this.activity = activity;
        // The channel's list is used as it is, with no copy; a null list gives zero rows.
        this.streams = channel.getStreams();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.downloadProgressColor = downloadProgressColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The activity must be an AppCompatActivity for this cast. Every row shares one view type
        // and the same colours.
        return new StreamView.Builder((AppCompatActivity) activity)
                .setTextColor(textColor)
                .setAccentColor(accentColor)
                .setBackGroundColor(backgroundColor)
                .setDownloadProgressColor(downloadProgressColor)
                .asViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StreamView.ViewHolder streamHolder = (StreamView.ViewHolder) holder;
        final Stream stream = streams.get(position);
        // The highlight is set on each bind before the stream is bound, so a recycled row never
        // keeps the previous stream's state.
        streamHolder.getStreamView().setHighlight(stream.getLive());
        streamHolder.bind(stream);
        // The listener is replaced on every bind and captures this position's stream, so a tap
        // always acts on what the row shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelsAndStreamAdapter.onStreamClicked(streamHolder.getStreamView(), stream);
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ((StreamView.ViewHolder) holder).clean();
    }

    @Override
    public int getItemCount() {
        // A channel with no stream list shows as empty, and onBindViewHolder is then never called.
        return streams == null ? 0 : streams.size();
    }
}
