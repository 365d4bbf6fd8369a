/*
 * Computes descriptive statistics for a plain list of numbers and records each computation as
 * working lines in the shared steps list. parseData splits the separator-delimited input into
 * values and labels and fills the label map. Median works on a sorted copy, and mode on a count of
 * repeats built on demand. Each statistic has a short method that appends its workings and a
 * calculate method whose flags control clearing and appending. Variance, standard deviation, mean
 * absolute deviation and coefficient of variation call mean() or variance() internally, so those
 * workings are appended ahead of their own.
 */
package app.stats;

import android.util.Pair;

import app.stats.HtmlFormat.BraceKind;

import com.qualera.gen.ColumnTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static app.stats.HtmlFormat.fillPlaceholder;
import static app.stats.HtmlFormat.paragraphWrap;
import static app.stats.HtmlFormat.horizontalLineMarker;
import static app.stats.HtmlFormat.joinBarSeparated;
import static app.stats.HtmlFormat.newlineMarker;
import static app.stats.HtmlFormat.starSemicolonWrap;
import static app.stats.HtmlFormat.starTildeWrap;
import static app.stats.HtmlFormat.sumMarker;
import static app.stats.HtmlFormat.toHtmlTable;
import static app.stats.HtmlFormat.wrapInBraces;
import static app.stats.Statistics.dataTable;
import static app.stats.Statistics.indexList;
import static app.stats.Statistics.maxWorkingsSize;
import static app.stats.Statistics.meanValue;
import static app.stats.Statistics.pairsSortedByValue;
import static app.stats.Statistics.separator;
import static com.qualera.gen.NumberUtils.format;
import static com.qualera.gen.NumberUtils.join;
import static com.qualera.gen.NumberUtils.max;
import static com.qualera.gen.NumberUtils.min;
import static com.qualera.gen.NumberUtils.round;
import static com.qualera.gen.NumberUtils.sum;
import static com.qualera.gen.NumberUtils.parseDoubles;
import static com.qualera.gen.NumberUtils.toInt;
import static com.qualera.gen.NumberUtils.toList;

public class RawDataStats{
    /**
     * Kept in input order; median sorts a copy rather than this list.
     */
    public List<Double> values = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public int size = 0;
    /**
     * Accumulates working lines across calls; only a calculate method called with freshSteps true
     * clears it.
     */
    public List<String> steps = new ArrayList<>();
    
    public Map<String, Double> valueByLabel = new LinkedHashMap<>();
    
    /**
     * Passes an empty label string, so labels default to indexList(size).
     */
    public RawDataStats (String valueStr){
        parseData(valueStr, "");
    }

//region Fillout data structure---------------------------------------------------------------------
    private void fillValueByLabel (){
        for(int i = 0; i < size; i++){
            valueByLabel.put(labels.get(i), values.get(i));
        }
    }
    /**
     * Counts occurrences of each value in first-appearance order, e.g. 4, 2, 4 gives {4=2, 2=1}.
     */
    private Map<Double, Integer> countFrequencies (){
    
        Map<Double, Integer> frequenciesMap = new LinkedHashMap<>();
    
        for(int i = 0; i < size; i++){
            Double vithValue = values.get(i);
            Integer vithValueCount = frequenciesMap.containsKey(vithValue)?
                                             frequenciesMap.get(vithValue) + 1:
                                             1;
            frequenciesMap.put(vithValue, vithValueCount);
        }
    
        return frequenciesMap;
    }
    /*
     Sort raw data
     */
    public List<Double> sortedValues (){
        // Copying into a new array first means sorting never reorders values, which the other
        // statistics read in input order.
        Double[] oldArray = new Double[size];
        values.toArray(oldArray);
        List<Double> sortedData = toList(oldArray);
        Collections.sort(sortedData);
    
        return sortedData;
    }
    
    /**
     * Replaces values, size and labels, but valueByLabel is only added to, so entries from an
     * earlier call remain unless a new label overwrites them.
     */
    public void parseData (String ff,String labelsStr){
        List<Double> vv = toList(parseDoubles(ff.split(Pattern.quote(separator))));
        this.values = vv;
        this.size = this.values.size();
    
        // An empty label string selects index labels for size entries.
        List<String> ll = labelsStr.equals("")?indexList(size):toList(labelsStr.split(Pattern.quote(separator)));
        this.labels = ll;
        int labelSize = this.labels.size();
    
        fillValueByLabel();
    }
    //endregion
    
//region Statistics-------------------------------------------------------------------------
    public Double coefficientOfVariation (){
        return calculateCoefficientOfVariation(false, true);
    }
    
    /**
     * The standard deviation call appends its formula plus the variance and mean workings. The
     * mean is then recomputed with both flags false, so it is not shown twice. Example: sd 1.5 and
     * mean 3 give CV 0.5. A zero mean gives infinity or NaN.
     */
    public Double calculateCoefficientOfVariation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
        
        if(freshSteps){
            steps.clear();
        }
        if(addWorkingsToSteps){
            steps.add(Statistics.coefficientOfVariation());
        }
    
