package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Event bus for general UI actions
 */
public class GeneralActionBus extends EventBus<String> {

    // Single instance
    private static final GeneralActionBus instance = new GeneralActionBus();

    // Opens the left menu
    public static final String OPEN_LEFT_MENU = "open_left_menu";

    // Closes the left menu
    public static final String CLOSE_LEFT_MENU = "close_left_menu";

    // Shows the player
    public static final String SHOW_PLAYER = "show_player";

    // Shows the home screen
    public static final String SHOW_HOME = "show_home";

    // Purchase of the premium
    public static final String PURCHASE_PREMIUM = "purchase_premium";

    // Shows the paywall
    public static final String SHOW_PAYWALL = "show_paywall";

    // Plays the stream
    public static final String PLAY_STREAM = "stream";

    // Call to listen
    public static final String CALL_TO_LISTEN = "ctl";

    /**
     * Single instance access
     */
    public static GeneralActionBus getInstance() {
        // Created when the class loads, so every caller shares one bus and its subscribers.
        return instance;
    }

}
