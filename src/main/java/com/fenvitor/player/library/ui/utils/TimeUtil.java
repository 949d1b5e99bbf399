package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Formats times and durations given in seconds
 */
public class TimeUtil {

    /**
     * Clock form: "4:05", or "1:02:05" from an hour on
     */
    public static String formatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    /**
     * Written form with every unit: "1h 02m 05s", "4m 05s", "45s"
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%dh %02dm %02ds", h, m, s);
        }
        if (m > 0) {
            return String.format(Locale.US, "%dm %02ds", m, s);
        }
        return String.format(Locale.US, "%ds", s);
    }

    /**
     * Written form without seconds once there is a minute: "1h 2m", "4m", "45s"
     */
    public static String formatTimeSimplified(long seconds) {
        if (seconds < 0) seconds = 0;
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        if (h > 0) {
            return m > 0 ? String.format(Locale.US, "%dh %dm", h, m) : String.format(Locale.US, "%dh", h);
        }
        if (m > 0) {
            return String.format(Locale.US, "%dm", m);
        }
        return String.format(Locale.US, "%ds", seconds);
    }
}