        Double sd = standardDeviation();
        Double mean = calculateMean(false, false);
    
        Double result = round(sd/mean, maxWorkingsSize);
    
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
     * Computes Σ|x - mean| / n. Example: 1, 2, 6 gives mean 3, absolute differences 2, 1 and 3,
     * sum 6, and MAD 2.
     */
    public Double calculateMeanAbsoluteDeviation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
        
        if(freshSteps){
            steps.clear();
        }
        
        if(addWorkingsToSteps){
            steps.add(Statistics.meanAbsoluteDeviation());
        }
        
        // Appends the mean workings to steps even when addWorkingsToSteps is false.
        Double meanResult = mean();
    
        ColumnTable data = new ColumnTable();
        //---populate Headers
        data.addHeader("x");
        data.addHeader("x - " + meanValue);
        String diffAbsolute = fillPlaceholder(
                fillPlaceholder("x - " + meanValue, starSemicolonWrap), starTildeWrap);
        data.addHeader(diffAbsolute);
        //---populate Rows
        Double diffAbsolueXSum = 0d;
        for(int i = 0; i < size; i++){
            Double vithValue = values.get(i);
            Double differenceXMean = vithValue - meanResult;
            Double differenceXMeanModulus = Math.abs(differenceXMean);
            diffAbsolueXSum += differenceXMeanModulus;
        
            data.addRow(vithValue + "",
                    vithValue + " - " + meanResult + " = " + differenceXMean,
                    differenceXMeanModulus + "");
        }
        // Totals row with only the last column filled.
        data.addRow("", "", sumMarker + diffAbsolute + " = " + diffAbsolueXSum);
        
        Double deviationResult = round(diffAbsolueXSum / size, maxWorkingsSize);
        
