package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Carries the channels picked in the programs lists to the component that opens them.
 */
public class ProgramsListBus extends EventBus<ProgramsListBus.ChannelEvent> {

    private static final ProgramsListBus instance = new ProgramsListBus();

    public static ProgramsListBus getInstance() {
        return instance;
    }

    public static class ChannelEvent {
        // who opens the channel: ProgramsList opens "program_channel" events, a channel list
        // its own target; null for none
        public final String typename;
        public final Channel channel;

        public ChannelEvent(String typename, Channel channel) {
            this.typename = typename;
            this.channel = channel;
        }
    }
}
