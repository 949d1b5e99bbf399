/*
 * The constructor reads the beacon address and the application name from resources once; each
 * trackStationView call then builds a GET URL from them and sends it on a new thread, logging only
 * the response code or the error.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.DataManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports the views of the station home as GET beacons to the configured measurement address,
 * each on its own thread. Nothing is sent while the address is empty.
 */
public class RFIAnalyticsManager {
    private static final String TAG = RFIAnalyticsManager.class.getSimpleName();

    private final String address;
    private final String appName;

    public RFIAnalyticsManager(Context context) {
        address = context.getString(R.string.cfg_rfi_url);
        appName = context.getString(R.string.cfg_application_name);
    }

    public void trackStationView() {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        // Uri.Builder encodes each value, giving a query such as
        // app=<name>&page=station&ts=<current millis>; the timestamp makes every beacon URL
        // distinct.
        Uri.Builder builder = Uri.parse(address).buildUpon()
                .appendQueryParameter("app", appName)
                .appendQueryParameter("page", "station")
                .appendQueryParameter("ts", String.valueOf(System.currentTimeMillis()));
        String uid = DataManager.getInstance().getUserId();
        // The uid parameter is left out while there is no profile or its id is empty, since
        // getUserId returns null then.
        if (uid != null) {
            builder.appendQueryParameter("uid", uid);
        }
        final String beacon = builder.build().toString();
        // Each call starts its own thread; there is no retry, and a failed beacon is only logged.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(beacon).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    // getResponseCode is the call that actually sends the request and waits for
                    // the answer.
                    Log.d(TAG, "beacon " + beacon + " response=" + conn.getResponseCode());
                } catch (Exception e) {
                    Log.e(TAG, "beacon failed " + beacon, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
