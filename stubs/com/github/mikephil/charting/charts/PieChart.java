// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean mRotationEnabled = true, mDrawEntryLabels = true, mDrawSlicesUnderHole = false, mDrawHole = true;
    private float mEntryLabelTextSize = 13f, mTransparentCircleRadius = 55f, mHoleRadius = 50f, mCenterTextSize = 12f;
    private int mTransparentCircleAlpha = 100;
    private CharSequence mCenterText = "";

    public PieChart(Context context) {
        super(context);
    }

    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }
    public void setDrawSlicesUnderHole(boolean enabled) { mDrawSlicesUnderHole = enabled; }
    public void setEntryLabelTextSize(float sizeDp) { mEntryLabelTextSize = sizeDp; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setCenterText(CharSequence text) { mCenterText = text; }
    public void setCenterTextSize(float sizeDp) { mCenterTextSize = sizeDp; }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn; the library shows its no-data text instead.
        if (mData == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getValue();
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - dp(4);
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getValue() / total * 360f * mPhaseX * mPhaseY;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            if (set.getSliceSpace() > 0f) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(set.getSliceSpace()));
                mPaint.setColor(Color.WHITE);
                canvas.drawArc(oval, angle, sweep, true, mPaint);
            }
            double mid = Math.toRadians(angle + sweep / 2f);
            float lr = mDrawHole ? r * (1f + mHoleRadius / 100f) / 2f : r * 0.65f;
            float lx = cx + (float) Math.cos(mid) * lr, ly = cy + (float) Math.sin(mid) * lr;
            if (set.isDrawValuesEnabled()) {
                drawValue(canvas, e.getValue(), lx, ly);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setTextSize(dp(mEntryLabelTextSize));
                mPaint.setColor(Color.WHITE);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), lx, ly + mPaint.getTextSize(), mPaint);
            }
            angle += sweep;
        }
        if (mDrawHole) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setAlpha(255);
            canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);
            if (mCenterText != null && mCenterText.length() > 0) {
                mPaint.setColor(Color.BLACK);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTextSize(dp(mCenterTextSize));
                // Drawn as a single line, so line breaks are not honoured; the library lays center
                // text out over several lines.
                canvas.drawText(mCenterText.toString(), cx, cy + mPaint.getTextSize() / 3f, mPaint);
            }
        }
    }
}
