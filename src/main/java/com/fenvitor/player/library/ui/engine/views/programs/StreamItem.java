/*
 * Wraps a single Stream so it can take its place among the ProgramChannelItem rows of a channel
 * list.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Stream;

/**
 * Stream row of a program channel list.
 */
public class StreamItem implements ProgramChannelItem {

    private final Stream stream;

    public StreamItem(Stream stream) {
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }
}
