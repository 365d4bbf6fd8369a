/*
 * Computes descriptive statistics for grouped frequency data: mean, median, mode, variance,
 * standard deviation, mean absolute deviation, coefficient of variation and range. It also records
 * human-readable workings, including HTML tables, in a shared steps list. load splits the
 * separator-delimited class labels and frequencies, builds and sorts GroupedInterval entries, and
 * realigns values with them; every statistic then walks entries by index. In each two-argument
 * method, init clears steps first and retainSteps decides whether that method's own lines are
 * appended. Composite measures call the no-argument overloads of others, so variance and MAD first
 * append the mean workings, and standard deviation first appends the variance workings.
 */
package app.stats;

import static app.stats.HtmlFormat.fillPlaceholder;
import static app.stats.HtmlFormat.paragraphWrap;
import static app.stats.HtmlFormat.horizontalLineMarker;
import static app.stats.HtmlFormat.joinBarSeparated;
import static app.stats.HtmlFormat.newlineMarker;
import static app.stats.HtmlFormat.starSemicolonWrap;
import static app.stats.HtmlFormat.starTildeWrap;
import static app.stats.HtmlFormat.toHtmlTable;
import static app.stats.HtmlFormat.wrapInBraces;
import static app.stats.Statistics.maxWorkingsSize;
import static app.stats.Statistics.separator;
import static com.qualera.gen.NumberUtils.box;
import static com.qualera.gen.NumberUtils.format;
import static com.qualera.gen.NumberUtils.round;
import static com.qualera.gen.NumberUtils.toDouble;

