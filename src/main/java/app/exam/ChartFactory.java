/*
 * Builds MPAndroidChart views (line, bar, pie, progress ring and scatter) from arrays of Double
 * values for the stored Context. Static converters turn each value array into library entries,
 * using the array position or a given x array as the x value. Each public create method makes a
 * new chart, sets up its description, legend and axes, attaches the data, then calls invalidate so
 * it draws with that data. The convenience overloads all pass into createMultiLineChart (and
 * through it makeLineChart) or into createPieChartWithOptions, so changes there affect every
 * caller.
 */
package app.exam;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import app.stats.PlotSeries;

import java.util.ArrayList;
import java.util.List;

public class ChartFactory {
    /**
     * Dash makes createMultiLineChart draw the series as a dashed line, while Solid leaves the
     * library's default solid stroke.
     */
    public enum LineStyle {
        Solid,
        Dash
    }

    public enum ChartType {
        Pie,
        Bar,
        Column,
        Point,
        Area,
        Line,
        Scatter
    }

    public static int[] PALETTE = new int[]{Color.parseColor("#ff6361"), Color.parseColor("#003f5c"), Color.parseColor("#bc5090")
            , Color.parseColor("#ec9b3b"), Color.parseColor("#00818a"), Color.parseColor("#94aa2a")};

    /**
     * Colour cycle for bar colours and for the per-series line colour, which is chosen by series
     * index modulo this array's length.
     */
    public static int[] DEFAULT_COLORS = ColorTemplate.COLORFUL_COLORS;

    public static double DEFAULT_SCALE = 10.0;


    private Context context;

    /**
     * Animation length in milliseconds, used by the bar chart when animate is true and always by
     * the progress chart.
     */
    public int animationDuration = 500;

    /**
     * Makes default x positions 0..len-1, for example len 3 gives {0.0, 1.0, 2.0}; used whenever a
     * caller passes no x array.
     */
    public static Double[] indexValues(int len) {
        Double[] result = new Double[len];
        for (int x = 0; x < len; x++) {
            result[x] = (double) x;
        }
        return result;
    }

    public ChartFactory(Context context) {
        this.context = context;
    }

