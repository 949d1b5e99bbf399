/*
 * Sends playback, screen-view and action analytics to a configured HTTP endpoint, one
 * fire-and-forget GET per call. writeView, writeAction and writeEvent each build a query URL
 * through a matching private builder while holding the instance lock, then hand the finished
 * string to a new background thread. That thread only opens the connection and logs the response
 * code. writeEvent also keeps per-stream session state (session timestamp, event, play and pause
 * counters, accumulated play time), which getEventURL reads and updates. setProfile must run
 * before the first write for ns_alias to carry a value, and updateURL separately appends the ocid
 * parameter to a caller's URL.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Public methods and the URL builders are synchronized on the instance, so the tracking fields are
 * only changed under that lock, on the caller's thread.
 */
public class DPMGAnalyticsManager {
    private final static String TAG = DPMGAnalyticsManager.class.getSimpleName();

    // config
    private String address;
    /**
     * An empty or null appName turns writeView, writeAction, writeEvent and updateURL into no-ops.
     */
    private String appName;
    private String encodedAppUrl;

    // tracking
    private String currentStreamId = null;
    /**
     * Counters and times below describe the current stream session and are reset together whenever
     * writeEvent sees a different stream id.
     */
    private int eventCounter;
    private int playCounter;
    private int pauseCounter;
    /**
     * Used as the session id sent in ns_st_id, so all events of one stream share it.
     */
    private long sessionTimeStamp;
    private long cumulatedPlayTime;
    /**
     * Zero means no PLAY is waiting to be added to cumulatedPlayTime.
     */
    private long lastPlayTime;
    private String ocid= null;
    private String alias;

    /**
     * Reads the endpoint, app name and ocid from string resources, and builds the c7 value from a
     * fixed host plus the app name.
     */
    public DPMGAnalyticsManager(Context context) {
        address = context.getString(R.string.cfg_dpmg_url);
        appName = context.getString(R.string.cfg_dpmg_app);
        ocid = context.getString(R.string.cfg_dpmg_ocid);
        encodedAppUrl = Util.getEncodedUrl("http://app.player.example/" +appName);
    }

