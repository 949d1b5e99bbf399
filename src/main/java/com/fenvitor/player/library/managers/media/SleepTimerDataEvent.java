package com.fenvitor.player.library.managers.media;

/**
 * A tick of the sleep timer: the time left while it counts down, and a last event once it is done.
 */
public class SleepTimerDataEvent {

    public enum Status {
        progress,
        done
    }

    private final long remaining;
    private final Status status;

    /**
     * @param remaining time left as PlayerManager counts it (seconds: one tick a second)
     */
    public SleepTimerDataEvent(long remaining, Status status) {
        this.remaining = remaining;
        this.status = status;
    }

    /**
     * The time left as given to the constructor; the player shows it with
     * DateUtil.secondsToString.
     */
    public long getRemainingMinutes() {
        return remaining;
    }

    public boolean isDone() {
        return status == Status.done;
    }
}
