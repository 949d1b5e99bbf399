/*
 * Coordinates playback for one app-wide instance, which local players and screens reach through Rx
 * subjects rather than direct calls. play routes a stream to a purchase screen, an HTML bus, a
 * control entry, or either the local player (as an EntryAction) or a Cast receiver, depending on
 * playbackLocation. Every state change is funnelled through updateEntry into a replaying subject,
 * so lastEvent and what subscribers last saw stay in step. Channel lists for the chosen station,
 * progress persistence, a sleep timer and AlarmManager alarms all feed the same state. initialize
 * must run before getInstance is used, and the Cast setup inside init is posted to the main
 * looper, so Cast fields can still be null right after construction.
 */
package com.fenvitor.player.library.managers.media;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.BillingActivity;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.AlarmReceiver;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.player.library.ui.engine.views.station.OpenHtmlBus;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Singleton that also listens to the Cast RemoteMediaClient; it is only registered as a listener
 * inside loadRemoteMedia, after castSession is known to be non-null.
 */
public class PlayerManager implements RemoteMediaClient.Listener {
    private static final String TAG = PlayerManager.class.getSimpleName();
    private static PlayerManager instance = null;
    /**
     * Prefix for per-stream progress keys in the default SharedPreferences; the stream id is
     * appended, so each stream keeps its own saved position.
     */
    private static final String KEY_LAST_PROGRESS = "last_progress_";
    /**
     * Matched against the lower-cased URL, so ".PLS" and ".pls" both take the playlist path in
     * play.
     */
    private final static String PLS_EXT = ".pls";

    private Context context;
    private Subscription channelsSubscription = null;
    private Subject<EntryEvent, EntryEvent> entryEventSubject;
    private Subject<EntryAction, EntryAction> entryActionSubject;
    private Subject<TrackDataEvent, TrackDataEvent> trackDataEventSubject;
    private Subject<ProgressEvent, ProgressEvent> progressEventSubject;
    /**
     * Public so other code can push sleep timer events directly; startSleepTimer emits progress
     * and done events here.
     */
    public Subject<SleepTimerDataEvent, SleepTimerDataEvent> sleepTimerDataEventSubject;
    public Subject<AlarmDataEvent, AlarmDataEvent> alarmDateEventSubject;
    private Subscription sleepTimerSubscription;
    /**
     * Seconds of the most recent progress event, whatever stream it came from; internalPlay and
     * onApplicationConnected multiply it by 1000 for Cast start positions.
     */
    private int lastProgress;
    private EntryPlayer entryPlayer;
    private String stationId = null;
    private Observable<EntryEvent> entryEventObservable;
    /**
     * Returns null until initialize has been called.
     */
    public static PlayerManager getInstance() {
        return instance;
    }
    private SharedPreferences sharedPreferences;
    /**
     * Mirrors the last event passed through updateEntry; Cast paths call getLastEvent().getEntry()
     * without a null check, so they assume at least one event has been emitted.
     */
    private EntryEvent lastEvent;
    private List<Channel> channels;
    private AlarmState alarmState = new AlarmState();
    private CastSession castSession;
    private RemoteMediaClient.ProgressListener castProgressListener;

    private MediaRouteSelector mediaRouteSelector;
    private MediaRouter mediaRouter;
    private CastContext castContext;
    private SessionManagerListener<CastSession> castSessionSessionManagerListener;
    /**
     * Wall-clock start of the current Cast play period, or 0 when none is running; state events
     * use it to report elapsed milliseconds.
     */
    private long playStartTime = 0;
    private Handler mainHandler;
    private Stream lastStream = null;

