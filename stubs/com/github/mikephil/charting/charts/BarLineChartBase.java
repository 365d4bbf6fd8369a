// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    protected final RectF mContent = new RectF();
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Widens the data bounds to take in the entry. */
    protected void include(Entry e) {
        mXMin = Math.min(mXMin, e.getX());
        mXMax = Math.max(mXMax, e.getX());
        mYMin = Math.min(mYMin, e.getY());
        mYMax = Math.max(mYMax, e.getY());
    }

    protected abstract void calcMinMax();

    protected abstract void drawData(Canvas canvas);

    protected float toX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float toY(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn; the library shows its no-data text instead.
        if (mData == null) {
            return;
        }
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        calcMinMax();
        if (mXMin > mXMax) {
            return;
        }
        if (mXMax == mXMin) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        if (mYMax == mYMin) {
            mYMin -= 1f;
            mYMax += 1f;
        }
        // The right axis only reserves space here; the library also draws right-axis labels.
        mContent.set(mAxisLeft.isEnabled() ? dp(40) : dp(8), dp(8),
                getWidth() - (mAxisRight.isEnabled() ? dp(40) : dp(8)), getHeight() - dp(20));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1f);
        mPaint.setPathEffect(null);
        mPaint.setTextSize(dp(10));
        for (int i = 0; i <= 5; i++) {
            // Five equal steps here; the library rounds to nicer steps and adds 10% space at top
            // and bottom.
            float v = mYMin + (mYMax - mYMin) * i / 5f, y = toY(v);
            mPaint.setColor(Color.LTGRAY);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            if (mAxisLeft.isEnabled()) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft), mContent.left - dp(4), y, mPaint);
            }
        }
        float step = (mXMax - mXMin) / 5f, start = mXMin;
        if (mXAxis.isGranularityEnabled()) {
            float g = mXAxis.getGranularity();
            step = g * (float) Math.ceil(step / g);
            start = step * (float) Math.ceil(mXMin / step);
        }
        for (int i = 0; start + i * step <= mXMax + step * 1e-3f; i++) {
            float v = start + i * step, x = toX(v);
            mPaint.setColor(Color.LTGRAY);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            mPaint.setColor(Color.BLACK);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(v, mXAxis), x, mContent.bottom + dp(14), mPaint);
        }
        drawData(canvas);
    }
}
