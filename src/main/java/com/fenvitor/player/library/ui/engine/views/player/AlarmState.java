package com.fenvitor.player.library.ui.engine.views.player;

import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The wake-up alarm of the player: whether it is on, when it rings, on which week days it repeats
 * (Calendar.DAY_OF_WEEK values; none means it rings once) and the stream it starts.
 */
public class AlarmState {

    private boolean enabled;
    private Calendar alarmDate;
    private List<Integer> repeatCalendarDays = new ArrayList<>();
    private Stream streamToPlay;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Turns the alarm off; its time, days and stream stay for the next time it is set
     */
    public void disable() {
        enabled = false;
    }

    public Calendar getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(Calendar alarmDate) {
        this.alarmDate = alarmDate;
    }

    public List<Integer> getRepeatCalendarDays() {
        return repeatCalendarDays;
    }

    public void setRepeatCalendarDays(List<Integer> repeatCalendarDays) {
        this.repeatCalendarDays = repeatCalendarDays != null ? repeatCalendarDays : new ArrayList<Integer>();
    }

    public boolean isRepeat() {
        return !repeatCalendarDays.isEmpty();
    }

    public Stream getStreamToPlay() {
        return streamToPlay;
    }

    public void setStreamToPlay(Stream streamToPlay) {
        this.streamToPlay = streamToPlay;
    }

    public String getStreamToPlayUrl() {
        return streamToPlay != null ? streamToPlay.getUrl() : null;
    }
}
