package com.fenvitor.player.library.ui.engine.views.utils;

/**
 * Something that can tell whether its content is scrolled to the top, e.g. so that a pull-down
 * gesture opens the top menu only then
 */
public interface TopScrollable {

    boolean isTopScrollable();
}
