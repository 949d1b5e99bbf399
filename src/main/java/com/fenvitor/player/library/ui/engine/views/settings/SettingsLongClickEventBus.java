package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

import rx.Observable;

/**
 * Carries the settings rows the user long-taps. Each settings screen observes only its own item
 * class.
 */
public class SettingsLongClickEventBus extends EventBus<SettingsItem> {

    private static final SettingsLongClickEventBus instance = new SettingsLongClickEventBus();

    public static SettingsLongClickEventBus getInstance() {
        return instance;
    }

    /**
     * Long taps on items of the given class (or its subclasses)
     */
    public <T extends SettingsItem> Observable<T> observeEvents(Class<T> itemClass) {
        return observe().ofType(itemClass);
    }
}
