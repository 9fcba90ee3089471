// Stand-in for com.github.mikephil:MPAndroidChart (not served): a plain view that keeps the data
// set given to it and draws nothing; only the members DashboardFragment calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float valueTextSize = 17f;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;
    private boolean drawValues = true;
    private boolean drawIcons = true;

    public DataSet(List<T> entries, String label) { this.entries = entries; this.label = label; }

    public List<T> getEntries() { return entries; }

    public String getLabel() { return label; }

    /**
     * With no color set this gives 0; the library's data set starts with one default color.
     */
    public int getColor() { return colors.isEmpty() ? 0 : colors.get(0); }

    public void setColor(int color) { colors.clear(); colors.add(color); }

    public List<Integer> getColors() { return colors; }

    public void setColors(List<Integer> colors) { this.colors.clear(); this.colors.addAll(colors); }

    public float getValueTextSize() { return valueTextSize; }

    /**
     * Kept as given; the library converts this size from dp to pixels.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }

    public float getFormLineWidth() { return formLineWidth; }

    public void setFormLineWidth(float width) { formLineWidth = width; }

    public float getFormSize() { return formSize; }

    public void setFormSize(float size) { formSize = size; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
}
