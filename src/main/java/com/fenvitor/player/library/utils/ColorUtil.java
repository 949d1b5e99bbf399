package com.fenvitor.player.library.utils;

import android.graphics.Color;
import android.support.v7.graphics.Palette;

import java.util.List;

/**
 * Colour helpers
 */
public class ColorUtil {

    /**
     * The swatch with the lowest luminance, or null for a null or empty list
     */
    public static Palette.Swatch getDarkestSwatch(List<Palette.Swatch> swatches) {
        Palette.Swatch darkest = null;
        double darkestLuminance = Double.MAX_VALUE;
        if (swatches != null) {
            for (Palette.Swatch swatch : swatches) {
                if (swatch == null) continue;
                double luminance = luminance(swatch.getRgb());
                if (luminance < darkestLuminance) {
                    darkestLuminance = luminance;
                    darkest = swatch;
                }
            }
        }
        return darkest;
    }

    // Relative luminance of an sRGB colour, 0 (black) to 1 (white)
    private static double luminance(int color) {
        return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
    }

    private static double channel(int value) {
        double c = value / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
