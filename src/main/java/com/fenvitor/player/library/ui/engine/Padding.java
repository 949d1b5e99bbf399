package com.fenvitor.player.library.ui.engine;

/**
 * The four paddings of a padding family read from a component, e.g. for "text_zone_padding":
 * "text_zone_padding" for every side, overridden per side by "text_zone_padding_left", "_right",
 * "_top" and "_bottom". Values are in dp and kept in pixels.
 */
public class Padding {

    private final int paddingLeft;
    private final int paddingRight;
    private final int paddingTop;
    private final int paddingBottom;

    /**
     * @param defaultValue in dp, used for every side the component does not set
     */
    public Padding(UIComponent component, String name, int defaultValue) {
        int padding = component.getUIAttributePixelValue(name, Util.convertDpToPixel(defaultValue));
        paddingLeft = component.getUIAttributePixelValue(name + "_left", padding);
        paddingRight = component.getUIAttributePixelValue(name + "_right", padding);
        paddingTop = component.getUIAttributePixelValue(name + "_top", padding);
        paddingBottom = component.getUIAttributePixelValue(name + "_bottom", padding);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}
