// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float valueTextSize;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private float formSize;

    protected DataSet(List<E> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.BLACK);
    }

    public List<E> getEntries() { return entries; }

    public String getLabel() { return label; }

    public List<Integer> getColors() { return colors; }

    /** Each colour with the given alpha (0-255). */
    public void setColors(int[] values, int alpha) {
        colors.clear();
        for (int c : values) colors.add(Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c)));
    }

    public int getColor() { return colors.get(0); }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public float getValueTextSize() { return valueTextSize; }

    public void setValueTextSize(float size) { valueTextSize = size; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public float getFormSize() { return formSize; }

    public void setFormSize(float size) { formSize = size; }
}
