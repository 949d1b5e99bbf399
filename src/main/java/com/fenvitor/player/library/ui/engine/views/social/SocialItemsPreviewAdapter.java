/*
 * Shows the preview's social items in a RecyclerView, one icon and name per item, choosing the row
 * layout from the orientation given at construction. Holders take the text color and a click
 * listener once, when they are created. Each bind only stores the item, so a tap runs the social
 * action of whatever item the holder shows, with the owning preview and its station.
 */
package com.fenvitor.player.library.ui.engine.views.social;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.SocialItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Social items of the preview, in a row (horizontal) or a column (vertical). A tap runs the
 * item's action from the preview.
 */
public class SocialItemsPreviewAdapter extends RecyclerView.Adapter<SocialItemsPreviewAdapter.PreviewViewHolder> {

    private final LayoutInflater layoutInflater;
    private final int textColor;
    private final int orientation;
    private final SocialPreview socialPreview;
    /**
     * Starts as an empty list, so the count is 0 before setItems is called. A list passed later
     * must not be null, because size and get are called on it directly.
     */
    private List<SocialItem> items = new ArrayList<>();

    public SocialItemsPreviewAdapter(LayoutInflater layoutInflater, int textColor, int orientation, SocialPreview socialPreview) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
        this.orientation = orientation;
        this.socialPreview = socialPreview;
    }

    public void setItems(List<SocialItem> items) {
        // The list is held by reference and fully rebound; nothing finer than a full change is
        // reported.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // a column of items shows each one as a full-width row
        int layout = orientation == LinearLayoutManager.VERTICAL ?
                R.layout.an_social_preview_item_vertical : R.layout.an_social_list_item;
        // Rows are inflated unattached, with parent given only so their layout params are worked
        // out.
        View itemView = layoutInflater.inflate(layout, parent, false);
        return new PreviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView name;
        /**
         * Set by bind; the listener reads it at tap time, so a recycled holder acts on the item it
         * now shows.
         */
        private SocialItem item;

        PreviewViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            // The color is the same for every row, so it is set once at creation rather than on
            // each bind.
            name.setTextColor(textColor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Covers a tap on a holder that was never bound.
                    if (item != null) {
                        Actions.executeSocialAction(socialPreview, item, socialPreview.getStation());
                    }
                }
            });
        }

        void bind(SocialItem item) {
            this.item = item;
            name.setText(item.getName());
            // The icon resource is chosen by the social list's mapping, so the preview and the
            // list show the same icon for an item.
            icon.setImageResource(SocialListAdapter.getIcon(item));
        }
    }
}
