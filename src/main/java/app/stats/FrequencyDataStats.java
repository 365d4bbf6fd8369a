/*
 * Computes descriptive statistics for values given with matching frequencies, and records each
 * computation as display-ready working lines in the shared steps list. The constructor splits two
 * separator-delimited strings into parallel value and frequency lists and builds two lookup maps.
 * The map of total frequency per distinct value feeds median and mode, while the parallel lists
 * feed mean, mean absolute deviation and variance. Each statistic has a short method that appends
 * its workings to steps and a calculate method whose flags choose whether to clear steps first and
 * whether to append. Coefficient of variation, standard deviation, variance and mean absolute
 * deviation call mean() or variance() internally, so those nested workings land in steps ahead of
 * their own.
 */
package app.stats;

import android.util.Pair;

import app.stats.HtmlFormat.BraceKind;

import com.qualera.gen.ColumnTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static app.stats.HtmlFormat.fillPlaceholder;
import static app.stats.HtmlFormat.horizontalLineMarker;
import static app.stats.HtmlFormat.joinBarSeparated;
import static app.stats.HtmlFormat.newlineMarker;
import static app.stats.HtmlFormat.paragraphWrap;
import static app.stats.HtmlFormat.starBoldWrap;
import static app.stats.HtmlFormat.starSemicolonWrap;
import static app.stats.HtmlFormat.starTildeWrap;
import static app.stats.HtmlFormat.sumMarker;
import static app.stats.HtmlFormat.toHtmlTable;
import static app.stats.HtmlFormat.wrapInBraces;
import static app.stats.Statistics.coefficientOfVariationFormula;
import static app.stats.Statistics.dataTable;
import static app.stats.Statistics.dataTableWithHighlight;
import static app.stats.Statistics.indexList;
import static app.stats.Statistics.maxWorkingsSize;
import static app.stats.Statistics.meanAbsoluteDeviationFormula;
import static app.stats.Statistics.meanFormula;
import static app.stats.Statistics.meanValue;
import static app.stats.Statistics.medianFormula;
import static app.stats.Statistics.separator;
import static app.stats.Statistics.sortPairs;
import static app.stats.Statistics.standardDeviationFormula;
import static app.stats.Statistics.sumFxEquation;
import static app.stats.Statistics.varianceFormula;
import static com.qualera.gen.NumberUtils.format;
import static com.qualera.gen.NumberUtils.join;
import static com.qualera.gen.NumberUtils.max;
import static com.qualera.gen.NumberUtils.min;
import static com.qualera.gen.NumberUtils.round;
import static com.qualera.gen.NumberUtils.sum;
import static com.qualera.gen.NumberUtils.parseDoubles;
import static com.qualera.gen.NumberUtils.toInt;
import static com.qualera.gen.NumberUtils.toList;

public class FrequencyDataStats{
    /**
     * Static, so it is shared by every instance; it is the layout handed to the formula helpers,
     * and changing it affects all instances at once.
     */
    public static Statistics.DataLayout layout = Statistics.DataLayout.UNGROUPED_FREQ;
    /**
     * Parallel to frequencies: index i of both lists describes one input entry, and repeated
     * values stay as separate entries here.
     */
    public List<Double> values = new ArrayList<>();
    public List<Double> frequencies = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    /**
     * Taken from the number of parsed values; every loop reads frequencies.get(i) up to this
     * bound, so a frequency list shorter than the value list throws IndexOutOfBoundsException.
     */
    public int size = 0;
    /**
     * Accumulates working lines across calls; only a calculate method called with freshSteps true
     * clears it.
     */
    public List<String> steps = new ArrayList<>();
    
    /**
     * Keyed by label, so with duplicate labels the later value replaces the earlier one.
     */
    public Map<String, Double> valueByLabel = new LinkedHashMap<>();
    /**
     * Total frequency per distinct value, kept in first-appearance order; median reorders its
     * pairs, while mode depends on this order to break ties.
     */
    public Map<Double, Double> frequencyByValue = new LinkedHashMap<>();
    
    //constructor
    public FrequencyDataStats (String valueStr, String frequencyStr){
        // No label string is passed, so labels fall back to indexList(size).
        parseData(valueStr, frequencyStr, "");
    }
    
