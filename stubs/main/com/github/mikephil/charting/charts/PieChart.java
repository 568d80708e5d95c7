// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {
    private CharSequence centerText = "";

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public CharSequence getCenterText() { return centerText; }

    /**
     * A null text stays null here, where MPAndroidChart stores an empty string instead.
     */
    public void setCenterText(CharSequence text) { centerText = text; }

    public void setRotationEnabled(boolean enabled) { settings.put("rotationEnabled", enabled); }

    public void setHoleRadius(float radius) { settings.put("holeRadius", radius); }

    public void setTransparentCircleAlpha(int alpha) { settings.put("transparentCircleAlpha", alpha); }

    public void setDrawEntryLabels(boolean enabled) { settings.put("drawEntryLabels", enabled); }

    public void setEntryLabelTextSize(float size) { settings.put("entryLabelTextSize", size); }

    public void setEntryLabelColor(int color) { settings.put("entryLabelColor", color); }

    public void setDrawHoleEnabled(boolean enabled) { settings.put("drawHoleEnabled", enabled); }

    public void setUsePercentValues(boolean enabled) { settings.put("usePercentValues", enabled); }

    public void setHoleColor(int color) { settings.put("holeColor", color); }

    /**
     * Stores the size as given, while MPAndroidChart converts it from dp to pixels.
     */
    public void setCenterTextSize(float size) { settings.put("centerTextSize", size); }

    public void setCenterTextColor(int color) { settings.put("centerTextColor", color); }

    public void setDrawCenterText(boolean enabled) { settings.put("drawCenterText", enabled); }
}
