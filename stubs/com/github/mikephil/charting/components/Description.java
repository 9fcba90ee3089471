// Stand-in for com.github.mikephil:MPAndroidChart (not served): a plain view that keeps the data
// set given to it and draws nothing; only the members DashboardFragment calls.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
