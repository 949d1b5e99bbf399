/*
 * Keeps one process-wide manager for push notifications: the messaging token, the per-station
 * notification switches held on the remote API, and the notification records stored in Realm.
 * initialize builds the instance. Its constructor reads the saved token and starts
 * UpdateTokenIntentService. Ten seconds later, on a private handler thread, it fetches the switch
 * list. That list is stored in notificationsStatus and pushed through a size-one ReplaySubject, so
 * each subscriber gets the newest list on the main thread. setNotificationStatus edits the list
 * and publishes it again. getInstance returns null until initialize runs and again after clean.
 */
package com.fenvitor.player.library.managers.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.NewsSource;
import com.fenvitor.playerlibrary.model.NotificationByStation;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

public class NotificationManager {

    private static final String TAG = NotificationManager.class.getSimpleName();
    /**
     * Null until initialize and again after clean; getInstance returns this field as is, so
     * callers such as UpdateTokenIntentService test it for null.
     */
    private static NotificationManager instance;

    private ANRetrofit<NotificationService> notificationService;
    /**
     * Loaded from preferences at construction and replaced by setToken only when its delayed task
     * runs, not when setToken is called.
     */
    private String token;
    private SharedPreferences sharedPreferences;
    private Subject<List<NotificationByStation>, List<NotificationByStation>> notificationsStatusSubject;
    private Observable<List<NotificationByStation>> notificationStatusObservable;
    /**
     * Null until the first fetch succeeds; it is written on a computation thread by the fetch
     * callback and read by getNotificationStatus and setNotificationStatus.
     */
    private List<NotificationByStation> notificationsStatus;
    /**
     * Runs the delayed runnables on the "notification thread" looper; cleanInternal empties its
     * queue.
     */
    private Handler handler;

    /**
     * Preference key shared by the constructor, setToken and the static getToken, so all three
     * read and write the same stored value.
     */
    public static final String KEY_GCM_TOKEN = "gcm_token";

