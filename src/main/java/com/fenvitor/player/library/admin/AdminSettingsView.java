/*
 * Builds the admin settings page: generateView fills a RecyclerView with one AdminSettingsItem row
 * per value and subscribes to SettingsEventBus for AdminSettingsItem events, which copyToClipboard
 * handles on the main thread. The view and the subscription created there stay alive until clean
 * releases both, so clean must follow each generateView.
 */
package com.fenvitor.player.library.admin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.ui.engine.views.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Admin section of the settings, shown once admin mode is unlocked: what support needs to find
 * this installation on the backend (user id, application, station, backend address, layout
 * version). A tap copies a value to the clipboard.
 */
public class AdminSettingsView extends UIComponent {
    /**
     * Returned by getTYPENAME as the type name of this component.
     */
    public static final String TYPENAME = "settings_admin";

    /**
     * Kept so clean can detach the adapter from the list.
     */
    private RecyclerView recyclerView;
    /**
     * Kept so clean can end the bus subscription that generateView opens.
     */
    private Subscription subscription;

    public AdminSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_app, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The rows are built once, here, so their values stay as they were when the view was
        // generated until the view is generated again.
        recyclerView.setAdapter(new SettingsItemAdapter(buildSettings()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));

        // Every AdminSettingsItem posted on the shared bus is handled here, and observeOn moves it
        // to the main thread so the clipboard and the Toast are used from there.
        subscription = SettingsEventBus.getInstance().observeEvents(AdminSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdminSettingsItem>() {
                    @Override
                    public void call(AdminSettingsItem item) {
                        copyToClipboard(item);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; under Rx an error also ends the subscription,
                        // so later events would not be copied.
                        throwable.printStackTrace();
                    }
                });
        return view;
    }

    private List<SettingsItem> buildSettings() {
        List<SettingsItem> items = new ArrayList<>();
        // Before any profile exists ProfileManager.getInstance() is null, and the row then gets a
        // null value, which copyToClipboard skips.
        items.add(new AdminSettingsItem(StringsManager.getInstance().getString(R.string.an_admin_user_id),
                ProfileManager.getInstance() != null ? ProfileManager.getInstance().getUid() : null));
        items.add(new AdminSettingsItem(StringsManager.getInstance().getString(R.string.an_admin_application),
                getContext().getString(R.string.cfg_application_name)));
        items.add(new AdminSettingsItem(StringsManager.getInstance().getString(R.string.an_admin_station),
                ApplicationManager.getLastStationId()));
        items.add(new AdminSettingsItem(StringsManager.getInstance().getString(R.string.an_admin_server),
                getContext().getString(R.string.an_player_api)));
        // The int and the suffix concatenate into a string: a layout version of 12 with the dev
        // flag set gives "12 (dev)", and without the flag just "12".
        items.add(new AdminSettingsItem(StringsManager.getInstance().getString(R.string.an_admin_layout_version),
                getContext().getResources().getInteger(R.integer.an_cfg_layout_version)
                        + (getContext().getResources().getBoolean(R.bool.an_cfg_layout_dev) ? " (dev)" : "")));
        return items;
    }

    private void copyToClipboard(SettingsItem item) {
        // A row without a value is neither copied nor toasted.
        if (item.getSecondaryText() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The row name becomes the clip label and only the value becomes the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText(item.getPrimaryText(), item.getSecondaryText()));
        // The toast repeats what was copied as "name: value".
        Toast.makeText(getContext(), item.getPrimaryText() + ": " + item.getSecondaryText(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_admin_admin);
    }

    @Override
    public void clean() {
        super.clean();
        // Both checks let clean run before generateView or twice without failing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (recyclerView != null) {
            // Detaching the adapter drops the list's reference to the rows built in buildSettings.
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Row of the admin settings: a name and its value
     */
    static class AdminSettingsItem extends SettingsItem {
        /**
         * The name goes to SettingsItem as a TEXT row, and the value is set as the secondary text
         * that copyToClipboard reads and tests for null.
         */
        AdminSettingsItem(String name, String value) {
            super(Type.TEXT, name);
            setSecondaryText(value);
        }
    }
}
