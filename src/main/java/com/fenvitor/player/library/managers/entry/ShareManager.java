/*
 * Builds the links and messages for sharing stations and streams, opens the system share sheet,
 * and reports each share to analytics. Its constructor registers a receiver for a package-prefixed
 * action. On newer platforms the share sheet broadcasts that action back with the station and
 * stream ids. The receiver resolves the ids through StationManager and ChannelsManager and passes
 * them to AnalyticsManager.
 */
package com.fenvitor.player.library.managers.entry;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Sharing of stations and streams: the link that opens them in the app, the message that goes
 * with it, and the share sheet. The application the user shares with is reported to analytics.
 */
public class ShareManager {
    private static final String TAG = ShareManager.class.getSimpleName();

    /**
     * Extras on the share sheet's callback intent, so the receiver knows which station and stream
     * were shared.
     */
    private static final String EXTRA_STATION_ID = "share_station_id";
    private static final String EXTRA_STREAM_ID = "share_stream_id";

    private static ShareManager instance;

    private final Context context;
    /**
     * The callback intent and the receiver's filter both use this action, so they must build the
     * same string.
     */
    private final String actionChosen;

    /**
     * getInstance returns null until this runs.
     */
    public static void initialize(Context context) {
        // The application context keeps the singleton and its registered receiver from holding an
        // activity.
        instance = new ShareManager(context.getApplicationContext());
    }

    public static ShareManager getInstance() {
        return instance;
    }

    private ShareManager(Context context) {
        this.context = context;
        actionChosen = context.getPackageName() + ".SHARE_TARGET_CHOSEN";
        // The share sheet tells which application was picked
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the chosen component is absent, the share is still reported, with a null
                // application.
                ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
                onShared(intent.getStringExtra(EXTRA_STATION_ID), intent.getStringExtra(EXTRA_STREAM_ID),
                        chosen != null ? chosen.getPackageName() : null);
            }
        }, new IntentFilter(actionChosen));
    }

    /**
     * Link that opens the station (e.g. http://app.player.example/demo?stationId=s1)
     */
    public String getShareURL(Station station) {
        // A null station gives a link with no stationId, just the base URL and the application
        // path segment.
        return getShareUri(station != null ? station.getId() : null, null).toString();
    }

    /**
     * Text that goes with a shared station
     */
    public String getShareMessage(Station station) {
        // Without a station, the message names the app instead.
        String name = station != null ? station.getName() : context.getString(R.string.app_name);
        return String.format(getString(R.string.an_share_station_message), name);
    }

    /**
     * Opens the share sheet with the stream's message and link
     */
    public void shareStream(Stream stream) {
        // A null stream opens nothing and reports nothing.
        if (stream == null) {
            return;
        }
        Station station = getStation(stream);
        String stationId = station != null ? station.getId() : null;
        // For station s1 and stream x this gives base/app?stationId=s1&streamId=x. A stream with
        // no station gets only streamId.
        String url = getShareUri(stationId, stream.getId()).toString();
        String message = String.format(getString(R.string.an_share_stream_message), stream.getName(),
                station != null ? station.getName() : context.getString(R.string.app_name));

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, stream.getName());
        send.putExtra(Intent.EXTRA_TEXT, message + " " + url);

        Intent chooser;
        String title = getString(R.string.an_share);
        // The createChooser overload that takes an IntentSender exists only from API 22, so older
        // platforms take the plain branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent chosen = new Intent(actionChosen).setPackage(context.getPackageName());
            chosen.putExtra(EXTRA_STATION_ID, stationId);
            chosen.putExtra(EXTRA_STREAM_ID, stream.getId());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces
            // its extras with those of the latest share.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // the system adds the chosen component to it
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent callback = PendingIntent.getBroadcast(context, 0, chosen, flags);
            chooser = Intent.createChooser(send, title, callback.getIntentSender());
        } else {
            chooser = Intent.createChooser(send, title);
            // The picked app cannot be known here, so the share is reported at once with no
            // application, even if the sheet is then dismissed.
            onShared(stationId, stream.getId(), null);
        }
        // NEW_TASK is needed because the context is the application context, not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private void onShared(String stationId, String streamId, String application) {
        Log.d(TAG, "shared " + stationId + "/" + streamId + " with " + application);
        // Without analytics the share is only logged.
        if (AnalyticsManager.getInstance() == null) {
            return;
        }
        // Unknown ids or missing managers leave station or stream null; the nulls are still passed
        // to trackShareAction.
        Station station = stationId != null && StationManager.getInstance() != null ? StationManager.getInstance().getStation(stationId) : null;
        Stream stream = null;
        if (streamId != null && ChannelsManager.getInstance() != null) {
            stream = ChannelsManager.getInstance().getStream(streamId);
        }
        AnalyticsManager.getInstance().trackShareAction(station, stream, application);
    }

    private Uri getShareUri(String stationId, String streamId) {
        // cfg_share_url is the base, and the application name is appended as a path segment.
        Uri.Builder builder = Uri.parse(context.getString(R.string.cfg_share_url)).buildUpon()
                .appendPath(context.getString(R.string.cfg_application_name));
        if (stationId != null) {
            builder.appendQueryParameter("stationId", stationId);
        }
        if (streamId != null) {
            builder.appendQueryParameter("streamId", streamId);
        }
        return builder.build();
    }

    private Station getStation(Stream stream) {
        // The station is found through the stream's channel; it is null when the stream has no
        // channel.
        if (stream.getChannel() == null || StationManager.getInstance() == null) {
            return null;
        }
        return StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
    }

    private String getString(int id) {
        // The StringsManager pack is used when it exists, else the app resources.
        return StringsManager.getInstance() != null ? StringsManager.getInstance().getString(id) : context.getString(id);
    }
}