    /**
     * Merges repeated values by adding their frequencies, e.g. values 2, 3, 2 with frequencies 1,
     * 4, 5 give {2=6, 3=4}.
     */
    private void fillFrequencyByValue(){
        for(int i=0; i<size; i++){
            Double previousFrequency = frequencyByValue.get(values.get(i));
            frequencyByValue.put(values.get(i), previousFrequency == null ? frequencies.get(i) : previousFrequency + frequencies.get(i));
        }
    }
    
    private void fillValueByLabel (){
        for(int i=0; i<size; i++){
            valueByLabel.put(labels.get(i), values.get(i));
        }
    }
    
    /**
     * Values and frequencies are split independently and their counts are not compared here; size
     * follows the value count only.
     */
    private void parseData (String valueStr, String frequencyStr, String labelStr){
        String[] valueArray = valueStr.split(Pattern.quote(separator));
        String[] frequencyArray = frequencyStr.split(Pattern.quote(separator));
        values = toList(parseDoubles(valueArray));
        frequencies = toList(parseDoubles(frequencyArray));
        size = values.size();
        // An empty label string selects generated index labels; otherwise labels are split with
        // the same separator as the data.
        labels = labelStr.equals("")?indexList(size):toList(labelStr.split(Pattern.quote(separator)));
        int labelSize = labels.size();
    
        // Runs after size and labels are set, since both fill loops read them.
        fillValueByLabel();
        fillFrequencyByValue();
    }

//region Statistics------------------------------------------------------------------------
    public Double coefficientOfVariation (){
        return calculateCoefficientOfVariation(false, true);
    }
    
    /**
     * The standard deviation call appends its own formula plus the variance and mean workings. The
     * mean is then recomputed with both flags false, so its table is not shown twice. Example: sd
     * 2 and mean 4 give CV 0.5. A zero mean yields an infinite or NaN Double rather than an
     * exception.
     */
    public Double calculateCoefficientOfVariation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
        if(addWorkingsToSteps){
            steps.add(coefficientOfVariationFormula(layout));
        }
    
        Double sd = standardDeviation();
        Double mean = calculateMean(false, false);
    
        Double result = sd/mean;
        String working = joinBarSeparated("CV", "=", sd.toString() + horizontalLineMarker + mean.toString());
    
        //proses
        workings.add(wrapInBraces(BraceKind.EXPRESSION, working));
        //answer
        workings.add("CV = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    
    public Double meanAbsoluteDeviation (){
        return calculateMeanAbsoluteDeviation(false, true);
    }
    
    /**
     * Computes Σf|x - mean| / Σf from the parallel lists. Example: x 1, 3 with f 1, 1 gives mean
     * 2, weighted absolute differences 1 and 1, sum 2, and MAD 2 / 2 = 1.
     */
    public Double calculateMeanAbsoluteDeviation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        if(addWorkingsToSteps){
            steps.add(meanAbsoluteDeviationFormula(layout));
        }
    
        // mean() always appends the mean workings to steps, even when addWorkingsToSteps is false.
        Double meanResult = mean();
    
        ColumnTable data = new ColumnTable();
        //---populate Headers
        data.addHeader("x");
        data.addHeader("f");
        data.addHeader("x - " + meanValue);
        // Header for the absolute difference column, built by nesting two placeholder fills around
        // the difference text.
        String diffAbsolute = fillPlaceholder(fillPlaceholder("x - " + meanValue, starSemicolonWrap), starTildeWrap);
        data.addHeader(diffAbsolute);
        data.addHeader("f" + diffAbsolute);
        //---populate Rows
        Double diffAbsoluteXFrequencySum = 0d;
        Double frequencySum = 0d;
        for(int i=0; i < size; i++){
            Double vithValue = values.get(i);
            Double vithFrequency = frequencies.get(i);
        
            Double differenceXMean = vithValue - meanResult;
            Double differenceXMeanModulus = Math.abs(differenceXMean);
        
            Double vithFrequencyDiffXAbsolute = vithFrequency * differenceXMeanModulus;
            diffAbsoluteXFrequencySum += vithFrequencyDiffXAbsolute;
        
            frequencySum += vithFrequency;
        
            data.addRow(vithValue + "",
                    vithFrequency + "",
                    vithValue + " - " + meanResult + " = " + differenceXMean,
                    differenceXMeanModulus + "",
                    vithFrequency + "*" + differenceXMeanModulus + " = " + vithFrequencyDiffXAbsolute);
        }
        // Totals row: Σf sits under the frequency column and the weighted sum under the last
        // column, while the middle columns stay blank.
        data.addRow("", sumMarker + "f = " + frequencySum, "", "", sumFxEquation(diffAbsoluteXFrequencySum));
    
        // A zero frequency total gives NaN or infinity from Double division before rounding.
        Double deviationResult = round(diffAbsoluteXFrequencySum / frequencySum, maxWorkingsSize);
    
        //proses
        workings.add(newlineMarker + toHtmlTable(data.toColumnMap()));
        //------mad = Σf|x-mean|/Σf
        String kira = joinBarSeparated("MAD", "=", diffAbsoluteXFrequencySum + horizontalLineMarker + frequencySum);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
        //answer
        workings.add("MAD = " + deviationResult);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return deviationResult;
    }
    
