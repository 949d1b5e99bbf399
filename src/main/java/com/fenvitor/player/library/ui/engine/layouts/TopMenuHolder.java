package com.fenvitor.player.library.ui.engine.layouts;

/**
 * A screen with a menu that slides in from the top, opened by pulling down content that is
 * scrolled to its top
 */
public interface TopMenuHolder {

    void openTopMenu();

    void closeTopMenu();

    /**
     * @return true when the content is at its top, so pulling down should open the menu
     */
    boolean isTopScrollable();
}
