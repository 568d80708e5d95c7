// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setDrawBarShadow(boolean enabled) { settings.put("drawBarShadow", enabled); }

    public void setDrawValueAboveBar(boolean enabled) { settings.put("drawValueAboveBar", enabled); }
}
