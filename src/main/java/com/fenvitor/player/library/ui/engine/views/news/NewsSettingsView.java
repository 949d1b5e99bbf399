/*
 * Shows a settings screen with three fixed switch rows, each with a label and an icon image, in a
 * RecyclerView using a vertical LinearLayoutManager and dividers. generateView builds the rows and
 * subscribes to SettingsEventBus for NewsSettingsItem events. Each event shows a toast and a debug
 * log with the item's primary text. clean ends that subscription before handing off to the base
 * cleanup.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvitor.player.library.R;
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

public class NewsSettingsView extends UIComponent {
    static public final String TYPENAME = "settings_news";

    public @Override String getTYPENAME() {
        return TYPENAME;
    }

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SettingsItemAdapter settingsItemAdapter;
    /**
     * Assigned only in generateView, so clean expects generateView to have run first.
     */
    private Subscription subscription;


    public NewsSettingsView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(activity, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        final View view = getLayoutInflater().inflate(R.layout.an_settings_news, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_list);

        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.isAutoMeasureEnabled();
        recyclerView.setLayoutManager(linearLayoutManager);

        // The rows are fixed in code, in the order shown, and are not read from any attribute.
        List<SettingsItem> settingsItems = new ArrayList<>();

        SettingsItem settingsItem = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Facebook");
        settingsItem.setImageUri("https://cdn1.iconfinder.com/data/icons/logotypes/32/square-facebook-128.png");
        settingsItems.add(settingsItem);

        settingsItem = new NewsSettingsItem(SettingsItem.Type.SWITCH, "Twitter");
        settingsItem.setImageUri("http://images.example/wp-content/uploads/2015/09/icon-twitter-500.png");
        settingsItems.add(settingsItem);

        settingsItem = new NewsSettingsItem(SettingsItem.Type.SWITCH, "RSS");
        settingsItem.setImageUri("http://media.example/wp-content/uploads/2013/11/RSS-Icon.png");
        settingsItems.add(settingsItem);


        settingsItemAdapter = new SettingsItemAdapter(settingsItems);
        recyclerView.setAdapter(settingsItemAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));

        // Only events of type NewsSettingsItem are taken. They are moved to the main thread
        // because the handler shows a Toast, and errors are printed, which ends the subscription.
        subscription = SettingsEventBus.getInstance().observeEvents(NewsSettingsItem.class)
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

        return view;
    }

    @Override
    public void clean() {
        // The subscription ends before super.clean, so no event reaches the handler during
        // teardown.
        subscription.unsubscribe();
        super.clean();
    }

    /**
     * Feedback only: shows and logs the row label, and changes no setting.
     */
    private void settingsItemClicked(SettingsItem settingsItem) {
        Toast.makeText(getContext(), settingsItem.getPrimaryText(), Toast.LENGTH_SHORT).show();
        Log.d(TAG, "item clicked" + settingsItem.getPrimaryText());
    }
}
