// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";
    private float textSize;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public float getTextSize() { return textSize; }

    public void setTextSize(float size) { textSize = size; }
}
