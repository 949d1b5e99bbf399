package com.fenvitor.player.library.managers.media;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * A command from PlayerManager to the local entry player (ExoPlayerService): play or pause an
 * entry, seek to a position in seconds, or start/stop recording. A null entry means the current
 * one.
 */
public class EntryAction {

    public enum Action {
        PLAY,
        PAUSE,
        SEEK,
        START_RECORDING,
        STOP_RECORDING
    }

    private final Action action;
    private final Stream entry;
    private final int value;

    public EntryAction(Action action, Stream entry) {
        this(action, entry, 0);
    }

    public EntryAction(Action action, Stream entry, int value) {
        this.action = action;
        this.entry = entry;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public Stream getEntry() {
        return entry;
    }

    /**
     * The seek position in seconds for SEEK.
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "EntryAction{action=" + action + ", entry=" + (entry != null ? entry.getId() : null) + ", value=" + value + "}";
    }
}
