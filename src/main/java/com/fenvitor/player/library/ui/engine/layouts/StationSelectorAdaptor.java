/*
 * A RecyclerView adapter that lists every station of the application, with the current station's
 * name in bold. The list is read once in the constructor, and the vertical flag chooses between
 * the left-side and top row layouts. Binding a row sets its name, its logo (or the launcher icon
 * as a fallback) and a click listener. The listener calls activity.clean() and starts
 * SingleScreenActivity for the chosen station, or just closes the selector when that station is
 * already the last one played.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;

public class StationSelectorAdaptor extends RecyclerView.Adapter<StationSelectorAdaptor.ViewHolder> {

    private LayoutInflater layoutInflater;
    /**
     * Used only for the bold style; clicks compare against ApplicationManager.getLastStationId
     * instead, so the two checks can disagree.
     */
    private String stationId; /* Current station */
    private List<Station> stations;
    private SingleScreenActivity activity;
    private boolean vertical;

    public StationSelectorAdaptor(SingleScreenActivity context, String stationId, boolean vertical) {
        activity = context;
        layoutInflater = LayoutInflater.from(context);
        // Fetched once; getItemCount and onBindViewHolder both read this same reference.
        stations = ApplicationManager.getInstance().getApplication().getStations();
        this.stationId = stationId;
        this.vertical = vertical;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(layoutInflater.inflate(vertical ?
                R.layout.an_station_selector_left_station_entry :
                R.layout.an_station_selector_top_station_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindStation(stations.get(position));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.text);
        }

        public void bindStation(final Station station) {
            // A null station leaves the row's views and listener as they were from its last
            // binding.
            if (station != null) {

                name.setText(station.getName());
                if (station.getImages() != null && !StringUtil.isStringEmpty(station.getImages().getLogo())) {
                    GlideManager.getGlide(image.getContext(), station.getImages().getLogo()).into(image);
                } else {
                    // The fallback icon is set explicitly because a recycled holder could still
                    // show an earlier station's logo.
                    image.setImageResource(R.mipmap.ic_launcher);
                }

                if (station.getId().equals(stationId)) {
                    // Both branches set a style, so a recycled row that was bold for the current
                    // station goes back to normal.
                    name.setTypeface(name.getTypeface(), Typeface.BOLD);
                } else {
                    name.setTypeface(name.getTypeface(), Typeface.NORMAL);

                }

                // The listener is replaced on every bind, so it always captures the station now in
                // this row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A different station than the one currently playing
                        if (!station.getId().equals(ApplicationManager.getLastStationId())) {

                            // The current activity is cleaned before the new one is started for
                            // the chosen station.
                            activity.clean();

                            // reopens itself
                            Intent intent = new Intent(activity, SingleScreenActivity.class);
                            intent.putExtra(SingleScreenActivity.KEY_STATION_ID, station.getId());
                            activity.startActivity(intent);

                        } else {
                            // Choosing the station already playing only closes the selector,
                            // without a restart.
                            activity.closeStationSelector();
                        }
                    }
                });
            }
        }
    }
}
