// Stand-in for com.github.mikephil:MPAndroidChart (not served): a plain view that keeps the data
// set given to it and draws nothing; only the members DashboardFragment calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;
    private boolean drawValues = true;
    private int valueTextColor;

    public ChartData(List<T> dataSets) { this.dataSets = new ArrayList<>(dataSets); }

    @SafeVarargs
    public ChartData(T... dataSets) { this(Arrays.asList(dataSets)); }

    public List<T> getDataSets() { return dataSets; }

    public T getDataSetByIndex(int index) { return dataSets.get(index); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public void setValueTextColor(int color) { valueTextColor = color; }
}
