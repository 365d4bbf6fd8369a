// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void calcMinMax() {
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                include(set.getEntryForIndex(i));
            }
        }
        // bars stand on zero and are 0.85 wide
        mXMin -= 0.5f;
        mXMax += 0.5f;
        mYMin = Math.min(mYMin, 0f);
        mYMax = Math.max(mYMax, 0f);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Only the y phase animates bars here; the library also reveals them one by one
                // with the x phase.
                float top = toY(e.getY() * mPhaseY);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(toX(e.getX() - 0.425f), Math.min(top, toY(0f)), toX(e.getX() + 0.425f), Math.max(top, toY(0f)), mPaint);
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, e.getY(), toX(e.getX()), top - dp(3));
                }
            }
        }
    }
}
