/*
 * Drives the notifications_list component end to end under Robolectric. setUp builds an activity,
 * initializes the app's manager singletons on its application, and registers one station whose
 * single topic has id "news". The test stores three notifications in NotificationManager. It
 * builds the component through UIComponentFactory for station s1, then polls the main looper until
 * the adapter reaches two items. It forces a layout so the RecyclerView has child rows, and reads
 * each row's message and topic views.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.notifications.Notification;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications list of a station, built by the factory, shows the station's stored
 * notifications, newest first, each with the topic it belongs to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationsListTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through its lifecycle, giving both the application context the
        // managers are initialized with and the fragment manager the factory needs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        android.app.Application app = activity.getApplication();
        ApiContext.initNetwork(app);
        Util.setContext(app);
        StringsManager.initialize(app);
        RealmManager.getInstance().setContext(app);
        AppStateManager.init(app);
        GlideManager.initialize(app);
        PlayerManager.initialize(app);
        RecordingsManager.initialize(app);
        LocalizationManager.initialize(app);
        AnalyticsManager.initialize(app);
        NotificationManager.initialize(app);
        CTLManager.initialize(app);
        StationManager.initialize(app);
        // The station is parsed by Jackson from JSON. Its topic id "news" is the value the first
        // notification stores in topics, and its name "Breaking news" is the text that
        // notification's row is expected to show.
        Station station = new ObjectMapper().readValue("{\"id\":\"s1\",\"name\":\"Radio One\","
                + "\"notificationTopics\":[{\"id\":\"news\",\"topicId\":\"s1-news\",\"name\":\"Breaking news\"}]}", Station.class);
        StationManager.getInstance().setApplicationStations(Collections.singletonList(station));
    }

    @Test
    public void storedNotificationsOfTheStationAreListed() throws Exception {
        // Each id is also the notification's timestamp, so 2000 is newer than 1000. The third
        // belongs to station s2 and is expected to be left out of s1's list.
        NotificationManager.getInstance().addNotification(notification(1000L, "s1", "Storm warning for tonight", "news", false));
        NotificationManager.getInstance().addNotification(notification(2000L, "s1", "New podcast online", null, true));
        NotificationManager.getInstance().addNotification(notification(3000L, "s2", "Another station", null, false));

        // The station_id attribute selects whose notifications the component shows.
        UIObject params = new UIObject(new UIAttribute("station_id", "s1"));
        UIComponent notificationsList = UIComponentFactory.getUIComponent("notifications_list", params, new UIObject(),
                activity, null, activity.getSupportFragmentManager());
        assertTrue(notificationsList instanceof NotificationsList);
        View view = notificationsList.getView();
        activity.setContentView(view);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        // Loading finishes asynchronously. The loop idles the main looper and sleeps 20 ms up to
        // 100 times, about two seconds at most, and stops as soon as two items are present. If
        // they never arrive, the count assertion below fails.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A RecyclerView creates child views only after measure and layout. An exact 480 by 800
        // area leaves room for both rows, so getChildAt(0) and getChildAt(1) are not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // only the station's own, newest first
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        View older = list.getChildAt(1);
        assertEquals("New podcast online", message(newest).getText().toString());
        assertEquals("Storm warning for tonight", message(older).getText().toString());
        // The item id at position 0 is the notification id, 2000, which confirms the newer
        // notification comes first.
        assertEquals(2000L, list.getAdapter().getItemId(0));

        // the whole list shows each notification's topic, which opens that topic's list
        TextView topic = (TextView) older.findViewById(R.id.topic);
        // The older row has topics "news". The row shows that topic's name from the station and
        // keeps the topic id as the view's tag.
        assertEquals(View.VISIBLE, topic.getVisibility());
        assertEquals("Breaking news", topic.getText().toString());
        assertEquals("news", topic.getTag());
        // The newest notification has null topics, so its topic view is GONE rather than empty.
        assertEquals(View.GONE, newest.findViewById(R.id.topic).getVisibility());
        notificationsList.clean();
    }

    private static TextView message(View row) {
        return (TextView) row.findViewById(R.id.message);
    }

    /**
     * The id is reused as the date in milliseconds, so a larger id always means a later
     * notification. Topics holds a single topic id, or null for none.
     */
    private static Notification notification(long id, String stationId, String message, String topics, boolean read) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setDate(new Date(id));
        notification.setStationId(stationId);
        notification.setMessage(message);
        notification.setTopics(topics);
        notification.setRead(read);
        return notification;
    }
}
