package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * One row of a settings list. TEXT rows show a primary and an optional secondary text, SWITCH rows
 * add a switch showing the checked state. A tap on a row is posted on SettingsEventBus and a long
 * tap on SettingsLongClickEventBus, both with the item itself; subclasses tell the screens apart.
 */
public class SettingsItem {

    public enum Type {
        TEXT,
        SWITCH
    }

    private final Type type;
    private String id;
    private String primaryText;
    private String secondaryText;
    private String imageUri;
    private String urlString;
    private boolean checked;

    public SettingsItem(Type type, String primaryText) {
        this.type = type;
        this.primaryText = primaryText;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    /**
     * State shown by the switch of a SWITCH row.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
