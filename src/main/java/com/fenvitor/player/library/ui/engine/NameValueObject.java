package com.fenvitor.player.library.ui.engine;

/**
 * A name and a value read from a layout entry, e.g. one condition of "hide_if":
 * {"name": "premium", "value": "true"}
 */
public class NameValueObject {
    public String name;
    public String value;
}
