package com.fenvitor.player.library.managers.scheduler;

import rx.functions.Action0;

/**
 * An action registered with the ActionScheduler: what to run, how often, and when it last ran.
 */
public class Action {

    private final String id;

    // Time in ms between two runs
    private final long interval;

    private final Runnable runnable;

    // Time in ms of the last run, 0 until it first runs, so a new action is due at once
    private long lastExecuted;

    public Action(String id, int interval, final Action0 action) {
        this.id = id;
        this.interval = interval;
        this.runnable = new Runnable() {
            @Override
            public void run() {
                action.call();
            }
        };
    }

    public String getId() {
        return id;
    }

    public long getInterval() {
        return interval;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public long getLastExecuted() {
        return lastExecuted;
    }

    public void setLastExecuted(long lastExecuted) {
        this.lastExecuted = lastExecuted;
    }
}
