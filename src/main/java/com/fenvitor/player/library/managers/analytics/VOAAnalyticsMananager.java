/*
 * Reports screen views and user actions to the mobile analytics library, but only when the app's
 * assets include that library's config file. The constructor decides this once and stores the
 * answer in used. Public trackState* methods funnel into trackState, and trackAction* methods
 * funnel into trackAction; both send nothing when used is false. The public methods turn channels,
 * streams, articles and settings into fixed labels and section names, and the helpers add the
 * current localization name as the language. The constructor also ties the library's lifecycle
 * collection to app visibility, and updateURL passes URLs through the visitor service when
 * analytics is enabled.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.SocialItem;
import com.fenvitor.playerlibrary.model.Stream;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class VOAAnalyticsMananager {
    private final static String TAG = VOAAnalyticsMananager.class.getSimpleName();

    /**
     * Set once in the constructor. False turns every tracking call into a no-op and makes
     * updateURL return its input unchanged.
     */
    private boolean used;

    public VOAAnalyticsMananager(Context context) {
        // get list of assets so we check if the config file exists
        try {
            // Lists only the root of the assets folder, so a config file in a subfolder is not
            // found. Any failure while listing counts as the file being absent.
            String[] list = context.getResources().getAssets().list("");
            used = Arrays.asList(list).contains("ADBMobileConfig.json");
        } catch (Exception e) {
            used = false;
        }

        if (used) {
            // initialize
            Config.setContext(context); // Set the current Context for the Analytics Library
            // Debug logging is switched on whenever analytics is enabled, whatever the build type.
            Config.setDebugLogging(true); // enable DEBUG mode

            // app lifecycle
            AppStateManager.getInstance().getAppVisibleObservable()
                    .subscribe(new Action1<Boolean>() {
                                   @Override
                                   public void call(Boolean visible) {
                                       Log.d(TAG, "onAppVisible " + visible);
                                       // Each visibility change toggles lifecycle data collection:
                                       // true resumes it and false pauses it. The subscription is
                                       // not stored, so nothing here ever unsubscribes it.
                                       if (visible) {
                                           Config.collectLifecycleData();
                                       } else {
                                           Config.pauseCollectingLifecycleData();
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       ThrowableExtension.printStackTrace(throwable);
                                   }
                               }
                    );
        }
    }

    /**
     * Sends a screen view with three context keys: language from the current localization, section
     * and contentType. A null section is still put in the map, as a null value.
     */
    private void trackState(String name, String section, String contentType) {
        if (used) {
            Log.d(TAG, "trackState " + name + ", " + section + ", " + contentType);
            Map<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("language", LocalizationManager.getInstance().getLocalization().getName());
            contextData.put("section", section);
            contextData.put("contentType", contentType);
            Analytics.trackState(name, contextData);
        }
    }

    public void trackStateHomePage() {
        trackState("Homepage", "home", "index");
    }

    public void trackStateNotifications() {
        trackState("Notifications", "settings", "settings");
    }

    public void trackStateChannel(Channel channel) {
        String contentType = "audio";
        // Picks the content type from the first stream only, so the channel needs at least one
        // stream. This lookup runs before trackState checks used, so the requirement holds even
        // when analytics is off.
        if (Util.isVideo(channel.getStreams().get(0))) {
            contentType = "video";
        }

        trackState(channel.getName(), getSection(channel), contentType);
    }

    public void trackStateAudioIndex() {
        trackState("Audio Index", "audio shows", "index");
    }

    public void trackStateVideoIndex() {
        trackState("Video Index", "video shows", "index");
    }

    public void trackStateNewsIndex() {
        trackState("News Index", "news", "index");
    }

    public void trackStateChatIndex() {
        trackState("Chat Index", "chat", "index");
    }

    public void trackStateAboutApp() {
        trackState("About App", "app information", "app information");
    }

    public void trackStateLicensesPage() {
        trackState("Licenses Page", "app information", "app information");
    }

    public void trackStateSettings() {
        trackState("Settings", "settings", "settings");
    }

    /**
     * Action naming convention: PLAY_ + (LIVE | OD | COMPLETE) + optional _PAUSE
     * - e.g PLAY_LIVE_PAUSE or PLAY_COMPLETE
     *
     * @param section      section we're in when action was triggered
     * @param contentType  content type of media that action was triggered for
     * @param smDestination  eg. Facebook, Twitter
     */
    private void trackAction(String action, String section, String contentType, String smDestination, String headline, Date pubDate, String mediaType, String mediaName, String quality, String notification) {
        if (used) {
            Log.d(TAG, "trackAction " + action + ", " + section + ", " + contentType + ", " + mediaName);
            // Starts with the same three base keys as trackState. Each optional field is added
            // only when it is non-null, so callers pass null to leave a key out. pubDate goes in
            // as a Date object, not as text.
            Map<String, Object> contextData = new HashMap<String, Object>();

            contextData.put("language", LocalizationManager.getInstance().getLocalization().getName());
            contextData.put("section", section);
            contextData.put("contentType", contentType);
            if (smDestination != null) {
                contextData.put("SMDestination", smDestination);
            }
            if (headline != null) {
                contextData.put("headline", headline);
            }
            if (pubDate != null) {
                contextData.put("pubDate", pubDate);
            }
            if (mediaType != null) {
                contextData.put("mediaType", mediaType);
            }
            if (mediaName != null){
                contextData.put("mediaName", mediaName);
            }
            if (quality != null){
                contextData.put("streamQuality", quality);
            }
            if ( notification != null ){
                contextData.put("notification", notification);
            }

            Analytics.trackAction(action, contextData);
        }
    }

    public void trackActionArticleView(NewsArticle article) {
        String section = getSection(article);
        Log.d(TAG, "section=" + section);

        String headline = article.getTitle();

        // Article views carry the headline and the article date, and their section comes from the
        // article's first category.
        trackAction("ARTICLE_VIEW", section, "article", null, headline, article.getDate(), null, null, null, null);
    }

    private String getSection(NewsArticle article) {
        // Builds the string key from the first category id; for example, category id 12 gives
        // an_voa_section_12. The article must have at least one category.
        return StringsManager.getInstance().getString("an_voa_section_" + article.getCategories().get(0).getId());
    }

    public void trackActionChat() {
        // Chat is reported with SMDestination "other" and no media fields.
        trackAction("CHAT", "chat", "chat", "other", null, null, null, null, null, null);
    }

    public void trackActionStream(AnalyticsManager.PlayerEvent event, Stream stream) {
        String lsID = "OD";
        String mediaType = "ondemand";
        // Live streams report LIVE and live; every other stream is treated as on-demand.
        if ( stream.getLive() ) {
            lsID = "LIVE";
            mediaType = "live";
        }

        String ppID = "_PAUSE";
        // Any event other than PLAY, END included, is first treated as a pause.
        if (event == AnalyticsManager.PlayerEvent.PLAY) {
            ppID = "";
        }

        // END becomes COMPLETE only for on-demand streams. An on-demand END gives PLAY_COMPLETE, a
        // live END keeps _PAUSE and gives PLAY_LIVE_PAUSE, and a live PLAY gives PLAY_LIVE.
        if ((event == AnalyticsManager.PlayerEvent.END) && (! stream.getLive())) {
            lsID = "COMPLETE";
            ppID = "";
        }

        String action = "PLAY_" + lsID + ppID;
        String contentType = "audio";
        if (Util.isVideo(stream)) {
            contentType = "video";
        }
        // The stream's creation time is sent as pubDate and its name as mediaName. The section is
        // null when the stream has no channel.
        trackAction(action, getSection(stream), contentType, null, null, stream.getCreationTime(), mediaType, stream.getName(), null, null);
    }

    public void trackActionArticle(NewsArticle article, String name, AnalyticsManager.PlayerEvent event) {
        String ppID = "_PAUSE";
        if (event == AnalyticsManager.PlayerEvent.PLAY) {
            ppID = "";
        }

        String lsID = "OD";
        // There is no live case here. END always gives PLAY_COMPLETE, PLAY gives PLAY_OD, and any
        // other event gives PLAY_OD_PAUSE.
        if (event == AnalyticsManager.PlayerEvent.END) {
            lsID = "COMPLETE";
            ppID = "";
        }

        String action = "PLAY_" + lsID + ppID;

        // The media name comes from the caller rather than from the article, and the content type
        // is fixed to audio.
        trackAction(action, getSection(article), "audio", null, null, article.getDate(), "ondemand", name, null, null);
    }

    public void trackActionDial() {
        String mediaName = null;

        // The media name comes from the player's most recent entry event. With no event, or an
        // event without an entry, it stays null and the mediaName key is left out.
        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        if (lastEvent != null) {
            if (lastEvent.getEntry() != null) {
                mediaName = lastEvent.getEntry().getName();
            }
        }

        trackAction("CLICK_DIAL", "dial in", "dial in", null, null, null, null, mediaName, null, null);
    }

    public void trackActionShare(Stream stream, String app) {
        String contentType = "audio";
        if (Util.isVideo(stream)) {
            contentType = "video";
        }
        String mediaType = "ondemand";
        if ( stream.getLive() ) {
            mediaType = "live";
        }

        // The destination is always reported as "other", together with the stream's live or
        // on-demand type and its name.
        trackAction("SHARE", getSection(stream), contentType, "other", null, stream.getCreationTime(), mediaType, stream.getName(), null, null);
    }

    public void trackActionSelectQuality(ChannelsManager.Quality quality) {
        String value = null;
        // Any value other than High, Med or Low leaves value null, so streamQuality is left out of
        // the event.
        switch (quality) {
            case High:
                value = "high";
                break;
            case Med:
                value = "medium";
                break;
            case Low:
                value = "low";
                break;
        }
        trackAction("SELECT_QUALITY", "settings", "settings", null, null, null, null, null, value, null);
    }

    public void trackActionSelectNotification(boolean on) {
        // Sent under the notification key as "on" or "off".
        String value = on?"on":"off";

        trackAction("SELECT_NOTIFICATION", "settings", "settings", null, null, null, null, null, null, value);
    }

    public void trackActionSocialLink(SocialItem linkItem) {
        String smDestination = "other";

        // The substring checks run in order on the whole URL, so the first match wins. A URL
        // containing both facebook and twitter is reported as Facebook, and anything unmatched
        // stays "other".
        if (linkItem.getUrl().contains("facebook")) {
            smDestination = "Facebook";
        }
        else if (linkItem.getUrl().contains("twitter")) {
            smDestination = "Twitter";
        }
        else if (linkItem.getUrl().contains("google")) {
            smDestination = "Google+";
        }

        trackAction("CLICK_SM_LINK", "social", "social", smDestination, null, null, null, null, null, null);
    }

    /**
     * Translates VOA-specific section Ids into section names
     */
    private String getSection(Stream stream) {
        // A stream without a channel yields a null section through the channel overload.
        return getSection(stream.getChannel());
    }

    private String getSection(Channel channel) {
        // Maps a channel id to a localized section name through the string key an_voa_section_
        // followed by the id. Returns null for a null channel.
        return channel != null ? StringsManager.getInstance().getString("an_voa_section_" + channel.getId()) : null;
    }

    public String updateURL(String url) {
        // When enabled, passes the URL to the visitor service so it can append its visitor data;
        // otherwise the URL comes back untouched.
        return used ? Visitor.appendToURL(url) : url;
    }
}
