/*
 * Tests PlayerManager's sleep timer and alarm scheduling under Robolectric. setUp initializes the
 * manager and appends each sleep timer event and entry action it publishes to lists that the tests
 * inspect. Timer tests pump the main looper until enough events arrive. Alarm tests read scheduled
 * alarms from Robolectric's AlarmManager shadow, checking trigger time, repeat interval, receiver
 * and stream URL extra, and that disabling the alarm clears them.
 */
package com.fenvitor.player.library.managers.media;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvitor.player.library.ui.engine.views.player.AlarmReceiver;
import com.fenvitor.player.library.ui.engine.views.player.AlarmState;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private final List<SleepTimerDataEvent> timerEvents = new ArrayList<>();
    private final List<EntryAction> actions = new ArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PlayerManager.initialize(context);
        // Events are delivered on the main thread, which is the thread that idles the looper, so
        // the plain lists are read and written on one thread.
        PlayerManager.getInstance().subscribeToSleepTimer(new Action1<SleepTimerDataEvent>() {
            @Override
            public void call(SleepTimerDataEvent event) {
                timerEvents.add(event);
            }
        });
        PlayerManager.getInstance().subscribeToEntryAction(new Action1<EntryAction>() {
            @Override
            public void call(EntryAction action) {
                actions.add(action);
            }
        });
    }

    /**
     * The timer ticks on a background scheduler and reports on the main thread: run the main
     * looper until count timer events arrived (at most 5 s).
     */
    private void waitFor(int count) throws InterruptedException {
        // The deadline uses wall-clock time because the timer ticks on a real background
        // scheduler. Each pass sleeps 20 ms and then idles the main looper to deliver what has
        // been queued.
        long end = System.currentTimeMillis() + 5000;
        while (timerEvents.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sleepTimerAtZeroFinishesAndPauses() throws Exception {
        // A zero-minute timer finishes at once: one done event with 0 remaining, and one PAUSE
        // action with no entry.
        PlayerManager.getInstance().startSleepTimer(0);
        waitFor(1);

        assertEquals(1, timerEvents.size());
        assertTrue(timerEvents.get(0).isDone());
        assertEquals(0, timerEvents.get(0).getRemainingMinutes());
        assertEquals(1, actions.size());
        assertEquals(EntryAction.Action.PAUSE, actions.get(0).getAction());
        assertNull(actions.get(0).getEntry());
    }

    @Test
    public void sleepTimerCountsDownSecondsUntilCancelled() throws Exception {
        // The values read back here count seconds: one minute gives 60 in the first event, then 59
        // after one tick.
        PlayerManager.getInstance().startSleepTimer(1);
        waitFor(2);
        PlayerManager.getInstance().cancelSleepTimer();

        assertEquals(60, timerEvents.get(0).getRemainingMinutes());
        assertEquals(59, timerEvents.get(1).getRemainingMinutes());
        assertFalse(timerEvents.get(1).isDone());
        int ticks = timerEvents.size();
        // 1.5 s is longer than a one-second tick, so a timer that had not stopped would add at
        // least one more event.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ticks, timerEvents.size());
        assertTrue(actions.isEmpty());
    }

    @Test
    public void oneShotAlarmIsSetForItsTimeWithTheStream() {
        Calendar when = Calendar.getInstance();
        // Two hours ahead puts the trigger safely in the future.
        when.add(Calendar.HOUR_OF_DAY, 2);
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        alarm.setAlarmDate(when);
        alarm.setStreamToPlay(stream("http://127.0.0.1/live.mp3"));

        PlayerManager.getInstance().handleAlarm(context, alarm);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // RTC schedules by wall-clock time without waking the device.
        assertEquals(AlarmManager.RTC, scheduled.get(0).type);
        assertEquals(when.getTimeInMillis(), scheduled.get(0).triggerAtTime);
        // The PendingIntent's saved intent shows which receiver fires and the stream URL it
        // carries in the StreamToPlay extra.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals("http://127.0.0.1/live.mp3", fired.getStringExtra("StreamToPlay"));
        assertTrue(PlayerManager.getInstance().alarmActive());

        // set again on another stream, it plays that one
        alarm.setStreamToPlay(stream("http://127.0.0.1/playlist.pls"));
        PlayerManager.getInstance().handleAlarm(context, alarm);
        scheduled = alarms.getScheduledAlarms();
        // Still one alarm: handling the same alarm again replaces the earlier one instead of
        // adding a second.
        assertEquals(1, scheduled.size());
        assertEquals("http://127.0.0.1/playlist.pls", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("StreamToPlay"));
    }

    @Test
    public void weeklyAlarmRepeatsEverySevenDaysOnEachDayAndDisablingCancelsThem() {
        // The time is now, so each repeat day's trigger is expected on that weekday at or after
        // the current time.
        Calendar when = Calendar.getInstance();
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        alarm.setAlarmDate(when);
        alarm.setRepeatCalendarDays(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY));
        PlayerManager.getInstance().handleAlarm(context, alarm);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Set<Integer> days = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled.interval);
            assertTrue(scheduled.triggerAtTime >= System.currentTimeMillis());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(scheduled.triggerAtTime);
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // Across all triggers, the weekdays must be exactly Monday and Wednesday.
        assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)), days);

        // Handling the same alarm when disabled must cancel every scheduled alarm and clear
        // alarmActive.
        alarm.setEnabled(false);
        PlayerManager.getInstance().handleAlarm(context, alarm);
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(PlayerManager.getInstance().alarmActive());
    }

    private static Stream stream(String url) {
        Stream stream = new Stream();
        stream.setId("s1");
        stream.setUrl(url);
        return stream;
    }
}