    public Double mean (){
        return calculateMean(false, true);
    }
    
    /**
     * Computes Σfx / Σf. The formula line goes into workings rather than straight into steps, so
     * it appears only when addWorkingsToSteps is true. Example: x 1, 2 with f 3, 1 gives fx 3 and
     * 2, Σfx 5, Σf 4, and a mean of 1.25.
     */
    public Double calculateMean(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        //mean formula
        workings.add(meanFormula(Statistics.DataLayout.UNGROUPED_FREQ));
    
        String meanStr = meanValue;
    
        ColumnTable data = new ColumnTable();
        //---populate Headers
        data.addHeader("x");
        data.addHeader("f");
        data.addHeader("fx");
        //---populate Rows
        Double xFrequency = 0d;
        Double frequencySum = 0d;
        for(int i=0; i < size; i++){
            Double ithVale = values.get(i);
            Double ithFrequency = frequencies.get(i);
        
            Double ithFreqXth = ithFrequency * ithVale;
        
            frequencySum += ithFrequency;
            xFrequency += ithFreqXth;
        
            data.addRow(ithVale + "",
                    ithFrequency + "",
                    ithFrequency + "*" + ithVale + " = " + ithFreqXth);
        }
        // Totals row carrying Σf and Σfx, the two operands of the division below.
        data.addRow("", sumMarker + "f = " + frequencySum, sumMarker + "fx = " + xFrequency);
    
        //(sum of fx) / (sum of f)
        Double result = round(xFrequency / frequencySum, maxWorkingsSize);
    
        //proses
        workings.add(newlineMarker + toHtmlTable(data.toColumnMap()));
        //------(Σfx)/(Σf)
        String kira = joinBarSeparated(meanStr, "=", xFrequency + horizontalLineMarker + frequencySum);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
    
        //answer
        workings.add(meanStr + " = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    
    public Double median (){
        return calculateMedian(false, true);
    }
    
    /**
     * Takes the middle position as (Σf + 1) / 2 and walks cumulative frequency over the distinct
     * values as ordered by sortPairs on the key. When the position is fractional, the floor and
     * ceiling positions are looked up separately and their values are averaged. Example: x 1, 2
     * with f 2, 2 gives Σf 4, middle 2.5 and positions 2 and 3. Cumulative 2 reaches position 2 at
     * x 1, and cumulative 4 reaches position 3 at x 2, so the median is 1.5.
     */
    public Double calculateMedian(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        //median formula
        workings.add(medianFormula(layout));
    
        Double frequencySum = sum(frequencies);
        Double middle = (frequencySum + 1d) / 2d;
        //Σf = sum0f(i=0, n) = total number of data points
        workings.add(sumMarker + "f = " + join(frequencies, " + ") + " = " + frequencySum);
        
        // Uses the merged map, so a repeated value forms one row carrying its summed frequency.
        List<Pair<Double, Double>> listXFrequency = sortPairs(frequencyByValue, Statistics.SortBy.KEY);
    
        //X table workings
        Double frequencyCum = 0d;
        // Each of these three strings becomes one table row: a bold header followed by
        // bar-separated cells, one cell per distinct value.
        String xValuesStr = fillPlaceholder("x", starBoldWrap);
        String frequenciesStr = fillPlaceholder("freq.", starBoldWrap);
        String freqCumsStr = fillPlaceholder("cum. freq.", starBoldWrap);
        //notice if middle is fractional and its ceil and floor value not equals
        Double floor = Math.floor(middle);
        Double ceil = Math.ceil(middle);
    
        // The two positions are equal when middle is whole, that is when Σf is odd; for example,
        // Σf 5 makes both of them 3.
        int no1 = toInt(floor);
        int no2 = toInt(ceil);
    
        Double median1 = 0d;
        Double median2 = 0d;
        workings.add(no1 == no2?"Median = value of x at cummulative frequency value of " + no1
                                    : "Median = average value of x at positions " + no1 + " and " + no2);
        // Each flag stops its median from being reassigned, so the first row whose cumulative
        // frequency reaches the position wins; a single row can satisfy both positions.
        boolean median1Found = false;
        boolean median2Found = false;
    
        for(int i=0; i < listXFrequency.size(); i++){
            boolean zakWithOnCeil = false;
            boolean zakWithOnFloor = false;
            Pair<Double, Double> ithXFrequency = listXFrequency.get(i);
            frequencyCum += ithXFrequency.second;
    
            if(median1Found==false && frequencyCum>=no1){
                median1 = ithXFrequency.first;;
                median1Found = true;
                zakWithOnFloor = true;
            }
            if(median2Found==false && frequencyCum>=no2){
                median2 = ithXFrequency.first;
                median2Found = true;
                zakWithOnCeil = true;
            }
    
            // Rows holding either median value are wrapped with paragraphWrap so they stand out in
            // the displayed table.
            if(zakWithOnFloor || zakWithOnCeil){
                xValuesStr += "|" + fillPlaceholder(ithXFrequency.first, paragraphWrap);
                frequenciesStr += "|" + fillPlaceholder(ithXFrequency.second, paragraphWrap);
                freqCumsStr += "|" + fillPlaceholder(frequencyCum, paragraphWrap);
            }else {
                xValuesStr += "|" + ithXFrequency.first;
                frequenciesStr += "|" + ithXFrequency.second;
                freqCumsStr += "|" + frequencyCum;
            }
        }
        xValuesStr = format("[{0}]", xValuesStr);
        frequenciesStr = format("[{0}]", frequenciesStr);
        freqCumsStr = format("[{0}]", freqCumsStr);
    
        //proses
        workings.add(newlineMarker + wrapInBraces(
                BraceKind.DATA, xValuesStr, frequenciesStr, freqCumsStr));
    
        // When both positions land on the same value, this returns that value; a position never
        // reached leaves its median at 0.
        Double medianResult = (median1 + median2) / 2;
        // The averaging expression is shown only when the two positions hold different values.
        if(!median1.equals(median2)){
            workings.add(wrapInBraces(BraceKind.EXPRESSION, joinBarSeparated(
                    "Median", "=", median1 + " + " + median2 + horizontalLineMarker + "2")));
        }
        //answer
        workings.add("Median = " + medianResult);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return medianResult;
    }
    
    public Double mode (){
        return calculateMode(false, true);
    }
    
    /**
     * Takes the highest total frequency from the merged map and finds its value by index, which
     * relies on values() and keySet() of the same LinkedHashMap sharing order. indexOf returns the
     * first match, so ties go to the value that appeared first in the input: totals {5=3, 1=3}
     * give mode 5.
     */
    public Double calculateMode(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        List<Double> totalFrequencies = new ArrayList<>(frequencyByValue.values());
        Double frequencyHighest = max(totalFrequencies);
        int frequencyHighestIndex = totalFrequencies.indexOf(frequencyHighest);
        Double xWithHighestFrequency = new ArrayList<>(frequencyByValue.keySet()).get(frequencyHighestIndex);
    
        String dataTable = dataTableWithHighlight(frequencyByValue, false, 0d, true, xWithHighestFrequency);
        //proses
        workings.add(dataTable);
        //------find data with highest frequency
        workings.add("Mode = x with the highest frequency");
        //answer
        workings.add("Mode = " + xWithHighestFrequency);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return xWithHighestFrequency;
    }
    
    public Double range (){
        return calculateRange(false, true);
    }
    
    /**
     * Reads the raw value list, so a value listed with frequency 0 still counts as an extreme.
     * Example: values 4, 9, 1 give 9 - 1 = 8.
     */
    public Double calculateRange(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        Double maxValue = max(values);
        Double minValue = min(values);
        Double range = maxValue - minValue;
    
        workings.add(dataTable(frequencyByValue));
        //------find biggest and smallest x
        workings.add("Range = maximum x - minimum x");
        workings.add(format("Range = {0} - {1}", maxValue, minValue));
        //answer
        workings.add("Range = " + range);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return range;
    }
    
    public Double standardDeviation (){
        return calculateStandardDeviation(false, true);
    }
    
    /**
     * Takes the rounded square root of the variance; for example, variance 2.25 gives 1.5. Steps
     * end up in this order: this formula, the variance formula, the mean workings, the variance
     * table, then the lines below.
     */
    public Double calculateStandardDeviation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        if(addWorkingsToSteps){
            steps.add(standardDeviationFormula(layout));
        }
    
        Double varianceResult = variance();
    
        Double standardDeviationResult = round(Math.sqrt(varianceResult), maxWorkingsSize);
    
        //proses
        //sd = sqrt(variance)
        workings.add("Standard Deviation = sqr(Variance) = sqr(" + varianceResult + ")");
        //answer
        workings.add("Standard Deviation = " + standardDeviationResult);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return standardDeviationResult;
    }
    
    public Double variance (){
        return calculateVariance(false, true);
    }
    
    /**
     * Computes Σf(x - mean)² / Σf, dividing by the total frequency rather than by Σf - 1. Example:
     * x 1, 3 with f 1, 1 gives mean 2, squared differences 1 and 1, weighted sum 2, and variance
     * 1.
     */
    public Double calculateVariance(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
        if(addWorkingsToSteps){
            steps.add(varianceFormula(layout));
        }
    
        // Always appends the mean workings to steps, ahead of this method's table.
        Double meanResult = mean();
    
        ColumnTable data = new ColumnTable();
        //---populate Headers
        data.addHeader("x");
        data.addHeader("f");
        data.addHeader("x - " + meanValue);
        String xDiffSquared = "(x - " + meanValue + ")^(2)";
        data.addHeader(xDiffSquared);
        data.addHeader("f" + xDiffSquared);
        //---populate Rows
        Double frequencySum = 0d;
        Double xDiffSquaredSum = 0d;
        for(int i=0; i < size; i++){
            Double vithValue = values.get(i);
            Double freqencyVithData = frequencies.get(i);
            Double differenceXMean = vithValue - meanResult;
            Double differenceXMeanSquare = Math.pow(differenceXMean, 2);
            Double fxDiffSquared = freqencyVithData * differenceXMeanSquare;
        
            frequencySum += freqencyVithData;
            xDiffSquaredSum += fxDiffSquared;
        
            data.addRow(vithValue + "",
                    freqencyVithData + "",
                    vithValue + " - " + meanResult + " = " + differenceXMean,
                    differenceXMeanSquare + "",
                    freqencyVithData + "*" + differenceXMeanSquare + " = " + fxDiffSquared);
        }
        data.addRow("", sumMarker + "f = " + frequencySum, "", "", sumMarker + "f" + xDiffSquared + " = " + xDiffSquaredSum);
    
        Double result = round(xDiffSquaredSum / frequencySum, maxWorkingsSize);
    
        //proses
        workings.add(newlineMarker + toHtmlTable(data.toColumnMap()));
        //------variance = Σf((x-mean)^2)/Σf
        String kira = joinBarSeparated("Variance", "=", xDiffSquaredSum + horizontalLineMarker + frequencySum);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
        //answer
        workings.add("Variance = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    //endregion
    
}
