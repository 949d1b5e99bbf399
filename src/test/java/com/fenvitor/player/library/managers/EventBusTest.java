/*
 * Checks that an action posted to the shared GeneralActionBus from a background thread reaches its
 * subscriber on the main thread, not on the posting thread. The subscriber records the action and
 * the thread it ran on. The test posts from a second thread, joins that thread, and then runs
 * Robolectric's main looper so the queued delivery happens.
 */
package com.fenvitor.player.library.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void postFromBackgroundReachesObserverOnMainThread() throws Exception {
        final AtomicReference<String> received = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        Subscription subscription = GeneralActionBus.getInstance().observe().subscribe(new Action1<String>() {
            @Override
            public void call(String action) {
                received.set(action);
                thread.set(Thread.currentThread());
            }
        });

        Thread poster = new Thread() {
            @Override
            public void run() {
                GeneralActionBus.getInstance().post(GeneralActionBus.SHOW_PLAYER);
            }
        };
        poster.start();
        // Joining means the post has fully returned before the null check, so a null result shows
        // that delivery was queued rather than made on the poster.
        poster.join();

        // queued to the main thread, not delivered on the posting one
        assertNull(received.get());
        // The Robolectric main looper runs queued work only when idled, and this call is what
        // delivers the action.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GeneralActionBus.SHOW_PLAYER, received.get());
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        // The bus is a shared singleton, so the subscription is dropped before the test ends.
        subscription.unsubscribe();
    }
}
