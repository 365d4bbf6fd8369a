// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

public interface ILineDataSet {
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor(int index);
    boolean isDrawValuesEnabled();
    float getLineWidth();
    DashPathEffect getDashPathEffect();
    boolean isDrawCirclesEnabled();
    int getCircleColor();
    float getCircleRadius();
    boolean isDrawCircleHoleEnabled();
    float getCircleHoleRadius();
    boolean isDrawFilledEnabled();
    int getFillColor();
    int getFillAlpha();
    IFillFormatter getFillFormatter();
}
