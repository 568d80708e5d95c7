// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.components.YAxis;
import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private float[] dashedLine;
    private int circleColor;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private float lineWidth;
    private float circleRadius;
    private float formLineWidth;
    private DashPathEffect formLineDashEffect;
    private Drawable fillDrawable;
    private int fillColor;
    private int fillAlpha = 255;
    private int highLightColor;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) { super(entries, label); }

    /**
     * Android's chart library builds a DashPathEffect from these values, but this stub only keeps
     * the three numbers, which getDashedLine returns.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { dashedLine = new float[] { lineLength, spaceLength, phase }; }

    public float[] getDashedLine() { return dashedLine; }

    public int getCircleColor() { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }

    public float getLineWidth() { return lineWidth; }

    /**
     * The width is stored as given, while the library holds it between 0 and 10 and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    public float getCircleRadius() { return circleRadius; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public float getFormLineWidth() { return formLineWidth; }

    public void setFormLineWidth(float width) { formLineWidth = width; }

    public DashPathEffect getFormLineDashEffect() { return formLineDashEffect; }

    public void setFormLineDashEffect(DashPathEffect effect) { formLineDashEffect = effect; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; }

    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { fillAlpha = alpha; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { highLightColor = color; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { axisDependency = dependency; }
}
