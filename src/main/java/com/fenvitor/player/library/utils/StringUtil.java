package com.fenvitor.player.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers
 */
public class StringUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>]+", Pattern.CASE_INSENSITIVE);

    /**
     * True when both are null or both hold the same text
     */
    public static boolean equalsString(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for null, empty or blank text
     */
    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * The first http(s) URL found in the text, or null when it has none
     */
    public static String getUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        if (matcher.find()) {
            // A sentence may end right after the URL
            return matcher.group().replaceAll("[.,;:!?)]+$", "");
        }
        return null;
    }

    /**
     * The text cut to at most maxLength characters, ending with "…" when it was cut
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        if (maxLength <= 1) {
            return text.substring(0, Math.max(maxLength, 0));
        }
        return text.substring(0, maxLength - 1) + "\u2026";
    }
}
