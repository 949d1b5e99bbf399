/*
 * Shows the settings sections, each row holding a title above that section's UIComponent view.
 * onBindViewHolder looks up or builds the component through UIComponentFactory under the given
 * parent, and caches it per Config. It then moves the component's view into the row's content
 * frame. When the list drops the adapter, onDetachedFromRecyclerView cleans every cached component
 * and empties the cache, so a later attach builds them again. A component's view has only one
 * parent at a time, so each bind detaches it from wherever it was before.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sections of the settings list: each row shows the section title above the section's own
 * component (player, notifications, application, premium, admin), built once through
 * UIComponentFactory under the given parent and kept until the adapter leaves its list.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private final List<Config> configs;
    private final UIComponent parent;
    private final FragmentManager fragmentManager;

    // components already built, by section
    private final Map<Config, UIComponent> components = new HashMap<>();

    public SettingsAdapter(List<Config> configs, UIComponent parent, FragmentManager fragmentManager) {
        this.configs = configs;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.an_settings_section, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Config config = configs.get(position);
        holder.title.setText(config.getTitle());

        // The frame may still hold the view of the section this holder showed before.
        holder.content.removeAllViews();
        // The holder's context must be an AppCompatActivity, since the factory needs one to build
        // a component.
        UIComponent component = getComponent(config, (AppCompatActivity) holder.itemView.getContext());
        View view = component != null ? component.getView() : null;
        if (view != null) {
            // a component's view has one holder at a time
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The section takes the full width of the row and only the height its own view needs.
            holder.content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private UIComponent getComponent(Config config, AppCompatActivity activity) {
        // Config has no equals or hashCode, so the cache is keyed by instance: two Configs with
        // equal fields get separate components.
        UIComponent component = components.get(config);
        if (component == null) {
            UIObject uiObject = config.getUiObject();
            // The component type comes from the "typename" attribute of the section's UIObject;
            // the factory is asked even when that attribute is missing.
            String typename = uiObject.getAttributeStringValue("typename", null);
            component = UIComponentFactory.getUIComponent(typename, uiObject.getParams(), uiObject.getPrivateParams(),
                    activity, parent, fragmentManager);
            // A null result is not cached, so the factory is asked again on the next bind.
            if (component != null) {
                components.put(config, component);
            }
        }
        return component;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Emptying the frame frees the component's view, so another holder can take it without the
        // move in onBindViewHolder.
        holder.content.removeAllViews();
    }

    /**
     * The list drops this adapter when it is cleaned: the sections release their subscriptions.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Each component built since the last attach is cleaned exactly once, because the map
        // holds one entry per Config.
        for (UIComponent component : components.values()) {
            component.clean();
        }
        components.clear();
    }

    @Override
    public int getItemCount() {
        // A null section list shows as an empty settings list.
        return configs == null ? 0 : configs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final FrameLayout content;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (FrameLayout) itemView.findViewById(R.id.content);
        }
    }
}
