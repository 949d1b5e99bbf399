/*
 * Shows the top-level settings menu as a list of Config rows, displayed by SettingsAdapter. Each
 * row pairs a localized title with a UIObject naming the screen to open. generateView adds the
 * player, notifications and application entries, then an admin entry when a stored flag is set or
 * when AdminBus delivers ACTIVATE_ADMIN. A premium entry goes first when the application has a
 * premium package id. The admin flag is kept in SharedPreferences, so once unlocked the entry
 * returns on every later build, and clean detaches the adapter and ends the AdminBus subscription.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class SettingsList extends UIComponent {
    public static final String TYPENAME = "settings_list";
    private final static String TAG = SettingsList.class.getSimpleName();

    private List<Config> settings = null;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsAdapter settingsAdapter;

    private Subscription adminBusSubscription;

    private SharedPreferences preferences;

    private List<String> typeNames;
    private List<Integer> stringIds;

    private static final String KEY_ADMIN_ACTIVATED = "key_admin_activated";

    public SettingsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        // The preferences file and the boolean key inside it share the name KEY_ADMIN_ACTIVATED.
        preferences = context.getSharedPreferences(KEY_ADMIN_ACTIVATED,Context.MODE_PRIVATE);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_list, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A fresh list each time the view is generated, so rows from an earlier view are not
        // carried over.
        settings = new ArrayList<>();

        int[] stringIds = new int[] {R.string.an_player, R.string.an_notifications, R.string.an_application};
        String[] typeNames = new String[] {"settings_player", "settings_notifications", "settings_application", "settings_admin"};

        Config config;
        // The loop is bounded by stringIds and pairs each title with the type name at the same
        // index, so an_player goes with settings_player, and so on.
        for (int i = 0; i < stringIds.length; i++) {
            config = new Config(StringsManager.getInstance().getString(stringIds[i]),
                    new UIObject(typeNames[i], (UIComponent) null));
            settings.add(config);
        }
        settingsAdapter = new SettingsAdapter(settings, parent, fragmentManager);
        recyclerView.setAdapter(settingsAdapter);

        adminBusSubscription = AdminBus.getInstance().observe().subscribe(new Action1<AdminBus.Action>() {
            @Override
            public void call(AdminBus.Action action) {
                // The stored-flag check stops duplicate admin rows: the first ACTIVATE_ADMIN adds
                // the row and stores true, so later posts, such as extra quick taps on the version
                // row, are ignored.
                if(action == AdminBus.Action.ACTIVATE_ADMIN && !preferences.getBoolean(KEY_ADMIN_ACTIVATED,false)) {
                    addAdminSection();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Restores the admin row on later visits; because addAdminSection stores the flag, a later
        // post on the bus does not add a second row.
        if (preferences.getBoolean(KEY_ADMIN_ACTIVATED, false)) {
            addAdminSection();
        }

        AnalyticsManager.getInstance().trackScreenView(AnalyticsManager.ScreenName.settings);

        // Inserted at index 0, so the premium row comes before the player row, while an admin row
        // is appended at the end.
        if (ApplicationManager.getInstance().getApplication().getPremiumPackageId() != null) {
            addPremiumSection();
        }
        return view;
    }

    private void addPremiumSection() {
        Config config = new Config(StringsManager.getInstance().getString(R.string.an_zeno_plus),
                new UIObject("premium_admin", (UIComponent) null));
        settings.add(0, config);
        settingsAdapter.notifyDataSetChanged();
    }

    private void addAdminSection() {
        Config config = new Config(StringsManager.getInstance().getString(R.string.an_admin_admin),
                new UIObject("settings_admin", (UIComponent) null));
        settings.add(config);
        settingsAdapter.notifyDataSetChanged();
        // apply writes the flag in the background, but the in-memory preferences already return
        // true for the next check.
        preferences.edit().putBoolean(KEY_ADMIN_ACTIVATED,true).apply();
    }

    public static UIObject createUIObject(UIComponent parent) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        return uiObject;
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_settings);
    }

    @Override
    public void clean() {
        super.clean();
        // Detaching the adapter lets the RecyclerView drop its references to the rows; the fields
        // are cleared so a second clean skips this block.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
            settingsAdapter = null;
        }
        if(adminBusSubscription != null) {
            adminBusSubscription.unsubscribe();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
