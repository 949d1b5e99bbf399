package com.fenvitor.player.library.ui.engine;

/**
 * A width or height as a layout writes it:
 * <ul>
 * <li>"wrap": as large as the content ({@link Type#WRAP})</li>
 * <li>"50%": a share of the parent's size ({@link Type#PERCENT})</li>
 * <li>"120": dp ({@link Type#VALUE}); "120px": pixels ({@link Type#VALUE_PIXEL})</li>
 * <li>"16:9": this side to the other side, e.g. a width of "16:9" is 16/9 of the height
 * ({@link Type#RATIO})</li>
 * <li>"2w": a weight inside a linear parent ({@link Type#WEIGHT})</li>
 * </ul>
 * Anything else (or null) is read as "wrap".
 */
public class Size {

    public enum Type {
        WRAP,
        PERCENT,
        VALUE,
        VALUE_PIXEL,
        RATIO,
        WEIGHT
    }

    private static final String WRAP = "wrap";
    private static final String PERCENT_SUFFIX = "%";
    private static final String PIXEL_SUFFIX = "px";
    private static final String WEIGHT_SUFFIX = "w";
    private static final String RATIO_SEPARATOR = ":";

    private final String text;
    private Type type = Type.WRAP;
    private float value;
    /**
     * for RATIO only: value is ratioThis / ratioOther
     */
    private float ratioThis = 1;
    private float ratioOther = 1;

    public Size(String text) {
        this.text = text;
        if (text == null) {
            return;
        }
        String s = text.trim().toLowerCase();
        try {
            if (s.equals(WRAP)) {
                type = Type.WRAP;
            } else if (s.endsWith(PERCENT_SUFFIX)) {
                value = Float.parseFloat(s.substring(0, s.length() - PERCENT_SUFFIX.length()).trim());
                type = Type.PERCENT;
            } else if (s.endsWith(PIXEL_SUFFIX)) {
                value = Float.parseFloat(s.substring(0, s.length() - PIXEL_SUFFIX.length()).trim());
                type = Type.VALUE_PIXEL;
            } else if (s.endsWith(WEIGHT_SUFFIX)) {
                value = Float.parseFloat(s.substring(0, s.length() - WEIGHT_SUFFIX.length()).trim());
                type = Type.WEIGHT;
            } else if (s.contains(RATIO_SEPARATOR)) {
                ratioThis = Float.parseFloat(s.substring(0, s.indexOf(RATIO_SEPARATOR)).trim());
                ratioOther = Float.parseFloat(s.substring(s.indexOf(RATIO_SEPARATOR) + 1).trim());
                if (ratioOther <= 0) {
                    throw new NumberFormatException("ratio " + text);
                }
                value = ratioThis / ratioOther;
                type = Type.RATIO;
            } else {
                value = Float.parseFloat(s);
                type = Type.VALUE;
            }
        } catch (NumberFormatException e) {
            type = Type.WRAP;
            value = 0;
        }
    }

    public Type getType() {
        return type;
    }

    /**
     * @return the number the size was written with: dp, pixels, percent, weight, or the ratio
     */
    public float getValue() {
        return value;
    }

    /**
     * Size in pixels for a parent of the given size in pixels. A percentage of a parent whose
     * size is not known (MATCH_PARENT or WRAP_CONTENT) is that same constant.
     */
    public int calculateReportedToParent(int parentSize) {
        switch (type) {
            case VALUE:
                return Util.convertDpToPixel(value);
            case VALUE_PIXEL:
                return (int) value;
            case PERCENT:
                if (parentSize < 0) {
                    return parentSize;
                }
                return (int) (parentSize * value / 100f);
            default:
                return parentSize;
        }
    }

    /**
     * Size in pixels of this side for the other side's size in pixels (RATIO only; other types
     * give the other side's size).
     */
    public int calculateReportedToOposite(int opositeSize) {
        if (type == Type.RATIO) {
            return (int) (opositeSize * ratioThis / ratioOther);
        }
        return opositeSize;
    }

    @Override
    public String toString() {
        return type + " " + value + " (" + text + ")";
    }
}
