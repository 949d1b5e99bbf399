/*
 * Builds the notification settings screen: one switch row per station, followed by that station's
 * topic rows and its news category rows, optionally narrowed to a single station id. generateView
 * sets up the list, then opens five Rx subscriptions. Two of them feed state: the per-station
 * notification status list, and the map of news categories paired with the subscribed topic ids.
 * Each of those calls updateList, which rebuilds every row from both. The other three listen on
 * SettingsEventBus for row clicks and send toggles to NotificationManager or TopicsManager. clean
 * must run to end all five subscriptions.
 */
package com.fenvitor.player.library.ui.engine.views.notifications;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsEventBus;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItem;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsItemAdapter;
import com.fenvitor.player.library.ui.engine.views.utils.DividerItemDecoration;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.NewsPostCategory;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.NotificationTopic;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * from here user can configure settings  for a station (by station id)
 */

public class NotificationsSettingsView extends UIComponent {

  /**
   * Type key under which this screen's UIObject is created in createUIObject and reported by
   * getTYPENAME.
   */
  public static final String TYPENAME = "settings_notifications";
  private static final String PARAM_NOTTIFICATION_STATION = "notification_station_id";

  /**
   * Read from the private params that createUIObject fills; null means updateList shows every
   * station in the status list rather than one.
   */
  private String stationId = getUIAttributeStringValue(PARAM_NOTTIFICATION_STATION, null);

  /**
   * Each subscription is held so clean can end it and null it; all five are opened in
   * generateView.
   */
  private Subscription subscriptionTopic, subscriptionNotification, subscriptionPress;
  private Subscription subscriptionStatusNotification, subscriptionStatusTopic;
  // no rows until the stations' switches arrive, also when the topics come first
  private List<NotificationByStation> notificationByStations = new ArrayList<>();
  /**
   * Keyed by station id. The topic pairing below fills it, writing only the entry for getStationId().
   */
  private Map<String, List<PressTopic>> mapPressNotifications =
      Collections.synchronizedMap(new HashMap<String, List<PressTopic>>());
  /**
   * Created on the first updateList call and reused afterwards, so the divider decoration is added
   * only once.
   */
  private SettingsItemAdapter settingsItemAdapter;
  private RecyclerView recyclerView;
  private LinearLayoutManager linearLayoutManager;

  public NotificationsSettingsView(AppCompatActivity context, UIComponent parent,
    FragmentManager fragmentManager, UIObject params, UIObject privateParams) {

    super(context, parent, fragmentManager, params, privateParams);
  }

