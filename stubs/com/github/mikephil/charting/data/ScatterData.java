// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData(ScatterDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
