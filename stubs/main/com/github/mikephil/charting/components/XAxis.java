// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private float textSize;
    private IAxisValueFormatter valueFormatter;
    private boolean granularityEnabled;
    private boolean drawGridLines = true;

    public XAxisPosition getPosition() { return position; }

    public void setPosition(XAxisPosition value) { position = value; }

    public float getTextSize() { return textSize; }

    public void setTextSize(float value) { textSize = value; }

    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(IAxisValueFormatter value) { valueFormatter = value; }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setGranularityEnabled(boolean value) { granularityEnabled = value; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLines(boolean value) { drawGridLines = value; }
}
