/*
 * Process-wide singleton that holds shared state for network calls: a tagged user agent, the app
 * id, a lazily built HTTP response cache and the current connectivity type. initialize must run
 * before getInstance returns anything but null. clean drops the instance and its references, so a
 * later initialize builds a fresh one. The constructor also rewrites the JVM http.agent property,
 * which affects every client that reads it.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.utils.Profiler;

import java.io.File;

import okhttp3.Cache;

/**
 * <p>
 *     Utility class to hold common data for managing network calls. Provides a cache for network
 *     calls, detects network state and provides information regarding network client.
 * </p>
 */
public class RetrofitUtils {

    private static final String TAG = RetrofitUtils.class.getSimpleName();
    private static RetrofitUtils instance;
    private static final int CACHE_SIZE    = 10 * 1024 * 1024; // 10MB
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    private Context context;
    private Cache cache = null;
    private String userAgent;
    private String appId;

    private RetrofitUtils(Context context) {
        this.context = context;
        userAgent = System.getProperty("http.agent");
        // The package check makes tagging idempotent: because the tagged agent is written back
        // into http.agent, a new instance created after clean sees the package name and keeps the
        // agent as it is. Example: "<agent>" becomes "<agent>; appId=<package>;
        // appVersion=<name>(<code>)".
        if (!userAgent.contains(context.getApplicationContext().getPackageName())) {
            userAgent += "; appId="+context.getApplicationContext().getPackageName();
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                userAgent += "; appVersion=" + pInfo.versionName + "(" + pInfo.versionCode + ")";
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.setProperty("http.agent", userAgent);
        }
        appId = context.getString(R.string.cfg_application_name);
    }

    /**
     * Later calls are ignored, so the first Context passed wins until clean is called.
     */
    public static void initialize(Context context) {
        if (instance == null)
            instance = new RetrofitUtils(context);
    }

    public int getConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Any active network of another type, such as Ethernet, also falls through to
        // TYPE_NOT_CONNECTED.
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public boolean isConnected() {
        return getConnectivityStatus() != TYPE_NOT_CONNECTED;
    }

    public String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus();
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    public static RetrofitUtils getInstance() {
        return instance;
    }

    public Cache getRetrofitCache() {
        // Built on first use and then reused; the 10 MB limit applies to the "retrofit" folder in
        // the app's private files directory. A failed initialize is only logged, and the same
        // Cache object is still returned.
        if (cache == null) {
            Profiler.getInstance().start("anretrofit:buildCache");
            File cacheDir = new File(context.getFilesDir(), "retrofit");
            cache = new Cache(cacheDir, CACHE_SIZE);
            try {
                cache.initialize();
            } catch (Exception e) {
                Log.e(TAG, "error initializating cache", e);
            }
            Profiler.getInstance().end("anretrofit:buildCache");
        }
        return cache;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAppId() {
        return appId;
    }

    private void cleanInternal() {
        context = null;
        appId = null;
        userAgent = null;
    }

    /**
     * Clearing the fields first lets the Context be released even if another object still holds
     * the old instance.
     */
    public static void clean() {
        if (instance != null)
            instance.cleanInternal();
        instance = null;
    }
}
