package com.fenvitor.player.library.utils;

/**
 * Helpers for Boolean values that may be missing
 */
public class BooleanUtil {

    /**
     * The value, with a missing (null) value counting as false
     */
    public static boolean getBooleanValue(Boolean value) {
        return value != null && value;
    }
}
