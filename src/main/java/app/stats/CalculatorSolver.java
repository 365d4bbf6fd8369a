/*
 * Dispatches a calculation by method name and keeps the state in static fields shared by every
 * caller. Each call records the raw input in history under its method and cleans the tokens. For
 * CALCULATOR it evaluates the first token and returns its logged steps and value.
 */
package app.stats;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalculatorSolver {

    public static enum CalculatorMethod {
        NONE, CALCULATOR,
    }

    /**
     * Keyed by method, so each call replaces the earlier input stored for the same method.
     */
    public static Map<CalculatorMethod, String[]> history = new LinkedHashMap<>();

    public static CalculatorMethod method = CalculatorMethod.NONE;

    public static void setMethod(String selectedMethod) {
        // The name is upper-cased so "calculator" matches CALCULATOR; an unknown name makes
        // valueOf throw IllegalArgumentException.
        method = CalculatorMethod.valueOf(selectedMethod.toUpperCase());
    }

    private static Workings calculate(String input) {
        List<String> prefix = new ArrayList<>();
        prefix.add("= ");
        // The "= " prefix is given to the expression so that each logged step is shown with it.
        Expression expression = new Expression(input, true, prefix, null, false, false, false, MathText.timesEntity);
        Object value_rhs = expression.evaluateAndLog(null);
        String strvalue_rhs = "" + value_rhs;
        List<String> workings = expression.options.steps;
        return new Workings(workings, strvalue_rhs, true);
    }

    public static Workings solve(String selectedMethod, String[] input) {

        method = CalculatorMethod.valueOf(selectedMethod.toUpperCase());
        // The input is stored before MathText.cleanTokens runs, so history holds what the caller
        // sent.
        history.put(method, input);

        input = MathText.cleanTokens(input);

        int len = input.length;

        if (method == CalculatorMethod.CALCULATOR) {
            return calculate(input[0]);
        }

        // NONE gives no result.
        return null;
    }
}
