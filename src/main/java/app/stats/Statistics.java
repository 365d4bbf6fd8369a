/*
 * Builds the text of statistics workings: formula lines for mean, variance, standard deviation,
 * mean absolute deviation, coefficient of variation, median and mode, small x/f data tables, and
 * sums such as Σfx. Formulas come from HtmlFormat helpers joined with bar separators and wrapped
 * as BraceKind.EXPRESSION blocks. Data tables are wrapped as BraceKind.DATA blocks. Frequency
 * tallies come from a separator-delimited input string and are sorted through sortPairs.
 * buildChartWorkings ties these together: it parses or tallies the input, asks a ChartFactory for
 * a chart on the UI thread, then returns an HTML table of values, percentages and, for pie charts,
 * degrees.
 */
package app.stats;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.exam.ChartFactory;
import app.exam.ChartFactory.ChartType;
import app.exam.ChartStyle;
import app.stats.HtmlFormat.BraceKind;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All members are static, so the public static fields act as settings shared by every caller and
 * read each time a method runs.
 */
public class Statistics {
    /**
     * Label of the first row of the tables built by dataTableWithHighlight; the keys follow it.
     */
    public static String xSymbol = "x";
    /**
     * Label of the second row of those tables; the values follow it.
     */
    public static String fSymbol = "f";
    /**
     * Computed once when the class loads from the literal "x", so changing xSymbol later does not
     * change it; every mean, variance, deviation and MAD formula embeds this string.
     */
    public static String meanValue = HtmlFormat.fillPlaceholder("x", HtmlFormat.starSuperscriptWrap);
    /**
     * Passed as the decimal-places argument to NumberUtils.formatDecimal when pie labels get their
     * degree suffix.
     */
    public static int maxWorkingsSize = 5;
    /**
     * Split on literally through Pattern.quote in the tally and label parsing, so a separator such
     * as "." or "|" is not read as a regex.
     */
    public static String separator = ",";

    public enum DataLayout {
        UNGROUPED_NO_FREQ, UNGROUPED_FREQ, GROUPED
    }

    public enum SortBy {
        VALUE, KEY
    }

    /**
     * The total is appended through Double's string form, so a total of 12 shows as "= 12.0".
     */
    public static String frequencyEquation(double total) {
        String equation = HtmlFormat.sumMarker + "f";
        return equation + " = " + total;
    }

