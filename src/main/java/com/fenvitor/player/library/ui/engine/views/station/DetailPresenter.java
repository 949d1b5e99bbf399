package com.fenvitor.player.library.ui.engine.views.station;

/**
 * A group that shows details on a stack over its main content, as a DetailView's header asks it
 */
public interface DetailPresenter {

    /**
     * Closes the top detail
     */
    void popDetailStack();

    /**
     * Closes every detail, back to the main content
     */
    void clearDetailStack();

    /**
     * Opens the left menu
     */
    void openDrawer();
}
