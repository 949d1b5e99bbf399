/*
 * Checks the player's wake-up alarm under Robolectric. A local StationBackend serving an empty
 * channel array is started before each test and shut down after it. PlayerManager's entry-action
 * and alarm streams are subscribed into two lists that the assertions read. The test registers a
 * channel with one stream, sets an alarm one hour ahead through handleAlarm, and fires the
 * recorded PendingIntent itself. It then waits until a PLAY action for that exact stream arrives.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.AlarmManager;
import android.content.Context;

import com.fenvitor.player.library.managers.media.AlarmDataEvent;
import com.fenvitor.player.library.managers.media.EntryAction;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.views.StationBackend;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wake-up alarm of the player: set for a stream, it fires AlarmReceiver, which starts the stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmReceiverTest {

    /**
     * The "[]" payload gives the backend no channels; the test puts its own channel into
     * StationManager directly.
     */
    private StationBackend backend = new StationBackend("[]");
    private final List<EntryAction> actions = new ArrayList<>();
    private final List<AlarmDataEvent> alarmEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend.start();
        // Events are appended as they arrive; JUnit creates a fresh test instance per test, so
        // both lists start empty each time.
        PlayerManager.getInstance().subscribeToEntryAction(new Action1<EntryAction>() {
            @Override
            public void call(EntryAction action) {
                actions.add(action);
            }
        });
        PlayerManager.getInstance().subscribeToAlarmReceiver(new Action1<AlarmDataEvent>() {
            @Override
            public void call(AlarmDataEvent event) {
                alarmEvents.add(event);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void firedAlarmPlaysItsStream() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Channel channel = new Channel();
        channel.setId("c1");
        channel.setName("Morning Show");
        Stream stream = new Stream();
        stream.setId("st1");
        stream.setName("Morning Show live");
        stream.setUrl("http://127.0.0.1/morning.mp3");
        stream.setType(Stream.TypeEnum.MP3);
        stream.setLive(true);
        channel.getStreams().add(stream);
        stream.setChannel(channel);
        // the station's channels, as loading them from the backend maps them
        StationManager.getInstance().updateChannelToStation(Collections.singletonList(channel), StationBackend.STATION_ID);

        // One hour from now; the scheduled alarm's triggerAtTime must equal these milliseconds
        // exactly.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, 1);
        AlarmState alarm = new AlarmState();
        alarm.setEnabled(true);
        alarm.setAlarmDate(when);
        alarm.setStreamToPlay(stream);
        PlayerManager.getInstance().handleAlarm(context, alarm);

        // The shadow records alarms instead of waiting for them; peekNextScheduledAlarm returns
        // the earliest one without removing it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        assertEquals(when.getTimeInMillis(), scheduled.triggerAtTime);
        // Scheduling alone must not start playback.
        assertEquals(0, actions.size());

        // the time comes: the system sends the alarm's broadcast
        scheduled.operation.send();
        // The broadcast sent by operation.send() may be handled later, so waitFor polls until the
        // first entry action is recorded.
        StationBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !actions.isEmpty();
            }
        });

        assertEquals(EntryAction.Action.PLAY, actions.get(0).getAction());
        // assertSame requires the very Stream object given to the alarm, not an equal copy.
        assertSame(stream, actions.get(0).getEntry());
        // a one-off alarm is off once it has rung
        assertFalse(PlayerManager.getInstance().alarmActive());
        // Exactly one alarm event is published for the one ring.
        assertEquals(1, alarmEvents.size());
    }
}
