// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import java.util.HashMap;
import java.util.Map;

public abstract class Chart<T> extends View {
    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    /** Each plain setting by its name, as the setters were given it. */
    protected final Map<String, Object> settings = new HashMap<>();

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void clear() { data = null; invalidate(); }

    public T getData() { return data; }

    public void setData(T data) { this.data = data; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public Object getSetting(String name) { return settings.get(name); }

    /**
     * Only records the durations, so animateXY(1000, 500) stores "1000,500"; MPAndroidChart runs
     * an animation.
     */
    public void animateXY(int durationX, int durationY) { settings.put("animateXY", durationX + "," + durationY); }

    public void setTouchEnabled(boolean enabled) { settings.put("touchEnabled", enabled); }

    public void setDragEnabled(boolean enabled) { settings.put("dragEnabled", enabled); }

    public void setDragDecelerationFrictionCoef(float coef) { settings.put("dragDecelerationFrictionCoef", coef); }

    public void setScaleEnabled(boolean enabled) { settings.put("scaleEnabled", enabled); }

    public void setPinchZoom(boolean enabled) { settings.put("pinchZoom", enabled); }

    public void setDrawGridBackground(boolean enabled) { settings.put("drawGridBackground", enabled); }

    public void setMaxVisibleValueCount(int count) { settings.put("maxVisibleValueCount", count); }

    /**
     * Returns false until set, while MPAndroidChart starts with highlight per tap on.
     */
    public boolean isHighlightPerTapEnabled() { return Boolean.TRUE.equals(settings.get("highlightPerTapEnabled")); }

    public void setHighlightPerTapEnabled(boolean enabled) { settings.put("highlightPerTapEnabled", enabled); }
}
