package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A change of the player's state for one entry (stream), as PlayerManager hands it to its
 * subscribers. The time is how long the entry played, in milliseconds, where the sender knows
 * it (0 otherwise).
 */
public class EntryEvent {

    public enum State {
        NONE,
        LOADING,
        PREPARING,
        STARTED,
        PAUSED,
        STOPPED,
        END,
        ENDED,
        ERROR
    }

    private final Stream entry;
    private final State state;
    private final long time;

    public EntryEvent(Stream entry, State state, long time) {
        this.entry = entry;
        this.state = state;
        this.time = time;
    }

    public Stream getEntry() {
        return entry;
    }

    public State getState() {
        return state;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "EntryEvent{entry=" + (entry != null ? entry.getId() : null) + ", state=" + state + ", time=" + time + "}";
    }
}
