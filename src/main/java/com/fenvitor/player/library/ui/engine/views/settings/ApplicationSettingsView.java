/*
 * Shows the application settings screen as a list of rows and reacts to taps on them. generateView
 * builds the rows with buildAppSettings, hands them to a SettingsItemAdapter, and subscribes to
 * the click and long-click buses for ApplicationSettingsItem events on the main thread. A click
 * opens the Nielsen opt-out view or a web view for the row's URL, records analytics for the about
 * and licenses rows, and counts quick taps on the version row to post ACTIVATE_ADMIN on AdminBus.
 * A long click on a row with secondary text opens VersionDialog, and clean ends both
 * subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.analytics.NielsenManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.DividerItemDecoration;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ApplicationSettingsView extends UIComponent {
    public static final String TYPENAME = "settings_application";

    private RecyclerView recyclerView;
    private SettingsItemAdapter settingsItemAdapter;
    private LinearLayoutManager linearLayoutManager;

    private static final String ID_ABOUT = "about";
    private static final String ID_LICENSES = "licenses";

    private static final String UNKNOWN = "unknown";

    private Subscription subscription;
    private Subscription longCLickSubscription;

    /**
     * Creates the component.
     *
     * @param context         context
     * @param parent          parent UI component that request looking up this element (e.g. previous screen)
     * @param fragmentManager support fragment manager
     * @param params          input parameters
     * @param privateParams   private component parameters
     */
    public ApplicationSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                                   UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_app, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // The row list is built once per generated view; nothing here rebuilds it, so a change in
        // Nielsen activity shows only when the view is generated again.
        settingsItemAdapter = new SettingsItemAdapter(buildAppSettings());
        recyclerView.setAdapter(settingsItemAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));

        // The bus is asked for ApplicationSettingsItem events, and observeOn moves handling to the
        // main thread so the handlers can open views and show toasts; errors are only printed.
        subscription = SettingsEventBus.getInstance().observeEvents(ApplicationSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        settingsItemClicked(settingsItem);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Long clicks come from a separate bus with the same filtering and threading; both
        // subscriptions are kept in fields so clean can end them.
        longCLickSubscription = SettingsLongClickEventBus.getInstance()
                .observeEvents(ApplicationSettingsItem.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SettingsItem>() {
                    @Override
                    public void call(SettingsItem settingsItem) {
                        settingsItemLongClicked(settingsItem);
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
     * Builds the rows in display order: about, licenses, the Nielsen opt-out row only while
     * NielsenManager reports active, privacy policy, terms and conditions, then the version row.
     */
    private List<SettingsItem> buildAppSettings() {
        List<SettingsItem> settingsItems = new ArrayList<>();

        SettingsItem about = new ApplicationSettingsItem(SettingsItem.Type.TEXT,
                StringsManager.getInstance().getString(R.string.an_about));
        about.setUrlString(StringsManager.getInstance().getString(R.string.an_about_url));
        // The ids set on about and licenses are what settingsItemClicked matches to pick the
        // analytics event; the other rows get no id here.
        about.setId(ID_ABOUT);
        settingsItems.add(about);

        SettingsItem licenses = new ApplicationSettingsItem(SettingsItem.Type.TEXT,
                StringsManager.getInstance().getString(R.string.an_licenses));
        licenses.setUrlString(StringsManager.getInstance().getString(R.string.an_licenses_url));
        licenses.setId(ID_LICENSES);
        settingsItems.add(licenses);

        if (NielsenManager.getInstance().isActive()) {
            SettingsItem nielsenOptOut = new NielsenSettingsItem();
            settingsItems.add(nielsenOptOut);
        }

        SettingsItem privacyPolicy = new ApplicationSettingsItem(SettingsItem.Type.TEXT,
                StringsManager.getInstance().getString(R.string.an_privacy_policy));
        // The URL is the configured base, then PRIVACY_URL_PARAM, then the app id, so a base
        // ending in policy/ with app id 42 ends in policy/index.html?appId=42.
        privacyPolicy.setUrlString(StringsManager.getInstance().getString(R.string.an_cfg_policy_privacy_url)
                + PRIVACY_URL_PARAM + ApplicationManager.getInstance().getAppId());
        settingsItems.add(privacyPolicy);

        SettingsItem termsAndConditions = new ApplicationSettingsItem(SettingsItem.Type.TEXT,
                StringsManager.getInstance().getString(R.string.an_terms_and_conditions));
        termsAndConditions.setUrlString(StringsManager.getInstance().
                getString(R.string.an_cfg_terms_and_conditions_url) + PRIVACY_URL_PARAM +
                ApplicationManager.getInstance().getAppId());
        settingsItems.add(termsAndConditions);

        SettingsItem appVersion = new ApplicationSettingsItem(SettingsItem.Type.TEXT,
                StringsManager.getInstance().getString(R.string.an_version));
        // Among the rows set up here only this one gets secondary text, and settingsItemClicked
        // recognises it by comparing that text with appVersion() again; it has no URL, so a tap
        // opens nothing.
        appVersion.setSecondaryText(appVersion());
        settingsItems.add(appVersion);

        return settingsItems;
    }

    private static final String PRIVACY_URL_PARAM = "index.html?appId=";

    @Override
    public void clean() {
        super.clean();

        // Both subscriptions are ended and cleared, so bus events after clean no longer reach this
        // component and a second clean does nothing more.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (longCLickSubscription != null) {
            longCLickSubscription.unsubscribe();
            longCLickSubscription = null;
        }
    }

    private void settingsItemClicked(SettingsItem settingsItem) {
        Log.d(TAG, "item clicked" + settingsItem.getPrimaryText());
        // The Nielsen row is checked by type first because it opens its own view instead of a URL;
        // any other row opens a web view only when it has a URL.
        if (settingsItem instanceof NielsenSettingsItem) {
            openView(NielsenOptOutView.createUIObject(this));
        } else {
            String url = settingsItem.getUrlString();
            if (url != null) {
                openView(WebView.createUIObject(this, url));
            }
        }
        if (ID_ABOUT.equals(settingsItem.getId())) {
            AnalyticsManager.getInstance().trackAboutScreenView();
        }
        if (ID_LICENSES.equals(settingsItem.getId())) {
            AnalyticsManager.getInstance().trackLicensesScreenView();
        }

        // repeated quick taps on the version item unlock admin mode
        if (settingsItem.getSecondaryText() != null && settingsItem.getSecondaryText().equals(appVersion())) {
            // The timer measures the gap since the previous tap, not since the first one. lastTap
            // starts at 0, so the first tap sets the count to 1, each tap within adminDelay of the
            // one before adds one, and a longer pause starts over at 1.
            if (System.currentTimeMillis() - lastTap > adminDelay) {
                tapCount = 1;
            } else {
                tapCount = tapCount + 1;
            }

            // Taps at 0, 300, 600, 900 and 1200 ms make tapCount 5 and activate admin mode;
            // further quick taps post again, which SettingsList ignores once its flag is stored.
            if (tapCount > 4) {
                Toast.makeText(getContext(), "Admin mode activated", Toast.LENGTH_SHORT).show();
                AdminBus.getInstance().post(AdminBus.Action.ACTIVATE_ADMIN);
            }
            // Stored after the check so the next tap is compared with this one.
            lastTap = System.currentTimeMillis();
        }
    }

    long adminDelay = 1000;
    long lastTap = 0;
    long tapCount = 0;

    private void activateAdminMode() {

    }

    private void settingsItemLongClicked(SettingsItem settingsItem) {
        Log.d(TAG, "item long clicked" + settingsItem.getPrimaryText());
        // Only rows with secondary text react to a long click, by showing VersionDialog under the
        // tag "dialog".
        if (settingsItem.getSecondaryText() != null) {
            VersionDialog dialog = new VersionDialog();
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Reads versionName for this app's own package. If the lookup fails, the error is logged and
     * "unknown" is returned, which is also the text the version row is matched against.
     */
    private String appVersion() {
        String version = UNKNOWN;
        try {
            PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "could not retrieve version number", e);
        }
        return version;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
