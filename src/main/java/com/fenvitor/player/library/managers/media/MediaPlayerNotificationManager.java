/*
 * Keeps one foreground notification for the player service in step with PlayerManager. A single
 * instance, created by init, subscribes to entry events and progress events. A STARTED event
 * builds a notification with RemoteViews and makes the service a foreground service. Progress
 * events rebuild those views and post them again under the same ID, and any other terminal state
 * takes the notification down. The notification's play button sends a broadcast whose action is
 * unique to the package, and PlayBtnReceiver turns it into a pause. builderReady and builder are
 * shared state: they are valid only between showing and dismissing the notification.
 */
package com.fenvitor.player.library.managers.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Global mini player manager of all MediaPlayers
 */
public class MediaPlayerNotificationManager {

    private static final String TAG = MediaPlayerNotificationManager.class.getSimpleName();
    private static final String LOG_TAG = MediaPlayerNotificationManager.class.getSimpleName();
    /**
     * The same ID goes to startForeground and to notify, so each progress update replaces the
     * foreground notification rather than adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    private ExoPlayerService service = null;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder builder = null;
    private Notification miniPlayerNotification = null;
    private Subscription subscriptionEvent;
    private Subscription subscriptionProgress;
    private Stream stream;
    private PlayBtnReceiver playBtnReceiver;

    /**
     * Set in the constructor to the package name plus a suffix, and used both as the play-button
     * intent's action and as the receiver's filter, so the two always match.
     */
    private String INTENT_FILTER_NAME_PLAY_RADIO = "";

    private Handler timeDisplayHandler = new Handler();
    /**
     * The position that was last drawn. onPlayProgress skips the rebuild when a tick reports this
     * same value, and showNotification resets it to 0 through createRemoteView(0).
     */
    private int lastPosition = 0;
    /**
     * Set only at the end of showNotification and cleared in dismissNotification, so progress
     * ticks never touch a null builder.
     */
    private boolean builderReady = false;

    private static MediaPlayerNotificationManager instance;

    /**
     * The earlier instance's subscriptions and receiver are released before it is replaced, so
     * calling init again leaves no duplicate listeners that would show, update or pause twice.
     */
    public static void init(ExoPlayerService context) {
        // cleanup just in case
        if (instance != null) {
            instance.clean();
        }

        instance = new MediaPlayerNotificationManager(context);
    }

