/*
 * Tests the sleep timer dialog with RxJava's computation scheduler swapped for a TestScheduler, so
 * timer ticks happen only when the test advances virtual time. showDialog wires the dialog's
 * listener to PlayerManager's startSleepTimer and cancelSleepTimer, as the player's controls do.
 * Every SleepTimerDataEvent is recorded in timerEvents. One test picks the third choice and checks
 * the first event and a later tick. The other starts a timer, presses the dialog's positive
 * button, and checks that no more events arrive.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.media.SleepTimerDataEvent;
import com.fenvitor.player.library.ui.engine.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep timer dialog of the player, wired to PlayerManager as the player's controls wire it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SleepTimerDialogTest {

    /**
     * Virtual clock; time moves only through advance.
     */
    private final TestScheduler clock = new TestScheduler();
    private final List<SleepTimerDataEvent> timerEvents = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The hook is installed first in setUp, before PlayerManager is initialized, so every
        // computation-scheduler lookup returns the test clock.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Util.setContext(activity.getApplicationContext());
        RetrofitUtils.initialize(activity.getApplicationContext());
        ANRetrofit.init(activity.getApplicationContext());
        StringsManager.initialize(activity.getApplicationContext());
        PlayerManager.initialize(activity.getApplicationContext());
        PlayerManager.getInstance().subscribeToSleepTimer(new Action1<SleepTimerDataEvent>() {
            @Override
            public void call(SleepTimerDataEvent event) {
                timerEvents.add(event);
            }
        });
    }

    @After
    public void tearDown() {
        // Removing the hook gives later tests the real schedulers again.
        RxJavaHooks.reset();
    }

    /**
     * When timerRunning is true, setStopTimer is not called. Idling the main looper after show
     * makes the dialog exist before ShadowDialog.getLatestDialog is read.
     */
    private SleepTimerDialog showDialog(boolean timerRunning) {
        SleepTimerDialog dialog = new SleepTimerDialog();
        if (!timerRunning) {
            dialog.setStopTimer(false);
        }
        dialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public void onSleepTimeSelected(Long sleepTime) {
                PlayerManager.getInstance().startSleepTimer(sleepTime);
            }

            @Override
            public void onStopTimer() {
                PlayerManager.getInstance().cancelSleepTimer();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Moves virtual time, then runs whatever was posted to the main looper, so events emitted by
     * due timer actions reach the subscriber.
     */
    private void advance(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenMinutesStartTheTimer() {
        showDialog(false);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = alert.getListView();
        // 5, 15, 30 ... minutes
        TextView third = (TextView) choices.getAdapter().getView(2, null, choices);
        assertEquals("30 minutes", third.getText().toString());
        choices.performItemClick(third, 2, 2);
        // advance(0) runs actions due now without moving the clock.
        advance(0);

        assertEquals(1, timerEvents.size());
        // The 30-minute choice is expected to report 30 * 60 = 1800, and 1790 after ten more
        // virtual seconds.
        assertEquals(30 * 60, timerEvents.get(0).getRemainingMinutes());
        advance(10);
        assertEquals(30 * 60 - 10, timerEvents.get(timerEvents.size() - 1).getRemainingMinutes());
    }

    @Test
    public void runningTimerIsOfferedToStop() {
        // The timer is started directly, not through the dialog. Five virtual seconds give at
        // least one recorded tick, which ticks - 1 below relies on.
        PlayerManager.getInstance().startSleepTimer(30);
        advance(5);
        int ticks = timerEvents.size();

        showDialog(true);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects the positive button of a running timer to stop it: sixty more virtual
        // seconds must add no event.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(60);

        assertEquals(ticks, timerEvents.size());
        // The last event before stopping still reports not done, so cancelling adds no finishing
        // event.
        assertFalse(timerEvents.get(ticks - 1).isDone());
    }
}
