package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so the order must stay January to December.
     */
    private static final List<Integer> MONTH_CODES = Arrays.asList(R.string.an_january_short, R.string.an_february_short,
            R.string.an_march_short, R.string.an_april_short, R.string.an_may_short, R.string.an_june_short,
            R.string.an_july_short, R.string.an_august_short, R.string.an_september_short,
            R.string.an_october_short, R.string.an_november_short, R.string.an_december_short);

    private static SimpleDateFormat dateFormatUTC;

    private static SimpleDateFormat hourMinFormatUTC;

    static {
        // Both formats are shared by every caller. SimpleDateFormat keeps mutable state, so calls
        // on them must not run concurrently.
        dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        // No time zone is set here, so this formats in the device's default zone, e.g. "3 PM".
        hourMinFormatUTC = new SimpleDateFormat("h a", Locale.ENGLISH);
    }

    /**
     * Get the current UTC time
     * @return
     */
    public static String getUTCTime() {
        return dateFormatUTC.format(new Date());
    }


    /**
     * Current UTC time
     * @return
     */
    public static Date getUTCDate() {
        Date date = null;
        try {
            // Round-trips through the UTC string, so the result is the current instant cut to
            // whole seconds, or null if parsing fails.
            date = dateFormatUTC.parse(getUTCTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Get a short date to be displayed (day and month name)
     *
     * @return format with day monthName
     */
    public static String getLocalizedShortDate(Date date) {
        String shortDate = "";

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayNr = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);

            shortDate = dayNr + " " + StringsManager.getInstance().getString(MONTH_CODES.get(month));
        }
        return shortDate;
    }

    /**
     * Get a short date with time
     *
     * @return format with day monthName at hour am/pm
     */
    public static String getLocalizedShortDay(Date date) {
        // Each part returns an empty string for a null date, so a null yields only the separator
        // text.
        return getLocalizedShortDate(date) + " " + StringsManager.getInstance().getString(R.string.an_at) + " " + getHourMin(date);
    }

    /**
     * Get the name of the month
     *
     * @return
     */
    public static String getLocalizedMonth(Date date) {
        String shortDate = "";

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int month = calendar.get(Calendar.MONTH);
            shortDate = StringsManager.getInstance().getString(MONTH_CODES.get(month));
        }
        return shortDate;
    }

    /**
     * Get the day of the month of a date
     *
     * @return
     */
    public static String getDay(Date date) {
        String shortDate = "";

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int dayNr = calendar.get(Calendar.DAY_OF_MONTH);
            shortDate = String.valueOf(dayNr);
        }
        return shortDate;
    }

    /**
     * Get the hour for a date
     *
     * @return format with hour am/pm
     */
    public static String getHourMin(Date date) {
        String hourmin = "";
        try {
            // format(null) throws, and the catch turns that into an empty string.
            hourmin = hourMinFormatUTC.format(date);
        } catch (Exception e) {
        }

        return hourmin;
    }

    /**
     * check if date is of today
     *
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    /**
     * check if date is of yesterday
     *
     * @param date
     * @return
     */
    public static boolean isYesterday(Date date) {
        // This is calendar-day distance, not 24-hour spans: late last night counts as 1 even if
        // only a few hours ago.
        return dateDiff(date) == 1;
    }

    /**
     * check if date is of previous yesterday
     *
     * @param date
     * @return
     */
    public static boolean isPreviousYesterday(Date date) {
        // Means two or more calendar days back. Future dates give zero or less and count as
        // neither.
        return dateDiff(date) > 1;
    }

    public static String getTimeAgo(Date date) {
        String timeAgo = "";

        if (date != null) {
            long time = date.getTime();

            // Values under 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000
            // ms.
            if (time < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                time *= 1000;
            }
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTime().getTime();

            //FUTURE DATA
            if (time > now || time <= 0) {
                // Future or non-positive times show as "now" rather than as a negative span.
                return StringsManager.getInstance().getString(R.string.an_now);
            }

            // Bands by elapsed ms: up to 1000 shows "now", under 2000 one second, and under 60000
            // whole seconds (45,300 gives 45). Under 2 min is one minute, under 50 min whole
            // minutes, and under 90 min one hour. Under 24 h shows whole hours truncated, so 100
            // min gives 1. Under 48 h shows yesterday.
            final long diff = now - time;
            //NOW
            if (diff <= 1000L) {
                return StringsManager.getInstance().getString(R.string.an_now);
            }
            //1 SEC
            else if (diff > 1000L && diff < 2000L) {
                return getString(R.string.an_placeholder_second_ago);
            }
            //2-59 SEC
            else if (diff > 1000L && diff < (1000L * 60L)) {
                return dateDisplay(diff / SECOND_MILLIS, R.string.an_placeholder_seconds_ago);
            }
            //1 MIN
            else if (diff < 120000L) {
                return getString(R.string.an_placeholder_minute_ago);
            }
            //2-49 MIN
            else if (diff < (1000L * 50L * 60L)) {
                return dateDisplay(diff / MINUTE_MILLIS, R.string.an_placeholder_minutes_ago);
            }
            //50-89 MIN - 1 HOUR
            else if (diff < (1000L * 90L * 60L)) {
                return getString(R.string.an_placeholder_hour_ago);
            }
            //1.5 hours to 24 hours
            else if (diff < (1000L * 24L * 60L * 60L)) {
                return dateDisplay(diff / HOUR_MILLIS, R.string.an_placeholder_hours_ago);
            }
            //YESTERDAY
            else if (diff < (1000L * 2L * 24L * 60L * 60L)) {
                return StringsManager.getInstance().getString(R.string.an_yesterday);
            } else {
                // Past 48 hours this falls back to an absolute date in the default locale,
                // formatted from the original date object.
                DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
                timeAgo = outputFormat.format(date);
            }
        }

        return timeAgo;
    }

    private static String dateDisplay(long nr, int code) {
        String translated = StringsManager.getInstance().getString(code);
        return translated.replace("%number%", String.valueOf(nr));
    }

    private static String getString(int code) {
        return StringsManager.getInstance().getString(code);
    }

    /**
     * Convert a given a 'seconds' value into a formatted "min:sec" value.
     *
     * @param pTime Time in seconds for conversion
     * @return The formatted time "min:sec"
     */
    public static String secondsToString(final long pTime) {
        // 125 gives "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05".
        return String.format("%02d:%02d", pTime / 60, pTime % 60);
    }

    private static int dateDiff(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);

        Calendar c2 = Calendar.getInstance();
        int d1 = c1.get(Calendar.DAY_OF_YEAR);
        int d2 = c2.get(Calendar.DAY_OF_YEAR);
        // Starts from the day-of-year difference, then adds each year's actual length while
        // stepping the date's year up to now. Day 365 of a 365-day year to day 1 of the next gives
        // 1 - 365 + 365 = 1.
        int diff = d2 - d1;
        // add the length of every year passed between the date and now
        Calendar cursor = (Calendar) c1.clone();
        while (cursor.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            // getActualMaximum gives 366 in leap years, which keeps the count right across them.
            diff += cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
            cursor.add(Calendar.YEAR, 1);
        }
        return diff;
    }
}
