/*
 * Keeps one AnalyticsManager per process and passes each tracking call on to several analytics
 * back ends held in fields: googleAnalytics, audioNowAnalytics, dpmgAnalytics, voaAnalytics,
 * rfiAnalyticsManager and Answers. Each method picks which of them get the event. initialize must
 * run before getInstance returns anything but null. The constructor builds the back ends,
 * subscribes to PlayerManager entry events, schedules a one-time install report and reports any
 * pending crash details. Player entry events go through processEntryEvent, which checks them
 * against lastEntryEvent before trackPlayerEvent sends them. Many methods are synchronized on the
 * instance, so the player subscription, the install handler and UI callers run one at a time
 * through them.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvitor.player.library.managers.CrashManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.Serializable;

import net.hockeyapp.android.objects.CrashDetails;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Analytics manager
 * - forwards tracking calls to Google Analytics, AudioNow and the other analytics implementations
 */
public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();
    /**
     * Preference key that is set to true once the install has been reported. The constructor reads
     * it to decide whether to schedule the report, and trackInstallAction reads it again so the
     * report is sent at most once.
     */
    private static final String KEY_SENT_INSTALL = "analytics_sent_install";

    /**
     * Assigned only by initialize. Until then getInstance returns null, and that includes the call
     * made by the delayed install handler.
     */
    private static AnalyticsManager instance;

    private Answers answers;

    private GoogleAnalytics googleAnalytics;
    private AudioNowAnalytics audioNowAnalytics;
    private DPMGAnalyticsManager dpmgAnalytics;
    private VOAAnalyticsMananager voaAnalytics;
    private RFIAnalyticsManager rfiAnalyticsManager;
    private Subscription subscriptionPlayerEvents;
    /**
     * Last player entry event whose state mapped to a PlayerEvent. processEntryEvent compares each
     * new event with it to pair stop-type events with a start of the same entry.
     */
    private EntryEvent lastEntryEvent;
    private SharedPreferences sharedPreferences;
    /**
     * Created only when the install flag is still false. It is bound to its own HandlerThread,
     * whose looper quits after handling the single delayed message.
     */
    private Handler handler;
    /**
     * Background thread that reports the crash details left in CrashManager at startup, if any.
     */
    private Thread crashThread;


    public void setGoogleAnalyticsId(String analytics) {
        googleAnalytics.setAnalyticsId(analytics);
    }

    public void setupProfile() {
        dpmgAnalytics.setProfile();
    }

    /**
     * A seek is sent to dpmgAnalytics as a PAUSE at the old position followed by a PLAY at the new
     * one. The order matters: the pause must come before the play resumes at the new position.
     * Both positions are passed through unchanged.
     */
    public void trackSeekEvent(Stream entry, long lastPosition, long newPosition) {
        dpmgAnalytics.writeEvent(PlayerEvent.PAUSE, entry, lastPosition);
        dpmgAnalytics.writeEvent(PlayerEvent.PLAY, entry, newPosition);
    }



    /**
     * trackScreenView and trackStationView send these constant names to audioNowAnalytics through
     * name(), so renaming a constant changes the reported value.
     */
    public enum ScreenName {
        react, splash, station, settings, programs_list, news_list, social_list, notifications_list, play_list,
        news_detail, webapp, smart_news_list, smart_news_detail, chat_list, press_article, press_category, alarm_clock,
        premium


    }

    public enum PlayerAction implements Serializable {
        PLAY, PAUSE, PREVIOUS, NEXT
    }

    /**
     * getPlayerEvent produces these from EntryEvent.State: STARTED gives PLAY, PAUSED gives PAUSE,
     * STOPPED gives STOP, END gives END and ERROR gives ERROR.
     */
    public enum PlayerEvent implements Serializable {
        PLAY, PAUSE, STOP, END, ERROR
    }

    public enum PlayerScreen {
        player, mini_player, micro_player, stream
    }

    public enum StreamAction {
        download, entry
    }

    public enum StreamActionScreen {
        preview, list
    }

    /**
     * trackAction and trackShareDialogAction send these names through name(), so the spelling of
     * each constant is the reported value.
     */
    public enum Action {
        settings, notifications,
        share_dialog_yes, share_dialog_no,
        purchase_premium, purchase_cancel, purchase_result_ok, purchase_result_failed, purchase_result_canceled
    }

    /**
     * The back ends are created before the player subscription, so processEntryEvent has every
     * field it uses once events start arriving.
     */
    private AnalyticsManager(Context context) {
        Profiler.getInstance().start(TAG + ":constructor");
        Log.d(TAG, "init google");
        googleAnalytics = new GoogleAnalytics(context);
        Log.d(TAG, "init audionow");
        audioNowAnalytics = new AudioNowAnalytics(context);
        Log.d(TAG, "init fabric");
        answers = Answers.getInstance();
        Log.d(TAG, "init dpmg");
        dpmgAnalytics = new DPMGAnalyticsManager(context);
        Log.d(TAG, "init voa");
        voaAnalytics = new VOAAnalyticsMananager(context);
        Log.d(TAG, "init rfi");
        rfiAnalyticsManager = new RFIAnalyticsManager(context);
        Log.d(TAG, "init player");
        // The subscription is kept in a field and sends every entry event to processEntryEvent.
        subscriptionPlayerEvents = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                processEntryEvent(entryEvent);
            }
        });
        Log.d(TAG, "init install");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The install report is only scheduled while the flag is false. trackInstallAction checks
        // the flag again before sending.
        if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {
            // A dedicated HandlerThread keeps the delayed install report off the caller's thread.
            HandlerThread ht = new HandlerThread("send_install");
            ht.start();
            handler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.d(TAG, "install handler");
                    // Goes through getInstance rather than the enclosing object, so it depends on
                    // initialize having assigned instance by the time the message fires.
                    AnalyticsManager.getInstance().trackInstallAction(ReferrerManager.getInstance().getReferrer());
                    // Quitting the looper ends the HandlerThread after this single message.
                    getLooper().quit();
                }
            };
            // Delays the install report by 30000 ms, that is 30 seconds after construction.
            handler.sendEmptyMessageDelayed(0, 30000);
        }
        Log.d(TAG, "init crash");
        // CrashManager.crashDetails is static. It is reported on a separate thread and then set to
        // null, so a later initialize does not report the same crash again.
        if (CrashManager.crashDetails != null) {
            crashThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    trackCrash(CrashManager.crashDetails);
                    CrashManager.crashDetails = null;
                }
            };
            crashThread.start();
        }
        Log.d(TAG, "done");
        Profiler.getInstance().end(TAG + ":constructor");
    }

    /**
     * Filters player entry events before tracking them. A stop-type state (END, PAUSED, STOPPED,
     * ERROR) is tracked only when the previous event was STARTED for the same entry id. A STARTED
     * is skipped when the previous event was already STARTED for that id. For example, STARTED(a),
     * STARTED(a), PAUSED(a), STOPPED(a) yields PLAY, nothing, PAUSE, nothing: the STOPPED follows
     * a PAUSED, not a STARTED.
     */
    private synchronized void processEntryEvent(EntryEvent entryEvent) {
        if (entryEvent.getEntry() != null && entryEvent.getEntry().getId() != null) {
            PlayerEvent playerEvent = getPlayerEvent(entryEvent.getState());

            if (playerEvent != null) {
                if (StationManager.getInstance() != null) {
                    // The station is found through the entry's channel id. An entry with no
                    // matching station is not tracked, but it still becomes lastEntryEvent further
                    // down.
                    Station station = StationManager.getInstance().getStationForChannel(entryEvent.getEntry().getChannel().getId());
                    if (station != null) {
                        boolean ok = true;

                        if (entryEvent.getState() == EntryEvent.State.END || entryEvent.getState() == EntryEvent.State.PAUSED
                                || entryEvent.getState() == EntryEvent.State.STOPPED || entryEvent.getState() == EntryEvent.State.ERROR) {
                            if (lastEntryEvent == null || lastEntryEvent.getState() == null
                                    || lastEntryEvent.getEntry() == null || !entryEvent.getEntry().getId().equals(lastEntryEvent.getEntry().getId())
                                    || lastEntryEvent.getState() != EntryEvent.State.STARTED) {
                                ok = false;
                            }
                        } else if (entryEvent.getState() == EntryEvent.State.STARTED) {
                            if (lastEntryEvent != null && lastEntryEvent.getEntry() != null && lastEntryEvent.getEntry().getId().equals(entryEvent.getEntry().getId())
                                    && lastEntryEvent.getState() == EntryEvent.State.STARTED) {
                                ok = false;
                            }
                        }

                        if (ok) {
                            // Integer division turns the event time into whole thousands, so
                            // 125999 becomes 125.
                            trackPlayerEvent(playerEvent, station, entryEvent.getEntry(), entryEvent.getTime() / 1000L);

                        }
                    }
                }
                // Updated for every event whose state maps to a PlayerEvent, whether or not it was
                // tracked. Events whose state maps to null leave it unchanged.
                lastEntryEvent = entryEvent;
            }
        }
    }

    /**
     * States that no case lists return null, and processEntryEvent then ignores the event.
     */
    private PlayerEvent getPlayerEvent(EntryEvent.State state) {
        PlayerEvent playerEvent = null;
        switch (state) {
            case STARTED:
                playerEvent = PlayerEvent.PLAY;
                break;
            case PAUSED:
                playerEvent = PlayerEvent.PAUSE;
                break;
            case STOPPED:
                playerEvent = PlayerEvent.STOP;
                break;
            case END:
                playerEvent = PlayerEvent.END;
                break;
            case ERROR:
                playerEvent = PlayerEvent.ERROR;
                break;
        }
        return playerEvent;
    }

    /**
     * Each call builds a fresh instance, running all constructor work again, including a new
     * player subscription.
     */
    public static void initialize(Context context) {
        instance = new AnalyticsManager(context);
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * A null stream returns before any back end is called. dpmgAnalytics ignores the time argument
     * and gets the entry player's last play position multiplied by 1000, so 42 becomes 42000.
     */
    public synchronized void trackPlayerEvent(PlayerEvent event, Station station, Stream stream,long time) {
        if (stream == null) {
            return;
        }
        googleAnalytics.trackPlayerEvent(event, station, stream, time);
        audioNowAnalytics.trackPlayerEvent(event, station, stream, time);
        dpmgAnalytics.writeEvent(event, stream, PlayerManager.getInstance().getEntryPlayer().getLastPlayPosition() * 1000L);
        voaAnalytics.trackActionStream(event, stream);
    }

    public synchronized void trackDownloadEvent(Stream stream) {
        googleAnalytics.trackDownloadEvent(stream);
    }

    /**
     * A null station returns early. Otherwise the view goes to all five back ends and to Answers,
     * with the station name as the content name.
     */
    public synchronized void trackStationView(Station station) {
        if (station == null) {
            return;
        }
        googleAnalytics.trackScreenView("Station - " + station.getName());
        audioNowAnalytics.trackScreenView(station, ScreenName.station.name());
        dpmgAnalytics.writeView("AppHome");
        voaAnalytics.trackStateHomePage();
        rfiAnalyticsManager.trackStationView();
        answers.logContentView(new ContentViewEvent().putContentName(station.getName()));
    }

    /**
     * Without a station, audioNowAnalytics gets null for it. The settings screen is also sent to
     * voaAnalytics.
     */
    public synchronized void trackScreenView(ScreenName screen) {
        googleAnalytics.trackScreenView(screen);
        audioNowAnalytics.trackScreenView(null, screen.name());
        if (screen == ScreenName.settings) {
            voaAnalytics.trackStateSettings();
        }
    }

    /**
     * news_list also writes the dpmg "NewsIndex" view and the voa news index state.
     * notifications_list also goes to voa. All other screens reach only googleAnalytics and
     * audioNowAnalytics.
     */
    public synchronized void trackScreenView(Station station, ScreenName screen) {
        googleAnalytics.trackScreenView(screen);
        audioNowAnalytics.trackScreenView(station, screen.name());
        if (screen == ScreenName.news_list) {
            dpmgAnalytics.writeView("NewsIndex");
            voaAnalytics.trackStateNewsIndex();
        }
        if (screen == ScreenName.notifications_list) {
            voaAnalytics.trackStateNotifications();

        }
    }


    /**
     * The id goes only to audioNowAnalytics. googleAnalytics receives just the screen.
     */
    public synchronized void trackScreenView(Station station, ScreenName screen, String id) {
        googleAnalytics.trackScreenView(screen);
        audioNowAnalytics.trackScreenView(station, screen.name(), id);
    }

    public synchronized void trackNewsView(Station station, Article article) {
        googleAnalytics.trackScreenView(ScreenName.news_detail);
        audioNowAnalytics.trackNewsView(station, article);
    }

    public synchronized void trackSmartNewsView(Station station, NewsArticle article) {
        Log.d(TAG, "trackSmartNewsView " + article.getId());
        googleAnalytics.trackScreenView(ScreenName.smart_news_detail);
        audioNowAnalytics.trackSmartNewsView(station, article);
        voaAnalytics.trackActionArticleView(article);
    }

    public synchronized void trackSmartNewsOpenLink(Station station, NewsArticle article) {
        Log.d(TAG, "trackSmartNewsOpenLink " + article.getId());
        googleAnalytics.trackOpenSmartNewsArticleEvent(station, article);
        audioNowAnalytics.trackSmartNewsOpenLink(station, article);
    }

    /**
     * Only audioNowAnalytics records player actions. The screen's name is sent as a string.
     */
    public synchronized void trackPlayerAction(Station station, PlayerAction action, PlayerScreen screen) {
        audioNowAnalytics.trackPlayerAction(station, action, screen.name());
    }

    /**
     * The same as the overload above but with no screen, which passes null as the screen name.
     */
    public synchronized void trackPlayerAction(Station station, PlayerAction action) {
        audioNowAnalytics.trackPlayerAction(station, action, null);
    }


    public synchronized void trackCallAction(Station station, String phoneNumber) {
        Log.d(TAG, "trackCallAction " + phoneNumber);
        audioNowAnalytics.trackCallAction(station, phoneNumber);
        voaAnalytics.trackActionDial();
        googleAnalytics.trackCallEvent(station, phoneNumber);
        dpmgAnalytics.writeAction("call_to_listen");
    }

    public synchronized void trackAction(Station station, Action action) {
        audioNowAnalytics.trackAction(station, action.name());
    }

    public synchronized void trackStreamAction(Station station, Stream stream, StreamAction action, StreamActionScreen screen) {
        audioNowAnalytics.trackStreamAction(station, stream, action.name(), screen.name());
    }

    public synchronized void trackRecordingAction(Station station, Stream stream) {
        audioNowAnalytics.trackRecordingAction(station, stream);
    }

    /**
     * audioNowAnalytics and googleAnalytics get the stream even when it is null. voaAnalytics is
     * called only for a non-null stream.
     */
    public synchronized void trackShareAction(Station station, Stream stream, String application) {
        audioNowAnalytics.trackShareAction(station, stream, application);
        googleAnalytics.trackShareEvent(station, stream, application);
        if (stream != null) {
            voaAnalytics.trackActionShare(stream, application);
        }
    }

    public synchronized void trackChangeQualityAction(ChannelsManager.Quality value) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.QUALITY.toString(), value.name());
        voaAnalytics.trackActionSelectQuality(value);
    }

    public synchronized void trackChangeLanguageAction(String value) {
        audioNowAnalytics.trackValueAction(Event.NameEnum.LANGUAGE.toString(), value);
    }

    public synchronized void trackDeepLinkAction(Station station, String streamId) {
        audioNowAnalytics.trackDeepLinkAction(station, streamId);
    }

    public synchronized void trackSocialAction(Station station, SocialItem socialItem) {
        audioNowAnalytics.trackSocialAction(station, socialItem);
        googleAnalytics.trackSocialEvent(station, socialItem);
        voaAnalytics.trackActionSocialLink(socialItem);
    }

    /**
     * The flag is re-checked under the instance lock, so repeated or concurrent calls send the
     * install only once. The flag is written after both sends, so if a send throws it stays false.
     * apply() updates the in-memory value at once and writes it to disk in the background.
     */
    public synchronized void trackInstallAction(Referrer referrer) {
        if (!sharedPreferences.getBoolean(KEY_SENT_INSTALL, false)) {
            Log.d(TAG, "trackInstallAction referrer=" + referrer);
            audioNowAnalytics.trackInstallAction(referrer);
            googleAnalytics.trackInstallEvent(referrer);
            sharedPreferences.edit().putBoolean(KEY_SENT_INSTALL, true).apply();
        }
    }

    public synchronized void trackShareDialogAction(Station station, Action action) {
        audioNowAnalytics.trackAction(station, action.name());
        googleAnalytics.trackShareDialogEvent(station, action);
    }

    public synchronized void trackAppLoadError() {
    }

    public synchronized void trackStationLoadError(String stationId) {
    }

    /**
     * Goes to the String-id overload that takes an Event.NameEnum, with the name LAYOUT. The
     * station is looked up through StationManager.
     */
    public synchronized void trackLayoutError(String stationId, String description, String details) {
        trackError(stationId, Event.NameEnum.LAYOUT, description, details);
    }

    /**
     * Error overloads without an Event.NameEnum pass null as the name to audioNowAnalytics. The
     * String-id variants resolve the station through StationManager.getStation first.
     */
    public synchronized void trackError(Station station, String description, String details) {
        audioNowAnalytics.trackError(null, station, description, details);
    }

    public synchronized void trackError(String stationId, String description, String details) {
        trackError(StationManager.getInstance().getStation(stationId), description, details);
    }

    /**
     * The message is the throwable's own message. The details come from throwableToString, which
     * repeats that message as its first line.
     */
    public synchronized void trackError(Station station, Throwable throwable) {
        audioNowAnalytics.trackError(null, station, throwable.getMessage(), throwableToString(throwable));
    }

    public synchronized void trackError(String stationId, Throwable throwable) {
        trackError(StationManager.getInstance().getStation(stationId), throwable);
    }

    public synchronized void trackError(Station station, String message, Throwable throwable) {
        audioNowAnalytics.trackError(null, station, message, throwableToString(throwable));
    }

    public synchronized void trackError(String stationId, String message, Throwable throwable) {
        trackError(StationManager.getInstance().getStation(stationId), message, throwable);
    }

    public synchronized void trackError(String stationId, Event.NameEnum name, String description, Throwable throwable) {
        trackError(StationManager.getInstance().getStation(stationId), name, description, throwable);
    }

    public synchronized void trackError(String stationId, Event.NameEnum name, String description, String details) {
        trackError(StationManager.getInstance().getStation(stationId), name, description, details);
    }

    public synchronized void trackError(Station station, Event.NameEnum name, String description, Throwable throwable) {
        trackError(station, name, description, throwableToString(throwable));
    }

    public synchronized void trackError(Station station, Event.NameEnum name, String description, String details) {
        audioNowAnalytics.trackError(name, station, description, details);
    }

    /**
     * Returns null for a null throwable. Otherwise it builds the message line, if there is a
     * message, followed by one line per stack frame, each ending in a newline. For example,
     * message "boom" with frames A.f and B.g gives "boom\nA.f(...)\nB.g(...)\n".
     */
    private String throwableToString(Throwable throwable) {
        String stackTrace = null;
        if (throwable != null) {
            StringBuilder sb = new StringBuilder();
            if (throwable.getMessage() != null) {
                sb.append(throwable.getMessage() + "\n");
            }
            if (throwable.getStackTrace() != null) {
                for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
                    sb.append(stackTraceElement.toString() + "\n");
                }
            }

            stackTrace = sb.toString();
        }
        return stackTrace;
    }

    public synchronized void trackWebAppView(Station station, String url) {
        audioNowAnalytics.trackWebAppView(station, url);
        googleAnalytics.trackWebAppView(url);
    }

    public synchronized void trackWebLinkView(Station station, String url) {
        audioNowAnalytics.trackWebLinkView(station, url);
        googleAnalytics.trackWebLinkView(url);
    }

    public synchronized void trackWebAppAction(Station station, String url, String eventType, String target, String label) {
        audioNowAnalytics.trackWebAppAction(station, url, eventType, target, label);
        googleAnalytics.trackWebAppEvent(station, url, eventType, target, label);
    }

    public synchronized void trackChatEvent(Station station, String chatTopicName, String chatTopicId, Event.NameEnum name, Event.ScreenEnum actionScreen) {
        audioNowAnalytics.trackChatEvent(station, chatTopicName, chatTopicId, name, actionScreen);
        googleAnalytics.trackChatEvent(station, name, chatTopicName);
        voaAnalytics.trackActionChat();
    }

    /**
     * Goes to audioNowAnalytics with the topic name and id, to googleAnalytics as the chat_list
     * screen, and to voaAnalytics as the chat index state.
     */
    public synchronized void trackChaView(Station station, String chatTopicName, String chatTopicId) {
        audioNowAnalytics.trackChatView(station, chatTopicName, chatTopicId);
        googleAnalytics.trackScreenView(ScreenName.chat_list);
        voaAnalytics.trackStateChatIndex();
    }

    public synchronized void trackSleepTimerAction(Station station, String minutes) {
        audioNowAnalytics.trackSleepTimeAction(station, minutes);
        googleAnalytics.trackSleepTimer(station, minutes);
    }

    /**
     * Not synchronized itself, but it delegates to the synchronized three-argument
     * trackScreenView, with the rss id as the id.
     */
    public void trackPressArticleView(Station station, String rssId) {
        trackScreenView(station, ScreenName.press_article, rssId);
    }

    public void trackPressCategoryView(Station station, String categoryId) {
        trackScreenView(station, ScreenName.press_category, categoryId);
    }

    public void trackAlarmView(Station station) {
        trackScreenView(station, ScreenName.alarm_clock);
    }

    /**
     * audioNowAnalytics gets the stream id under PLAY_ALARM_CLOCK. googleAnalytics gets the stream
     * name under "PlayAlarmClock".
     */
    public void trackAlarmTriggered(Station station, String streamId, String streamName) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.PLAY_ALARM_CLOCK, streamId);
        googleAnalytics.trackAlarm(station, "PlayAlarmClock", streamName);
    }

    /**
     * Both back ends get the stream id here: audioNowAnalytics under ALARM_CLOCK and
     * googleAnalytics under "PlayAlarm".
     */
    public void trackAlarmSaved(Station station, String streamId) {
        audioNowAnalytics.trackAlarmAction(station, Event.NameEnum.ALARM_CLOCK, streamId);
        googleAnalytics.trackAlarm(station, "PlayAlarm", streamId);
    }

    /**
     * A null tab counts as audio. "audio" and "video" pick the matching voa state. Any other value
     * gets only the programs_list screen view.
     */
    public synchronized void trackProgramsListScreenView(Station station, String playlistTypeTab) {
        trackScreenView(station, ScreenName.programs_list);
        if (playlistTypeTab != null) {
            if (playlistTypeTab.equals("audio")) {
                voaAnalytics.trackStateAudioIndex();
            } else if (playlistTypeTab.equals("video")) {
                voaAnalytics.trackStateVideoIndex();
            }
        } else {
            voaAnalytics.trackStateAudioIndex();
        }
    }

    public void trackProgramsListChannelScreenView(Channel channel) {
        voaAnalytics.trackStateChannel(channel);
    }

    public void trackAboutScreenView() {
        voaAnalytics.trackStateAboutApp();
    }

    public void trackLicensesScreenView() {
        voaAnalytics.trackStateLicensesPage();
    }

    public void trackNotificationStatusChange(String stationId, boolean notificationStatus) {
        voaAnalytics.trackActionSelectNotification(notificationStatus);
    }

    /**
     * The URL is tagged by voaAnalytics first, and dpmgAnalytics then tags the result. Swapping
     * the two calls changes which tagger sees the other's output.
     */
    public String appendToUrl(String url) {
        String voaTaggedUrl = voaAnalytics.updateURL(url);
        String finalurl = dpmgAnalytics.updateURL(voaTaggedUrl);
        return finalurl;
    }


    /**
     * Reports a crash as an ERROR with no station. The message is the first line of the stack
     * trace and the details are the full trace.
     */
    public void trackCrash(CrashDetails crashDetails){
        if (crashDetails != null) {
            audioNowAnalytics.trackError(Event.NameEnum.ERROR, null, getCrashMessage(crashDetails), crashDetails.getThrowableStackTrace());
        }
    }

    /**
     * Takes the text before the first newline. For example, "java.lang.X: msg\n\tat A.f" gives
     * "java.lang.X: msg". Returns null when there are no details or no trace.
     */
    private String getCrashMessage(CrashDetails crashDetails) {
        if (crashDetails != null && crashDetails.getThrowableStackTrace() != null) {
            return crashDetails.getThrowableStackTrace().split("\n")[0];
        } else {
            return null;
        }
    }

    /**
     * Returns the trace from the first newline onward, keeping that leading newline. It returns
     * null when there is no newline or when the trace starts with one.
     */
    private String getCrashDetail(CrashDetails crashDetails) {
        String stackTrace = null;
        if (crashDetails != null && crashDetails.getThrowableStackTrace() != null) {
            String fullStackTrace = crashDetails.getThrowableStackTrace();
            int stackTraceStart = fullStackTrace.indexOf('\n');
            if (stackTraceStart > 0) {
                stackTrace = fullStackTrace.substring(stackTraceStart);
            }
        }
        return stackTrace;
    }

    public void trackNotificationOpened(String stationId, String firebaseId) {
        audioNowAnalytics.trackNotificationOpened(StationManager.getInstance().getStation(stationId), firebaseId);
    }

    /**
     * The station is looked up twice, once for each back end. googleAnalytics gets the event name
     * after passing it through its own convertEventName.
     */
    public void trackPurchaseAction(String stationId, Event.NameEnum name) {
        audioNowAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(stationId), name);
        String eventName = googleAnalytics.convertEventName(name.toString());
        googleAnalytics.trackPurchaseAction(StationManager.getInstance().getStation(stationId), eventName);
    }


    public void trackTabView(Station station, String id, String tabName) {
        audioNowAnalytics.trackTabView(station, id, tabName);
    }


    /**
     * Foreground time is reported under APPLICATION, against the station id from
     * ApplicationManager.getLastStationId.
     */
    public void trackAppForegroundTime(long timeOn) {
        Log.d(TAG,"trackAppForegroundTime "+timeOn);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.APPLICATION,timeOn);
    }

    /**
     * Splash load time is reported under SPLASH, against the same last station id as the
     * foreground time.
     */
    public void trackLoadTime(long loadTime) {
        Log.d(TAG,"trackLoadTime "+loadTime);
        audioNowAnalytics.trackTime(ApplicationManager.getLastStationId(), Event.NameEnum.SPLASH,loadTime);
    }

    public void trackArticleAudioAction(NewsArticle article,String playerSessionId , PlayerEvent playerEvent) {
        voaAnalytics.trackActionArticle(article, playerSessionId, playerEvent);
    }
}
