/*
 * Reports player, social, share, screen and other app events to Google Analytics through two
 * trackers, one app-specific and one global. Every event and screen view goes to both with the
 * same category, action, label and value. The constructor reads the app name and global id, then
 * calls setAnalyticsId, which creates both trackers. Each public track method turns app objects
 * into those strings and hands them to trackEvent or trackScreenView. getType maps a stream to one
 * of four type labels, and two helpers turn underscore names into joined capitalised words.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.DataManager;
import com.fenvitor.player.library.managers.Referrer;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.utils.Actions;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalytics {
    private static final String TAG = GoogleAnalytics.class.getSimpleName();

    // google analytics
    private com.google.android.gms.analytics.GoogleAnalytics analytics;
    private Tracker tracker;
    private Tracker globalTracker;
    private String appId;
    private String globalId;
    /**
     * Index order matters: getType uses 0 and 2 for audio and video and adds 1 for recorded
     * streams.
     */
    private String[] types = new String[]{"Audio - Live", "Audio - Rec", "Video - Live", "Video - Rec"};

    // constructor
    public GoogleAnalytics(Context context) {
        Log.d(TAG, "construct");
        analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context);
        appId = context.getString(R.string.cfg_application_name);
        globalId = context.getString(R.string.cfg_google_analytics_global);
        // set app specific id
        setAnalyticsId(context.getString(R.string.cfg_google_analytics));
        Log.d(TAG, "/construct");
    }

    // turn stream into analytics type
    private String getType(Stream stream) {
        // Stream types not listed keep index 0 and count as audio. Example: an MP4 stream that is
        // not live gives 2 + 1 = 3, "Video - Rec".
        int index = 0;
        switch (stream.getType()) {
            case AAC:
            case MP3:
            case OPUS:
            case VORBIS:
                index = 0;
                break;
            case MP4:
            case MPG:
            case YOUTUBE:
                index = 2;
                break;
        }

        if (!stream.getLive()) {
            index++;
        }
        return types[index];
    }

    // player stuff
    public void trackPlayerEvent(AnalyticsManager.PlayerEvent event, Station station, Stream stream, long millis) {
        // STOP, END and PAUSE each send two events with millis as the value, and ERROR sends one.
        // Any other event, such as PLAY, sends nothing.
        if (event == AnalyticsManager.PlayerEvent.STOP || event == AnalyticsManager.PlayerEvent.END
                || event == AnalyticsManager.PlayerEvent.PAUSE) {
            trackEvent("Player-Type", getType(stream), station.getName() + " - " + stream.getName(), millis);
            trackEvent("Player-Station", station.getName(), getType(stream) + " - " + stream.getName(), millis);
        } else if (event == AnalyticsManager.PlayerEvent.ERROR) {
            trackEvent("Error-Stream", station.getName(), getType(stream) + " - " + stream.getName(), millis);
        }
    }

    // social
    public void trackSocialEvent(Station station, String action) {
        trackEvent("Social-Station", station.getName(), action, 0);
        trackEvent("Social-Name", action, station.getName(), 0);
    }
    /**
     * Prefers the action name derived from the item's URL and falls back to the item's own name
     * when none is found.
     */
    public void trackSocialEvent(Station station, SocialItem item) {
        String action = Actions.getActionName(item.getUrl());

        if (action == null) {
            action = item.getName();
        }
        trackSocialEvent(station, action);
    }

    // track event
    private void trackEvent(String category, String action, String label, long value) {
        // Sends the same hit to both trackers, so every counted event appears in the app-specific
        // and the global property.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());

        globalTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Replaces both trackers, including the global one, and gives each the app id and the user id
     * from DataManager.
     */
    public void setAnalyticsId(String id) {
        Log.d(TAG, "setId app");
        tracker = analytics.newTracker(id);
        tracker.setAppId(appId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.set("&uid", DataManager.getInstance().getUserId());
        Log.d(TAG, "setId global");
        globalTracker = analytics.newTracker(globalId);
        globalTracker.setAppId(appId);
        globalTracker.enableAdvertisingIdCollection(true);
        globalTracker.set("&uid", DataManager.getInstance().getUserId());
    }

    // click-to-call
    public void trackCallEvent(Station station, String number) {
        trackEvent("CallToListen", station.getName(), number, 0);
    }


    // download event
    public void trackDownloadEvent(Stream stream) {
        // The action is the name of the station that owns the stream's channel.
        trackEvent("Download", StationManager.getInstance().getStationForChannel(stream.getChannel().getId()).getName(), stream.getName(), 0);
    }

    // screen events
    public void trackScreenView(String name) {
        tracker.setScreenName(name);
        globalTracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        globalTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Drops underscores and uppercases the first letter and each letter after an underscore,
     * leaving other letters as they are. "station_list" gives "StationList", while "NOW_PLAYING"
     * gives "NOWPLAYING".
     */
    public void trackScreenView(AnalyticsManager.ScreenName screenName) {
        String name = screenName.name();
        StringBuilder formatted = new StringBuilder();
        boolean upper = true;
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) == '_') {
                upper = true;
            } else if (upper) {
                formatted.append(name.toUpperCase().charAt(i));
                upper = false;
            } else {
                formatted.append(name.charAt(i));
            }
        }
        name = formatted.toString();
        trackScreenView(name);
    }

    /**
     * Uses the same conversion as the ScreenName overload, but returns the string instead of
     * tracking it.
     */
    public String convertEventName(String eventName) {
        StringBuilder formatted = new StringBuilder();

        boolean upper = true;
        for(int i = 0; i < eventName.length(); i++) {
            if(eventName.charAt(i) == '_') {
                upper = true;
            } else if(upper) {
                formatted.append(eventName.toUpperCase().charAt(i));
                upper = false;
            } else {
                formatted.append(eventName.charAt(i));
            }
        }

        return formatted.toString();
    }

    public void trackInstallEvent(Referrer referrer) {
        if (referrer != null) {
            // The label joins station and stream ids and leaves out missing parts: station "12"
            // with no stream gives "12", and no station with stream "7" gives " - 7".
            trackEvent("Install", referrer.getValue(), "" + ( referrer.getStationId() != null ? referrer.getStationId() : "") + (referrer.getStreamId() != null ? (" - " + referrer.getStreamId()) : ""), 0);
        } else {
            // A null referrer still counts one install, with null action and label.
            trackEvent("Install", null, null, 0);
        }
    }

    public void trackShareEvent(Station station, Stream stream, String application) {
        // Without a station the action becomes "null - " plus the stream name, or just "null" when
        // the stream is missing too.
        trackEvent("Share", station != null ? station.getName() : ("" + "null" + (stream != null ? (" - " + stream.getName()) : "")), application, 0);
    }

    public void trackShareDialogEvent(Station station, AnalyticsManager.Action action) {
        // Any action other than share_dialog_yes is recorded as "fb_dialog_no".
        trackEvent("Share", station.getName(), action == AnalyticsManager.Action.share_dialog_yes ? "fb_dialog_yes" : "fb_dialog_no", 0);
    }

    public void trackOpenSmartNewsArticleEvent(Station station, NewsArticle newsArticle) {
        trackEvent("SmartNewsArticle", station.getName(), newsArticle.getId(), 0);
    }

    public void trackWebAppView(String url) {
        trackScreenView("WebApp " + url);
    }

    public void trackWebLinkView(String link) {
        trackScreenView("WebLink " + link);
    }

    public void trackWebAppEvent(Station station, String category, String action, String label, String value) {
        // The station name is the action, and action, label and value are joined into the label
        // with nulls as empty text. For example "open", null and "3" give "open -  - 3". The event
        // value stays 0.
        trackEvent(category, station.getName(), ((action == null ? "" : action) + " - " + (label == null ? "" : label) + " - " + (value == null ? "" : value)), 0);
    }

    public void trackChatEvent(Station station, Event.NameEnum event, String topic) {
        String category = null;

        // Only the comment and login chat events are tracked; other names leave category null and
        // send nothing.
        if(event == Event.NameEnum.CHAT_COMMENT) {
            category = "ChatComment";
        } else if(event == Event.NameEnum.CHAT_LOGIN) {
            category = "ChatLogin";
        }

        if(category != null) {
            trackEvent(category, station.getName(), topic, 0);
        }
    }

    public void trackSleepTimer(Station station, String value) {
        trackEvent("SleepTimer", station.getName(), value, 0);
    }

    public void trackAlarm(Station station, String category, String action) {
        if(category != null) {
            trackEvent(category, station.getName(), action, 0);
        }
    }

    public void trackPurchaseAction(Station station, String category) {
        // Both checks are needed because the station name is read for the action.
        if (category != null && station != null) {
            trackEvent(category, station.getName(), null, 0);
        }
    }
}
