// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    public ScatterChart(Context context) {
        super(context);
    }

    @Override
    protected void calcMinMax() {
        for (ScatterDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                include(set.getEntryForIndex(i));
            }
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ScatterDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                // Always a 4dp-radius circle; the library's default is a 15dp square.
                canvas.drawCircle(toX(e.getX()), toY(e.getY()), dp(4), mPaint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, e.getY(), toX(e.getX()), toY(e.getY()) - dp(6));
                }
            }
        }
    }
}
