/*
 * Models one class interval of a grouped frequency table. The constructor parses a "low-high"
 * range string and derives the midpoint, the fx product, the boundaries and the width. The string
 * methods then render those stored values for table cells and workings, and the static titles are
 * the shared column headings.
 */
package app.stats;

import com.qualera.gen.NumberUtils;

import java.util.regex.Pattern;

public class GroupedInterval{

    public double lowerBound = 0.0, upperBound = 0.0, midpoint = 0.0, width = 0.0;
    public double lowerBoundary = 0.0, upperBoundary = 0.0;

    public int frequency = 0;
    public double fx = 0.0;

    public static String intervalTitle = "Class Interval";
    public static String boundaryTitle = "Class Boundary";
    public static String centreTitle = "Class Centre " + ExpressionHtml.lineBreak + " (x)";
    public static String cumulativeTitle = "Cummulative Frequency";
    public static String frequencyTitle = "Frequency " + ExpressionHtml.lineBreak + " (f)";
    public static String fxLabel = "fx";
    private static String separator = "-";


    public String fxWorkings(){
        return frequency + "*" + midpoint + " = " + fx;
    }

    public String midpointEquation() {
        String eq = lowerBound + " + " + upperBound + HtmlFormat.horizontalLineMarker + "2";
        String answer = HtmlFormat.joinBarSeparated(eq, "=", "" + midpoint);
        return HtmlFormat.wrapInBraces(HtmlFormat.BraceKind.EXPRESSION, answer);
    }

    public String boundaries(){
        return lowerBoundary + "-" + upperBoundary;
    }

    @Override
    public String toString(){
        return lowerBound + separator + upperBound;
    }

    /**
     * Expects two non-negative numbers joined by a single "-", because the split happens on every
     * "-". Example: "10-19" with total 4 gives midpoint 14.5, fx 58.0, boundaries 9.5 and 19.5,
     * and width 10.0.
     */
    public GroupedInterval(String range, int total){
        String[] arr = range.split(Pattern.quote(separator));
        lowerBound = NumberUtils.toDouble(arr[0]);
        upperBound = NumberUtils.toDouble(arr[1]);
        midpoint = (lowerBound + upperBound) / 2.0;
        frequency = total;
        fx = midpoint * frequency;
        // Each bound is pushed out by 0.5, which fits whole-number class limits one unit apart, so
        // adjacent classes share a boundary.
        lowerBoundary = lowerBound - 0.5;
        upperBoundary = upperBound + 0.5;
        width = upperBoundary - lowerBoundary;
    }
}
