package com.fenvitor.player.library.managers.media;

/**
 * Tells the player views that the alarm state changed (a one-shot alarm fired and is now off);
 * they read the new state from PlayerManager.getAlarmState().
 */
public class AlarmDataEvent {
}
