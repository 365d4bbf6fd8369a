/*
 * Solves an inequality problem by its kind. solve records the raw arguments under the chosen type
 * and cleans them. It then hands the first cleaned token to EquationSolver and wraps the returned
 * workings and answer in a Workings. type and argsByType are static, so each call overwrites what
 * the previous call left.
 */
package app.stats;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InequalitySolver{

    public static enum InequalityType{
        NONE, LINEAR_INEQUALITY, QUADRATIC_INEQUALITY;
    }

    public static Map<InequalityType, String[]> argsByType = new LinkedHashMap<InequalityType, String[]>();
    public static InequalityType type = InequalityType.NONE;

    /**
     * Uppercases before valueOf, so "linear_inequality" selects LINEAR_INEQUALITY. A name that is
     * not an enum constant, such as "linear", makes valueOf throw IllegalArgumentException.
     */
    public static void setType(String value){type = InequalityType.valueOf(value.toUpperCase());}

    private static Workings solveLinear(String matrix){
        Map<String, Object> result = EquationSolver.solveCompoundEquation(matrix);
        List<String> workings = (List<String>)result.get("workings");
        String answer = (String)result.get("answer");
        return new Workings(workings, answer, true);
    }

    private static Workings solveQuadratic(String matrix){
        Map<String, Object> result = EquationSolver.solveQuadraticAny(matrix);

        List<String> workings = (List<String>)result.get("workings");
        String answer = (String)result.get("answer");
        return new Workings(workings, answer, true);
    }

    /**
     * Returns null for NONE. Only eqs[0] is solved, so extra tokens are ignored, and at least one
     * non-blank token is needed.
     */
    public static Workings solve(String inputType, String[] args){
        setType(inputType);
        argsByType.put(type, args);
        String[] eqs = MathText.cleanTokens(args);
        int count = eqs.length;

        if (type == InequalityType.LINEAR_INEQUALITY){
            return solveLinear(eqs[0]);
        } else if (type == InequalityType.QUADRATIC_INEQUALITY){
            return solveQuadratic(eqs[0]);
        }

        return null;
    }
}