    public synchronized void writeView(final String view) {
        if (appName == null || appName.isEmpty()) {
            return;
        }
        try {
            // The URL is built here, under the lock, so the background thread only reads an
            // immutable string and never touches the shared fields.
            final String serverUrl = getViewURL(view);
            // One thread per request, so requests from successive calls can reach the server in
            // any order.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpURLConnection conn = null;
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        // Read timeout of 10 s and connect timeout of 15 s bound how long each
                        // background thread can wait.
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        // Reading the response code makes the request actually complete; the code
                        // is only logged and never checked.
                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Same request flow as writeView, but with the action sent as ns_st_ev in the URL.
     */
    public synchronized void writeAction(final String action) {
        if (appName == null || appName.isEmpty()) {
            return;
        }
        try {
            final String serverUrl = getActionURL(action);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpURLConnection conn = null;
                    try {
                        Log.d(TAG, "request=" + serverUrl);
                        URL url = new URL(serverUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // write analytics event
    public synchronized void writeEvent(AnalyticsManager.PlayerEvent event, Stream stream, long position) {
        // Both early returns leave the session state untouched, so a rejected call cannot start or
        // reset a session.
        if (appName == null || appName.isEmpty()) {
            return;
        }
        if (stream == null || stream.getId() == null) {
            return;
        }

        try {
            Log.d(TAG, "writeEvent " + event + " " + stream);
            // A new stream id starts a new session: fresh timestamp, counters at zero and no
            // pending play time. Repeated events for the same id keep adding to the existing
            // session.
            if (!stream.getId().equals(currentStreamId)) {
                sessionTimeStamp = System.currentTimeMillis();
                eventCounter = 0;
                playCounter = 0;
                pauseCounter = 0;
                lastPlayTime = 0;
                cumulatedPlayTime = 0;
                currentStreamId = stream.getId();
            }

            final String serverUrl = getEventURL(event, stream, position);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpURLConnection conn = null;
                    try {
                        Log.d(TAG, "request=" + serverUrl);

                        URL url = new URL(serverUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);
                        conn.connect();

                        int response = conn.getResponseCode();
                        Log.d(TAG, "response=" + response);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns one player event into a tracking URL and updates the session counters as a side
     * effect, so each call counts as one event even if the request later fails.
     */
    private synchronized String getEventURL(AnalyticsManager.PlayerEvent currentEvent, Stream stream, long currentPos) throws Exception {
        AnalyticsManager.PlayerEvent event = currentEvent;
        // STOP and ERROR are reported as PAUSE, so they also increase pauseCounter and close any
        // open play interval.
        if (currentEvent == AnalyticsManager.PlayerEvent.STOP || currentEvent == AnalyticsManager.PlayerEvent.ERROR) {
            event = AnalyticsManager.PlayerEvent.PAUSE;
        }
        Uri.Builder builder = new Uri.Builder();
        URL url = new URL(address);
        // Only protocol, host with its port, and path of the configured address are kept. A query
        // string in it does not reach the request.
        builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).path(url.getPath());

        // Any event other than PLAY, PAUSE or END keeps the page "pause" but does not increase
        // pauseCounter.
        String page = "pause";
        long now = System.currentTimeMillis();
        long position = currentPos;

        if (event == AnalyticsManager.PlayerEvent.PLAY) {
            page = "play";
            lastPlayTime = now;
            playCounter++;
        }

        if (event == AnalyticsManager.PlayerEvent.PAUSE) {
            page = "pause";
            pauseCounter++;
        }

        if (event == AnalyticsManager.PlayerEvent.END) {
            page = "end";
        }

        // Counts every event of the session, so the first call after a reset gets 1.
        eventCounter++;

        // place stuff in the query string
        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "22");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js-av");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");

        builder.appendQueryParameter("ns_type", "hidden");
        builder.appendQueryParameter("ns_st_sv", "4.1");
        builder.appendQueryParameter("ns_st_pn", "1"); // player number, always 1
        builder.appendQueryParameter("ns_st_cn", "1"); // first clip
        builder.appendQueryParameter("ns_st_sp", "1");
        builder.appendQueryParameter("ns_st_tp", "1");
        builder.appendQueryParameter("ns_st_br", "0");
        builder.appendQueryParameter("ns_st_bp", "0");

        // stream stuff
        builder.appendQueryParameter("ns_st_pl", stream.getName());
        builder.appendQueryParameter("ns_st_id", "" + sessionTimeStamp);
        builder.appendQueryParameter("ns_st_ci", "" + stream.getId());
        builder.appendQueryParameter("ns_st_ty", "" + (Util.isVideo(stream) ? "vod" : "aod"));
        // getDuration() is scaled by 1000 for this value and the next two, so 180 becomes 180000.
        builder.appendQueryParameter("ns_st_cl", "" + (stream.getDuration()*1000L)); // clip length, ms

        // event stuff
        builder.appendQueryParameter("ns_st_el", "" + (stream.getDuration()*1000L));
        builder.appendQueryParameter("ns_st_ca", "" + (stream.getDuration()*1000L));
        builder.appendQueryParameter("ns_st_ev", page);
        builder.appendQueryParameter("ns_st_ec", "" + eventCounter); // event counter

        // Sent only on the first event of a session.
        if (eventCounter == 1) {
            builder.appendQueryParameter("ns_st_pb", "1");
        }
        if (page.equals("end")) {
            builder.appendQueryParameter("st_st_pe", "1");
        }
        if (page.equals("play")) {
            // sequence number of play events
            builder.appendQueryParameter("ns_st_sq", "" + playCounter);
        }

        // playback position
        builder.appendQueryParameter("ns_st_po", "" + position);

        // Example: PLAY at 1000 ms stores lastPlayTime 1000; PAUSE at 6000 ms adds 5000 to
        // cumulatedPlayTime and clears lastPlayTime. A second PAUSE then adds nothing and sends
        // 5000 again.
        if (page.equals("pause") || page.equals("end")) {
            // Cumulative time of play during all play sequences for the current sessionId.
            if (lastPlayTime != 0) {
                cumulatedPlayTime += (System.currentTimeMillis() - lastPlayTime);
                lastPlayTime = 0;
            }
            builder.appendQueryParameter("ns_st_pt", "" + cumulatedPlayTime);
        }

        // The same pause count is sent under two parameter names.
        if (page.equals("pause")) {
            // number of pauses in the current session
            builder.appendQueryParameter("ns_st_pp", "" + pauseCounter);
            builder.appendQueryParameter("ns_st_pc", "" + pauseCounter);
        }

        // The timestamp taken at the start of the method is reused for both time parameters so
        // they match.
        builder.appendQueryParameter("ns_utc", "" + now);
        builder.appendQueryParameter("ns__t", "" + now);
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("c7", encodedAppUrl);

        // put together query
        Uri uri = builder.build();
        return uri.toString();
    }

    // track views
    private synchronized String getViewURL(String view) throws Exception {
        // Rebuilds the base from address in the same way as getEventURL, then adds view
        // parameters. It reads no session state, so views never affect event counters.
        Uri.Builder builder = new Uri.Builder();
        URL url = new URL(address);
        builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).path(url.getPath());

        // place stuff in the query string
        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "2");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");

        // add alias
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("name", view);


        builder.appendQueryParameter("c7", encodedAppUrl);
        builder.appendQueryParameter("b_page_type", "idx|na");

        long now = System.currentTimeMillis();
        builder.appendQueryParameter("ns__t", "" + now);

        // put together query
        Uri uri = builder.build();
        return uri.toString();
    }

    // track actions
    private synchronized String getActionURL(String action) throws Exception {
        // Like getViewURL, but adds ns_type and sends the action as ns_st_ev instead of a name
        // parameter.
        Uri.Builder builder = new Uri.Builder();
        URL url = new URL(address);
        builder.scheme(url.getProtocol()).encodedAuthority(url.getAuthority()).path(url.getPath());

        // place stuff in the query string
        builder.appendQueryParameter("ns_site", "YOUR_NS_SITE");
        builder.appendQueryParameter("c1", "2");
        builder.appendQueryParameter("c2", "YOUR_C2_ID");
        builder.appendQueryParameter("b_code_ver", "non-js");
        builder.appendQueryParameter("b_site_channel", "partners");
        builder.appendQueryParameter("b_vs_un", "ws");
        builder.appendQueryParameter("ns_c", "UTF-8");
        builder.appendQueryParameter("ns_type", "hidden");

        // add alias
        builder.appendQueryParameter("ns_alias", alias);
        builder.appendQueryParameter("ns_st_ev", action);

        builder.appendQueryParameter("c7", encodedAppUrl);

        long now = System.currentTimeMillis();
        builder.appendQueryParameter("ns__t", "" + now);

        // put together query
        Uri uri = builder.build();
        return uri.toString();
    }

    /**
     * Example: uid "123e4567-e89b-12d3-a456-426614174000" loses its hyphens and is cut to 20
     * characters, giving "123e4567e89b12d3a456". Until this runs, alias stays null in every URL.
     */
    public void setProfile() {
        alias = ProfileManager.getInstance().getUid().replaceAll("-","");
        alias = alias.substring(0, Math.min(alias.length(), 20));
    }

    /**
     * Returns the URL unchanged unless both appName and ocid are set.
     */
    public String updateURL(String url) {
        if (StringUtil.isStringEmpty(appName)) {
            return url;
        }
        if (StringUtil.isStringEmpty(ocid)) {
            return url;
        }
        if(url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        url += "ocid="+ocid;
        return url;
    }
}
