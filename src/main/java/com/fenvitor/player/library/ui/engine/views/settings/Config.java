package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * One section of the settings list: its title and the description of the component that shows it.
 */
public class Config {

    private final String title;
    private final UIObject uiObject;

    public Config(String title, UIObject uiObject) {
        this.title = title;
        this.uiObject = uiObject;
    }

    public String getTitle() {
        return title;
    }

    public UIObject getUiObject() {
        return uiObject;
    }
}