    /**
     * Shared last step for every line chart: it applies axis and legend setup to already built
     * data and returns the chart.
     */
    private View makeLineChart(LineData data, String[] labels, String description) {

        LineChart chart = new LineChart(context);

        chart.getDescription().setText(description);
        chart.getDescription().setEnabled(false);

        Legend leg = chart.getLegend();
        leg.setWordWrapEnabled(true);
        // With four or more series the legend is hidden entirely; with three or fewer it wraps
        // long labels onto new lines.
        if (data.getDataSetCount() > 3) {
            leg.setEnabled(false);
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // The formatter turns each x value into a label by truncating it to an int index, so all x
        // values must lie in 0..labels.length-1; granularity 1 keeps ticks on whole numbers so
        // each tick maps to one label.
        if (labels != null) {
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    return labels[(int) value];
                }
            });
            xAxis.setGranularity(1f);
        }

        // Data must be set before invalidate so the redraw uses it.
        chart.setData(data);
        chart.invalidate(); // refresh

        return chart;
    }

    /**
     * Each bar's x is its position in row; labels is not read here. Every element of row must be
     * non-null because it is unboxed to double.
     */
    public static List<BarEntry> toBarEntries(Double[] row, String[] labels) {
        List<BarEntry> entries = new ArrayList<>();
        for (int r = 0, len = row.length; r < len; r++) {
            double cell = row[r];
            entries.add(new BarEntry(r, (float) cell));
        }
        return entries;
    }

    /**
     * Pairs row[r] as y with col[r] as x, so col must be at least as long as row; for example row
     * {5, 7} with col null gives points (0, 5) and (1, 7).
     */
    public static List<Entry> toEntries(Double[] row, Double[] col) {
        List<Entry> entries = new ArrayList<>();
        int len = row.length;
        if (col == null) {
            col = indexValues(len);
        }
        for (int r = 0; r < len; r++) {
            double cell = row[r];
            double point = col[r];
            entries.add(new Entry((float) point, (float) cell));
        }
        return entries;
    }

    /**
     * Pairs each value with the label at the same index, so labels needs at least row.length
     * entries.
     */
    public static List<PieEntry> toPieEntries(Double[] row, String[] labels) {
        List<PieEntry> entries = new ArrayList<>();
        for (int r = 0, len = row.length; r < len; r++) {
            double cell = row[r];
            entries.add(new PieEntry((float) cell, labels[r]));
        }
        return entries;
    }

    /**
     * Plain bar chart with no description text, no legend and no animation.
     */
    public View createBarChart(Double[] ys, final String[] labels, String title) {
        return createBarChartWithOptions(ys, labels, title, "", false, false);
    }

    /**
     * The axis formatter is always installed and indexes labels by bar position, so labels must be
     * non-null and at least as long as ys.
     */
    public View createBarChartWithOptions(Double[] ys, final String[] labels
            , String title, String description, boolean showLegend, boolean animate) {

        BarChart chart = new BarChart(context);
        chart.getDescription().setText(description);
        chart.getDescription().setEnabled(false);
        chart.setClickable(false);

        Legend lgnd = chart.getLegend();
        lgnd.setEnabled(showLegend);

        chart.getXAxis().setDrawGridLines(true);
        chart.getAxisLeft().setDrawGridLines(true);

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return labels[(int) value];
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);
        xAxis.setGranularity(1f);

        // The title becomes the data set's legend label, which only shows when showLegend is true.
        BarDataSet dataset = new BarDataSet(toBarEntries(ys, labels), title);
        dataset.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataset.setColors(DEFAULT_COLORS);

        chart.setData(new BarData(dataset));

        if (animate) {
            chart.animateY(animationDuration);
        }

        chart.invalidate(); // refresh

        return chart;
    }

    /**
     * Draws every series in the PlotSeries with no axis labels, so the x axis shows plain numbers.
     */
    public View createLineChart(PlotSeries ps) {
        return createMultiLineChart(ps.yRanges, ps.xRanges, ps.labels, null, "", ps.styles);
    }

    /**
     * yRanges, xRanges, labels and styles are parallel lists read by the same index r, so the last
     * three need at least yRanges.size() entries; a null x array for a series falls back to index
     * positions.
     */
    public View createMultiLineChart(List<Double[]> yRanges
            , List<Double[]> xRanges, List<String> labels, String[] axisLabels
            , String description, List<ChartStyle> styles) {

        List<ILineDataSet> dataSets = new ArrayList<>();
        int de = yRanges.size();

        for (int r = 0; r < de; r++) {
            ChartStyle s = styles.get(r);
            List<Entry> entries = toEntries(yRanges.get(r), xRanges.get(r));
            LineDataSet ds = new LineDataSet(entries, labels.get(r));
            // The line width from the style is applied only when the style's smooth flag is set.
            if (s.smooth) {
                ds.setLineWidth(s.strokeWidth);
            }
            // Colours repeat once the series count passes the palette length, for example series r
            // = length gets the same colour as series 0.
            ds.setColor(DEFAULT_COLORS[r % DEFAULT_COLORS.length]);
            ds.setDrawValues(s.stacked);

            ds.setCircleColor(DEFAULT_COLORS[r % DEFAULT_COLORS.length]);
            ds.setCircleRadius(s.pointRadius);
            ds.setCircleHoleRadius(s.barWidth);
            ds.setCircleColor(s.accentColor);

            ds.setDrawCircleHole(s.showLegend);
            ds.setDrawCircles(s.showGrid);
            ds.setDrawFilled(s.showLabels);
            // Dash gives segments of 6 with gaps of 6 and no phase offset.
            if (s.fill == LineStyle.Dash) {
                ds.enableDashedLine(6f, 6f, 0f);
            }
            ds.setAxisDependency(YAxis.AxisDependency.LEFT);

            // When filling is on, the fill is anchored at the constant y value s.offset instead of
            // the axis bottom, drawn at alpha 50 of 255 in the style's primary colour.
            if (s.showLabels) {
                final float offs = s.offset;
                ds.setFillFormatter(new IFillFormatter() {
                    @Override
                    public float getFillLinePosition(ILineDataSet dataSet
                            , LineDataProvider dataProvider) {
                        return offs;
                    }
                });
                ds.setFillAlpha(50);
                ds.setFillColor(s.primaryColor);
            }

            dataSets.add(ds);
        }

        return makeLineChart(new LineData(dataSets), axisLabels, description);
    }

    /**
     * Wraps one series into single-element lists so it reuses the multi-line path; labels here are
     * the x-axis tick labels, label is the series name.
     */
    public View createLineChartSingle(Double[] yRange, Double[] xRange
            , String label, String[] labels, String description, ChartStyle style) {

        List<Double[]> yRanges = new ArrayList<>();
        List<Double[]> xRanges = new ArrayList<>();
        List<String> labels_ = new ArrayList<>();
        List<ChartStyle> styles = new ArrayList<>();

        yRanges.add(yRange);
        xRanges.add(xRange);
        labels_.add(label);
        styles.add(style);

        return createMultiLineChart(yRanges, xRanges, labels_, labels, description, styles);
    }

    /**
     * Same result as createPieChart.
     */
    public View createChart(Double[] ys, String[] labels, String title) {
        return createPieChart(ys, labels, title);
    }

    /**
     * Pie chart with an empty description, built from the default style set up in
     * createPieChartFlag.
     */
    public View createPieChart(Double[] ys, String[] labels, String title) {
        return createPieChartFlag(ys, labels, title, "", true);
    }

    /**
     * Every visual choice comes from the ChartStyle fields as wired here: visible sets rotation,
     * hovered sets entry labels, animate sets the legend, enabled sets touch, stacked sets value
     * text, innerRadius sets slice spacing and barWidth sets the hole radius.
     */
    public View createPieChartWithOptions(Double[] cols, String[] labels, String title
            , String description, ChartStyle style) {

        PieChart chart = new PieChart(context);

        chart.getDescription().setText(description);
        chart.getDescription().setEnabled(false);
        chart.setRotationEnabled(style.visible);
        chart.setDrawEntryLabels(style.hovered);

        Legend lgnd = chart.getLegend();
        lgnd.setXEntrySpace(7f);
        lgnd.setYEntrySpace(5f);
        lgnd.setEnabled(style.animate);

        chart.setTouchEnabled(style.enabled);

        // Slices stop at the hole's edge instead of being drawn beneath it.
        chart.setDrawSlicesUnderHole(false);

        PieDataSet dataset = new PieDataSet(toPieEntries(cols, labels), title);
        dataset.setColors(style.colors);
        dataset.setSliceSpace(style.innerRadius);
        dataset.setDrawValues(style.stacked);

        PieData pieData = new PieData(dataset);
        pieData.setValueTextSize(style.textSize);
        pieData.setValueTextColor(Color.WHITE);

        chart.setEntryLabelTextSize(style.textSize);
        chart.setTransparentCircleAlpha(style.alpha);
        // The style's alpha and opacity set the translucent ring around the hole, and showLegend
        // turns the hole itself on or off.
        chart.setTransparentCircleRadius(style.opacity);
        chart.setHoleRadius(style.barWidth);
        chart.setDrawHoleEnabled(style.showLegend);

        chart.setData(pieData); // finally add the data

        // When dashed is set the chart animates along both axes for style.animationDuration.
        if (style.dashed) {
            chart.animateY(style.animationDuration);
        }
        if (style.dashed) {
            chart.animateX(style.animationDuration);
        }

        chart.invalidate(); // refresh

        return chart;
    }

    /**
     * Builds a default ChartStyle with stacked set to true, so slice values are drawn as text.
     */
    public View createPieChartFlag(Double[] cols, String[] labels, String title
            , String description, boolean animate) {

        ChartStyle style = new ChartStyle();
        style.stacked = true;
        return createPieChartWithOptions(cols, labels, title, description, style);
    }

    /**
     * Shows a two-slice ring of percent and its remainder to 100, for example 72.5 gives slices of
     * 72.5 and 27.5; percent must be non-null since it is unboxed.
     */
    public View createProgressChart(Double percent, String centerText) {
        Double[] cols = new Double[]{percent, 100.0 - percent};
        String[] labels = new String[]{"Complete", "Incomplete"};

        PieChart chart = new PieChart(context);

        chart.getDescription().setEnabled(false);
        chart.setRotationEnabled(false);
        chart.setDrawEntryLabels(false);
        // The hole covers half the radius and holds centerText at size 24; value text and slice
        // labels are turned off so only the ring and the centre text show.
        chart.setHoleRadius(50f);
        chart.setDrawHoleEnabled(true);
        chart.setCenterText(centerText);
        chart.setCenterTextSize(24f);

        Legend lgnd = chart.getLegend();
        lgnd.setXEntrySpace(7f);
        lgnd.setYEntrySpace(5f);
        lgnd.setEnabled(false);

        PieDataSet data = new PieDataSet(toPieEntries(cols, labels), "");
        int[] primaryColors = new int[]{Color.parseColor("#ffae42"), Color.parseColor("#BDBDBD")};
        data.setColors(primaryColors);

        data.setDrawValues(false);

        chart.setData(new PieData(data)); // finally add the data

        // Always animates along both axes using the instance animationDuration.
        chart.animateY(animationDuration);
        chart.animateX(animationDuration);

        chart.invalidate();      // refresh

        return chart;
    }

    /**
     * A null col becomes index positions, so points are spaced 0, 1, 2 along x; the right axis is
     * hidden and the x axis sits at the bottom.
     */
    public View createScatterChart(Double[] row, Double[] col, String label) {
        int len = row.length;
        if (col == null) {
            col = indexValues(len);
        }
        ScatterChart chart = new ScatterChart(context);
        ScatterDataSet data = new ScatterDataSet(toEntries(row, col), label);
        ScatterData scatterData = new ScatterData(data);

        chart.getDescription().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getAxisRight().setEnabled(false);

        chart.setData(scatterData);
        chart.invalidate();      // refresh
        return chart;
    }

}