        //proses
        workings.add(newlineMarker + toHtmlTable(data.toColumnMap()));
        //------mad = Σ|x-mean|/n
        String kira = joinBarSeparated("MAD", "=", diffAbsolueXSum + horizontalLineMarker + size);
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
     * Divides the sum of values by size and rounds the result, showing the division first with the
     * values written out and then with their total. Example: 1, 2, 6 gives 9 / 3 = 3. The formula
     * line sits in workings, so it appears only when addWorkingsToSteps is true.
     */
    public Double calculateMean(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
        
        if(freshSteps){
            steps.clear();
        }
        
        //mean formula
        workings.add(Statistics.meanWorkings());
    
        String mean = meanValue;
        String sumX = join(values, " + ");
    
        Double result = round(sum(values) / size, maxWorkingsSize);
    
        //proses
        //sum formula
        String kira = joinBarSeparated(mean, "=", sumX + horizontalLineMarker + size);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
        //total
        kira = joinBarSeparated(mean, "=", sum(values).toString() + horizontalLineMarker + size);
        workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
    
        //answer
        workings.add(mean + " = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    
    public Double median (){
        return calculateMedian(false, true);
    }
    
    /**
     * Uses index floor(n / 2) of the sorted copy. For odd n this is the middle value; for even n
     * it is the upper of the two middle values and is averaged with the one before it. Example: 1,
     * 2, 3, 4 gives index 2, values 2 and 3, and median 2.5. Needs at least one value, since
     * sorted.get(0) fails on an empty list.
     */
    public Double calculateMedian(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        List<Double> sorted = sortedValues();
        String sortedData = formatSortedData(sorted);
    
        //data size
        workings.add("Data size/Sum of frequency = " + size);
        //sorted data
        workings.add("Sorted data: " + sortedData);
    
        int middle = 0;
        middle = toInt(Math.floor(size/2d));
    
        Double result = sorted.get(middle);
    
        if(size%2==1){
            //jika amount value(n) adalah ganjil
            workings.add("Median = the middle number");
            workings.add("Median = " + result);
        }else{
            Double left = sorted.get(middle - 1);
            result = (left + result) / 2;
    
            workings.add("Median = mean of the middle numbers " + left + " and " + sorted.get(middle));
    
            String kira = joinBarSeparated("Median", "=", left + " + " + sorted.get(middle) + horizontalLineMarker + "2");
            //proses
            workings.add(wrapInBraces(BraceKind.EXPRESSION, kira));
            //answer
            workings.add("Median = " + result);
        }
        
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
        
        return result;
    }
    
    public Double mode (){
        return calculateMode(false, true);
    }
    
    /**
     * Counts repeats, then treats the last pair from pairsSortedByValue as the one with the
     * highest count, so ties are settled by that ordering.
     */
    public Double calculateMode(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
    
        Map<Double, Integer> rawDataFrequency = countFrequencies();
        List<Pair<Double, Integer>> sortedFreq = pairsSortedByValue(rawDataFrequency);
    
        String table = dataTable(rawDataFrequency);
    
        int indexOfHighestFreq = sortedFreq.size()-1;
        Pair<Double, Integer> mode2 = sortedFreq.get(indexOfHighestFreq);
        Double result = mode2.first;
        
        //proses
        workings.add(table);
        //answer, find data with highest frequency
        workings.add("Mode = data point with the highest frequency");
        workings.add("Mode = " + result);
        
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
        
        return result;
    }
    
    public Double range (){
        return calculateRange(false, true);
    }
    
    /**
     * Example: 4, 9, 1 gives 9 - 1 = 8.
     */
    public Double calculateRange(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
    
        if(freshSteps){
            steps.clear();
        }
        
        Double maxValue = max(values);
        Double minValue = min(values);
        Double result = maxValue - minValue;
    
        //proses
        workings.add("Range = maximum data point - minimum data point");
        workings.add(format("Range = {0} - {1}", maxValue, minValue));
        //answer
        workings.add("Range = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    
    public Double standardDeviation (){
        return calculateStandardDeviation(false, true);
    }
    
    /**
     * Returns the rounded square root of the variance. Steps receive this formula, then the
     * variance and mean workings, then the lines below.
     */
    public Double calculateStandardDeviation(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();

        if(freshSteps){
            steps.clear();
        }
    
        if(addWorkingsToSteps){
            steps.add(Statistics.standardDeviation());
        }
    
        Double varianc = variance();
    
        Double result = round(Math.sqrt(varianc), maxWorkingsSize);
    
        //proses
        //sd = sqrt(variance)
        workings.add("Standard Deviation = sqr(Variance) = sqr(" + varianc + ")");
        //answer
        workings.add("Standard Deviation = " + result);
    
        if(addWorkingsToSteps){
            steps.addAll(workings);
        }
    
        return result;
    }
    
    /*
     Sorted data as text with the middle number(s) highlighted;
     the leading comma before the middle part stays outside the highlight
     */
    public String formatSortedData (List<Double> sorted){
        // Splits the sorted items into before, middle and after parts, and prefixes each item
        // after the first with ", ". It reads this.size, so the list needs at least that many
        // items. Example: 1, 2, 3, 4 gives lowerMiddle 1 and upperMiddle 2, so the result is "1",
        // then ",", then the wrapped " 2, 3", then ", 4".
        int upperMiddle = toInt(Math.floor(this.size / 2d));
        int lowerMiddle;
        if(this.size % 2 == 0){
            lowerMiddle = upperMiddle - 1;
        }else{
            lowerMiddle = upperMiddle;
        }
        String middleStr = "";
        String beforeStr = "";
        String afterStr = "";
        for(int i = 0; i < size; i++){
            String item = sorted.get(i).toString();
            if(i != 0){
                item = ", " + item;
            }
            if(i >= lowerMiddle && i <= upperMiddle){
                middleStr += item;
            }else if(i < lowerMiddle){
                beforeStr += item;
            }else{
                afterStr += item;
            }
        }
        // With more than two items, lowerMiddle is at least 1, so middleStr always begins with the
        // comma separator; with one or two items it starts at index 0 and is wrapped whole.
        return beforeStr + (size > 2 ? middleStr.substring(0, 1) + fillPlaceholder(middleStr.substring(1), paragraphWrap)
                                     : fillPlaceholder(middleStr, paragraphWrap)) + afterStr;
    }
    
    public Double variance (){
        return calculateVariance(false, true);
    }
    
    /**
     * Computes Σ(x - mean)² / n, dividing by n rather than by n - 1. Example: 1, 2, 6 gives mean
     * 3, squared differences 4, 1 and 9, sum 14, and 14 / 3 before rounding.
     */
    public Double calculateVariance(boolean freshSteps, boolean addWorkingsToSteps){
        List<String> workings = new ArrayList<>();
        
        if(freshSteps){
            steps.clear();
        }
        if(addWorkingsToSteps){
            steps.add(Statistics.variance());
        }
    
        // Always appends the mean workings to steps, ahead of this method's table.
        Double meanResult = mean();
    
        ColumnTable data = new ColumnTable();
        //---populate Headers
        data.addHeader("x");
        data.addHeader("x - " + meanValue);
        String xDiffSquared = "(x - " + meanValue + ")^(2)";
        data.addHeader(xDiffSquared);
        //---populate Rows
        Double xDiffSquaredSum = 0d;
        for(int i=0; i < size; i++){
            Double vithValue = values.get(i);
            
            Double differenceXMean = 0d;
            differenceXMean = vithValue - meanResult;
    
            Double differenceXMeanSquare = Math.pow(differenceXMean, 2);
    
            xDiffSquaredSum += differenceXMeanSquare;
        
            data.addRow(vithValue + "",
                    vithValue + " - " + meanResult + " = " + differenceXMean,
                    differenceXMeanSquare + "");
        }
        data.addRow("", "", sumMarker + xDiffSquared + " = " + xDiffSquaredSum);
    
        Double result = round(xDiffSquaredSum / size, maxWorkingsSize);
    
        //proses
        workings.add(newlineMarker + toHtmlTable(data.toColumnMap()));
        //------variance = Σ((x-mean)^2)/n
        String kira = joinBarSeparated("Variance", "=", xDiffSquaredSum + horizontalLineMarker + size);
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
