/*
 * Turns a list of social items into RecyclerView cells, each cell's icon chosen from the action
 * name that Actions derives from the item's url. onCreateViewHolder inflates the cell layout and
 * builds a holder. The holder sets the text colour and a click listener once, when it is created.
 * onBindViewHolder then gives the holder the item at that position. A click posts whichever item
 * the holder was last bound to.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.List;

/**
 * Grid cells of the station's social items: an icon for the kind of action and the item's name.
 * A tap posts the item on {@link SocialItemListBus}.
 */
public class SocialListAdapter extends RecyclerView.Adapter<SocialListAdapter.SocialItemViewHolder> {

    private final LayoutInflater layoutInflater;
    private final int textColor;
    /**
     * The list is kept by reference, not copied, and getItemCount and onBindViewHolder read it
     * directly.
     */
    private final List<SocialItem> items;

    public SocialListAdapter(LayoutInflater layoutInflater, int textColor, List<SocialItem> items) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.items = items;
    }

    @Override
    public SocialItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.an_social_list_item, parent, false);
        return new SocialItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SocialItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Icon for the action an item's url starts (web page, dialer, mail, message, feed...).
     */
    @DrawableRes
    static int getIcon(SocialItem item) {
        String url = item.getUrl();
        // A null url gives a null action, and a null action gets the web icon, the same as any
        // name the switch does not list.
        String action = url != null ? Actions.getActionName(url) : null;
        if (action == null) {
            return R.drawable.an_social_web;
        }
        // Names are matched exactly, case included; for example "feed" in lower case falls to the
        // default web icon.
        switch (action) {
            case "Facebook":
                return R.drawable.facebook_icon;
            case "Twitter":
                return R.drawable.twitter_icon;
            case "Feed":
                return R.drawable.rss_icon;
            case "Dial":
                return R.drawable.an_social_dial;
            case "Mail":
                return R.drawable.an_social_mail;
            case "Sms":
            // Sms and Whatsapp share one message icon.
            case "Whatsapp":
                return R.drawable.an_social_message;
            case "IReport":
                return R.drawable.an_social_report;
            case "Donate":
                return R.drawable.an_social_donate;
            default:
                return R.drawable.an_social_web;
        }
    }

    class SocialItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        /**
         * Null until the first bind. The listener reads it at click time, so a recycled holder
         * posts the item it shows now, not the first one it showed.
         */
        private SocialItem item;

        SocialItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            // The colour is the same for every cell, so it is set once per holder rather than on
            // each bind.
            name.setTextColor(textColor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards clicks that come before the holder has been bound.
                    if (item != null) {
                        SocialItemListBus.getInstance().post(item);
                    }
                }
            });
        }

        void bind(SocialItem item) {
            this.item = item;
            name.setText(item.getName());
            icon.setImageResource(getIcon(item));
        }
    }
}
