package com.fenvitor.player.library.ui.engine.layouts;

/**
 * A screen that can show the list of stations to switch to
 */
public interface StationSelector {

    void showStationSelector();
}
