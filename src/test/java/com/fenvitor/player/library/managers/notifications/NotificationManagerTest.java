/*
 * Runs the notification store end to end under Robolectric. Notifications for two stations are
 * stored through NotificationManager, and every emission of a subscription to one station's
 * results is recorded. Removal, read and seen changes are then checked both in what the
 * subscription emits and in the Realm records. The network, the Realm context and the manager are
 * set up, in that order, before the manager instance is fetched.
 */
package com.fenvitor.player.library.managers.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvitor.player.library.managers.ApiContext;
import com.fenvitor.player.library.managers.RealmManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmResults;
import rx.Subscription;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    /**
     * A station's stored notifications come newest first, and the subscription hears every change:
     * a removed one leaves the list but stays stored, read and seen flags are stored.
     */
    @Test
    public void stationNotificationsComeNewestFirstAndFollowChanges() {
        Application app = RuntimeEnvironment.getApplication();
        ApiContext.initNetwork(app);
        RealmManager.getInstance().setContext(app);
        NotificationManager.initialize(app);
        NotificationManager manager = NotificationManager.getInstance();
        // The notifications are added out of date order (1000, 3000, 2000 ms), so the expected
        // 103, 102, 101 shows the results are sorted by date, newest first, rather than by
        // insertion. Notification 104 belongs to st-b and must not appear.
        manager.addNotification(notification(101, "st-a", 1000));
        manager.addNotification(notification(103, "st-a", 3000));
        manager.addNotification(notification(102, "st-a", 2000));
        manager.addNotification(notification(104, "st-b", 4000));

        // Holds the ids of each emission in turn. Only the last one is checked, because the
        // subscription can emit more than once before the looper is idle.
        final List<List<Long>> emitted = new ArrayList<>();
        Subscription subscription = manager.subscribeToStationNotifications("st-a", new Action1<RealmResults<Notification>>() {
            @Override
            public void call(RealmResults<Notification> notifications) {
                List<Long> ids = new ArrayList<>();
                for (Notification notification : notifications) {
                    ids.add(notification.getId());
                }
                emitted.add(ids);
            }
        });
        // Idling the main looper lets the queued change callbacks run; without this step the
        // emitted list could still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(103L, 102L, 101L), emitted.get(emitted.size() - 1));

        manager.removeNotification(102);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(103L, 101L), emitted.get(emitted.size() - 1));

        // Marks 101 as read and every st-a notification as seen. The checks that follow expect 103
        // to stay unread and st-b's 104 to stay unseen.
        manager.markNotificationAsAread(101);
        manager.markStationNotificationsAsSeen("st-a");
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification read = realm.where(Notification.class).equalTo("id", 101L).findFirst();
        assertTrue(read.isRead());
        assertTrue(read.isSeen());
        assertFalse(realm.where(Notification.class).equalTo("id", 103L).findFirst().isRead());
        assertFalse(realm.where(Notification.class).equalTo("id", 104L).findFirst().isSeen());
        // The removed notification is still found in the store with deleted set, so it only leaves
        // the subscription's results.
        assertNotNull(realm.where(Notification.class).equalTo("id", 102L).equalTo("deleted", true).findFirst());
        subscription.unsubscribe();
    }

    private static Notification notification(long id, String stationId, long time) {
        Notification notification = new Notification();
        notification.setId(id);
        notification.setStationId(stationId);
        notification.setDate(new Date(time));
        notification.setMessage("message " + id);
        return notification;
    }
}
