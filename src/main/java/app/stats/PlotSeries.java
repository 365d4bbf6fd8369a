/*
 * Collects chart series as five parallel lists, where index i of each list describes the same
 * series.
 */
package app.stats;

import app.exam.ChartFactory.ChartType;
import app.exam.ChartStyle;

import java.util.ArrayList;
import java.util.List;

public class PlotSeries {
    public List<Double[]> xRanges, yRanges;
    public List<String> labels;
    public List<ChartStyle> styles;
    public List<ChartType> types;

    public PlotSeries() {
        xRanges = new ArrayList<>();
        yRanges = new ArrayList<>();
        labels = new ArrayList<>();
        styles = new ArrayList<>();
        types = new ArrayList<>();
    }

    /**
     * Appends to all five lists together, keeping them equal in length and aligned; the arrays are
     * stored by reference.
     */
    public void addSeries(Double[] xRange, Double[] yRange, ChartType type, String labelText, ChartStyle style) {
        xRanges.add(xRange);
        yRanges.add(yRange);
        types.add(type);
        labels.add(labelText);
        styles.add(style);
    }
}
