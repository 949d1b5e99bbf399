package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * Top row of a program channel page: the channel's image, name, description and follow button.
 */
public class ProgramChannelHeader implements ProgramChannelItem {

    private final Channel channel;

    public ProgramChannelHeader(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }
}
