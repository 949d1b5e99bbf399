package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Section title row of a program channel list.
 */
public class HeaderItem implements ProgramChannelItem {

    private final String value;

    public HeaderItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
