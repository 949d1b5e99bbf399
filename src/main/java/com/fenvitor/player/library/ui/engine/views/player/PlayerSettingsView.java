/*
 * Shows the player settings as a RecyclerView of rows and reacts to row taps, which arrive as
 * PlayerSettingsItem events on SettingsEventBus and are handled on the main thread. The rows are
 * built by buildSettings from the current state of ChannelsManager, ApplicationManager and the
 * application's localizations. A tap on the quality row opens a single-choice dialog that sets
 * ChannelsManager's quality. A tap on the autoplay row flips the stored preference. After either
 * change, the whole row list is rebuilt and handed to the adapter, so no row is edited in place.
 * clean must run when the view goes away: it ends the bus subscription and detaches the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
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
 * Player settings: the stream quality the channels are fetched in, whether the first stream starts
 * by itself when a station opens (saved under ApplicationManager.KEY_AUTOPLAY) and, when the
 * application has more than one, the language.
 */
public class PlayerSettingsView extends UIComponent {
    /**
     * Returned by getTYPENAME to identify this component.
     */
    public static final String TYPENAME = "settings_player";

    /**
     * settingsItemClicked matches a tapped row by comparing its id with these, so a row built
     * without one of these ids does nothing when tapped.
     */
    private static final String ID_QUALITY = "quality";
    private static final String ID_AUTOPLAY = "autoplay";
    private static final String ID_LANGUAGE = "language";

    private RecyclerView recyclerView;
    private SettingsItemAdapter adapter;
    private Subscription subscription;
    /**
     * The autoplay row writes its flipped value here under ApplicationManager.KEY_AUTOPLAY.
     */
    private SharedPreferences preferences;

    public PlayerSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_app, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SettingsItemAdapter(buildSettings());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));

        // The class filter limits delivery to rows of this screen, and observeOn moves handling to
        // the main thread because the handlers open dialogs and update the adapter.
        subscription = SettingsEventBus.getInstance().observeEvents(PlayerSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PlayerSettingsItem>() {
                    @Override
                    public void call(PlayerSettingsItem item) {
                        settingsItemClicked(item);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return view;
    }

    /**
     * Builds fresh rows on every call. The quality row shows the current quality's name as
     * secondary text, and the autoplay switch is checked from getAutoPlay. For example, with three
     * localizations this returns three rows, and with one or none it returns two.
     */
    private List<SettingsItem> buildSettings() {
        List<SettingsItem> items = new ArrayList<>();

        SettingsItem quality = new PlayerSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_quality));
        quality.setId(ID_QUALITY);
        quality.setSecondaryText(qualityName(ChannelsManager.getInstance().getQuality()));
        items.add(quality);

        SettingsItem autoplay = new PlayerSettingsItem(SettingsItem.Type.SWITCH, StringsManager.getInstance().getString(R.string.an_autoplay));
        autoplay.setId(ID_AUTOPLAY);
        autoplay.setChecked(ApplicationManager.getInstance().getAutoPlay());
        items.add(autoplay);

        // The language row is added only when the localization list exists and holds at least two
        // entries, since there is nothing to choose with fewer.
        if (ApplicationManager.getInstance().getApplication().getLocalizations() != null
                && ApplicationManager.getInstance().getApplication().getLocalizations().size() > 1) {
            SettingsItem language = new PlayerSettingsItem(SettingsItem.Type.TEXT, StringsManager.getInstance().getString(R.string.an_language));
            language.setId(ID_LANGUAGE);
            items.add(language);
        }
        return items;
    }

    /**
     * Dispatches on the tapped row's id. Any id other than the three row ids is ignored.
     */
    private void settingsItemClicked(SettingsItem item) {
        if (ID_QUALITY.equals(item.getId())) {
            showQualityDialog();
        } else if (ID_AUTOPLAY.equals(item.getId())) {
            // Stores the opposite of the current value, then rebuilds the rows so the switch shows
            // it. For example, getAutoPlay true stores false.
            preferences.edit().putBoolean(ApplicationManager.KEY_AUTOPLAY, !ApplicationManager.getInstance().getAutoPlay()).apply();
            adapter.setSettingsItems(buildSettings());
        } else if (ID_LANGUAGE.equals(item.getId())) {
            new LanguageDialog().show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Offers every Quality enum value by its display name. The pre-selected index is that of the
     * current quality, and it stays 0 when none matches, for example when the current quality is
     * null.
     */
    private void showQualityDialog() {
        final ChannelsManager.Quality[] qualities = ChannelsManager.Quality.values();
        String[] names = new String[qualities.length];
        int checked = 0;
        for (int i = 0; i < qualities.length; i++) {
            names[i] = qualityName(qualities[i]);
            if (qualities[i] == ChannelsManager.getInstance().getQuality()) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(StringsManager.getInstance().getString(R.string.an_quality))
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the channels are fetched again in the chosen quality
                        ChannelsManager.getInstance().setQuality(qualities[which]);
                        // adapter is assigned only in generateView, so the rebuild is skipped if
                        // the view was never generated.
                        if (adapter != null) {
                            adapter.setSettingsItems(buildSettings());
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .show();
    }

    /**
     * Returns null for null, so the quality row then has no secondary text. High and Med have
     * their own strings, and every other value gets the low-quality string.
     */
    private static String qualityName(ChannelsManager.Quality quality) {
        if (quality == null) {
            return null;
        }
        switch (quality) {
            case High:
                return StringsManager.getInstance().getString(R.string.an_quality_high);
            case Med:
                return StringsManager.getInstance().getString(R.string.an_quality_medium);
            default:
                return StringsManager.getInstance().getString(R.string.an_quality_low);
        }
    }

    @Override
    public String getTitle() {
        return StringsManager.getInstance().getString(R.string.an_player);
    }

    @Override
    public void clean() {
        super.clean();
        // Ends the bus subscription so later row events no longer reach settingsItemClicked.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

    /**
     * Row of the player settings
     */
    static class PlayerSettingsItem extends SettingsItem {
        PlayerSettingsItem(Type type, String primaryText) {
            super(type, primaryText);
        }
    }
}
