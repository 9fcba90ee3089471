// Stand-in for com.github.mikephil:MPAndroidChart (not served): a plain view that keeps the data
// set given to it and draws nothing; only the members DashboardFragment calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
}