  @Override
  protected View generateView() {

    // The layout is inflated without a parent; the RecyclerView with id settings_list inside it
    // holds every row.
    View view = getLayoutInflater().inflate(R.layout.an_settings_notifications, null);
    recyclerView = view.findViewById(R.id.settings_list);
    linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.isAutoMeasureEnabled();
    recyclerView.setLayoutManager(linearLayoutManager);

    // Each emitted list replaces the stored one in full, and updateList then rebuilds every row
    // from it.
    subscriptionStatusNotification = NotificationManager.getInstance().subscribeToNotificationsStatus(
      new Action1<List<NotificationByStation>>() {
        @Override
        public void call(List<NotificationByStation> notificationByStations) {

          NotificationsSettingsView.this.notificationByStations = notificationByStations;
          updateList();
        }
      }
    );

    // Emits once both the subscribed topic ids and the station's news categories have a value,
    // then again on every change of the subscribed topics. The pairing runs on the io scheduler
    // and updateList runs on the main thread.
    subscriptionStatusTopic = Observable.combineLatest(TopicsManager.getInstance().getSubscribedTopics(),
            PressManager.getInstance().getNewsCategories(getStation().getNewsSource()),
        new Func2<List<String>, List<NewsPostCategory>, Object>() {
          @Override
          public Object call(List<String> strings, List<NewsPostCategory> newsPostCategories) {

            // Only categories that carry a notification topic id become rows. For example, with
            // categories A (topic t1), B (no topic) and C (topic t2), and subscribed ids [t2],
            // this yields A inactive and C active.
            List<PressTopic> topics = new ArrayList<>();
            for (NewsPostCategory category : newsPostCategories) {
              if (category.getNotificationTopicId() != null) {
                PressTopic topic = new PressTopic();
                topic.setName(category.getName());
                topic.setTopicId(category.getNotificationTopicId());
                topic.setActive(strings.contains(category.getNotificationTopicId()));
                topics.add(topic);
              }
            }

            // Replaces the whole list for this station on each emission, so a category whose topic
            // id disappears also loses its row.
            mapPressNotifications.put(getStationId(), topics);

            // The value is ignored; the emission only tells the subscriber below to rebuild the
            // list.
            return null;
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
      @Override
      public void call(Object o) {
        updateList();
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        throwable.printStackTrace();
      }
    });

    // listen to changes
    subscriptionNotification = SettingsEventBus.getInstance().observeEvents(NotificationsSettingsItem.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<SettingsItem>() {
      @Override
      public void call(SettingsItem settingsItem) {
        notificationSettingsItemClicked((NotificationsSettingsItem) settingsItem);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        throwable.printStackTrace();
      }
    });

    // listen to changes
    subscriptionTopic = SettingsEventBus.getInstance().observeEvents(TopicsSettingsItem.class)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<TopicsSettingsItem>() {
      @Override
      public void call(TopicsSettingsItem topicsSettingsItem) {
        // Station topic rows toggle by the topic's getId, while press rows below use getTopicId of
        // their PressTopic; both end in the same toggle method.
        topicsSettingsItemClicked(topicsSettingsItem.getNotificationTopic().getId());
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        throwable.printStackTrace();
      }
    });

    // listen to changes
    subscriptionPress = SettingsEventBus.getInstance().observeEvents(PressSettingsItem.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<PressSettingsItem>() {
              @Override
              public void call(PressSettingsItem topicsSettingsItem) {
                topicsSettingsItemClicked(topicsSettingsItem.getNotificationTopic().getTopicId());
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
   * check/uncheck the subscription status
   */
  private void topicsSettingsItemClicked(String topicId) {
    // Flips the current value held by TopicsManager for this id: a subscribed topic is
    // unsubscribed and an unsubscribed one is subscribed. The row itself is not changed here.
    if (TopicsManager.getInstance().getTopicSubject(topicId).getValue())
      TopicsManager.getInstance().unsubscribe(topicId, null);
    else
      TopicsManager.getInstance().subscribe(topicId, null);
  }

  @Override
  public void clean() {

    // unsubscribe
    if (subscriptionNotification != null) {
      subscriptionNotification.unsubscribe();
      subscriptionNotification = null;
    }

    if (subscriptionTopic != null) {
      subscriptionTopic.unsubscribe();
      subscriptionTopic = null;
    }

    if (subscriptionPress != null) {
      subscriptionPress.unsubscribe();
      subscriptionPress = null;
    }

    if (subscriptionStatusNotification != null) {
      subscriptionStatusNotification.unsubscribe();
      subscriptionStatusNotification = null;
    }

    if (subscriptionStatusTopic != null) {
      subscriptionStatusTopic.unsubscribe();
      subscriptionStatusTopic = null;
    }

    super.clean();
  }

  private void updateList() {

    List<SettingsItem> settingsItems = new ArrayList<>();

    // Rows follow the order of the status list. Stations that StationManager does not know are
    // skipped, so they get no switch, topic or press rows.
    for (NotificationByStation notificationByStation : notificationByStations) {
      Station station = StationManager.getInstance().getStation(notificationByStation.getStationId());
      if (station == null) {
        continue;
      }

      // With stationId set, only the matching station adds rows. For example, a status list of
      // stations s1 and s2 with stationId s2 gives rows only for s2.
      if (stationId == null || stationId.equals(station.getId()))  { // show only station info

        settingsItems.add(new NotificationsSettingsItem(notificationByStation));

        // show topics if available, enabled as they are subscribed
        if (station.getNotificationTopics() != null) {
          for (NotificationTopic notificationTopic : station.getNotificationTopics()) {
            // Topic rows show the subscription of the topic id that their toggle changes.
            settingsItems.add(new TopicsSettingsItem(notificationTopic, TopicsManager.getInstance().getTopicSubject(notificationTopic.getId()).getValue()));
          }
        }

        // Press rows appear only after the category pairing has stored a list under this station's
        // id, so they can arrive after the station and topic rows.
        if (mapPressNotifications.containsKey(station.getId())) {
          for (PressTopic pressTopic : mapPressNotifications.get(station.getId())) {
              settingsItems.add(new PressSettingsItem(pressTopic, pressTopic.isActive()));
          }
        }
      }
    }

    if (settingsItemAdapter == null) {

      // The first build attaches a new adapter and one divider. Later builds only swap the item
      // list, which avoids stacking another decoration on each update.
      settingsItemAdapter = new SettingsItemAdapter(settingsItems);
      recyclerView.setAdapter(settingsItemAdapter);
      recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_recycler_divider));
    } else
      settingsItemAdapter.setSettingsItems(settingsItems);

  }

  private void notificationSettingsItemClicked(NotificationsSettingsItem notificationsSettingsItem) {

    Log.d(TAG, "item clicked" + notificationsSettingsItem.getPrimaryText());

    // new status is the opposite of the current one
    boolean status;
    // The new value is the opposite of the row's current enabled flag, so an enabled station is
    // turned off and the reverse.
    status = !BooleanUtil.getBooleanValue(notificationsSettingsItem.getNotificationByStation().getEnabled());

    // send analytics
    AnalyticsManager.getInstance().trackNotificationStatusChange(notificationsSettingsItem.getNotificationByStation().getStationId(),
      status);

    // change status
    NotificationManager.getInstance().setNotificationStatus(notificationsSettingsItem.getNotificationByStation().getStationId(), status);

  }

  /**
   * Stores the station id under the key that the field initializer reads back; passing null gives
   * the all-stations screen.
   */
  public static UIObject createUIObject(UIComponent parent, String stationId) {
    UIObject notificationsSettings = new UIObject(TYPENAME, parent);

    notificationsSettings.getPrivateParams().addAttribute(new UIAttribute(PARAM_NOTTIFICATION_STATION, stationId));
    return notificationsSettings;
  }

  @Override
  public String getTitle() {
    return StringsManager.getInstance().getString(R.string.an_notifications_settings);
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }
}
