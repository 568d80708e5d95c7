// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Five colours a palette; the values are this stand-in's own. */
public final class ColorTemplate {
    private ColorTemplate() {}

    public static final int[] JOYFUL_COLORS = { Color.rgb(230, 81, 0), Color.rgb(249, 168, 37), Color.rgb(46, 125, 50), Color.rgb(21, 101, 192), Color.rgb(106, 27, 154) };
    public static final int[] MATERIAL_COLORS = { Color.rgb(0, 131, 143), Color.rgb(198, 40, 40), Color.rgb(85, 139, 47), Color.rgb(69, 90, 100), Color.rgb(255, 143, 0) };
    public static final int[] PASTEL_COLORS = { Color.rgb(179, 157, 219), Color.rgb(129, 212, 250), Color.rgb(165, 214, 167), Color.rgb(255, 204, 128), Color.rgb(239, 154, 154) };
    public static final int[] COLORFUL_COLORS = { Color.rgb(216, 27, 96), Color.rgb(3, 155, 229), Color.rgb(124, 179, 66), Color.rgb(251, 140, 0), Color.rgb(94, 53, 177) };
    public static final int[] LIBERTY_COLORS = { Color.rgb(176, 190, 197), Color.rgb(144, 164, 174), Color.rgb(120, 144, 156), Color.rgb(96, 125, 139), Color.rgb(84, 110, 122) };
}
