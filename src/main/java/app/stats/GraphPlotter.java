/*
 * Builds chart series for equations and inequalities, and for a slope worked example, then creates
 * the chart on the UI thread inside the given view. drawGraph evaluates each equation over sample
 * x values, treats x = c equations as vertical markers and tracks the overall y range. addMarkers
 * and addShading then add vertical lines and shaded areas within that range, padded by
 * marginFraction. buildSlopeWorkings plots a curve, the line through a point with the computed
 * slope, and a rise-and-run triangle, and returns the explanation lines. All series go into one
 * PlotSeries.
 */
package app.stats;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.exam.ChartFactory;
import app.exam.ChartFactory.ChartType;
import app.exam.ChartFactory.LineStyle;
import app.exam.ChartStyle;
import app.stats.HtmlFormat.BraceKind;

import com.qualera.gen.ColumnTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static app.stats.HtmlFormat.emphasisWrap;
import static app.stats.HtmlFormat.fillPlaceholder;
import static app.stats.HtmlFormat.horizontalLineMarker;
import static app.stats.HtmlFormat.inequalitySymbols;
import static app.stats.HtmlFormat.joinBarSeparated;
import static app.stats.HtmlFormat.wrapInBraces;
import static app.stats.MathText.equals;
import static app.stats.MathText.less;
import static app.stats.MathText.sequence;
import static com.qualera.gen.NumberUtils.max;
import static com.qualera.gen.NumberUtils.min;
import static com.qualera.gen.NumberUtils.round;
import static com.qualera.gen.NumberUtils.toDoubleArray;
import static com.qualera.gen.NumberUtils.toDouble;

public class GraphPlotter {

    static {
        sequence(0.0, 400, 0, 100.0);
    }

    /**
     * defaultMargin and defaultSamples set buildSlopeWorkings' fallback x range and sample count,
     * and defaultStrokeWidth also sets its rounding places. marginFraction pads y ranges in
     * addMarkers and addShading.
     */
    public static int defaultSize = 300;
    public static int defaultStrokeWidth = 4;
    public static int defaultSamples = 100;
    public static int defaultMargin = 10;
    public static Double marginFraction = .5;