    /**
     * The term nests two placeholder wraps around "x - mean", starSemicolonWrap inside
     * starTildeWrap; meanAbsoluteDeviationFormula builds the same term the same way.
     */
    public static String deviationTermEquation(double rounded) {
        String term = "f" + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanValue, HtmlFormat.starSemicolonWrap), HtmlFormat.starTildeWrap);
        String equation = HtmlFormat.sumMarker + term;
        return equation + " = " + rounded;
    }

    public static String squaredDeviationEquation(double rounded) {
        String term = "f(x - " + meanValue + ")^(2)";
        String equation = HtmlFormat.sumMarker + term;
        return equation + " = " + rounded;
    }

    public static String sumFxEquation(double sumFx) {
        String term = "fx";
        String equation = HtmlFormat.sumMarker + term;
        return equation + " = " + sumFx;
    }

    /**
     * Same as the highlighting variant with both highlight flags off, so every cell is plain.
     */
    public static <T> String dataTable(Map<Double, T> data) {
        return dataTableWithHighlight(data, false, 0, false, 0);
    }

    /**
     * Builds two bar-separated rows in map iteration order, keys after xSymbol and values after
     * fSymbol; a column is wrapped with paragraphWrap when its value equals highlightFrequency or
     * its key equals highlightValue, each test only counting when its flag is set. Example: data
     * {1.0=2, 2.0=5} with frequency highlight 5.0 gives the rows "x|1.0|" plus the wrapped "2.0"
     * and "f|2.0|" plus the wrapped "5.0".
     */
    public static <T> String dataTableWithHighlight(Map<Double, T> data, boolean isHighlightFrequency, double highlightFrequency, boolean isHighlightValue, double highlightValue) {
        String nextHeader = xSymbol;
        String nextRow = fSymbol;
        for (double key : data.keySet()) {
            Double value = NumberUtils.toDouble(data.get(key));
            // Exact double equality, so a highlight only matches a value that converts to exactly
            // the same double.
            if ((isHighlightFrequency && value == highlightFrequency) || (isHighlightValue && key == highlightValue)) {
                nextHeader += "|" + HtmlFormat.fillPlaceholder(key + "", HtmlFormat.paragraphWrap);
                nextRow += "|" + HtmlFormat.fillPlaceholder(value + "", HtmlFormat.paragraphWrap);
            } else {
                nextHeader += "|" + key;
                nextRow += "|" + value;
            }
        }
        String xRow = HtmlFormat.joinBarSeparated(nextHeader);
        String fRow = HtmlFormat.joinBarSeparated(nextRow);
        // Each row becomes one argument, so the block holds the x row first and the f row second.
        return HtmlFormat.wrapInBraces(BraceKind.DATA, xRow, fRow);
    }

    /**
     * UNGROUPED_NO_FREQ divides the sum of squared deviations by n; the frequency and grouped
     * layouts build the same weighted form, divided by Σf.
     */
    public static String varianceFormula(DataLayout layout) {
        String equation;
        if (layout == DataLayout.UNGROUPED_NO_FREQ) {
            String term = HtmlFormat.sumMarker + "(x - " + meanValue + ")^(2)";
            equation = HtmlFormat.joinBarSeparated("Variance", "=", term + HtmlFormat.horizontalLineMarker + "n");
        } else if (layout == DataLayout.UNGROUPED_FREQ) {
            equation = HtmlFormat.joinBarSeparated("Variance", "=", HtmlFormat.sumMarker + "f(x - " + meanValue + ")^(2)" + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        } else {
            equation = HtmlFormat.joinBarSeparated("Variance", "=", HtmlFormat.sumMarker + "f(x - " + meanValue + ")^(2)" + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        }
        return HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
    }

    /**
     * Shortcut for the layout without frequencies.
     */
    public static String variance() {
        return varianceFormula(DataLayout.UNGROUPED_NO_FREQ);
    }

    /**
     * Same division by n or Σf as varianceFormula, but written inline with "/" inside sqr(...)
     * rather than with the horizontal line marker.
     */
    public static String standardDeviationFormula(DataLayout layout) {
        String equation;
        if (layout == DataLayout.UNGROUPED_NO_FREQ) {
            equation = HtmlFormat.joinBarSeparated("SD = sqr(Variance)", "=", "sqr(" + HtmlFormat.sumMarker + "(x - " + meanValue + ")^(2)/n)");
        } else if (layout == DataLayout.UNGROUPED_FREQ) {
            // "{0}" in the tail is replaced with the sum marker
            equation = HtmlFormat.joinBarSeparated("SD = sqr(Variance)", "=", "sqr(" + HtmlFormat.sumMarker + "f(x - " + meanValue + ")^(2)/{0}f)".replace("{0}", HtmlFormat.sumMarker));
        } else {
            equation = HtmlFormat.joinBarSeparated("SD = sqr(Variance)", "=", "sqr(" + HtmlFormat.sumMarker + "f(x - " + meanValue + ")^(2)/{0}f)".replace("{0}", HtmlFormat.sumMarker));
        }
        return HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
    }

    public static String standardDeviation() {
        return standardDeviationFormula(DataLayout.UNGROUPED_NO_FREQ);
    }

    public static String coefficientOfVariation() {
        return coefficientOfVariationFormula(DataLayout.UNGROUPED_NO_FREQ);
    }

    /**
     * The layout argument is not read, so every layout gets the same CV = Standard Deviation over
     * Mean line.
     */
    public static String coefficientOfVariationFormula(DataLayout layout) {
        String equation = HtmlFormat.joinBarSeparated("CV", "=", "Standard Deviation" + HtmlFormat.horizontalLineMarker + "Mean");
        return HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
    }

    public static String meanWorkings() {
        return meanFormula(DataLayout.UNGROUPED_NO_FREQ);
    }

    /**
     * Without frequencies the mean is Σx over n; with frequencies, grouped or not, it is Σfx over
     * Σf, each set after "Mean = " and the mean symbol.
     */
    public static String meanFormula(DataLayout layout) {
        String equation;
        if (layout == DataLayout.UNGROUPED_NO_FREQ) {
            equation = HtmlFormat.joinBarSeparated("Mean", "=", meanValue, "=", HtmlFormat.sumMarker + "x" + HtmlFormat.horizontalLineMarker + "n");
        } else if (layout == DataLayout.UNGROUPED_FREQ) {
            equation = HtmlFormat.joinBarSeparated("Mean", "=", meanValue, "=", HtmlFormat.sumMarker + "fx" + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        } else {
            equation = HtmlFormat.joinBarSeparated("Mean", "=", meanValue, "=", HtmlFormat.sumMarker + "fx" + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        }
        return HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
    }

    public static String meanAbsoluteDeviation() {
        return meanAbsoluteDeviationFormula(DataLayout.UNGROUPED_NO_FREQ);
    }

    /**
     * Each branch sums the wrapped deviation term; the frequency and grouped layouts weight it by
     * f and divide by Σf instead of n.
     */
    public static String meanAbsoluteDeviationFormula(DataLayout layout) {
        String equation;
        if (layout == DataLayout.UNGROUPED_NO_FREQ) {
            equation = HtmlFormat.joinBarSeparated("MAD", "=", HtmlFormat.sumMarker + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanValue, HtmlFormat.starSemicolonWrap), HtmlFormat.starTildeWrap) + HtmlFormat.horizontalLineMarker + "n");
        } else if (layout == DataLayout.UNGROUPED_FREQ) {
            equation = HtmlFormat.joinBarSeparated("MAD", "=", HtmlFormat.sumMarker + "f" + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanValue, HtmlFormat.starSemicolonWrap), HtmlFormat.starTildeWrap) + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        } else {
            equation = HtmlFormat.joinBarSeparated("MAD", "=", HtmlFormat.sumMarker + "f" + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanValue, HtmlFormat.starSemicolonWrap), HtmlFormat.starTildeWrap) + HtmlFormat.horizontalLineMarker + HtmlFormat.sumMarker + "f");
        }
        return HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
    }

    /**
     * Only GROUPED gets an equation; other layouts wrap an empty string, and only GROUPED gets the
     * plain-text legend after the block.
     */
    public static String modeFormula(DataLayout layout) {
        String equation = "";
        if (layout == DataLayout.GROUPED) {
            equation = HtmlFormat.joinBarSeparated("Mode", "=", "L_(m)", "+", "f_(b)" + HtmlFormat.horizontalLineMarker + "f_(b) + f_(a)", "i");
        }
        equation = HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
        // The legend sits outside the wrapped block, with <br/> between its lines.
        return layout == DataLayout.GROUPED ? equation + "L_(m) = the lower boundary of the modal class <br/>f_(b) = the modal class frequency minus the frequency before it <br/>f_(a) = the modal class frequency minus the frequency after it <br/>i = the class width" : equation;
    }

    /**
     * Ungrouped layouts describe a position after sorting: with n = 5 values it is (5 + 1) / 2 =
     * 3, the 3rd value. GROUPED uses the interpolation formula and adds the legend of its symbols.
     */
    public static String medianFormula(DataLayout layout) {
        String equation;
        if (layout == DataLayout.UNGROUPED_NO_FREQ) {
            equation = HtmlFormat.joinBarSeparated("Median", "=", "value of x at", "n + 1" + HtmlFormat.horizontalLineMarker + "2", "th position after sorting");
        } else if (layout == DataLayout.UNGROUPED_FREQ) {
            equation = HtmlFormat.joinBarSeparated("Median", "=", "value of x at", HtmlFormat.sumMarker + "f + 1" + HtmlFormat.horizontalLineMarker + "2", "th position after sorting");
        } else {
            // 0.5n is half the total frequency; F_(b) and f_(m) are explained in the legend
            // appended below.
            equation = HtmlFormat.joinBarSeparated("Median", "=", "L_(m)", "+", "0.5n - F_(b)" + HtmlFormat.horizontalLineMarker + "f_(m)", "i");
        }
        equation = HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, equation);
        return layout == DataLayout.GROUPED ? equation + "L_(m) = the lower boundary of the median class <br/>n = the total frequency = *sum* f<br/>f_(m) = the frequency of the median class <br/>F_(b) = the cumulative frequency before median class <br/>i = the class width" : equation;
    }

    /**
     * Shortcut for sorting map entries by their values.
     */
    public static <T, E> List<Pair<T, E>> pairsSortedByValue(Map<T, E> map) {
        return sortPairs(map, SortBy.VALUE);
    }

    /**
     * Turns the map into pairs through NumberUtils.toPairs, sorts that list ascending with
     * Collections.sort, which is stable so equal entries keep their order, and returns it.
     */
    public static <T, E> List<Pair<T, E>> sortPairs(Map<T, E> map, SortBy sortBy) {
        List<Pair<T, E>> list = NumberUtils.toPairs(map);
        // Both comparators compare numerically only when the two sides are both Double or both
        // Integer; anything else falls back to comparing String.valueOf of each side.
        Collections.sort(list, sortBy == SortBy.VALUE ? new Comparator<Pair<T, E>>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Pair<T, E> o1, Pair<T, E> o2) {
                if (o1.second instanceof Double && o2.second instanceof Double) {
                    return ((Double) o1.second).compareTo(((Double) o2.second));
                } else if (o1.second instanceof Integer && o2.second instanceof Integer) {
                    return ((Integer) o1.second).compareTo(((Integer) o2.second));
                }
                // String order, so keys "10" and "9" sort as "10" then "9".
                return String.valueOf(o1.second).compareTo(String.valueOf(o2.second));
            }
        } : new Comparator<Pair<T, E>>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Pair<T, E> o1, Pair<T, E> o2) {
                if (o1.first instanceof Double && o2.first instanceof Double) {
                    return ((Double) o1.first).compareTo(((Double) o2.first));
                } else if (o1.first instanceof Integer && o2.first instanceof Integer) {
                    return ((Integer) o1.first).compareTo(((Integer) o2.first));
                }
                return String.valueOf(o1.first).compareTo(String.valueOf(o2.first));
            }
        });
        return list;
    }

    /**
     * Sorts the given list in place, ascending by midpoint, and returns the same list.
     */
    public static List<GroupedInterval> sortByMean(List<GroupedInterval> data) {
        Collections.sort(data, new Comparator<GroupedInterval>() {
            @Override
            public int compare(GroupedInterval o1, GroupedInterval o2) {
                // The cast boxes the midpoint so Double.compareTo can order it.
                return ((Double) o1.midpoint).compareTo(o2.midpoint);
            }
        });
        return data;
    }

    /**
     * Shortcut that sorts the tallied values by key; String keys compare as text.
     */
    public static Map<String, Object> tallyFrequencies(String input) {
        return tallyFrequenciesSorted(input, SortBy.KEY);
    }

    /**
     * Splits the input on the separator, trims each token and counts repeats in a LinkedHashMap,
     * then sorts the counts and returns them as the "xvalues" String array and "yvalues" Double
     * array, same length and order. Example: "3, 1, 3" gives the tally {3=2.0, 1=1.0}; sorted by
     * key that is xvalues ["1","3"] and yvalues [1.0, 2.0].
     */
    public static Map<String, Object> tallyFrequenciesSorted(String input, SortBy sortBy) {
        String[] inputArr = input.split(Pattern.quote(separator));
        int size = inputArr.length;
        Map<String, Double> tally = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String key = inputArr[i].trim();
            // The first occurrence stores 1; each repeat adds 1, so the counts are doubles.
            double value = tally.containsKey(key) ? tally.get(key) + 1 : 1;
            tally.put(key, value);
        }

        // The keys here are Strings, so KEY sorting is always by text and VALUE sorting is by the
        // Double counts.
        List<Pair<String, Double>> pairList = sortPairs(tally, sortBy);
        Map<String, Object> data = new LinkedHashMap<>();
        List<String> xvalues = new ArrayList<>();
        List<Double> yvalues = new ArrayList<>();
        for (int i = 0, len = pairList.size(); i < len; i++) {
            xvalues.add(pairList.get(i).first);
            yvalues.add(pairList.get(i).second);
        }

        data.put("xvalues", NumberUtils.toStringArray(xvalues));
        data.put("yvalues", NumberUtils.toDoubleArray(yvalues));

        return data;
    }

    /**
     * Produces "0" up to lastIndex - 1, so 3 gives "0","1","2"; zero or a negative value gives an
     * empty list.
     */
    public static List<String> indexList(int lastIndex) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lastIndex; i++) {
            list.add(i + "");
        }
        return list;
    }

    // Returns null as soon as one entry is not a number
    public static Double[] parseNumbers(String[] array) {
        int size = array.length;
        Double[] list = new Double[size];
        for (int i = 0; i < size; i++) {
            if (!AppUtils.isDecimal(array[i])) {
                return null;
            }
            list[i] = NumberUtils.toDouble(array[i]);
        }
        return list;
    }


    /**
     * Fills labels and data, requests the chart on the UI thread, then, unless the data count
     * exceeds GraphPlotter.defaultSize, returns one HTML table with each label, its value, its
     * percentage working and, for pie charts, its degree working. The table columns are keyed by
     * the "xlabel" and "ylabel" entries of map; "title" is also read for most chart types.
     */
    public static List<String> buildChartWorkings(final String xdata, String ydata, final ChartFactory.ChartType chartType, final View view, final Map<String, String> map) {
        List<String> workings = new ArrayList<>();

        final String[] labels; // labels
        final Double[] data; // data

        // ungrouped with no freq
        if (ydata.equals("")) {
            // Without y data each distinct x token becomes a label and its count becomes the
            // value.
            Map<String, Object> dataMap = tallyFrequencies(xdata);
            labels = new String[((String[]) dataMap.get("xvalues")).length];
            // The arrays are copied into the final locals so the Runnables below can capture them.
            System.arraycopy((String[]) dataMap.get("xvalues"), 0, labels, 0, labels.length);

            data = new Double[((Double[]) dataMap.get("yvalues")).length];
            System.arraycopy((Double[]) dataMap.get("yvalues"), 0, data, 0, data.length);
        } else {
            labels = MathText.cleanTokensOpt(xdata.split(Pattern.quote(separator)), false);
            // With y data, the x tokens are the labels and the y tokens are cleaned and parsed as
            // the values, matched by position.
            data = NumberUtils.parseDoubles(MathText.cleanTokens(ydata.split(separator)));
        }

        final ChartFactory chartPlotter = new ChartFactory(view.getContext());

        final Map<String, List<String>> construct = new LinkedHashMap<>();
        List<String> xlabels = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        List<String> percentList = new ArrayList<>();
        List<String> degreeList = new ArrayList<>();

        final Double[] xdataDouble;
        // Only line, point and scatter charts try to read the labels as numbers; parseNumbers
        // gives null if any label is not numeric.
        if (chartType == ChartType.Line || chartType == ChartType.Point || chartType == ChartType.Scatter) {
            xdataDouble = parseNumbers(labels);
        } else {
            xdataDouble = null;
        }

        // A one-element array lets the anonymous Runnable store the created chart view, since
        // captured locals must be effectively final.
        final View[] newView = {null};
        ChartStyle chartStyle = new ChartStyle();
        // runOnUiThread runs the Runnable at once on the UI thread or posts it from another
        // thread, so it may run after the workings below are built.
        if (chartType == ChartType.Bar) {
            // Bar and pie charts get a clone of labels because the loop below rewrites pie labels
            // in place; the clone keeps those degree suffixes off the chart.
            final String[] xlabels1 = labels.clone();
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newView[0] = chartPlotter.createBarChartWithOptions(data, xlabels1, map.get("ylabel"), map.get("title"), false, false);
                    GraphPlotter.showInGroup(newView[0], (ViewGroup) view);
                }
            });
        } else if (chartType == ChartType.Pie) {
            final String[] xlabels1 = labels.clone();

            // Pie style: no inner radius, a legend, the ChartFactory palette and a small text
            // size.
            chartStyle.innerRadius = 0;
            chartStyle.hovered = true;
            chartStyle.stacked = true;
            chartStyle.colors = ChartFactory.PALETTE;
            chartStyle.textSize = 9;
            chartStyle.showLegend = true;
            chartStyle.barWidth = 5;

            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newView[0] = chartPlotter.createPieChartWithOptions(data, xlabels1, map.get("ylabel"), map.get("title"), chartStyle);
                    GraphPlotter.showInGroup(newView[0], (ViewGroup) view);
                }
            });
        } else if (chartType == ChartType.Scatter) {

            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newView[0] = chartPlotter.createScatterChart(data, xdataDouble, map.get("ylabel"));
                    GraphPlotter.showInGroup(newView[0], (ViewGroup) view);
                }
            });
        } else {
            // Point, line and any other type land here; numeric x values are used when present,
            // and otherwise the text labels are passed instead.
            chartStyle.showGrid = true;
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newView[0] = chartPlotter.createLineChartSingle(data, xdataDouble, map.get("ylabel"), xdataDouble != null ? null : labels, map.get("title"), chartStyle);
                    GraphPlotter.showInGroup(newView[0], (ViewGroup) view);
                }
            });
        }

        int size = data.length;

        // The chart is still requested above; only the workings are cut short, and the returned
        // list then holds the two notice lines instead of a table.
        if (size > GraphPlotter.defaultSize) {
            workings.add("Workings not shown because data size exceeds " + GraphPlotter.defaultSize + ".");
            workings.add("You can change this limit from the Settings menu.");
            return workings;
        }

        // All shares below are divided by this total.
        double datasum = NumberUtils.sum(data);

        for (int i = 0; i < size; i++) {
            double freq = data[i];
            // Each value's share of the total: freq 2 of a total of 8 gives 0.25, so 90 degrees
            // and 25 percent.
            double rounded = freq / datasum;
            double degree = 360 * rounded;
            double roundedPercent = rounded * 100;
            String label = labels[i];
            // Both workings show the raw fraction over the total and the unrounded result.
            String degreeEq = HtmlFormat.joinBarSeparated(freq + "*360" + HtmlFormat.horizontalLineMarker + datasum, "=", degree + "");
            String percentEq = HtmlFormat.joinBarSeparated(freq + "*100" + HtmlFormat.horizontalLineMarker + datasum, "=", roundedPercent + "");
            degreeList.add(HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, degreeEq));
            // Pie labels gain the degree formatted through maxWorkingsSize, e.g. "A (90°)" when
            // the formatted degree is 90.
            if (chartType == ChartType.Pie) labels[i] = label + " (" + NumberUtils.formatDecimal(degree, maxWorkingsSize) + "\u00b0)";
            valueList.add(freq + "");
            percentList.add(HtmlFormat.wrapInBraces(BraceKind.EXPRESSION, percentEq));
        }
        List<String> labelList = NumberUtils.toList(labels);
        // Each column gets one more row so that "Total Value" in the value column lines up with
        // blanks in the others.
        labelList.add("");
        valueList.add("Total Value = " + datasum);
        percentList.add("");
        degreeList.add("");
        construct.put(map.get("xlabel"), labelList);
        construct.put(map.get("ylabel"), valueList);
        construct.put("Percentage / 100%", percentList);
        // The degree column is built for every chart type but added only for pie charts.
        if (chartType == ChartType.Pie) {
            construct.put("Degree / 360 *deg*", degreeList);
        }
        // The LinkedHashMap keeps the column order label, value, percentage and then degree.
        workings.add(HtmlFormat.toHtmlTable(construct));
        return workings;
    }

}
