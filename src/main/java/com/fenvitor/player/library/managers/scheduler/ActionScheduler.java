/*
 * Runs registered actions repeatedly at their own intervals. It uses a self-rescheduling tick on
 * one background thread and posts the actions to a second thread. register and unregister edit a
 * shared list under the instance lock. The first registration starts the tick, and an empty list
 * stops it. Each tick posts at most one due action, choosing the earliest due, then picks the next
 * delay from the nearest due time. App visibility also pauses ticking and resumes it when actions
 * exist. initialize must run first, and AppStateManager must already be available.
 */
package com.fenvitor.player.library.managers.scheduler;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import rx.functions.Action0;
import rx.functions.Action1;

public class ActionScheduler {
    static private ActionScheduler instance;
    private final static String TAG = ActionScheduler.class.getSimpleName();
    /**
     * Fallback tick delay in ms. It is used while more than one action is overdue or after an
     * error in a tick.
     */
    private final static int DELAY = 1000;

    /**
     * Guarded by the synchronized methods, because ticks run on the tick thread while register and
     * unregister come from callers.
     */
    private List<Action> actions = new ArrayList<>();
    private Runnable runnable;
    private Handler tickHandler, executionHandler;
    /**
     * Orders actions by due time, which is lastExecuted + interval, with ties going to the earlier
     * lastExecuted. For example, A (last 1000, interval 500) and B (last 1200, interval 300) are
     * both due at 1500, so A sorts first.
     */
    private Comparator<Action> comparator = new Comparator<Action>() {
        public int compare(Action lhs, Action rhs) {
            int result = Long.valueOf(lhs.getLastExecuted() + lhs.getInterval()).compareTo(Long.valueOf(rhs.getLastExecuted() + rhs.getInterval()));

            if (result == 0) {
                result = Long.valueOf(lhs.getLastExecuted()).compareTo(Long.valueOf(rhs.getLastExecuted()));
            }

            return result;
        }
    };

    /**
     * Actions run on their own execution thread, so a slow action does not delay the tick loop
     * that schedules the others.
     */
    private ActionScheduler() {
        Log.d(TAG, "construct");

        // React to changed app state
        AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onAppVisibleChange(aBoolean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Start Handler on separate thread
        Log.d(TAG, "create thread");

        HandlerThread tickThread = new HandlerThread("tick thread");

        Log.d(TAG, "start thread");

        tickThread.start();

        Log.d(TAG, "create handler");

        tickHandler = new Handler(tickThread.getLooper());

        // Create callback
        runnable = new Runnable() {
            @Override
            public void run() {
                onTick();
            }
        };

        // Start execution thread
        HandlerThread executionThread = new HandlerThread("execution thread");

        Log.d(TAG, "start handler");

        executionThread.start();

        executionHandler = new Handler(executionThread.getLooper());
    }

    public static void initialize() {
        instance = new ActionScheduler();
    }

    /**
     * Hiding the app cancels the pending tick. Showing it restarts ticking only if actions are
     * registered.
     */
    private synchronized void onAppVisibleChange(boolean visible) {
        if (visible) {
            // Resume ticking if needed
            if (actions.size() > 0) {
                startTicking();
            }
        } else {
            // Stop ticking
            stopTicking();
        }
    }

    final static public ActionScheduler getInstance() {
        return instance;
    }

    /**
     * Register to get execution
     *
     * @param runnable The action that will be run
     * @param interval time in ms how often to run
     * @return registration id
     */
    public synchronized String register(Action0 runnable, int interval) {
        // The returned id is the only handle for unregister.
        String uuid = UUID.randomUUID().toString();
        Action action = new Action(uuid, interval, runnable);

        actions.add(action);

        // Resume ticking
        if (actions.size() == 1) {
            // Only the change from zero to one action starts ticking. Later registrations are
            // picked up by the running loop, which re-examines the list on every tick.
            startTicking();
        }

        return uuid;
    }

    public synchronized void unregister(String id) {
        Iterator<Action> iterator = actions.iterator();

        while (iterator.hasNext()) {
            Action action = iterator.next();

            // Removes every action with this id. An unknown id changes nothing, although an empty
            // list still stops ticking.
            if (action.getId().equals(id)) {
                iterator.remove();
            }
        }

        // Stop ticking if no actions left
        if (actions.size() == 0) {
            stopTicking();
        }
    }

    /**
     * Runs on the tick thread and holds the lock, so the list cannot change mid-tick.
     */
    private synchronized void onTick() {
        Log.d(TAG, "onTick");

        if (actions.size() == 0) {
            Log.d(TAG, "noActions");
            stopTicking();
        } else {
            long delayMs = DELAY;

            try {
                List<Action> expiredActions = findExpiredActions();

                if (expiredActions.size() > 0) {
                    // Run expired action
                    Log.i(TAG, "Execute action for client:" + expiredActions.get(0).getId());

                    // Only the earliest-due expired action is posted in each tick. It runs later
                    // on the execution thread, outside this lock.
                    executionHandler.post(expiredActions.get(0).getRunnable());

                    // Update last execution date
                    expiredActions.get(0).setLastExecuted(System.currentTimeMillis());

                    // If this is the only expired action, the next tick comes when the next action is due
                    if (expiredActions.size() == 1) {
                        // When more than one action is overdue, delayMs stays at DELAY, so the
                        // backlog drains at one action per second.
                        delayMs = findNextRun();
                    }
                } else {
                    // No action is due, so the tick sleeps until the nearest one. For example,
                    // last 10000, interval 5000 and now 12000 gives a delay of 3000.
                    delayMs = findNextRun();
                }
            } catch (Throwable e) {
                // On any error the tick still reschedules, using DELAY.
                Log.e(TAG, "Error ocurred when trying to schedule tick", e);
            }

            // Re-register to run after the computed delay
            tickHandler.removeCallbacks(runnable);
            // Removing first keeps at most one tick pending.
            tickHandler.postDelayed(runnable, delayMs);
        }
    }

    private void startTicking() {
        Log.d(TAG, "startTicking");
        // The tick fires immediately and computes its own next delay.
        tickHandler.postDelayed(runnable, 0);
    }

    private void stopTicking() {
        Log.d(TAG, "stopTicking");

        if (tickHandler != null) {
            tickHandler.removeCallbacks(runnable);
        }
    }

    private long findNextRun() {
        long delay;
        // Find out the moment to run next
        Collections.sort(actions, comparator);

        // Sorting by due time puts the nearest action first. This reorders the shared list, and
        // callers reach this only after checking it is not empty.
        long nextExecution = actions.get(0).getLastExecuted();

        delay = actions.get(0).getInterval() + nextExecution - System.currentTimeMillis();

        return delay;
    }

    private List<Action> findExpiredActions() {
        List<Action> expiredActions = new ArrayList<>();
        long curTime = System.currentTimeMillis();

        for (Action action : actions) {
            // An action is expired once the time since its last run reaches its interval. For
            // example, with interval 5000, last 10000 and now 15000, the elapsed 5000 counts as
            // expired.
            if (curTime - action.getLastExecuted() >= action.getInterval()) {
                expiredActions.add(action);
            }
        }

        Collections.sort(expiredActions, comparator);

        return expiredActions;
    }
}
