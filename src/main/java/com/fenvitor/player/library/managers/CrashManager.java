package com.fenvitor.player.library.managers;

import net.hockeyapp.android.objects.CrashDetails;

/**
 * Holds the details of a crash of a previous run that was found before the AnalyticsManager
 * existed. AnalyticsManager reports it when it is created and then clears it.
 */
public class CrashManager {

    // Crash waiting to be reported, or null
    public static volatile CrashDetails crashDetails;

}
