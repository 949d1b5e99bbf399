/*
 * Records app usage events and uploads them in batches to a statistics API. Each public track
 * method builds a StatisticEvent, stamps it with the current network type and posts it to a
 * handler that runs on a background looper thread started in the constructor. That thread stores
 * each event in Realm and later uploads up to 100 stored events through the Retrofit service,
 * deleting them only after a successful response. A send runs 10 seconds after startup, and 60
 * seconds later after a store when none is pending, after a full batch, or after a failed
 * response.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.RealmManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Statistic;
import com.fenvitor.playerlibrary.model.Stream;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AudioNowAnalytics {
    private static final String TAG = AudioNowAnalytics.class.getSimpleName();

    /**
     * Largest number of events in one upload, and also the size that marks a batch as full, which
     * schedules a follow-up send.
     */
    private static final int SEND_BATCH_SIZE = 100;
    /**
     * 60 * 1000 = 60000 ms, so a scheduled send runs one minute later.
     */
    private static final long SEND_INTERVAL = 60 * 1000;

    /**
     * Message codes for the background handler: WHAT_WRITE carries one event to store, WHAT_SEND
     * starts an upload.
     */
    private static final int WHAT_WRITE = 1;
    private static final int WHAT_SEND = 2;
    /**
     * Bundle key under which trackEvent puts the event and handleMessage reads it back.
     */
    private static final String KEY_EVENT = "event";

    private ANRetrofit<StatisticsService> retrofit;
    /**
     * Assigned on the background thread, so it is null from construction until that thread runs.
     * Every use in this class checks for null first.
     */
    private Handler backgroundHandler;

    private ConnectivityManager cm;

    public AudioNowAnalytics(Context context) {
        Log.d(TAG, "init retrofit");
        // Base URL comes from a string resource, so the endpoint is set per build and not in code.
        retrofit = new ANRetrofit.Builder<StatisticsService>()
            .baseUrl(context.getString(R.string.an_player_api))
            .setService(StatisticsService.class)
            .build();
        Log.d(TAG, "init thread");
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Must come before the no-argument Handler below, which binds to the calling
                // thread's Looper and fails if that thread has none.
                Looper.prepare();

                backgroundHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == WHAT_WRITE) {
                            // The cast needs the event to be the StatisticEvent that trackEvent
                            // placed under KEY_EVENT.
                            StatisticEvent event = (StatisticEvent) msg.getData().getSerializable(KEY_EVENT);
                            storeEvent(event);
                        } else if (msg.what == WHAT_SEND) {
                            sendStatistics();
                        }
                    }
                };
                // First send runs 10000 ms after the loop starts, even if nothing new is tracked,
                // so events stored earlier and still in Realm get uploaded.
                backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, 10000);
                // Blocks for the life of the thread and handles messages in order, so stores and
                // sends never overlap on this thread.
                Looper.loop();
            }
        }.start();
        Log.d(TAG, "init cm");
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d(TAG, "done");
    }

    /**
     * Runs on the looper thread from a WHAT_SEND message. Takes every stored event, uploads the
     * first batch, and on success deletes exactly as many events as were sent.
     */
    private synchronized void sendStatistics() {
        try {
            Log.d(TAG, "Send statistics");
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            RealmResults<StatisticEvent> realmResult = realm.where(StatisticEvent.class)
                .findAll();
            // With nothing stored, no further send is scheduled here. The next storeEvent
            // schedules one.
            if (realmResult.size() == 0) {
                Log.d(TAG, "Could not find any statistic event to sent");
                return;
            }
            Log.d(TAG, "Found " + realmResult.size() + " entries");

            // The batch is taken from the front of realmResult, indices 0 to count - 1, the same
            // events the delete loop below removes.
            Statistic statistics = buildStatistics(realmResult, SEND_BATCH_SIZE);

            Log.d(TAG, "Send " + statistics.getEvents().size() + " entries");
            for (Event e : statistics.getEvents()) {
                Log.d(TAG, "Send " + e.getType().name() + " " + e.getName());
            }

            // execute() is synchronous, so the looper thread waits for the response and queued
            // WHAT_WRITE messages are handled only afterwards.
            Response response = retrofit.getService().uploadStatisticsEvents(statistics).execute();
            if (response.isSuccessful()) {

                Log.d(TAG, "delete statistics");
                realm.beginTransaction();
                // The results are live, so each deleteFirstFromRealm shifts the next event to the
                // front. Looping once per sent event removes exactly the uploaded ones: 250 stored
                // and 100 sent leaves 150.
                for (int i = 0; i < statistics.getEvents().size(); i++) {
                    StatisticEvent e = realmResult.first();
                    Log.d(TAG, "Delete " + e.getType() + " " + e.getName());
                    realmResult.deleteFirstFromRealm();
                }
                realm.commitTransaction();

                // A full batch means more events may be waiting
                if (backgroundHandler != null) {
                    // Example: 250 stored sends 100, then 100 after 60 s, then 50. The 50 is not a
                    // full batch, so no send is scheduled until a new event is stored.
                    if (statistics.getEvents().size() == SEND_BATCH_SIZE) {
                        backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                    }
                }
            } else {
                Log.e(TAG, "Fail to upload statistics event: " + response.code() + " " + response.message());
                if (backgroundHandler != null) {
                    // Events stay stored after a rejected upload, and the same front batch is
                    // tried again in 60 s.
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                }
            }
            Log.d(TAG, "Send finished");
        } catch (Exception e) {
            Log.d(TAG, "Error during sending statistics", e);
        }
    }

    /**
     * Runs on the looper thread from a WHAT_WRITE message. Writes one event in its own transaction
     * and makes sure an upload is pending.
     */
    private synchronized void storeEvent(StatisticEvent event) {
        try {
            Log.d(TAG, "storeEvent " + event.getType() + " " + event.getName());
            Realm realm = RealmManager.getInstance().getDefaultInstance();
            realm.beginTransaction();
            realm.copyToRealm(event);
            realm.commitTransaction();
            if (backgroundHandler != null) {
                // Only one pending send at a time. Five events stored within a minute all go out
                // in the single send scheduled by the first.
                if (!backgroundHandler.hasMessages(WHAT_SEND)) {
                    backgroundHandler.sendEmptyMessageDelayed(WHAT_SEND, SEND_INTERVAL);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not store statistic event", e);
        }
    }


    /**
     * The screen name becomes the event name. It is later turned into a NameEnum, and a name with
     * no match is sent with no name.
     */
    public void trackScreenView(Station station, String screenName) {
        trackEvent(new StatisticEvent(screenName, Event.TypeEnum.VIEW, station));
    }

    public void trackScreenView(Station station, String screenName, String item) {
        StatisticEvent event = new StatisticEvent(screenName, Event.TypeEnum.VIEW, station);
        event.setItemId(item);
        trackEvent(event);
    }

    /**
     * Tab events always use the name "tab". The tab index and label go in the item fields.
     */
    public void trackTabView(Station station, String index, String name) {
        StatisticEvent event = new StatisticEvent("tab", Event.TypeEnum.VIEW, station);
        event.setItemId(index);
        event.setItemName(name);
        trackEvent(event);
    }

    public void trackPlayerEvent(AnalyticsManager.PlayerEvent eventName, Station station, Stream stream, long duration) {
        StatisticEvent event = new StatisticEvent(eventName.name(), Event.TypeEnum.PLAYER, station);
        // Duration is set only for PAUSE, STOP, ERROR and END. Other player events leave it at
        // whatever StatisticEvent holds by default.
        if (eventName == AnalyticsManager.PlayerEvent.PAUSE || eventName == AnalyticsManager.PlayerEvent.STOP || eventName == AnalyticsManager.PlayerEvent.ERROR || eventName == AnalyticsManager.PlayerEvent.END) {
            event.setDuration(duration);
            Log.d(TAG, "duration=" + duration);
        }
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackPlayerAction(Station station, AnalyticsManager.PlayerAction action, String screenName) {
        StatisticEvent event = new StatisticEvent(action.name(), Event.TypeEnum.ACTION, station);
        if (screenName != null) {
            // Stored in lower case. buildStatistics upper-cases it again before
            // ScreenEnum.valueOf, so it must match a ScreenEnum name apart from case.
            event.setScreen(screenName.toLowerCase());
        }
        trackEvent(event);
    }

    public void trackCallAction(Station station, String phoneNumber) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.CALL, Event.TypeEnum.ACTION, station);
        event.setPhoneNumber(phoneNumber);
        trackEvent(event);
    }

    public void trackAction(Station station, String action) {
        trackEvent(new StatisticEvent(action, Event.TypeEnum.ACTION, station));
    }

    public void trackStreamAction(Station station, Stream stream, String action, String screen) {
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        // Stored as given, possibly null. A non-null value must match a ScreenEnum name apart from
        // case, or the whole send fails.
        event.setScreen(screen);
        trackEvent(event);
    }

    public void trackRecordingAction(Station station, Stream stream) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.START_AUDIO_RECORDING, Event.TypeEnum.ACTION, station);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackDeepLinkAction(Station station, String streamId) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.STREAM_DEEP_LINK, Event.TypeEnum.ACTION, station);
        event.setStreamId(streamId);
        trackEvent(event);
    }

    public void trackShareAction(Station station, Stream stream, String application) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SHARE, Event.TypeEnum.ACTION, station);
        event.setApplication(application);
        if (stream != null) {
            event.setStreamId(stream.getId());
        }
        trackEvent(event);
    }

    public void trackValueAction(String action, String value) {
        // The cast picks the StatisticEvent constructor that takes a station id string, so the
        // event has no station.
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, (String) null);
        event.setValue(value);
        trackEvent(event);
    }

    public void trackSocialAction(Station station, SocialItem item) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SOCIAL, Event.TypeEnum.ACTION, station);
        if (item != null) {
            event.setItemId(item.getId());
            event.setItemName(item.getName());
        }
        trackEvent(event);
    }

    public void trackNewsView(Station station, Article article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            event.setUrl(article.getWebsite());
            // When an article is given, its source must be non-null. The enum name is stored in
            // lower case and upper-cased back when sent.
            event.setSourceType(article.getSource().getType().name().toLowerCase());
        }
        trackEvent(event);
    }

    /**
     * Maps the connectivity type from AppStateManager to a NetworkEnum string. It falls back to
     * NONE when there is no AppStateManager instance or the type is neither WIFI nor MOBILE.
     */
    private String getNetworkType() {
        String network = null;
        int type = AppStateManager.NETWORK_NONE;
        if (AppStateManager.getInstance() != null) {
            type = AppStateManager.getInstance().getConnectivityType();
        }
        switch (type) {
            case AppStateManager.NETWORK_WIFI:
                network = Event.NetworkEnum.WIFI.toString();
                break;
            case AppStateManager.NETWORK_MOBILE:
                network = Event.NetworkEnum.MOBILE.toString();
                break;
            default:
                network = Event.NetworkEnum.NONE.toString();
        }
        return network;
    }

    /**
     * Common path for all tracked events. The network is recorded when the event is tracked, not
     * when it is sent, and storing happens later on the looper thread.
     */
    private void trackEvent(StatisticEvent event) {
        event.setNetwork(getNetworkType());
        Log.d(TAG, "trackEvent " + event.getType() + " " + event.getName() + " " + event.getNetwork());
        Message msg = new Message();
        msg.getData().putSerializable(KEY_EVENT, event);
        msg.what = WHAT_WRITE;
        // While backgroundHandler is still null, the message is not posted and the event is not
        // stored.
        if (backgroundHandler != null) {
            backgroundHandler.sendMessage(msg);
        }
    }

    /**
     * Converts the first min(size, batchSize) stored events to API events. For example, 250 stored
     * with a batch of 100 sends 100 and leaves 150. Name, type, network, source type and screen
     * are stored as strings and turned back into enums by upper-casing them and calling valueOf.
     * An unknown name leaves the API name unset. Any other unknown value throws
     * IllegalArgumentException, which ends the whole send in the catch of sendStatistics.
     */
    private Statistic buildStatistics(RealmResults<StatisticEvent> events, int batchSize) {
        Statistic statistics = new Statistic();
        statistics.setTimestamp(DateUtil.getUTCDate());
        List<Event> eventList = new ArrayList<>();
        int count = Math.min(events.size(), batchSize);
        for (int i = 0; i < count; i++) {
            Event eLib = new Event();
            // Reads by index in the results' order, so the sent events are the ones at the front
            // that sendStatistics deletes.
            StatisticEvent e = events.get(i);
            eLib.setTimestamp(e.getTimestamp());
            // An empty, null or unknown name leaves the API name unset. The type has no such check
            // and must be non-null.
            if (!StringUtil.isStringEmpty(e.getName())) {
                try {
                    eLib.setName(Event.NameEnum.valueOf(e.getName().toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "Unknown event name " + e.getName());
                }
            }
            eLib.setType(Event.TypeEnum.valueOf(e.getType().toUpperCase()));
            eLib.setStationId(e.getStationId());
            eLib.setDuration(e.getDuration());
            eLib.setItemName(e.getItemName());
            eLib.setItemId(e.getItemId());
            eLib.setStreamId(e.getStreamId());
            eLib.setApplication(e.getApplication());
            eLib.setItemId(e.getItemId());
            eLib.setPhoneNumber(e.getPhoneNumber());
            eLib.setUrl(e.getUrl());
            eLib.setValue(e.getValue());
            eLib.setReferer(e.getReferrer());
            eLib.setMessage(e.getMessage());
            eLib.setMessageDetails(e.getMessageDetails());
            if (e.getNetwork() != null) {
                // The network string comes from getNetworkType, which stores
                // NetworkEnum.toString(). The upper-cased value must name a NetworkEnum constant.
                eLib.setNetwork(Event.NetworkEnum.valueOf(e.getNetwork().toUpperCase()));
            }
            if (e.getSourceType() != null) {
                eLib.setSourceType(Event.SourceTypeEnum.valueOf(e.getSourceType().toUpperCase()));
            }
            if (e.getScreen() != null) {
                eLib.setScreen(Event.ScreenEnum.valueOf(e.getScreen().toUpperCase()));
            }
            eventList.add(eLib);
        }
        statistics.setEvents(eventList);
        return statistics;
    }

    public void trackInstallAction(Referrer referrer) {
        // Install events carry no station object. The cast selects the string station id
        // constructor, and the station id comes from the referrer when one is given.
        StatisticEvent event = new StatisticEvent(Event.NameEnum.INSTALL, Event.TypeEnum.ACTION, (String) null);
        if (referrer != null) {
            event.setReferrer(referrer.getValue());
            event.setStationId(referrer.getStationId());
            event.setStreamId(referrer.getStreamId());
            Log.d(TAG, "trackInstallAction " + event.getReferrer() + " " + event.getStationId() + " " + event.getStreamId());
        }
        trackEvent(event);
    }

    public void trackSmartNewsView(Station station, NewsArticle article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS_DETAIL, Event.TypeEnum.VIEW, station);
        if (article != null) {
            event.setUrl(article.getLink());
            // Source type is stored exactly as the article gives it. Unless it matches a
            // SourceTypeEnum name apart from case, the later send throws.
            event.setSourceType(article.getSourceType());
        }
        trackEvent(event);
    }

    public void trackSmartNewsOpenLink(Station station, NewsArticle article) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SMART_NEWS, Event.TypeEnum.ACTION, station);
        if (article != null) {
            event.setItemId(article.getId());
            event.setItemName(article.getTitle());
        }
        trackEvent(event);
    }

    public void trackError(Event.NameEnum eventName, Station station, String message, String details) {
        Log.d(TAG, "trackError " + eventName + " " + (station != null ? station.getId() : "-") + " " + message + " " + details);
        // Error events use the ERROR type. The message and details are stored unchanged and sent
        // as the message and message details fields.
        StatisticEvent event = new StatisticEvent(eventName, Event.TypeEnum.ERROR, station);
        event.setMessage(message);
        event.setMessageDetails(details);
        trackEvent(event);
    }

    public void trackWebAppView(Station station, String url) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    public void trackWebLinkView(Station station, String url) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBLINK, Event.TypeEnum.VIEW, station);
        event.setUrl(url);
        trackEvent(event);
    }

    // The event is built but not sent
    public void trackWebAppAction(Station station, String app, String item, String value, String message) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.WEBAPP, Event.TypeEnum.ACTION, station);
        event.setApplication(app);
        event.setItemId(item);
        event.setValue(value);
        event.setMessage(message);
    }

    public void trackChatEvent(Station station, String name, String id, Event.NameEnum action, Event.ScreenEnum screen) {
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        event.setItemName(name);
        event.setItemId(id);
        if (screen != null)
            event.setScreen(screen.toString());
        trackEvent(event);
    }

    public void trackChatView(Station station, String name, String id) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.CHAT_LIST, Event.TypeEnum.VIEW, station);
        event.setItemName(name);
        event.setItemId(id);
        trackEvent(event);
    }

    public void trackSleepTimeAction(Station station, String sleepTime) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.SLEEP_TIMER, Event.TypeEnum.ACTION, station);
        event.setValue(sleepTime);
        trackEvent(event);
    }

    public void trackAlarmAction(Station station, Event.NameEnum action, String value) {
        // The caller chooses the alarm event name, and the value goes to the value field
        // unchanged.
        StatisticEvent event = new StatisticEvent(action, Event.TypeEnum.ACTION, station);
        event.setValue(value);
        trackEvent(event);
    }

    public void trackNotificationOpened(Station station, String notificationId) {
        StatisticEvent event = new StatisticEvent(Event.NameEnum.PUSH_OPEN_APP, Event.TypeEnum.ACTION, station);
        event.setItemId(notificationId);
        trackEvent(event);
    }

    public void trackPurchaseAction(Station station, Event.NameEnum actionName) {
        StatisticEvent event = new StatisticEvent(actionName, Event.TypeEnum.ACTION, station);
        trackEvent(event);
    }

    public void trackTime(String stationId, Event.NameEnum view, long duration) {
        // Takes a station id string instead of a Station, so it uses the string constructor. The
        // duration is always set for TIME events.
        StatisticEvent event = new StatisticEvent(view, Event.TypeEnum.TIME, stationId);
        event.setDuration(duration);
        trackEvent(event);
    }
}