    /**
     * The view must be a ViewGroup whose context is an Activity, because the posted task casts
     * both. Equation j uses the sample array at min(j, last index), so one array can serve every
     * equation.
     */
    public static List<String> drawGraph(View view, Equation[] operEq, List<Double[]> xSamples, int size, Double maxY, Double minY, String xVar, Map<String, String> labels) {
        List<String> workings = new ArrayList<>();

        final ChartFactory factory = new ChartFactory(view.getContext());
        ChartType chartType = ChartType.Line;

        int oerLen = operEq.length;


        ColumnTable allX = new ColumnTable();
        List<Double[]> x0s1 = new ArrayList<>();
        List<Double[]> y0s = new ArrayList<>();
        List<String> dataLabels = new ArrayList<>();
        List<String> operators = new ArrayList<>();
        List<Equation> markers = new ArrayList<>();
        Double maxYs = 0.0;
        Double minYs = 0.0;
        int size0 = xSamples.size();
        List<Double> markerX = new ArrayList<>();
        List<LineStyle> lineStyles = new ArrayList<>();

        PlotSeries plotSeries = new PlotSeries();

        Double[] dArr0 = toDoubleArray(MathText.sequence(1.0, size, 0, 1.0));
        for(int j = 0; j < oerLen; j++) {
            Double[] samples = xSamples.get(Math.min(j, size0 - 1));
            Equation eq = operEq[j];
            String operator = eq.operator;
            String eqText = HtmlFormat.applyReplacements(eq.toString(), inequalitySymbols());
            operators.add(operator);

            LineStyle lineStyle = LineStyle.Dash;
            // Any operator containing the equals symbol, including the or-equal inequalities, is
            // drawn solid; strict inequalities are dashed.
            if (operator.contains(equals))
                lineStyle = LineStyle.Solid;
            boolean yVar = eq.lhs.toString().equals(xVar);
            // An equation whose left side is xVar is a vertical line; its right side is evaluated
            // with a null value map.
            if (yVar) {
                Double rhs = eq.rhs.clone().evaluate(null);
                markerX.add(rhs);
                lineStyles.add(lineStyle);
                markers.add(eq);

                // The empty y array flags this entry as vertical for addShading, which then
                // supplies a flat y pair.
                x0s1.add(operator.contains(less) ? new Double[]{rhs, maxY} : new Double[]{rhs, minY});
                y0s.add(new Double[0]);
                dataLabels.add(eqText);
            } else {
                dataLabels.add(eqText);

                Double[] ys = eq.evaluateAll(samples);

                y0s.add(ys);
                x0s1.add(samples);

                // The extremes start at 0.0 and are only overwritten at j 0, so if the first
                // equation is vertical, later ranges are merged with 0.0.
                if (j == 0) {
                    maxYs = max(ys);
                    minYs = min(ys);
                } else {
                    maxYs = Math.max(maxYs, max(ys));
                    minYs = Math.min(minYs, min(ys));
                }

                // Only plain equalities become lines here; inequalities are shaded later.
                if (operator.equals(equals))//line
                    plotSeries.addSeries(samples, ys, ChartType.Line, eqText, createLine(lineStyle));
            }
        }

        // Markers and shading come after the loop because both need the final y range.
        addMarkers(plotSeries, view, markers, xVar, markerX, lineStyles, minYs, maxYs);
        addShading(plotSeries, operators, x0s1, y0s, minYs, maxYs, dataLabels);

        final PlotSeries seriesCopy = plotSeries;
        final ChartFactory chart = factory;

        // Render in UI-Thread
        ((Activity)view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (ViewGroup) view;
                //Create and bind the container for the chart
                View gView = chart.createLineChart(seriesCopy);
                showInGroup(gView, viewGroup);
            }
        });

        return workings;
    }

    /**
     * Stroke width 4 with no smoothing; the LineStyle is stored in the fill field.
     */
    private static ChartStyle createLine(LineStyle lineStyle) {
        ChartStyle style1 = new ChartStyle();
        style1.strokeWidth = 4;
        style1.fill = lineStyle;
        style1.smooth = false;
        return style1;
    }
    /**
     * Same as createLine, plus labels and an offset, which addShading sets to the y level the area
     * is shaded toward.
     */
    private static ChartStyle createStyledLine(float offset, LineStyle lineStyle) {
        ChartStyle style1 = new ChartStyle();
        style1.strokeWidth = 4f;
        style1.fill = lineStyle;
        style1.offset = offset;
        style1.showLabels = true;
        style1.smooth = false;
        return style1;
    }

    /**
     * Returns x0 with one step on each side, where a step is the sampled x span divided by
     * DEFAULT_SCALE minus 1; buildSlopeWorkings evaluates the slope line at these three points to
     * draw a short segment.
     */
    private static Double[] computeRange(Equation equation, String xVar, String yVar, Double[] xVals, Double[] yVals, Double x0)
    {
        Double min = min(xVals);
        Double max = max(xVals);
        Double minY = min(yVals);
        Double maxY = max(yVals);
        Double diff = (max - min) / (ChartFactory.DEFAULT_SCALE - 1d);
        Double xMin = x0 - diff;

        Double xMax = x0 + diff;
        Double[] arr = new Double[3];
        arr[0] = xMin;
        arr[1] = x0;
        arr[2] = xMax;
        return arr;
    }

    public static void addMarkers(PlotSeries plotSeries, View view, List<Equation> markers, String xVar, List<Double> markerX, List<LineStyle> lineStyles, Double minY, Double maxY) {

        // Each end is pushed away from zero by marginFraction of its size: with 0.5, a maximum of
        // 10 becomes 15 and a minimum of -4 becomes -6. markers, markerX and lineStyles are
        // parallel lists.
        Double maxY1 = maxY + (marginFraction * Math.abs(maxY));
        Double minY1 = minY - (marginFraction * Math.abs(minY));

        int size = markerX.size();
        for (int i = 0; i < size; i++) {
            Double x = markerX.get(i);
            String eqText = markers.get(i).toString();
            eqText = HtmlFormat.applyReplacements(eqText, inequalitySymbols());

            Double[] xArr = new Double[]{x, x};
            Double[] yArr = new Double[]{minY1, maxY1};
            // Only vertical equalities are drawn here; vertical inequalities are shaded by
            // addShading.
            if (markers.get(i).operator.equals(equals))//line
                plotSeries.addSeries(xArr, yArr, ChartType.Line, eqText, createLine(lineStyles.get(i)));
        }
    }

    public static void addShading(PlotSeries plotSeries, List<String> operators, List<Double[]> x0s1, List<Double[]> y0s, Double minY, Double maxY, List<String> dataLabels) {

        int s = y0s.size();
        int s1 = x0s1.size();

        Double maxY1 = maxY + (marginFraction * Math.abs(maxY));
        Double minY1 = minY - (marginFraction * Math.abs(minY));

        for (int i = 0; i < s; i++) {
            // Vertical entries, which have empty y arrays, get a flat line at the padded maximum
            // for less-than operators and at the padded minimum otherwise.
            Double[] xs = x0s1.get(Math.min(i, s1 - 1));
            Double[] ys = y0s.get(i);
            String operator = operators.get(i);
            if (ys.length == 0) {
                if (operator.contains(less))
                    ys = new Double[]{maxY1, maxY1};
                else
                    ys = new Double[]{minY1, minY1};
            }

            if (operator.equals(equals))//line
                continue;

            // The area is shaded toward the padded maximum for less-than operators and toward the
            // padded minimum otherwise; the value goes through a string to become a float offset.
            Double yVal = operator.contains(less) ? maxY1 : minY1;

            LineStyle lineStyle = operator.contains(equals) ? LineStyle.Solid : LineStyle.Dash;

            plotSeries.addSeries(xs, ys, ChartType.Area, dataLabels.get(i), createStyledLine(Float.valueOf(yVal + ""), lineStyle));
        }

    }

    /**
     * If both bounds are zero or x0 lies outside them, the range becomes x0 plus or minus
     * defaultMargin with defaultSamples points: x0 3 with bounds 0 and 2 gives -7 to 13 with 100
     * points. The marginFraction parameter hides the static field of the same name. The first
     * variable on each side of eq is taken as x and y, so each side needs at least one.
     */
    public static Map<String, Object> buildSlopeWorkings(View view, Equation eq, Double x0, Map<String, String> labels, Double xMinS, Double xMaxS, int size, Double marginFraction) {
        Double xMin, xMax;
        if ((xMinS == 0 && xMaxS == 0) || (x0 < xMinS || x0 > xMaxS)) {
            xMin = x0 - defaultMargin;
            xMax = x0 + defaultMargin;
            size = defaultSamples;
        } else {
            xMin = xMinS;
            xMax = xMaxS;
        }

        if (size == 0 && marginFraction == 0)
            size = defaultSamples;
        Map<String, Object> workings = new LinkedHashMap<>();
        List<String> solutionLines = new ArrayList<>();
        Double[] xs = toDoubleArray(sequence(xMin, xMax, size, marginFraction));

        PlotSeries plotSeries = new PlotSeries();
        final ChartFactory factory = new ChartFactory(view.getContext());
        ChartType chartType = ChartType.Line;

        ColumnTable table = new ColumnTable();
        String xVar = eq.rhs.variables().get(0);
        String yVar = eq.lhs.variables().get(0);
        Double[] ys = eq.evaluateAll(xs);
        plotSeries.addSeries(xs, ys, chartType, labels.get("title"), createLine(LineStyle.Solid));

        Map<String, Expression> exprMap = new LinkedHashMap<>();
        exprMap.put(xVar, Expression.fromDouble(x0));
        Map<String, Double> valuesMap = new LinkedHashMap<>();
        valuesMap.put(xVar, x0);

        // The slope is read from the "answer" key of evaluateAt, and y is the right side at x0; c
        // follows from y = slope*x0 + c. Example: slope 2, x0 3 and y 9 give c 3 and the line
        // y=2*x + (3), with both numbers rounded to defaultStrokeWidth places.
        Double slope = toDouble(eq.evaluateAt(xVar, exprMap).get("answer"));
        Double y = eq.rhs.clone().evaluate(valuesMap);
        Double c = y - (slope * x0);
        Equation contactLine = new Equation(yVar + "=" + round(slope, defaultStrokeWidth) + "*" + xVar + " + (" + round(c, defaultStrokeWidth) + ")");
        Double[] lineXs1 = computeRange(contactLine, xVar, yVar, xs, ys, x0);
        Double[] lineYs1 = contactLine.evaluateAll(lineXs1);
        contactLine.allWorkings();

        plotSeries.addSeries(lineXs1, lineYs1, chartType, "Slope Line: " + contactLine.toString(), createLine(LineStyle.Solid));

        Double[] contactX = new Double[1];
        Double[] contactY = new Double[1];
        contactX[0] = x0;
        contactY[0] = y;
        ChartStyle contactStyle = createLine(LineStyle.Solid);
        contactStyle.showGrid = true;
        contactStyle.showLegend = true;
        plotSeries.addSeries(contactX, contactY, ChartType.Line, "Contact Point: (" + x0 + ", " + round(y, defaultStrokeWidth) + ")", contactStyle);

        // x1 is the segment's right end when it rises and its left end otherwise, and y1 is the
        // lower y. Example: ends (2, 7) and (4, 11) give a vertical dash at x 4 from 7 to 11 and a
        // horizontal dash at y 7 from 2 to 4, with differences 4 and 2.
        Double x1 = (lineYs1[0] < lineYs1[2]) ? lineXs1[2] : lineXs1[0];
        Double y1 = (lineYs1[0] < lineYs1[2]) ? lineYs1[0] : lineYs1[2];
        Double[] xArr1 = new Double[]{x1, x1};
        Double[] yArr1 = new Double[]{lineYs1[0], lineYs1[2]};
        Double[] xArr2 = new Double[]{lineXs1[0], lineXs1[2]};
        Double[] yArr2 = new Double[]{y1, y1};
        Double yDiff = round(lineYs1[2] - lineYs1[0], defaultStrokeWidth);
        Double xDiff = round(lineXs1[2] - lineXs1[0], defaultStrokeWidth);

        plotSeries.addSeries(xArr1, yArr1, chartType, "\u0394" + yVar + "=" + yDiff, createLine(LineStyle.Dash));
        plotSeries.addSeries(xArr2, yArr2, chartType, "\u0394" + xVar + "=" + xDiff, createLine(LineStyle.Dash));

        solutionLines.add(eq.toString());
        solutionLines.add(fillPlaceholder("At " + xVar + " = " + x0, emphasisWrap));

        // horizontalLineMarker separates the top and bottom of each fraction: first Δy over Δx,
        // then the two numbers.
        String htmlSlope = joinBarSeparated("Slope", "=", "\u0394"+yVar + horizontalLineMarker + "\u0394" + xVar, "=", yDiff.toString() + horizontalLineMarker + xDiff.toString());
        solutionLines.add(wrapInBraces(BraceKind.EXPRESSION, htmlSlope));

        String answer = "Slope = " + slope;
        solutionLines.add(answer);

        // The slope is placed directly before the variable, as in "y=2.0x+ c"; c is solved later,
        // after x0 and y are substituted on both sides.
        Equation lineEquation = new Equation(yVar + "=" + slope + xVar + "+ c");

        solutionLines.add(fillPlaceholder("Computing equation of slope ...", emphasisWrap));
        solutionLines.add(fillPlaceholder("Equation of a straight line is ...", emphasisWrap));
        solutionLines.add("y = m*x + c");
        solutionLines.add(fillPlaceholder("Where m = slope and c is y-intercept", emphasisWrap));

        solutionLines.add(fillPlaceholder("So the equation of the slope is ...", emphasisWrap));
        solutionLines.add(lineEquation.toString());
        solutionLines.add(fillPlaceholder("At " + xVar + " = " + x0 + " ...", emphasisWrap));
        Equation lineEquation2 = eq.clone();
        valuesMap.put(xVar, x0);
        lineEquation2.rhs.substituteValues(valuesMap);
        List<String> wL2 = lineEquation2.workingsFor(yVar);
        solutionLines.addAll(wL2);

        solutionLines.add(fillPlaceholder("Solving for c ...", emphasisWrap));
        valuesMap.put(yVar, y);
        lineEquation.lhs.substituteValues(valuesMap);
        lineEquation.rhs.substituteValues(valuesMap);
        List<String> wL = lineEquation.solveFor("c");
        solutionLines.addAll(wL);


        solutionLines.add(fillPlaceholder("So the equation of slope becomes ...", emphasisWrap));
        solutionLines.add(contactLine.toString());
        final PlotSeries plotSeries1 = plotSeries;
        final ChartFactory facto = factory;
        // Render in UI-Thread
        ((Activity)view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup viewGroup = (ViewGroup) view;
                //Create and bind the container for the chart
                View gView = facto.createLineChart(plotSeries1);
                showInGroup(gView, viewGroup);
            }
        });
        // The solution lines are stored under "workings", and a one-line summary of the slope and
        // the line equation under "answer".
        answer += ", slope equation: " + contactLine.toString();
        workings.put("workings", solutionLines);
        workings.put("answer", answer);
        return workings;
    }

    /**
     * Gives the container a fixed 600 by 500 layout and adds the chart at 580 by 480.
     */
    public static void showInGroup(View gView, ViewGroup viewGroup)
    {
        ViewGroup.LayoutParams containerLayOutParams = new LinearLayout.LayoutParams(600, 500);
        viewGroup.setLayoutParams(containerLayOutParams);

        //Create and bind the container for the chart
        ViewGroup.LayoutParams chartViewLayOutParams = new LinearLayout.LayoutParams(580, 480);
        viewGroup.addView(gView, chartViewLayOutParams);
    }
}