    @Override
    public void onStatusUpdated() {
        // Maps the receiver's player state onto EntryEvent states, keeping the entry of the last
        // event; any state not listed here produces no event.
        switch (castSession.getRemoteMediaClient().getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                getInstance().updateEntry(
                        new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.NONE, 0)
                );
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                getInstance().updateEntry(
                        new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.STARTED, 0)
                );
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                getInstance().updateEntry(
                        new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PAUSED, 0)
                );
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                getInstance().updateEntry(
                        new EntryEvent(getLastEvent().getEntry(), EntryEvent.State.PREPARING, 0)
                );
                break;

        }
    }

    @Override
    public void onMetadataUpdated() {

    }

    @Override
    public void onQueueStatusUpdated() {

    }

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

    @Override
    public void onAdBreakStatusUpdated() {

    }

    /**
     * Switching station stops playback only if the current entry's channel belongs to another
     * station or to no known station. The channel subscription is replaced only when the id really
     * changes, ignoring case; on the first call stationId is null, and equalsIgnoreCase(null) is
     * false, so it always subscribes.
     */
    public void initStation(final String newStationId) {
        Log.d(TAG, "Init player manager for station:" + newStationId);
        if (lastEvent != null && lastEvent.getEntry() != null) {
            Station playStation = StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId());
            if (playStation == null || !playStation.getId().equals(newStationId)) {
                Log.d(TAG, "Station changed. Stop stream" + newStationId);
                stop();
            }
        }
        if (!newStationId.equalsIgnoreCase(stationId)) {
            if (channelsSubscription != null) {
                channelsSubscription.unsubscribe();
            }
            this.stationId = newStationId;
            channelsSubscription = ChannelsManager.getInstance().subscribeToChannels(stationId, new Action1<List<Channel>>() {
                                                                                         @Override
                                                                                         public void call(List<Channel> allChannels) {
                                                                                             updateChannels(allChannels);
                                                                                         }
                                                                                     }
            );
        }
    }

    /**
     * Decides which entry the channel list implies. If the current stream still exists in its
     * channel, nothing is emitted and playback continues. Otherwise playback stops and the new
     * entry is the channel's first stream when that is a CTL stream, else the first stream of the
     * first channel. The default is built before anything else, so the list and its first
     * channel's streams must not be empty.
     */
    private void updateChannels(List<Channel> channels) {
        Log.d(TAG, "Update channels for station:" + stationId);
        EntryEvent newEvent = null;
        this.channels = channels;
        newEvent = new EntryEvent(channels.get(0).getStreams().get(0), EntryEvent.State.NONE, 0);
        if (lastEvent != null && lastEvent.getEntry() != null) {
            Stream currentStream = lastEvent.getEntry();
            Channel channelWhereStreamFound = null;
            for (Channel channel : channels) {
                if (channel.getId().equals(currentStream.getChannel().getId())) {
                    channelWhereStreamFound = channel;
                    for (Stream stream : channel.getStreams()) {
                        if (stream.getId().equals(currentStream.getId())) {
                            // The stream survived the update, so leave the current event
                            // untouched.
                            return;
                        }
                    }
                    // Channel ids are taken as unique, so the search ends at the first match even
                    // if the stream is gone.
                    break;
                }
            }
            stop();
            if (channelWhereStreamFound != null && channelWhereStreamFound.getStreams().size() > 0 && channelWhereStreamFound.getStreams().get(0).getType() == Stream.TypeEnum.CTL) {
                newEvent = new EntryEvent(channelWhereStreamFound.getStreams().get(0), EntryEvent.State.NONE, 0);
            }
        }
        updateEntry(newEvent);
    }


    private void init() {
        // Size one keeps only the newest event, so a late subscriber gets the current state at
        // once.
        entryEventSubject = ReplaySubject.createWithSize(1);
        // replay(1).autoConnect shares one upstream subscription, connected on the first
        // subscriber, and hands the last event to every later subscriber.
        entryEventObservable = entryEventSubject.observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation()).replay(1).autoConnect();
        entryActionSubject = PublishSubject.create();
        progressEventSubject = PublishSubject.create();
        trackDataEventSubject = PublishSubject.create();
        sleepTimerDataEventSubject = PublishSubject.create();
        alarmDateEventSubject = PublishSubject.create();

        // Route selection is limited to the Cast application id held in resources.
        mediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent
                        .categoryForCast(context.getResources().getString(R.string.google_cast_id)))
                .build();

        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Services not available. Cast is not possible");
        } else {
            // Set up the media router and cast session on the main thread
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mediaRouter = MediaRouter.getInstance(context);
                        mediaRouter.addCallback(mediaRouteSelector, new MediaRouter.Callback() {
                            @Override
                            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                                // Route callbacks run on the main thread, which is why this setup
                                // is posted to mainHandler.
                                playbackLocation = PlaybackLocation.CAST;
                                super.onRouteSelected(router, route);
                            }

                            @Override
                            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                                playbackLocation = PlaybackLocation.LOCAL;
                                super.onRouteUnselected(router, route);
                            }

                            @Override
                            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                                super.onRouteUnselected(router, route, reason);
                            }
                        });

                        castContext = CastContext.getSharedInstance(context);

                        // An already connected session from before this instance existed is picked
                        // up here, so playback location starts as CAST in that case.
                        castSession = castContext.getSessionManager().getCurrentCastSession();
                        // Must run before addSessionManagerListener, because it assigns the
                        // listener field that is registered next.
                        setupCastListener();
                        castContext.getSessionManager().addSessionManagerListener(
                                castSessionSessionManagerListener, CastSession.class);
                        if (castSession != null && castSession.isConnected()) {
                            playbackLocation = PlaybackLocation.CAST;
                        } else {
                            playbackLocation = PlaybackLocation.LOCAL;
                        }
                    } catch (Exception ex) {
                        // Any failure leaves Cast unset; playbackLocation keeps its LOCAL default
                        // and Cast paths return early while castSession is null.
                        Log.e(TAG, "fatal crash. most likely from play services");
                        ex.printStackTrace();
                    }
                }
            });

            IntentFilter statusFilter = new IntentFilter("com.google.android.gms.car.media.STATUS");
            // Reports the car media connection state: a "media_connected" status switches the
            // location to CAR, and any other status to LOCAL. It is registered only when Play
            // Services are available.
            BroadcastReceiver carMediaReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String status = intent.getStringExtra("media_connection_status");
                    boolean isConnectedToCar = "media_connected".equals(status);
                    Log.d(TAG, "car connection = " + isConnectedToCar);
                    if (isConnectedToCar) {
                        playbackLocation = PlaybackLocation.CAR;
                    } else {
                        playbackLocation = PlaybackLocation.LOCAL;
                    }
                }

            };
            context.registerReceiver(carMediaReceiver, statusFilter);

        }
    }

    public static void initialize(Context context) {
        // Each call builds a new instance and replaces the previous one, so subscriptions made on
        // an older instance no longer receive events.
        instance = new PlayerManager(context);
    }

    private PlayerManager(Context context) {
        this.context = context;
        // Created before init, because init posts the Cast setup to this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        init();
    }


    /**
     * The lookup runs synchronously inside subscribe, so the caller picks the thread; play uses
     * Schedulers.io. The emitted value may be null, which play treats as "keep the original URL".
     */
    private Observable<String> getUrlForPls(final String plsUrl) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String item = Util.findWorkingUrlForPls(plsUrl);
                subscriber.onNext(item);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Branch order matters: a premium check comes first, so a premium stream opens billing even
     * though it is playable. HTML and CTL streams are handled only when the stream is not
     * playable.
     */
    public void play(final Stream entry) {
        if (requiresPurchase(entry)) {
            Intent i = new Intent(context, BillingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (Util.isPlayable(entry)) {
            // Playlist URLs are resolved off the main thread, then played on it; if resolution
            // fails, the error is only logged and nothing plays. This path emits no NONE event
            // before internalPlay, unlike the direct path below.
            if (entry != null && entry.getUrl() != null && entry.getUrl().toLowerCase().endsWith(PLS_EXT)) {
                getUrlForPls(entry.getUrl())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String workingStreamFromPls) {
                                if (workingStreamFromPls != null) {
                                    // The stream object itself is changed, so later reads of its
                                    // URL, for example getLastStream, see the resolved address.
                                    entry.setUrl(workingStreamFromPls);
                                }
                                internalPlay(entry);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.e(TAG, "Could not get correct url", throwable);
                            }
                        });
            } else {
                EntryEvent eventToPlay = new EntryEvent(entry, EntryEvent.State.NONE, 0);
                // While casting with an existing event, the NONE event is held back, because
                // internalPlay compares the last event's entry with this one to decide whether to
                // resume at the saved position. Emitting first would always make them match. When
                // lastEvent is null it is emitted anyway, since internalPlay needs a last event.
                if (playbackLocation != PlaybackLocation.CAST || lastEvent == null) {
                    updateEntry(eventToPlay);
                }
                internalPlay(entry);
            }
        } else if (entry != null && entry.getType() == Stream.TypeEnum.HTML) {
            OpenHtmlBus.getInstance().post(entry.getUrl());
        } else if (entry != null && entry.getType() == Stream.TypeEnum.CTL) {
            // A CTL entry replaces the current one in state NONE, after stopping what was playing.
            stop();
            EntryEvent eventToPlay = new EntryEvent(entry, EntryEvent.State.NONE, 0);
            updateEntry(eventToPlay);
        }

    }

    /**
     * True only for a playable stream whose channel is marked premium while the user is not
     * premium.
     */
    private boolean requiresPurchase(Stream entry) {
        return Util.isPlayable(entry)
                && entry != null
                && entry.getChannel() != null
                && entry.getChannel().getPremiumContent()
                && !PlayBillingManager.getInstance().isPremiumUser();
    }

    /**
     * Triggered by the alarm: plays the stored stream and records analytics when there is one. A
     * non-repeating alarm is then disabled and subscribers get an empty AlarmDataEvent so they can
     * refresh.
     */
    public void playAlarmStream() {
        Stream streamToPlay = alarmState.getStreamToPlay();
        getInstance().play(streamToPlay);
        if (alarmState.getStreamToPlay() != null) {
            AnalyticsManager.getInstance().trackAlarmTriggered(
                    StationManager.getInstance().getStationForChannel(streamToPlay.getChannel().getId()),
                    streamToPlay.getId(),
                    streamToPlay.getName()
            );
        }
        if (!alarmState.isRepeat()) {
            alarmState.disable();
            alarmDateEventSubject.onNext(new AlarmDataEvent());
        }
    }

    /**
     * Records the stream as lastStream, then either drives the Cast receiver or sends a PLAY
     * action to local subscribers. Re-playing the entry already in the last event on Cast resumes
     * at lastProgress, for example 95 seconds becomes a 95000 ms start. Any other entry first
     * stops the remote media and loads from 0.
     */
    private void internalPlay(Stream entry) {
        if (entry != null) {
            lastStream = entry;
            if (playbackLocation == PlaybackLocation.CAST) {
                if (getLastEvent().getEntry() != null && getLastEvent().getEntry().getId().equals(entry.getId())) {
                    int startTime = getLastProgress() * 1000;
                    loadRemoteMedia(entry, startTime, true);
                } else {
                    pauseRemoteMedia();
                    loadRemoteMedia(entry, 0, true);
                }
            } else {
                entryActionSubject.onNext(
                        new EntryAction(EntryAction.Action.PLAY, entry)
                );
            }
        }
    }

    /**
     * Events are observed on the main thread; replay means the newest event arrives immediately on
     * subscribe.
     */
    public Subscription subscribeToEntryEvents(Action1<EntryEvent> action) {
        return entryEventObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Synchronized because events arrive from Cast callbacks, Rx schedulers and UI calls;
     * lastEvent and the subject are updated together under the lock. An event without an entry is
     * logged and dropped, leaving lastEvent unchanged.
     */
    public synchronized void updateEntry(EntryEvent event) {
        Log.d(TAG, "updateEntry " + event);
        if (event.getEntry() == null) {
            Log.e(TAG, "Events are incomplete....");
        } else {
            // With channels loaded, a PREPARING event is pushed to the subject twice in a row;
            // lastEvent still ends up as the given event.
            if (event.getState() == EntryEvent.State.PREPARING && channels != null && channels.size() > 0) {
                lastEvent = new EntryEvent(channels.get(0).getStreams().get(0), EntryEvent.State.NONE, 0);
                entryEventSubject.onNext(event);
            }
            lastEvent = event;
            entryEventSubject.onNext(event);
        }
    }

    /**
     * PublishSubject: a subscriber only receives actions sent after it subscribed, and errors are
     * silently ignored.
     */
    public Subscription subscribeToEntryAction(Action1<EntryAction> action) {
        return entryActionSubject.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public EntryEvent getLastEvent() {
        return lastEvent;
    }

    /**
     * On Cast this goes through pauseRemoteMedia, which stops the remote media and emits PAUSED.
     * Locally the entry, which may be null, travels with the PAUSE action.
     */
    public void pause(Stream entry) {
        if (playbackLocation == PlaybackLocation.CAST) {
            pauseRemoteMedia();
        } else {
            entryActionSubject.onNext(
                    new EntryAction(EntryAction.Action.PAUSE, entry)
            );
        }
    }

    public void pause() {
        pause(null);
    }

    public void stop() {
        play(null);
    }

    /**
     * Position is in seconds; the Cast path converts it to milliseconds, while the local SEEK
     * action carries the seconds unchanged.
     */
    public void seek(int positionSeconds) {
        if (playbackLocation == PlaybackLocation.CAST) {
            seekRemoteMedia(positionSeconds);
        } else {
            entryActionSubject.onNext(
                    new EntryAction(EntryAction.Action.SEEK, null, positionSeconds)
            );
        }
    }

    public Subscription subscribeToProgressEvent(Action1<ProgressEvent> action) {
        return progressEventSubject.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Progress is kept in memory for Cast resume and also persisted under the stream id, so
     * getLastProgress(Stream) can restore it later. apply writes asynchronously.
     */
    public void updateProgress(ProgressEvent progressEvent) {
        progressEventSubject.onNext(progressEvent);
        lastProgress = progressEvent.getProgress();
        if (progressEvent.getEntry() != null) {
            sharedPreferences.edit().putInt(KEY_LAST_PROGRESS + progressEvent.getEntry().getId(), progressEvent.getProgress()).apply();
        }
    }

    /**
     * Returns the persisted seconds for that stream, or 0 if none were ever saved.
     */
    public int getLastProgress(Stream stream) {
        int progress = sharedPreferences.getInt(KEY_LAST_PROGRESS + stream.getId(), 0);
        return progress;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public boolean isPlaying() {
        return lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED;
    }

    /**
     * The id comparison ignores case, and only a STARTED state counts as playing.
     */
    public boolean isStreamPlaying(String streamId) {
        return lastEvent != null && lastEvent.getEntry() != null
                && lastEvent.getEntry().getId().equalsIgnoreCase(streamId)
                && lastEvent.getState() == EntryEvent.State.STARTED;
    }

    public boolean isStreamPaused(String streamId) {
        return lastEvent != null && lastEvent.getEntry() != null
                && lastEvent.getEntry().getId().equalsIgnoreCase(streamId)
                && lastEvent.getState() == EntryEvent.State.PAUSED;
    }

    /**
     * Only YOUTUBE, MP4 and MPG entries count as video.
     */
    public boolean isPlayingVideo() {
        return lastEvent != null && lastEvent.getEntry() != null && (lastEvent.getEntry().getType() == Stream.TypeEnum.YOUTUBE ||
                lastEvent.getEntry().getType() == Stream.TypeEnum.MP4 ||
                lastEvent.getEntry().getType() == Stream.TypeEnum.MPG);
    }

    public void updateTrackData(TrackDataEvent trackDataEvent) {
        trackDataEventSubject.onNext(trackDataEvent);
    }


    public EntryPlayer getEntryPlayer() {
        return entryPlayer;
    }

    /**
     * Only stored here for other code to fetch.
     */
    public void setEntryPlayer(EntryPlayer entryPlayer) {
        this.entryPlayer = entryPlayer;
    }

    public Subscription subscribeToTrackDataEvent(Action1<TrackDataEvent> action) {
        return trackDataEventSubject.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public Subscription subscribeToSleepTimer(Action1<SleepTimerDataEvent> action) {
        return sleepTimerDataEventSubject.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public Subscription subscribeToAlarmReceiver(Action1<AlarmDataEvent> action) {
        return alarmDateEventSubject.subscribe(action, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    /**
     * Restarts any running timer. interval emits 0, 1, 2… each second, and takeWhile stops when
     * the count reaches minutes*60. For 1 minute, values 0 to 59 report 60 down to 1 seconds left,
     * then completion sends a done event and pauses playback. With 0 minutes the first value ends
     * it at once, so done and pause happen immediately.
     */
    public void startSleepTimer(final long minutes) {
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }
        sleepTimerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .takeWhile(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long secondsPassed) {
                        return secondsPassed != minutes * 60;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                               @Override
                               public void call(Long timePassed) {
                                   Log.i(TAG, "Sleep timer: timePassed:" + timePassed);
                                   SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(minutes * 60 - timePassed, SleepTimerDataEvent.Status.progress);
                                   sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   Log.e(TAG, throwable.getMessage(), throwable);
                               }
                           }, new Action0() {
                               @Override
                               public void call() {
                                   Log.i(TAG, "Sleep timer has been finished....");
                                   SleepTimerDataEvent sleepTimerDataEvent = new SleepTimerDataEvent(0, SleepTimerDataEvent.Status.done);
                                   sleepTimerDataEventSubject.onNext(sleepTimerDataEvent);
                                   PlayerManager.getInstance().pause();
                               }
                           }
                );

    }

    /**
     * Stops the countdown without sending any event; the old subscription stays in the field, and
     * unsubscribing it again does nothing.
     */
    public void cancelSleepTimer() {
        if (sleepTimerSubscription != null) {
            sleepTimerSubscription.unsubscribe();
        }
    }

    public boolean alarmActive() {
        return alarmState != null && alarmState.isEnabled();
    }

    /**
     * Stores the new state, then cancels every earlier alarm before scheduling again. The cancel
     * loop covers request codes 0 through Calendar.SATURDAY (7), matching the one-time code and
     * every weekday code used below.
     */
    public void handleAlarm(Context context, AlarmState alarmState) {
        this.alarmState = alarmState;
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("StreamToPlay", alarmState.getStreamToPlayUrl());
        // request code 0 for a one-time alarm, the day for a weekly one; the extras of the last
        // alarm set replace those kept before
        int reqId = 0;//must be the same for canceling
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reqId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // every alarm set before goes first, also when the alarm is switched off
        for (int day = reqId; day <= Calendar.SATURDAY; day++) {
            alarmMgr.cancel(PendingIntent.getBroadcast(context, day, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // A one-time alarm uses request code 0 and fires once at the exact date.
        if (alarmState.isEnabled()) {
            if (!alarmState.isRepeat()) {
                alarmMgr.set(AlarmManager.RTC, alarmState.getAlarmDate()
                        .getTimeInMillis(), pendingIntent);
            } else {
                // one weekly repeating alarm per selected day
                for (Integer selDay : alarmState.getRepeatCalendarDays()) {
                    // The date is cloned so that moving it to each weekday leaves the stored alarm
                    // date unchanged. If that weekday's time this week has already passed, it
                    // moves one week on: an alarm set on Wednesday for Monday 07:00 first fires
                    // the following Monday.
                    Calendar alarmDate = (Calendar) alarmState.getAlarmDate().clone();
                    alarmDate.set(Calendar.DAY_OF_WEEK, selDay);
                    if (alarmDate.getTimeInMillis() < System.currentTimeMillis()) {
                        alarmDate.add(Calendar.DAY_OF_YEAR, 7);
                    }
                    alarmMgr.setRepeating(AlarmManager.RTC, alarmDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
                            PendingIntent.getBroadcast(context, selDay, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }

        } else {
            // A disabled state is disabled again after the cancel loop so its own flags match.
            alarmState.disable();
        }
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    private void setupCastListener() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
        }

        // Sessions that start or resume take playback over to Cast; sessions that end or fail to
        // start or resume hand it back to the local player. While a session is ending, its remote
        // media is stopped first.
        castSessionSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                Log.d(TAG, "cast onSessionEnded");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                Log.d(TAG, "cast onSessionResumed");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                Log.d(TAG, "cast onSessionResumeFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                Log.d(TAG, "cast onSessionStarted");
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                Log.d(TAG, "cast onSessionStartFailed");
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
                Log.d(TAG, "cast onSessionStarting");
            }

            @Override
            public void onSessionEnding(CastSession session) {
                Log.d(TAG, "cast onSessionEnding");
                RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    remoteMediaClient.stop();
                }
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                Log.d(TAG, "cast onSessionResuming");
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                Log.d(TAG, "cast onSessionSuspended");
            }

            // Hands playback over to the receiver. If local playback was started or preparing, the
            // local player is paused and the same entry is loaded remotely at the last progress.
            private void onApplicationConnected(CastSession castSession) {
                PlayerManager.this.castSession = castSession;

                playStartTime = System.currentTimeMillis();

                if (lastEvent != null && (lastEvent.getState() == EntryEvent.State.STARTED || lastEvent.getState() == EntryEvent.State.PREPARING)) {
                    entryActionSubject.onNext(new EntryAction(EntryAction.Action.PAUSE, getLastEvent().getEntry()));
                    loadRemoteMedia(getLastEvent().getEntry(), getLastProgress() * 1000, true);
                }

                playbackLocation = PlaybackLocation.CAST;
            }

            // Switches back to local, restarts local playback if it was started, and reports the
            // Cast period as PAUSED with its elapsed milliseconds. If there is no last entry,
            // updateEntry drops that event.
            private void onApplicationDisconnected() {
                playbackLocation = PlaybackLocation.LOCAL;
                if (lastEvent != null && lastEvent.getState() == EntryEvent.State.STARTED) {
                    entryActionSubject.onNext(new EntryAction(EntryAction.Action.PLAY, getLastEvent().getEntry()));
                }
                updateEntry(new EntryEvent(
                        lastEvent != null ? lastEvent.getEntry() : null,
                        EntryEvent.State.PAUSED,
                        playStartTime > 0 ? System.currentTimeMillis() - playStartTime : 0
                ));
                playStartTime = 0;
            }
        };

    }

    /**
     * Does nothing without a session. Otherwise it closes the previous entry with a STOPPED event
     * carrying elapsed time, marks the new stream PREPARING and restarts the timer. All of that
     * happens before the client check, so those events are sent even when no client is available.
     */
    private void loadRemoteMedia(final Stream stream, int position, boolean autoPlay) {
        if (castSession == null) {
            return;
        }

        updateEntry(new EntryEvent(
                getLastEvent().getEntry(),
                EntryEvent.State.STOPPED,
                playStartTime > 0 ? System.currentTimeMillis() - playStartTime : 0
        ));
        updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
        playStartTime = System.currentTimeMillis();

        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // Removing before adding keeps this instance registered once, even after many loads.
        remoteMediaClient.removeListener(this);
        remoteMediaClient.addListener(this);
        // The previous progress listener is kept so it can be detached; otherwise progress from
        // the old stream would keep arriving under the old stream.
        if (castProgressListener != null) {
            remoteMediaClient.removeProgressListener(castProgressListener);
        }
        castProgressListener = new RemoteMediaClient.ProgressListener() {
                                                  @Override
                                                  public void onProgressUpdated(long progressMs, long durationMs) {
                                                      // Progress is reported only when the receiver gives
                                                      // a positive duration; milliseconds are cut to whole
                                                      // seconds, so 12999 ms becomes 12.
                                                      if (durationMs > 0) {
                                                          updateProgress(new ProgressEvent(stream, (int) (progressMs / 1000)));
                                                      }
                                                      Log.d(TAG, "cast progress " + progressMs + " " + durationMs);
                                                  }
                                              };
        remoteMediaClient.addProgressListener(castProgressListener, 1000);

        // Position is in milliseconds; autoPlay starts playback once loading is done.
        remoteMediaClient.load(buildMediaInfo(stream), autoPlay, position);
        updateEntry(new EntryEvent(
                        stream,
                        EntryEvent.State.PREPARING, 0
                )
        );
    }

    /**
     * The stream name becomes the subtitle and the channel name the title; the image is added only
     * when present. MP4 and YOUTUBE get a "video/" type and MP3, AAC, VORBIS and OPUS an "audio/"
     * type, each suffixed with the enum's toString. Any other type keeps "audio/mp3".
     */
    private MediaInfo buildMediaInfo(Stream stream) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, stream.getName());
        movieMetadata.putString(MediaMetadata.KEY_TITLE, stream.getChannel().getName());

        if (stream.getImage() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(stream.getImage())));
        }

        String contentType = "audio/mp3";
        if (stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.YOUTUBE) {
            contentType = "video/" + stream.getType().toString();
        } else if (stream.getType() == Stream.TypeEnum.MP3
                || stream.getType() == Stream.TypeEnum.AAC
                || stream.getType() == Stream.TypeEnum.VORBIS
                || stream.getType() == Stream.TypeEnum.OPUS) {
            contentType = "audio/" + stream.getType().toString();
        }

        return new MediaInfo.Builder(stream.getUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .setStreamDuration(stream.getDuration())
                .build();
    }

    /**
     * Reports PAUSED with elapsed time and clears the timer, then stops rather than pauses the
     * remote media. Resuming therefore means loading again, which internalPlay does at the saved
     * progress.
     */
    private void pauseRemoteMedia() {
        updateEntry(new EntryEvent(
                        getLastEvent().getEntry(),
                        EntryEvent.State.PAUSED,
                        playStartTime > 0 ? System.currentTimeMillis() - playStartTime : 0
                )
        );
        playStartTime = 0;
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                remoteMediaClient.stop();
            }
        }
    }

    private void seekRemoteMedia(int positionSeconds) {
        if (castSession != null) {
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                // Converts seconds to milliseconds, so 30 becomes 30000.
                remoteMediaClient.seek(positionSeconds * 1000);
            }
        }
    }

    /**
     * LOCAL until Cast routes or sessions, or the car broadcast, change it; play, pause and seek
     * branch on it.
     */
    private PlaybackLocation playbackLocation = PlaybackLocation.LOCAL;

    /**
     * Only a live entry can record. The action carries no entry, so the local player must act on
     * what it is already playing. The station is looked up only when the entry has a channel.
     * lastEvent must already be set.
     */
    public void startRecording() {
        Stream entry = lastEvent.getEntry();

        if (entry != null && entry.getLive()) {
            entryActionSubject.onNext(
                    new EntryAction(EntryAction.Action.START_RECORDING, null)
            );

            Station station = null;

            if (entry.getChannel() != null) {
                station = StationManager.getInstance().getStationForChannel(lastEvent.getEntry().getChannel().getId());
            }

            AnalyticsManager.getInstance().trackRecordingAction(station, lastEvent.getEntry());
        }
    }

    /**
     * Like startRecording, this requires lastEvent to be set and only acts on a live entry.
     */
    public void stopRecording() {
        if (lastEvent.getEntry() != null && lastEvent.getEntry().getLive()) {
            entryActionSubject.onNext(
                    new EntryAction(EntryAction.Action.STOP_RECORDING, null)
            );
        }
    }

    /**
     * Where playback is directed: the device itself, a Cast receiver, or a connected car.
     */
    public enum PlaybackLocation {
        LOCAL,
        CAST,
        CAR
    }

    public PlaybackLocation getPlaybackLocation() {
        return playbackLocation;
    }

    /**
     * The last non-null stream passed to internalPlay, including a playlist URL resolved in play.
     */
    public Stream getLastStream(){
        return lastStream;
    }
}
