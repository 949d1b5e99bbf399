/*
 * Runs the single active EntryPlayer in a background service and drives it from PlayerManager's
 * action stream. Once the app is initialized, initExoPlayer subscribes to entry actions and
 * events. handleAction turns PLAY, PAUSE, SEEK and recording actions into calls on the player,
 * creating it through start, which shows preroll ads and builds the player when the ad closes.
 * Audio focus is requested before playing and abandoned on pause or switch, except for YouTube
 * players. handleAction, handleEvent and onDestroy share the service's monitor, and the destroyed
 * flag keeps late callbacks from starting work after shutdown.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvitor.player.library.managers.Initializer;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

public class ExoPlayerService extends Service {
    private static final String TAG = ExoPlayerService.class.getSimpleName();

    private AudioManager audioManager;
    private State state = State.WAIT;
    /**
     * The current player; null before the first PLAY, after an error event for its entry, and
     * while a new one waits behind preroll ads.
     */
    private EntryPlayer player = null;
    /**
     * Set when a transient focus loss paused playback, so the next focus gain resumes it; a user
     * pause never sets it.
     */
    private boolean autoResume = false;
    /**
     * volatile because the initialization and ad callbacks read it outside the service's lock.
     */
    private volatile boolean destroyed = false;
    private Subscription entryActionSubscription;
    private Subscription entryEventSubscription;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a LocalBinder that hands out this service instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Player setup waits for app initialization. If no Initializer exists yet it is created
        // here, and a failed initialization stops the service.
        if (isAppInitialized()) {
            initExoPlayer();
        } else {
            if (Initializer.getInstance() == null) {
                Initializer.initialize(getApplication());
            }
            Initializer.getInstance().subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        Log.d(TAG, "initialized of app was successful");
                        initExoPlayer();
                    } else {
                        Log.d(TAG, "initialized of app failed");
                        stopSelf();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Shares the monitor with the synchronized handlers, so no action or event is
        // half-processed while the service shuts down. Both subscriptions are assigned together in
        // initExoPlayer, so one null check covers both.
        synchronized (this) {
            destroyed = true;
            if (entryActionSubscription != null) {
                entryActionSubscription.unsubscribe();
                entryEventSubscription.unsubscribe();
            }
            if (player != null) {
                player.stop();
                player = null;
                PlayerManager.getInstance().setEntryPlayer(null);
            }
            if (audioManager != null) {
                audioManager.abandonAudioFocus(afChangeListener);
            }
        }
        super.onDestroy();
    }

    private boolean isAppInitialized() {
        return (Initializer.getInstance() != null && Initializer.getInstance().isInitialized() &&
                ApplicationManager.getInstance() != null && ApplicationManager.getInstance().getApplication() != null);
    }

    private void initExoPlayer() {
        // The initialization callback can arrive after onDestroy; returning here keeps a destroyed
        // service from subscribing.
        if (destroyed) {
            return;
        }
        audioManager = (AudioManager) getApplicationContext().getSystemService(getApplicationContext().AUDIO_SERVICE);

        entryActionSubscription = PlayerManager.getInstance().subscribeToEntryAction(new Action1<EntryAction>() {
            @Override
            public void call(EntryAction action) {
                handleAction(action);
            }
        });
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                handleEvent(event);
            }
        });
        MediaPlayerNotificationManager.init(this);
    }

    /**
     * An ERROR event for the current entry drops the reference without stopping the player, so the
     * next PLAY for any entry goes through start and builds a new player.
     */
    private synchronized void handleEvent(EntryEvent event) {
        // set player to null on error
        if (player !=null && event.getState() == EntryEvent.State.ERROR &&
                event.getEntry().getId() !=null &&
                event.getEntry().getId().equals(player.getEntry().getId())) {
            player = null;
        }
    }


    /**
     * Publishes PREPARING, then builds the player only when the preroll ad closes, and only if the
     * service is alive and no player was set meanwhile. Clearing player first makes every action
     * except PLAY a no-op during the ad. If getPlayer returns null, for a missing URL or denied
     * focus, the entry state falls back to NONE.
     */
    private void start(final Stream stream) {
        player = null;
        PlayerManager.getInstance().updateEntry(new EntryEvent(stream, EntryEvent.State.PREPARING, 0));
        AdsManager.getInstance().showPrerollAds(stream, new AdsManager.AdsListener() {
            @Override
            public void onTriggerAdClosed() {
                Log.d(TAG, "onTriggerAdClosed");
                if (player == null && !destroyed) {
                    player = getPlayer(stream);
                    PlayerManager.getInstance().setEntryPlayer(player);
                    if (player == null) {
                        PlayerManager.getInstance().updateEntry(new EntryEvent(null, EntryEvent.State.NONE, 0));
                    }
                }
            }
        });
    }

    // compares entry ids by value, treating two null ids as equal
    private static boolean sameId(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }


    private synchronized void handleAction(EntryAction action) {
        Log.d(TAG, "handleAction " + action);
        // The same entry id resumes the existing player through play(), which requests focus
        // first. A different entry stops the old player, gives up focus unless it was a YouTube
        // player, and starts the new one.
        if (action.getAction() == EntryAction.Action.PLAY) {
            if (player == null) {
                Log.d(TAG, "createPlayer");
                start(action.getEntry());
            } else {
                if (action.getEntry() != null && sameId(player.getEntry().getId(), action.getEntry().getId())) {
                    Log.d(TAG, "resume");
                    play();
                } else {
                    Log.d(TAG, "stop and create");
                    player.stop();
                    if (!(player instanceof YoutubePlayer)) {
                        audioManager.abandonAudioFocus(afChangeListener);
                    }
                    start(action.getEntry());
                }
            }
        } else if (action.getAction() == EntryAction.Action.PAUSE) {
            // A PAUSE with no entry pauses whatever is playing; one naming another entry is
            // ignored.
            if (player != null) {
                if (action.getEntry() == null || sameId(action.getEntry().getId(), player.getEntry().getId())) {
                    Log.d(TAG, "pause");
                    player.pause();
                    if (!(player instanceof YoutubePlayer)) {
                        audioManager.abandonAudioFocus(afChangeListener);
                    }
                }
            }
        } else if (action.getAction() == EntryAction.Action.SEEK) {
            if (player != null) {
                Log.d(TAG, "seek");
                // getProgress returns milliseconds while the action value is in seconds, so
                // newPosition is scaled to match lastPosition for analytics: a value of 90 gives
                // 90000. The seek is tracked only while playing.
                long lastPosition = player.getProgress();
                long newPosition = action.getValue() * 1000;
                player.seekToPosition(action.getValue());
                if (PlayerManager.getInstance().isPlaying()) {
                    AnalyticsManager.getInstance().trackSeekEvent(player.getEntry(), lastPosition, newPosition);
                }
            }
        } else if (action.getAction() == EntryAction.Action.START_RECORDING) {
            if (player != null) {
                Log.d(TAG, "start recording");
                player.startRecording();
            }
        } else if (action.getAction() == EntryAction.Action.STOP_RECORDING) {
            if (player != null) {
                Log.d(TAG, "stop recording");
                player.stopRecording();
            }
        }
    }

    /**
     * result starts at 1, the value of AUDIOFOCUS_REQUEST_GRANTED, so YouTube players skip the
     * focus request and still play. A denied request only logs and never calls play.
     */
    private void play() {
        int result = 1;
        if (!(player instanceof YoutubePlayer)) {
            // Request audio focus for playback
            result = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "got audioFocus");
            player.play();
        } else {
            Log.d(TAG, "play: result=" + result);
        }
    }

    /**
     * Focus is requested before construction, and AudioPlayer already sets playWhenReady in its
     * constructor. MP4 gets VideoPlayer, YOUTUBE gets YoutubePlayer, and every other type, Opus
     * and Vorbis included, gets AudioPlayer, which picks its own renderer. Returns null when the
     * entry or URL is null or focus is denied.
     */
    private EntryPlayer getPlayer(Stream entry) {
        EntryPlayer result = null;
        if (entry != null && entry.getUrl() != null) {
            int audioResult = 1;
            if (entry.getType() != Stream.TypeEnum.YOUTUBE) {
                audioResult = audioManager.requestAudioFocus(afChangeListener,
                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            if (audioResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                if (entry.getType() == Stream.TypeEnum.MP4) {
                    result = new VideoPlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.OPUS) {
                    result = new AudioPlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.VORBIS) {
                    result = new AudioPlayer(getApplicationContext(), entry);
                } else if (entry.getType() == Stream.TypeEnum.YOUTUBE) {
                    result = new YoutubePlayer(getApplicationContext(), entry);
                } else {
                    result = new AudioPlayer(getApplicationContext(), entry);
                }
            } else {
                Log.d(TAG, "getPlayer: result=" + audioResult);
            }
        } else {
            Log.e(TAG, "Cannot get player, entry or url are null");
        }
        return result;

    }

    /**
     * YouTube players are left alone. A transient loss pauses a STARTED player and sets
     * autoResume, so the next gain resumes it. A permanent loss pauses without setting autoResume
     * and gives up focus, so playback waits for a new PLAY. Other focus change codes are ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "onAudioFocusChange " + focusChange);
                    if (player == null || player instanceof YoutubePlayer) {
                        return;
                    }

                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        // Pause and resume once focus comes back
                        if (player != null &&
                                PlayerManager.getInstance().getLastEvent().getState() ==
                                        EntryEvent.State.STARTED) {
                            Log.d(TAG, "pause because of audio focus loss transient");
                            autoResume = true;
                            player.pause();
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Resume playback
                        if (autoResume) {
                            autoResume = false;
                            if (player != null) {
                                player.play();
                            }
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        // Stop playback
                        if (player != null &&
                                PlayerManager.getInstance().getLastEvent().getState() ==
                                        EntryEvent.State.STARTED) {
                            Log.d(TAG, "pause because of audio focus loss");
                            player.pause();
                        }
                        audioManager.abandonAudioFocus(afChangeListener);
                    }
                }
            };


    private enum State {
        PLAY, PREPARE, WAIT, PAUSE, ERRROR
    }

    /**
     * Lets clients bound in the same process reach the service object directly.
     */
    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }
}
