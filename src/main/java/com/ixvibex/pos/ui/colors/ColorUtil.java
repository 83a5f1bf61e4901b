/*
 * Static colour helpers: one judges darkness from weighted RGB luminance, the other derives a
 * darker ripple shade of a colour.
 */
package com.ixvibex.pos.ui.colors;

import android.graphics.Color;

public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Check if the color is dark or light based on the calculated luminance.
     * Colors having luminance smaller than 160 are considered as dark
     * colors.
     *
     * @param color color to be tested
     * @return true if the color is dark, false otherwise
     */
    public static boolean isColorDark(int color) {
        return ((0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) < 160);
    }

    public static int getRippleColor(int color) {
        // Darken the color by halving its HSV value.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Hue and saturation stay; a value of 0.8 becomes 0.4, and the rebuilt colour is opaque,
        // dropping the input alpha.
        hsv[2] *= .5f;
        return Color.HSVToColor(hsv);
    }
}
