package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * A row of a program channel list: the channel header, a section header or a stream.
 */
public interface ProgramChannelItem {
}
