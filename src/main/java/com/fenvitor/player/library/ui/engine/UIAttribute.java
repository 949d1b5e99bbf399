package com.fenvitor.player.library.ui.engine;

/**
 * One named value of a layout node. The value is what the layout JSON held: a String, a number,
 * a Boolean, a UIObject (for a JSON object) or a List (of Strings, Integers or UIObjects).
 * Typed getters convert it on read and fall back to the given default when it can't be read.
 */
public class UIAttribute {

    private final String name;
    private final Object value;

    public UIAttribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return getStringValue(null);
    }

    public String getStringValue(String defaultValue) {
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * Numbers are truncated ("12.7" gives 12); text that is not a number gives the default.
     */
    public int getIntValue(int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public long getLongValue(long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return the Boolean, or "true"/"false" in any case read as one; null for anything else
     */
    public Boolean getBooleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) return Boolean.TRUE;
            if ("false".equalsIgnoreCase(s)) return Boolean.FALSE;
        }
        return null;
    }

    /**
     * @return the colour of a "#RRGGBB", "RRGGBB" or "#AARRGGBB" value, or null when it is not one
     */
    public Integer getColorValue() {
        return value != null ? Util.parseColor(value.toString()) : null;
    }

    public int getColorValue(int defaultColor) {
        Integer color = getColorValue();
        return color != null ? color : defaultColor;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
