// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    /**
     * Holds three forms; MPAndroidChart's LegendForm also has NONE, EMPTY and DEFAULT.
     */
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendForm form = LegendForm.SQUARE;
    private boolean drawInside;
    /**
     * Starts at zero and is stored unclamped, while MPAndroidChart starts at 10 dp and clamps to
     * 6–24.
     */
    private float textSize;
    private float formSize;

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(LegendVerticalAlignment value) { verticalAlignment = value; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { horizontalAlignment = value; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setOrientation(LegendOrientation value) { orientation = value; }

    public LegendForm getForm() { return form; }

    public void setForm(LegendForm value) { form = value; }

    public boolean isDrawInsideEnabled() { return drawInside; }

    public void setDrawInside(boolean value) { drawInside = value; }

    public float getTextSize() { return textSize; }

    public void setTextSize(float value) { textSize = value; }

    public float getFormSize() { return formSize; }

    public void setFormSize(float value) { formSize = value; }
}