import app.stats.HtmlFormat.BraceKind;
import app.stats.Statistics.DataLayout;
import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DescriptiveStats {
    /**
     * Shared by every instance and used only to pick the formula line that Statistics supplies to
     * most methods; the arithmetic never reads it.
     */
    public static DataLayout groupingMode = DataLayout.GROUPED;

    /**
     * One entry per class, in the order Statistics.sortByMean leaves them; each method reads
     * indices 0 to count-1.
     */
    public List<GroupedInterval> entries = new ArrayList();
    /**
     * After load this holds each entry's frequency in the same order as entries, so an index in
     * values names the same class in entries.
     */
    public List<Double> values = new ArrayList();
    /**
     * Either the split weights text or Statistics.indexList(count); none of the statistics read
     * it.
     */
    public List<String> weights = new ArrayList();
    public int count = 0;
    /**
     * Working lines accumulate across calls and are cleared only when a method is called with init
     * true.
     */
    public List<String> steps = new ArrayList();

    /**
     * Loads with an empty weights string, so weights becomes the index list.
     */
    public DescriptiveStats(String labelsInput, String valuesInput) {
        new LinkedHashMap();
        new LinkedHashMap();
        load(labelsInput, valuesInput, "");
    }

    /**
     * Requires values to hold at least count numbers. Each frequency goes through
     * NumberUtils.toInt before GroupedInterval receives it.
     */
    private void buildEntries(String[] labels) {
        for (int i = 0; i < this.count; i++) {
            this.entries.add(new GroupedInterval(labels[i], NumberUtils.toInt(this.values.get(i))));
        }
        Statistics.sortByMean(this.entries);
        // Rewrites values from the sorted entries so values and entries stay index-aligned; mode's
        // indexOf lookup depends on this.
        for (int i = 0; i < this.count; i++) {
            this.values.set(i, box(this.entries.get(i).frequency));
        }
    }

    public Double coefficientOfVariation() {
        // Like every no-argument overload, appends workings without clearing earlier steps.
        return coefficientOfVariation(false, true);
    }

    public Double coefficientOfVariation(boolean init, boolean retainSteps) {
        double cv;
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        if (retainSteps) {
            this.steps.add(Statistics.coefficientOfVariationFormula(groupingMode));
        }
        // The no-argument standardDeviation appends its own variance, mean and deviation workings
        // even when retainSteps is false; the following mean(false, false) adds nothing.
        double sd = standardDeviation().doubleValue();
        double mean = mean(false, false).doubleValue();
        // Not rounded, unlike the other results: sd 2.5 and mean 10 give 0.25, and a zero mean
        // gives an infinite or NaN double.
        cv = sd / mean;
        workings.add(wrapInBraces(BraceKind.EXPRESSION, joinBarSeparated("CV", "=", sd + horizontalLineMarker + mean)));
        workings.add("CV = " + cv);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return cv;
    }

    public Double meanAbsoluteDeviation() {
        return meanAbsoluteDeviation(false, true);
    }

    public Double meanAbsoluteDeviation(boolean init, boolean retainSteps) {
        double mad;
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        if (retainSteps) {
            this.steps.add(Statistics.meanAbsoluteDeviationFormula(groupingMode));
        }
        // This no-argument call appends the full mean workings to steps before the deviation table
        // is built.
        double mean = mean().doubleValue();
        String displayMean = Statistics.meanValue;
        // The same heading string becomes a column key and the prefix of the product column title.
        String deviationsHeading = fillPlaceholder(fillPlaceholder("x - " + Statistics.meanValue, starSemicolonWrap), starTildeWrap);
        String productTitle = "f" + deviationsHeading;
        // LinkedHashMap keeps insertion order, so the columns appear in the order they are put;
        // two equal titles would collapse into one column.
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> frequencyColumn = new ArrayList();
        List<String> midpointColumn = new ArrayList();
        List<String> deviationColumn = new ArrayList();
        List<String> absoluteColumn = new ArrayList();
        List<String> productColumn = new ArrayList();
        double sumFrequency = 0.0d;
        double sumAbsolutes = 0.0d;
        // Example: midpoints 5 and 15, each with frequency 2, and mean 10 give absolute deviations
        // of 5, products of 10 each, sumAbsolutes 20 and sumFrequency 4.
        for (int i = 0; i < this.count; i++) {
            GroupedInterval entry = this.entries.get(i);
            double deviation = entry.midpoint - mean;
            double absolute = Math.abs(deviation);
            double frequency = entry.frequency;
            double product = frequency * absolute;
            sumFrequency += frequency;
            intervalColumn.add(entry.toString());
            frequencyColumn.add("" + frequency);
            midpointColumn.add(entry.midpointEquation());
            sumAbsolutes += product;
            deviationColumn.add("x-" + mean + " = " + deviation);
            absoluteColumn.add("" + absolute);
            productColumn.add(frequency + "*" + absolute + " = " + product);
        }
        // Each column gets one extra row so that all columns have equal length; only frequency and
        // product carry totals.
        intervalColumn.add("");
        frequencyColumn.add(Statistics.frequencyEquation(sumFrequency));
        midpointColumn.add("");
        deviationColumn.add("");
        absoluteColumn.add("");
        productColumn.add(Statistics.deviationTermEquation(sumAbsolutes));
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.frequencyTitle, frequencyColumn);
        table.put(GroupedInterval.centreTitle, midpointColumn);
        table.put("x-" + displayMean, deviationColumn);
        table.put(deviationsHeading, absoluteColumn);
        table.put(productTitle, productColumn);
        workings.add(newlineMarker + toHtmlTable(table));
        // Continuing the example, 20 / 4 gives MAD 5, rounded to maxWorkingsSize places.
        mad = round(sumAbsolutes / sumFrequency, maxWorkingsSize);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, joinBarSeparated("MAD", "=", sumAbsolutes + horizontalLineMarker + sumFrequency)));
        workings.add("MAD = " + mad);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return mad;
    }

    public Double mean() {
        return mean(false, true);
    }

    public Double mean(boolean init, boolean retainSteps) {
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        // The formula goes into workings rather than straight into steps, so it appears only when
        // retainSteps is true.
        workings.add(Statistics.meanFormula(DataLayout.UNGROUPED_FREQ));
        String displayMean = Statistics.meanValue;
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> frequencyColumn = new ArrayList();
        List<String> midpointColumn = new ArrayList();
        List<String> fxColumn = new ArrayList();
        double sumFrequency = 0.0d;
        double sumFx = 0.0d;
        int i = 0;
        while (i < this.count) {
            GroupedInterval entry = this.entries.get(i);
            double midpoint = entry.midpoint;
            double frequency = entry.frequency;
            // fx is taken from the entry as stored and summed, not recomputed here.
            double fx = entry.fx;
            sumFrequency += frequency;
            intervalColumn.add(entry.toString());
            frequencyColumn.add("" + frequency);
            midpointColumn.add(entry.midpointEquation());
            fxColumn.add(entry.fxWorkings());
            i++;
            sumFx += fx;
        }
        intervalColumn.add("");
        frequencyColumn.add(Statistics.frequencyEquation(sumFrequency));
        midpointColumn.add("");
        fxColumn.add(Statistics.sumFxEquation(sumFx));
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.frequencyTitle, frequencyColumn);
        table.put(GroupedInterval.centreTitle, midpointColumn);
        table.put(GroupedInterval.fxLabel, fxColumn);
        workings.add(newlineMarker + toHtmlTable(table));
        // Example: fx values summing to 60 over a total frequency of 6 give a mean of 10.
        double mean = round(sumFx / sumFrequency, maxWorkingsSize);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, joinBarSeparated(displayMean, "=", sumFx + horizontalLineMarker + sumFrequency)));
        workings.add(displayMean + " = " + mean);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return mean;
    }

    public Double median() {
        return median(false, true);
    }

    public Double median(boolean init, boolean retainSteps) {
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        workings.add(Statistics.medianFormula(groupingMode));
        // Example: frequencies 3, 5 and 4 total 12, so halfTotal is 6; for a total of 13 the
        // ceiling makes it 7.
        double halfTotal = Math.ceil(NumberUtils.sum(this.values) / 2.0d);
        // Only the first class's width is read, so every class is treated as having that width.
        double width = this.entries.get(0).width;
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> boundaryColumn = new ArrayList();
        List<String> frequencyColumn = new ArrayList();
        List<String> cumulativeColumn = new ArrayList();
        double cumulative = 0.0d;
        double cumulativeBefore = 0.0d;
        double medianFrequency = 0.0d;
        double lowerBoundary = 0.0d;
        boolean found = false;
        for (int i = 0; i < this.count; i++) {
            GroupedInterval entry = this.entries.get(i);
            double midpoint = entry.midpoint;
            double frequency = entry.frequency;
            cumulative += frequency;
            boolean isMedianClass;
            // the first class whose cumulative frequency reaches half the total holds the median
            if (!found && cumulative >= halfTotal) {
                lowerBoundary = entry.lowerBoundary;
                medianFrequency = frequency;
                found = true;
                isMedianClass = true;
                // Cumulative frequency of the classes before the median class; found stops later
                // classes from overwriting these values.
                cumulativeBefore = cumulative - frequency;
            } else {
                isMedianClass = false;
            }
            String interval = entry.toString();
            // The median class's cells are wrapped with paragraphWrap to mark the row in the
            // table.
            if (isMedianClass) {
                interval = fillPlaceholder(interval, paragraphWrap);
            }
            intervalColumn.add(interval);
            String boundaries = entry.boundaries();
            if (isMedianClass) {
                boundaries = fillPlaceholder(boundaries, paragraphWrap);
            }
            boundaryColumn.add(boundaries);
            frequencyColumn.add(isMedianClass ? fillPlaceholder("" + frequency, paragraphWrap) : "" + frequency);
            cumulativeColumn.add(isMedianClass ? fillPlaceholder(Double.valueOf(cumulative), paragraphWrap) : "" + cumulative);
        }
        intervalColumn.add("");
        boundaryColumn.add("");
        // After the loop, cumulative equals the total frequency, which becomes the total row.
        frequencyColumn.add(Statistics.frequencyEquation(cumulative));
        cumulativeColumn.add("");
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.boundaryTitle, boundaryColumn);
        table.put(GroupedInterval.frequencyTitle, frequencyColumn);
        table.put(GroupedInterval.cumulativeTitle, cumulativeColumn);
        // Uses half of the exact total, not halfTotal. With frequencies 3, 5, 4, a lower boundary
        // of 9.5 and width 10: 9.5 + (6 - 3) * 10 / 5 = 15.5. With a zero total, the first class
        // is chosen with frequency 0, and the result is NaN.
        double median = lowerBoundary + (0.5d * cumulative - cumulativeBefore) * width / medianFrequency;
        workings.add(newlineMarker + toHtmlTable(table));
        // The expression repeats the arithmetic only to produce displayed steps prefixed with
        // "Median"; the returned value comes from the line above.
        Expression calculation = new Expression(lowerBoundary + "+(0.5*" + cumulative + "-" + cumulativeBefore + ")*" + width + "/" + medianFrequency, true);
        calculation.evaluate(null);
        EquationSolver.addPrefixedSteps(workings, "Median", calculation.options.steps, "=");
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return median;
    }

    public Double mode() {
        return mode(false, true);
    }

    public Double mode(boolean init, boolean retainSteps) {
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        workings.add(Statistics.modeFormula(groupingMode));
        // indexOf returns the first match, so tied highest frequencies select the earliest class;
        // because values is aligned with entries, the index also locates the class in entries.
        double maxFrequency = NumberUtils.max(this.values).doubleValue();
        int modalIndex = this.values.indexOf(maxFrequency);
        int i = 0;
        double width = this.entries.get(0).width;
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> boundaryColumn = new ArrayList();
        List<String> frequencyColumn = new ArrayList();
        double lowerBoundary = 0.0d;
        double frequencyBefore = 0.0d;
        double frequencyAfter = 0.0d;
        // Holds the previous class's frequency, which is 0 before the first class, so a modal
        // first class gets d1 equal to its own frequency.
        double lastFrequency = 0.0d;
        while (i < this.count) {
            GroupedInterval entry = this.entries.get(i);
            double midpoint = entry.midpoint;
            double frequency = entry.frequency;
            if (i == modalIndex) {
                lowerBoundary = entry.lowerBoundary;
                frequencyBefore = frequency - lastFrequency;
                // d2 starts as the modal frequency, and the next class's frequency is subtracted
                // below; if the modal class is last, nothing is subtracted.
                frequencyAfter = frequency;
            }
            String interval = entry.toString();
            if (i == modalIndex) {
                interval = fillPlaceholder(interval, paragraphWrap);
            }
            intervalColumn.add(interval);
            String boundaries = entry.boundaries();
            if (i == modalIndex) {
                boundaries = fillPlaceholder(boundaries, paragraphWrap);
            }
            boundaryColumn.add(boundaries);
            frequencyColumn.add(i == modalIndex ? fillPlaceholder(frequency + "", paragraphWrap) : frequency + "");
            if (i == modalIndex + 1) {
                frequencyAfter -= frequency;
            }
            i++;
            lastFrequency = frequency;
        }
        intervalColumn.add("");
        boundaryColumn.add("");
        frequencyColumn.add("");
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.boundaryTitle, boundaryColumn);
        table.put(GroupedInterval.frequencyTitle, frequencyColumn);
        workings.add(newlineMarker + toHtmlTable(table));
        String[] parts = new String[6];
        parts[0] = "Mode";
        parts[1] = "=";
        // Example: frequencies 4, 10, 6, a lower boundary of 19.5 and width 10 give d1 = 6 and d2
        // = 4, so 19.5 + 6 / 10 * 10 = 25.5.
        double mode = lowerBoundary + frequencyBefore / (frequencyBefore + frequencyAfter) * width;
        parts[2] = "" + lowerBoundary;
        parts[3] = "+";
        parts[4] = frequencyBefore + horizontalLineMarker + frequencyBefore + "+" + frequencyAfter;
        parts[5] = "" + width;
        String formula = joinBarSeparated(parts);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, formula));
        // Evaluated only to produce "Mode" steps; the returned mode is the value computed above.
        Expression calculation = new Expression(lowerBoundary + "+" + frequencyBefore + "*" + width + "/(" + frequencyBefore + "+" + frequencyAfter + ")", true);
        calculation.evaluate(null);
        EquationSolver.addPrefixedSteps(workings, "Mode", calculation.options.steps, "=");
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return mode;
    }

    public Double standardDeviation() {
        return standardDeviation(false, true);
    }

    public Double standardDeviation(boolean init, boolean retainSteps) {
        double sd;
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        if (retainSteps) {
            this.steps.add(Statistics.standardDeviationFormula(groupingMode));
        }
        // The no-argument variance appends the mean and variance workings before the square root
        // is shown.
        double v = variance().doubleValue();
        // Example: a variance of 6.25 gives 2.5, rounded to maxWorkingsSize places.
        sd = round(Math.sqrt(v), maxWorkingsSize);
        workings.add("Standard Deviation = sqr(Variance) = sqr(" + v + ")");
        workings.add("Standard Deviation = " + sd);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return Double.valueOf(sd);
    }

    public Double range() {
        return range(false, true);
    }

    public Double range(boolean init, boolean retainSteps) {
        double range;
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        if (init) {
            this.steps.clear();
        }
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> midpointColumn = new ArrayList();
        double max = 0.0d;
        double min = 0.0d;
        // The first entry's midpoint is used as the minimum and the last entry's as the maximum,
        // so the result depends on the order from buildEntries; a single class gives 0.
        for (int i = 0; i < this.count; i++) {
            GroupedInterval entry = this.entries.get(i);
            if (i == 0) {
                min = entry.midpoint;
            }
            if (i == this.count - 1) {
                max = entry.midpoint;
            }
            intervalColumn.add(entry.toString());
            midpointColumn.add(entry.midpointEquation());
        }
        intervalColumn.add("");
        midpointColumn.add("");
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.centreTitle, midpointColumn);
        workings.add(newlineMarker + toHtmlTable(table));
        // Example: midpoints 5, 15 and 25 give 25 - 5 = 20.
        range = max - min;
        workings.add("Range = maximum x - minimum x");
        workings.add(format("Range = {0} - {1}", Double.valueOf(max), Double.valueOf(min)));
        workings.add("Range = " + range);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return Double.valueOf(range);
    }

    public void load(String labelsInput, String valuesInput, String weightsInput) {
        // Pattern.quote makes the separator match literally. count comes from the labels, so
        // values must supply at least that many numbers.
        String[] labels = labelsInput.split(Pattern.quote(separator));
        this.values = NumberUtils.toList(NumberUtils.parseDoubles(valuesInput.split(Pattern.quote(separator))));
        this.count = labels.length;
        buildEntries(labels);
        // without explicit weights, the entries are numbered instead
        this.weights = !weightsInput.equals("") ? NumberUtils.toList(weightsInput.split(separator)) : Statistics.indexList(this.count);
        this.weights.size();
    }

    public Double variance() {
        return variance(false, true);
    }

    public Double variance(boolean init, boolean retainSteps) {
        double variance;
        List<String> workings = new ArrayList();
        if (init) {
            this.steps.clear();
        }
        if (retainSteps) {
            this.steps.add(Statistics.varianceFormula(groupingMode));
        }
        // This call appends the mean workings to steps before the squared-deviation table.
        double mean = mean().doubleValue();
        String displayMean = Statistics.meanValue;
        String deviationSquaredTitle = "(x - " + Statistics.meanValue + ")^(2)";
        String productTermTitle = "f" + deviationSquaredTitle;
        Map<String, List<String>> table = new LinkedHashMap();
        List<String> intervalColumn = new ArrayList();
        List<String> frequencyColumn = new ArrayList();
        List<String> midpointColumn = new ArrayList();
        List<String> deviationColumn = new ArrayList();
        List<String> deviationSquaredColumn = new ArrayList();
        List<String> productColumn = new ArrayList();
        double sumFrequency = 0.0d;
        double sumSquaredDeviations = 0.0d;
        // Example: midpoints 5 and 15, each with frequency 2, and mean 10 give squared deviations
        // of 25 and products of 50, so sumSquaredDeviations is 100 and sumFrequency is 4.
        for (int i = 0; i < this.count; i++) {
            GroupedInterval entry = this.entries.get(i);
            double deviation = entry.midpoint - mean;
            double squared = Math.pow(deviation, 2.0d);
            double frequency = entry.frequency;
            double product = frequency * squared;
            sumSquaredDeviations += product;
            sumFrequency += frequency;
            intervalColumn.add(entry.toString());
            frequencyColumn.add("" + frequency);
            midpointColumn.add(entry.midpointEquation());
            deviationColumn.add("x-" + mean + " = " + deviation);
            deviationSquaredColumn.add("" + squared);
            productColumn.add(frequency + "*" + squared + " = " + product);
        }
        intervalColumn.add("");
        frequencyColumn.add(Statistics.frequencyEquation(sumFrequency));
        midpointColumn.add("");
        deviationColumn.add("");
        deviationSquaredColumn.add("");
        productColumn.add(Statistics.squaredDeviationEquation(sumSquaredDeviations));
        table.put(GroupedInterval.intervalTitle, intervalColumn);
        table.put(GroupedInterval.frequencyTitle, frequencyColumn);
        table.put(GroupedInterval.centreTitle, midpointColumn);
        table.put("x-" + displayMean, deviationColumn);
        table.put(deviationSquaredTitle, deviationSquaredColumn);
        table.put(productTermTitle, productColumn);
        workings.add(newlineMarker + toHtmlTable(table));
        // Continuing the example, 100 / 4 gives a variance of 25, rounded to maxWorkingsSize
        // places.
        variance = round(sumSquaredDeviations / sumFrequency, maxWorkingsSize);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, joinBarSeparated("Variance", "=", sumSquaredDeviations + horizontalLineMarker + sumFrequency)));
        workings.add("Variance = " + variance);
        if (retainSteps) {
            this.steps.addAll(workings);
        }
        return Double.valueOf(variance);
    }
}
