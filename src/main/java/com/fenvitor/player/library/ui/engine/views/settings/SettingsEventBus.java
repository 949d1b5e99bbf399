package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

import rx.Observable;

/**
 * Carries the settings rows the user taps. Each settings screen observes only its own item class.
 */
public class SettingsEventBus extends EventBus<SettingsItem> {

    private static final SettingsEventBus instance = new SettingsEventBus();

    public static SettingsEventBus getInstance() {
        return instance;
    }

    /**
     * Taps on items of the given class (or its subclasses)
     */
    public <T extends SettingsItem> Observable<T> observeEvents(Class<T> itemClass) {
        return observe().ofType(itemClass);
    }
}
