/*
 * Turns plot commands into a drawn graph plus workings. solve records the raw args under the
 * parsed type in static state, creates a view through MathSolver.createView, and cleans the
 * tokens. It then routes SLOPE to buildSlope and FUNCTION_PLOT or INEQUALITY_PLOT to buildPlot;
 * any other type returns null. buildPlot sorts each argument into a range spec, a label or an
 * equation, works out the axis variables, and calls GraphPlotter.drawGraph. buildSlope reads an
 * equation and a point and calls GraphPlotter.buildSlopeWorkings.
 */
package app.stats;

import android.view.View;

import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlotSolver{

    public static enum PlotType{
        NONE, FUNCTION_PLOT, SLOPE, INEQUALITY_PLOT;
    }

    public static Map<PlotType, String[]> argsByType = new LinkedHashMap<PlotType, String[]>();
    public static PlotType type = PlotType.NONE;

    public static void setType(String value){ type = PlotType.valueOf(value.toUpperCase());}

    private static Workings buildPlot(String[] args, Equation.RelationKind kind, View container){
        int len = args.length, step_length = 0, x = 0;
        double minX = 0, maxX = 0;
        List<Equation> equations = new ArrayList<Equation>();
        List<Double> range = new ArrayList<Double>();
        List<Double[]> yRange = new ArrayList<Double[]>();
        List<String> variables = new ArrayList<String>();
        Matcher matcher;

        String dependent = "", independent = "";
        Map<String, String> labels = new LinkedHashMap<String, String>();
        labels.put("xlabel", "");
        labels.put("ylabel", "");
        labels.put("title", "");

        double rangeFrom = 0, rangeTo = 0, rangeStep = 0;

        // Sorts each arg into one of three kinds. An arg with no "=", ">" or "<" is a range spec.
        // One naming xlabel, ylabel or title is a label. Anything else is parsed as an Equation.
        for (int i = 0; i < len; i++){
            String arg = args[i];

            // Range example: "from -2 to 3 step 0.5" is stripped to "from-2to3step0.5", which
            // gives rangeFrom -2, rangeTo 3 and rangeStep 0.5. The range variables live outside
            // the loop, so a later spec that omits a keyword reuses the earlier value.
            if ((arg.contains("=") || (arg.contains(">") || arg.contains("<")))!= true){
                String text = MathText.stripSpaces(arg);

                matcher = Pattern.compile("(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()) rangeFrom = NumberUtils.toDouble(matcher.group(0));

                matcher = Pattern.compile("(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()){
                    rangeTo = NumberUtils.toDouble(matcher.group(0));
                }

                matcher = Pattern.compile("(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()){
                    rangeStep = NumberUtils.toDouble(matcher.group(0));

                }

                matcher = Pattern.compile("(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()){
                    step_length = NumberUtils.toInt(matcher.group(0));
                }

                // Falls back to GraphPlotter.defaultSamples only when neither a length nor a step
                // was given. A nonzero step overrides length inside sequence.
                if (step_length == 0 && rangeStep == 0){
                    step_length = GraphPlotter.defaultSamples;
                }

                // Swaps the bounds into ascending order, because sequence returns only the start
                // value when end is below start.
                if (rangeFrom > rangeTo){
                    double temp = rangeFrom;
                    rangeFrom = rangeTo;
                    rangeTo = temp;
                }

                Double[] range2 = NumberUtils.toDoubleArray(MathText.sequence(rangeFrom, rangeTo, step_length, rangeStep));

                // minX and maxX cover the union of all range specs; the first spec sets them.
                if (yRange.size() == 0){
                    maxX = rangeTo;
                    minX = rangeFrom;
                } else{
                    minX = Math.min(minX, rangeFrom);
                    maxX = Math.max(maxX, rangeTo);
                }

                // x keeps only the sample count of the last range spec.
                x = range2.length;
                yRange.add(range2);
            }else if (Pattern.compile("(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE).matcher(arg).find()){
                // The -1 limit keeps a trailing empty value, so "title=" yields "" instead of a
                // one-element array with no pair[1].
                String[] pair = arg.split(Pattern.quote("="), -1);
                String key = pair[0].toLowerCase().trim();
                String value = pair[1].trim();
                labels.put(key, value);
            } else{
                String eq = MathText.stripSpaces(arg);
                Equation eqn = new Equation(eq);
                equations.add(eqn);

                // The first right-side variable sets independent. The left-side variable sets
                // dependent only when the right side has variables. Later equations overwrite
                // both.
                List<String> vars = eqn.rhs.variables();
                if (vars.size() > 0) independent = vars.get(0);
                List<String> vars2 = eqn.lhs.variables();
                if (vars2.size() > 0 && vars.size() > 0) dependent = vars2.get(0);

                if (vars2.size() > 0) variables.add(vars2.get(0));
            }
        }
        // Returns null, before anything is drawn, when no range spec was given or when from equals
        // to.
        if (rangeFrom == rangeTo) return null;

        // With variables deduplicated and sorted, a missing dependent becomes the only variable or
        // else the second one. For example, [x,y] gives dependent y, and independent then becomes
        // x.
        variables = NumberUtils.distinct(variables);
        Collections.sort(variables);

        // determine the dependent variable:
        if (dependent.equals("") && variables.size() > 0){
            dependent = (variables.size() == 1) ? variables.get(0) : variables.get(1);
        }

        // determine the independent variable:
        if (independent.equals("")){
            if (variables.size() > 1){
                independent = variables.get(0);
            } else if (!dependent.equals("x")){
                independent = "x";
            }
        }

        // apply the labels (if different from the variable labels):
        if (labels.get("xlabel").equals("") && !dependent.equals(independent)) {
            labels.put("xlabel", independent);
        }

        if (labels.get("ylabel").equals("")) {
            labels.put("ylabel", dependent);
        }

        Equation[] eqns = new Equation[equations.size()];
        equations.toArray(eqns);

        List<String> workings = GraphPlotter.drawGraph(container, eqns, yRange, x, minX, maxX, independent, labels);
        return new Workings(workings, "", true, container);
    }
    
    private static Workings buildSlope(String[] args, View container){
        // args[0] is the equation, args[1] the "variable=value" point
        Matcher matcher;

        String matrix = MathText.stripSpaces(args[0]);
        Equation eqn = new Equation(matrix);

        // params[0] becomes the x label and params[1] the point value, so the second arg must
        // contain "=" with a number after it.
        String text = MathText.stripSpaces(args[1]);

        String[] params = text.split(Pattern.quote("="));
        double value = NumberUtils.toDouble(params[1]);

        Map<String, String> labels = new LinkedHashMap<String, String>();
        labels.put("xlabel", params[0]);
        labels.put("ylabel", eqn.lhs.toString());
        labels.put("title", "");

        double rangeFrom = 0, rangeTo = 0, rangeStep = 0;
        int rangeLength = 0;
        int len = args.length;

        // parse the remaining parameters...
        if (len > 2) {
            // From index 2, each arg is either a label or a range spec as in buildPlot. There are
            // no defaults, swapping or merging here, so absent values reach GraphPlotter as zeros.
            for (int i = 2; i < len; i++) {
                String arg = args[i];

                if (Pattern.compile("(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE).matcher(arg).find()) {
                    String[] pair = arg.split(Pattern.quote("="), -1);
                    String key = pair[0].toLowerCase().trim();
                    String entry = pair[1].trim();
                    labels.put(key, entry);
                } else {
                    text = MathText.stripSpaces(arg);

                    matcher = Pattern.compile("(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                    if (matcher.find()) rangeFrom = NumberUtils.toDouble(matcher.group(0));

                    matcher = Pattern.compile("(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                    if (matcher.find()) rangeTo = NumberUtils.toDouble(matcher.group(0));

                    matcher = Pattern.compile("(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE).matcher(text);
                    if (matcher.find()) rangeStep = NumberUtils.toDouble(matcher.group(0));

                    matcher = Pattern.compile("(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE).matcher(text);
                    if (matcher.find()) rangeLength = NumberUtils.toInt(matcher.group(0));
                }
            }
        }

        Map<String, Object> answer = GraphPlotter.buildSlopeWorkings(container, eqn, value, labels, rangeFrom, rangeTo, rangeLength, rangeStep);
        List<String> workings = (List<String>)answer.get("workings");
        // The returned map must hold an "answer" entry, or toString fails on null.
        String result = answer.get("answer").toString();
        return new Workings(workings, result, true, container);
    }

    public static Workings solve(String inputType, String[] args){
        setType(inputType);
        View container = MathSolver.createView();

        argsByType.put(type, args);
        // Inner spaces are kept so label values with spaces survive. Range and equation args are
        // stripped one by one later.
        args = MathText.cleanTokensOpt(args, false);

        int len = args.length;
        Equation.RelationKind kind;

        if (type == PlotType.FUNCTION_PLOT){
            kind = Equation.RelationKind.EQUATION;
        } else if (type == PlotType.SLOPE){
            return buildSlope(args, container);
        } else if (type == PlotType.INEQUALITY_PLOT){
            kind = Equation.RelationKind.INEQUALITY;
        } else{
            return null;
        }

        return buildPlot(args, kind, container);
    }
}
