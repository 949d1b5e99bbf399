/*
 * Shows each SettingsItem as one inflated row: the primary text, plus the secondary text, the
 * image and the switch only when the item has them. The list is held by reference and each bind
 * reads the item at that position, so a changed state shows only once the owning screen passes a
 * list in again. Each bind also sets new tap and long-tap listeners on the row.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

import java.util.List;

/**
 * Rows of a settings screen. A tap posts the item on SettingsEventBus and a long tap on
 * SettingsLongClickEventBus; the screen that owns the items reacts and, when a state changes,
 * hands a new list through setSettingsItems.
 */
public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {

    /**
     * May be null; the row count is then zero.
     */
    private List<SettingsItem> settingsItems;

    public SettingsItemAdapter(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
    }

    /**
     * The new list replaces the old reference, and every visible row is rebound, because no finer
     * change notice is sent.
     */
    public void setSettingsItems(List<SettingsItem> settingsItems) {
        this.settingsItems = settingsItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever its Type; bind shows or hides the parts that
        // differ.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.an_settings_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position always comes from getItemCount, so it is within the list's current size.
        holder.bind(settingsItems.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows until a list is set.
        return settingsItems == null ? 0 : settingsItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView primaryText;
        private final TextView secondaryText;
        private final SwitchCompat switchView;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.settings_item_image);
            primaryText = (TextView) itemView.findViewById(R.id.primary_text);
            secondaryText = (TextView) itemView.findViewById(R.id.secondary_text);
            switchView = (SwitchCompat) itemView.findViewById(R.id.settings_switch);
        }

        void bind(final SettingsItem item) {
            primaryText.setText(item.getPrimaryText());

            // Rows are recycled, so each branch sets the visibility both ways. Without the GONE
            // branch, a row with no secondary text would keep the text of the item it showed
            // before.
            if (TextUtils.isEmpty(item.getSecondaryText())) {
                secondaryText.setVisibility(View.GONE);
            } else {
                secondaryText.setVisibility(View.VISIBLE);
                secondaryText.setText(item.getSecondaryText());
            }

            // An empty or null URI hides the image; otherwise Glide loads it into the row.
            if (TextUtils.isEmpty(item.getImageUri())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), item.getImageUri()).into(image);
            }

            // The switch only shows the state: the whole row takes the tap, and the owning screen
            // changes the state and rebinds.
            if (item.getType() == SettingsItem.Type.SWITCH) {
                switchView.setVisibility(View.VISIBLE);
                switchView.setChecked(item.isChecked());
            } else {
                switchView.setVisibility(View.GONE);
            }

            // The listeners are replaced on each bind so that they post the item now shown, not
            // the one the recycled row showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsEventBus.getInstance().post(item);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SettingsLongClickEventBus.getInstance().post(item);
                    // Returning true consumes the long tap, so no ordinary tap is posted after it.
                    return true;
                }
            });
        }
    }
}