    /**
     * Each call builds a new instance, which starts another service request and another handler
     * thread; any earlier instance is replaced without calling cleanInternal on it.
     */
    public static void initialize(Context context) {
        instance = new NotificationManager(context);
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    private NotificationManager(Context context) {
        ANRetrofit.init(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        token = sharedPreferences.getString(KEY_GCM_TOKEN, null);

        //thread update token
        context.startService(new Intent(context, UpdateTokenIntentService.class));
        notificationService = new ANRetrofit.Builder()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(NotificationService.class)
                .build();

        // hot observable
        notificationsStatusSubject = ReplaySubject.createWithSize(1);
        // The subject keeps only the newest list, so a late subscriber gets the current state at
        // once. onBackpressureLatest drops older lists when the main thread falls behind.
        notificationStatusObservable = notificationsStatusSubject.subscribeOn(Schedulers.io())
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread());

        //wait 10 secs, then pull initial status
        HandlerThread thread = new HandlerThread("notification thread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        thread.start();
        // handleMessage only defers to the default; the handler is used just for posted runnables,
        // not messages.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // The first fetch runs 10000 ms after construction. On failure it only logs, so
        // notificationsStatus stays null and subscribers get no list from this fetch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "initial status request");
                notificationService.getService().getNotificationsStatus().subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .subscribe(new Action1<List<NotificationByStation>>() {
                            @Override
                            public void call(List<NotificationByStation> notificationByStations) {
                                Log.d(TAG, "getNotificationsExtra");
                                // Stored for the lookup and update methods, then emitted so every
                                // current and future subscriber sees it.
                                notificationsStatus = notificationByStations;
                                notificationsStatusSubject.onNext(notificationsStatus);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "error reading notifications status", throwable);
                            }
                        });
            }
        }, 10000); //wait 10 secs
    }

    /**
     * Each call adds one subscriber, which the caller must unsubscribe through the returned
     * Subscription; errors are only printed.
     */
    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> action) {
        return notificationStatusObservable.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Returns Boolean so that null can mean three things: no list loaded yet, a null id, or no
     * matching entry. The first match wins; with entries "a" enabled and "b" disabled, "b" gives
     * false and "c" gives null.
     */
    public Boolean getNotificationStatus(String stationId) {
        if (notificationsStatus != null && stationId != null) {
            for (NotificationByStation n : notificationsStatus) {
                if (stationId.equals(n.getStationId())) {
                    return n.getEnabled();
                }
            }
        }
        return null;
    }

    /**
     * Storing and sending both wait ten seconds on the handler thread, and cleanInternal cancels
     * them if it runs first. Two calls within the delay both run in posting order, so the last
     * token wins.
     */
    public void setToken(final String token) {
        // wait to start fetching data
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "setToken");
                NotificationManager.this.token = token;
                // apply writes the preference asynchronously; the field above is already updated
                // for getToken.
                sharedPreferences.edit().putString(KEY_GCM_TOKEN, token).apply();
                notificationService.getService().updateToken(token).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void v) {
                                Log.d(TAG, "token updated");
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "error updating token", throwable);
                            }
                        });
            }
        }, 10000); //wait 10 secs
    }

    /**
     * Static so it works without an instance, falling back to the saved preference. With an
     * instance it returns the field, which can still hold the old token during setToken's delay.
     */
    public static String getToken(Context context) {
        if (instance != null) {
            return instance.token;
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_GCM_TOKEN, null);
        }
    }

    /**
     * Sends the change first and touches the cached list only after the server succeeds; a null
     * stationId does nothing at all.
     */
    public void setNotificationStatus(final String stationId, final boolean status) {
        if (stationId != null) {
            Log.d(TAG, "setNotificationStatus " + stationId + " " + status);
            notificationService.getService().setNotificationStatus(stationId, status)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            Log.d(TAG, "setNotificationStatus success");
                            if (notificationsStatus != null) {
                                for (NotificationByStation n : notificationsStatus) {
                                    // Only the first matching entry changes; if none matches, the
                                    // unchanged list is still published again.
                                    if (n.getStationId().equals(stationId)) {
                                        n.setEnabled(status);
                                        break;
                                    }
                                }
                                notificationsStatusSubject.onNext(notificationsStatus);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "could not set notification status");
                            // notify a change so the UI returns back to the last valid state
                            notificationsStatusSubject.onNext(notificationsStatus);
                        }
                    });
        }
    }

    /**
     * Realm query of this station's notifications that are not deleted, newest date first. The
     * action runs for the first result and again whenever matching rows change, until the
     * Subscription is unsubscribed.
     */
    public Subscription subscribeToStationNotifications(final String stationId, Action1<RealmResults<Notification>> onNext) {
        Log.d(TAG, "subscribeToStationNotifications " + stationId);
        return RealmManager.getInstance().getDefaultInstance().where(Notification.class)
                .equalTo("stationId", stationId)
                .equalTo("deleted", false)
                .findAllSortedAsync("date", Sort.DESCENDING)
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Subscribes to notifications by sourceId
     * @param sourceId the pressrelease sourceId
     */
    public void registerForNewsNotifications(final String sourceId){
        // Looks up the source, then subscribes to its topic. A null source or a null topic id is
        // skipped without logging, and the topic result is only logged.
        PressManager.getInstance().getNewsSource(sourceId).subscribe(new Action1<NewsSource>() {
            @Override
            public void call(final NewsSource newsSource) {
                if(newsSource!=null && newsSource.getNotificationTopicId()!=null ) {
                    TopicsManager.getInstance().subscribe(newsSource.getNotificationTopicId(), new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            Log.d(TAG, "registered for topic " + newsSource.getNotificationTopicId() + " " + success);
                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "Exception occurred when registering to sourceId: " + sourceId, throwable);
            }
        });
    }

    /**
     * synchronized so writes from this method and removeNotification do not overlap on the same
     * manager; copyToRealm stores the object inside the open transaction.
     */
    public synchronized void addNotification(Notification notification) {
        Log.d(TAG, "addNotification " + notification);
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(notification);
        realm.commitTransaction();
    }

    /**
     * Soft delete: the row stays but is flagged deleted, and the queries in
     * subscribeToStationNotifications and markStationNotificationsAsSeen filter it out. The lookup
     * runs before the transaction opens.
     */
    public synchronized void removeNotification(long id) {
        Log.d(TAG, "removeNotification " + id);
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification notification = realm.where(Notification.class)
                .equalTo("id", id)
                .findFirst();
        realm.beginTransaction();
        notification.setDeleted(true);
        realm.copyToRealmOrUpdate(notification);
        realm.commitTransaction();
    }

    /**
     * Same lookup-then-transaction pattern as removeNotification, setting read instead of deleted.
     */
    public void markNotificationAsAread(long id) {
        Realm realm = RealmManager.getInstance().getDefaultInstance();
        Notification notification = realm.where(Notification.class)
                .equalTo("id", id)
                .findFirst();
        realm.beginTransaction();
        notification.setRead(true);
        realm.copyToRealmOrUpdate(notification);
        realm.commitTransaction();
    }

    /**
     * Sets seen on each not-yet-seen, non-deleted notification of the station, all in one
     * transaction; any exception is printed and not rethrown.
     */
    public void markStationNotificationsAsSeen(String stationId) {
        Log.d(TAG, "markStationNotificationsAsSeen " + stationId);
        RealmResults<Notification> notifications = RealmManager.getInstance().getDefaultInstance().where(Notification.class)
                .equalTo("stationId", stationId)
                .equalTo("deleted", false)
                .findAll();

        try {
            Log.d(TAG, "mark " + notifications.size() + " notifications as seen");
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            for (Notification notification : notifications) {
                if (!notification.isSeen()) {
                    notification.setSeen(true);
                    realm.copyToRealmOrUpdate(notification);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cleanInternal() {
        // Null token clears all pending delayed runnables, both the initial fetch and any setToken
        // tasks, before the references below are dropped.
        handler.removeCallbacksAndMessages(null);
        token = null;
        notificationService = null;
        notificationsStatusSubject = null;
        notificationStatusObservable = null;
        notificationsStatus = null;
    }

    /**
     * After this, getInstance returns null and the static getToken reads preferences until
     * initialize is called again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }
}
