// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    /**
     * Formats with at most two decimals, so 3.0 gives "3"; MPAndroidChart returns
     * String.valueOf(value), giving "3.0".
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return new DecimalFormat("0.##").format(value);
    }
}
