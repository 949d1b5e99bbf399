/*
 * Measures the elapsed time of named steps through one shared, synchronized instance. A caller
 * passes a key to start, which records the current elapsed-realtime clock. It later passes the
 * same key to end, which logs and returns the milliseconds since then, or to stop, which drops the
 * measurement without a result. Both end and stop clear the key, so each start pairs with one end
 * or stop.
 */
package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Measure the execution times
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class Profiler {
    private static final String TAG = Profiler.class.getSimpleName();

    public static final String KEY_APPLICATION_INITIALIZE = "application:initialize";
    public static final String KEY_APPLICATION_LOAD = "application:load";
    public static final String KEY_APPLICATION_ONNEXT = "application:onnext";

    public static final String KEY_INITIALIZER_FIRST = "initializer:first";
    public static final String KEY_INITIALIZER_PROFILE_MANAGERS = "initializer:profileManagers";
    public static final String KEY_INITIALIZER_SETUP_MANAGER = "initializer:setupmanager";
    public static final String KEY_INITIALIZER_GETAPPLICATION = "initializer:getApplication";
    public static final String KEY_INITIALIZER_GETPROFILE = "initializer:getProfile";
    public static final String KEY_INITIALIZER_GETLANGUAGE = "initializer:getLanguage";
    public static final String KEY_INITIALIZER_OFFLINE = "initializer:offline";

    public static final String KEY_STATION_LOAD_STATION = "station:loadStation";
    public static final String KEY_STATION_GET_STATION = "station:getStation";
    public static final String KEY_STATION_GET_LAYOUT = "station:getLayout";
    public static final String KEY_STATION_GET_CHANNELS = "station:getChannels";

    public static final String KEY_AN_RETROFIT = "anretrofit:";

    // A single shared instance; start, end and stop synchronize on it.
    private static final Profiler instance = new Profiler();


    // Start times per key; starting a key again before ending it overwrites its earlier time.
    private Map<String, Long> t0Map = new HashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    /**
     * start measuring by saving the system time
     *
     * @param key
     */
    public synchronized void start(String key) {
        Log.d(TAG, "start " + key);
        // elapsedRealtime counts from boot and is not moved by wall-clock changes, so differences
        // stay valid.
        t0Map.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * Read saved time and print elapsed
     *
     * @param key
     * @return elapsed millis, or -1 if the key was not started
     */
    public synchronized long end(String key) {
        Long t0 = t0Map.get(key);
        if (t0 == null) {
            Log.e(TAG, key + " not started");
            // Also reached on a second end for the same key, since the first end removed it.
            return -1;
        }
        // Example: a start at 5000 and an end at 5250 give 250.
        long elapsed = SystemClock.elapsedRealtime() - t0;
        Log.d(TAG, "end " + key + ": " + elapsed);
        t0Map.remove(key);
        return elapsed;
    }

    /**
     * stop measuring
     *
     * @param key
     */
    public synchronized void stop(String key) {
        Log.d(TAG, "stop " + key);
        t0Map.remove(key);
    }

}