    private MediaPlayerNotificationManager(final ExoPlayerService service) {
        this.service = service;
        this.INTENT_FILTER_NAME_PLAY_RADIO = service.getPackageName() + "_PLAY_RADIO";

        // A null entry, or the state PAUSED, ERROR, END or STOPPED, removes the notification, and
        // STARTED shows it. Any other state passes through the switch with no effect.
        subscriptionEvent = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent entryEvent) {
                if (entryEvent.getEntry() == null) {
                    dismissNotification();
                } else {
                    switch (entryEvent.getState()) {
                        case STARTED:
                            showNotification(entryEvent.getEntry());
                            break;
                        case PAUSED:
                        case ERROR:
                        case END:
                        case STOPPED:
                            dismissNotification();
                            break;
                    }
                }
            }
        });

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        subscriptionProgress = PlayerManager.getInstance().subscribeToProgressEvent(new Action1<ProgressEvent>() {
            @Override
            public void call(ProgressEvent progressEvent) {
                onPlayProgress(progressEvent.getProgress());
            }
        });
    }

    /**
     * Builds new views on each call and records time as lastPosition. It reads the stream field,
     * so it must run only after showNotification has set it. A stream that is not live shows
     * "current / duration", and a live stream shows "current - " followed by the live label.
     */
    private RemoteViews createRemoteView(int time) {
        lastPosition = time;

        final RemoteViews miniPlayerView = new RemoteViews(service.getPackageName(),
                R.layout.an_player_notification);

        // image (just the logo)
        miniPlayerView.setImageViewResource(R.id.image, R.drawable.an_player_notification_icon);

        // title and current time
        miniPlayerView.setTextViewText(R.id.title, stream.getName());
        miniPlayerView.setTextViewText(R.id.current_time, TimeUtil.formatTime(time));

        if (!stream.getLive()) {
            miniPlayerView.setTextViewText(R.id.separator, "/");
            miniPlayerView.setTextViewText(R.id.stream_length,
                    TimeUtil.formatTime(stream.getDuration()));
        } else {
            miniPlayerView.setTextViewText(R.id.separator, "-");
            miniPlayerView.setTextViewText(R.id.stream_length, StringsManager.getInstance().getString(R.string.an_live));
        }

        //play button
        Intent playIntent = new Intent(INTENT_FILTER_NAME_PLAY_RADIO);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across every rebuild
        // instead of creating a new one each tick.
        PendingIntent pendingPlayIntent = PendingIntent.getBroadcast(service, 0,
                playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        miniPlayerView.setOnClickPendingIntent(R.id.play_btn, pendingPlayIntent);

        return miniPlayerView;
    }

    /**
     * Stores the stream and builds the content intent for the station that owns the stream's
     * channel. It then registers the play-button receiver, builds the notification at time 0 and
     * promotes the service to the foreground. builderReady is set last, after the builder is
     * complete.
     */
    private synchronized  void showNotification(Stream stream) {
        Log.d(TAG, "showNotification");
        if (service != null) {
            this.stream = stream;

            timeDisplayHandler = new Handler(service.getMainLooper());

            // notification icon
            int icon = R.drawable.an_player_notification_icon;
            long when = System.currentTimeMillis();

            final Intent notificationIntent = new Intent(service, SingleScreenActivity.class);

            // CLEAR_TOP together with SINGLE_TOP brings an existing SingleScreenActivity forward
            // with the new station extra instead of stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra(SingleScreenActivity.KEY_STATION_ID,
                    StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getId());

            final PendingIntent contentIntent = PendingIntent.getActivity(service, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //Receiver to listen to play button
            if (playBtnReceiver == null) {
                playBtnReceiver = new PlayBtnReceiver();
                IntentFilter intentFilter = new IntentFilter(INTENT_FILTER_NAME_PLAY_RADIO);
                service.registerReceiver(playBtnReceiver, intentFilter);
            }

            // v4 support NotificationCompat
            builder = new NotificationCompat.Builder(service, ApplicationManager.getInstance().getMediaChannelId());
            builder.setSmallIcon(icon);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setContentIntent(contentIntent);

            //RemoteView in order to update the time shown, otherwise would need to remove and post the notification again
            builder.setContent(createRemoteView(0));
            builder.setTicker(service.getString(R.string.app_name));

            service.startForeground(NOTIFICATION_ID, builder.build());

            builderReady = true;
        }
    }

    /**
     * Example: if 12 was last drawn and a tick reports 12, nothing happens. A tick of 13 redraws
     * with 13 and notifies again. Exceptions are caught here so a failed update does not reach the
     * progress subscription.
     */
    private synchronized void onPlayProgress(int position) {
        if (builderReady && position != lastPosition) {
            try {
                builder.setContent(createRemoteView(position));
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stopForeground(true) also removes the notification. Clearing builderReady makes progress
     * ticks do nothing until the next STARTED event.
     */
    private synchronized void dismissNotification() {
        Log.d(LOG_TAG, "dismissNotification");
        if (timeDisplayHandler != null) {
            timeDisplayHandler.removeCallbacksAndMessages(null);
        }

        if (service != null) {
            service.stopForeground(true);
        }

        builderReady = false;
        builder = null;
    }

    /**
     * A tap on the notification's button always pauses, whatever the current state is.
     */
    private class PlayBtnReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "onReceive");
            PlayerManager.getInstance().pause();
        }
    }

    /**
     * Ends the two PlayerManager subscriptions and unregisters the play button receiver.
     */
    private void clean() {
        if (playBtnReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered. The exception is caught so that the two unsubscribes below still
                // run.
                service.unregisterReceiver(playBtnReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "play button receiver already unregistered");
            }
            playBtnReceiver = null;
        }
        if (subscriptionEvent != null) {
            subscriptionEvent.unsubscribe();
            subscriptionEvent = null;
        }

        if (subscriptionProgress != null) {
            subscriptionProgress.unsubscribe();
            subscriptionProgress = null;
        }
    }
}
