/*
 * Mirrors the algebra dispatcher for calculus: solve sets the static mode, records the raw tokens
 * per mode, cleans them, then either differentiates or finds turning points, each returning steps
 * and answer as a Workings. INTEGRATION and NONE fall through and yield null.
 */
package app.stats;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalculusSolver {

	public static CalculusType currentMode = CalculusType.NONE;

	public static Map<CalculusType,String[]> argsHistory = new LinkedHashMap<CalculusType,String[]>();

	public static enum CalculusType {
		NONE,
		DIFFERENTIATION,
		MIN_MAX_VALUE,
		INTEGRATION
	}

	public static void setMode(String modeName) {
		currentMode = CalculusType.valueOf(modeName.toUpperCase());
	}

	private static Workings differentiate(String[] tokens) {

		int n = tokens.length;
		Map<String, Expression> substitutions = new LinkedHashMap<String, Expression>();
		String str = tokens[0];
		// Tokens after the second are "name=expression" pairs; each right side is parsed into an
		// Expression and handed with the variable to evaluateAt.
		String diffChar = tokens[1];
		if (n > 2) {
			for (int i = 2; i < n; i++) {
				String token = tokens[i].trim();
				// split takes a regular expression here, which works because "=" has no special
				// meaning in one.
				String[] eqnSides = token.split(MathSolver.equalsSign);
				substitutions.put(eqnSides[0],new Expression(eqnSides[1], true));
			}
		}
		Map<String,Object> soln = new Equation(str).evaluateAt(diffChar, substitutions);
		List<String> workings = (List<String>)soln.get("workings");
		String answer = (String)soln.get("answer");
		return new Workings(workings,answer,true);
	}

	public static Workings minMaxValue(String str){
		Equation obj = new Equation(str);
		WorkingsResult result = obj.solveTurningPoints();
		List<String> workings = result.steps;
		String answer = result.answer;
		return new Workings(workings,answer,true);
	}


	public static Workings solve(String commandName, String[] tokens) {
		setMode(commandName);
		Workings answer = null;
		argsHistory.put(currentMode, tokens);
		tokens = MathText.cleanTokens(tokens);
		int n = tokens.length;
		if (currentMode == CalculusType.DIFFERENTIATION) {
			return differentiate(tokens);
		}else if (currentMode == CalculusType.MIN_MAX_VALUE) {
			return minMaxValue(tokens[0]);
		}else {
			return answer;
		}
	}

}
