/*
 * Runs polynomial division requests chosen by method name, keeping the current method and the
 * per-method input history in shared static fields. LONG_DIVISION passes dividend and divisor
 * tokens to Factorizer.divide. REMAINDER reads an optional "P(x)=..." prefix and passes it to
 * Factorizer.remainderTheorem. Both wrap the workings and answer in Workings.
 */
package app.stats;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Perform polynomial operations like long division and remainder theorem
 *
 *
 */
public class PolynomialSolver {

	public enum DivisionMethod {
		NONE, LONG_DIVISION, REMAINDER,
	};

	public static Map<DivisionMethod, String[]> history = new LinkedHashMap<>();

	public static DivisionMethod method = DivisionMethod.NONE;

	public static void setMethod(String selectedMethod) {
		method = DivisionMethod.valueOf(selectedMethod.toUpperCase());
	}

	public static Workings longDivision(String[] input) {

		Expression dividend = new Expression(input[0], false);
		Expression divisor = new Expression(input[1], false);

		Map<String, Object> results = Factorizer.divide(dividend, divisor);

		List<String> workings = (List<String>) results.get("workings");
		String answer = (String) results.get("answer");

		Workings wk = new Workings(workings, answer, false);
		// Right alignment lines the long-division rows up as columns.
		wk.align = "right";

		return wk;
	}

	public static Workings remainder(String[] input) {
		// Splits on a literal "=", so "P(x)=x^2+1" gives "P(x)" and "x^2+1". The last piece is
		// always the polynomial.
		String[] expressions = input[0].split(Pattern.quote("="));
		int len = expressions.length;

		Expression polynomial = new Expression(expressions[len - 1], true);
		Expression divisor = new Expression(input[1], true);

		String divisorVar = divisor.variables().get(0);
		String asInVar = divisorVar;
		String asInFunc = "P";

		if (len > 1) {
			// The first character is the function name and the characters from index 2 to just
			// before the last are the variable, so "P(x)" gives "P" and "x". Without "=", the name
			// is "P" and the variable is the divisor's.
			asInFunc = expressions[0].substring(0, 1);
			asInVar = expressions[0].substring(2, expressions[0].length() - 1);
		}

		Map<String, Object> results = Factorizer.remainderTheorem(polynomial,
				divisor, asInVar, asInFunc);

		List<String> workings = (List<String>) results.get("workings");
		String answer = (String) results.get("answer");

		Workings wk = new Workings(workings, answer, true);

		return wk;
	}

	public static Workings solve(String selectedMethod, String[] input) {

		setMethod(selectedMethod);
		history.put(method, input);

		input = MathText.cleanTokens(input);

		int len = input.length;

		if (method == DivisionMethod.LONG_DIVISION) {
			return longDivision(input);
		} else if (method == DivisionMethod.REMAINDER) {
			return remainder(input);
		}

		// NONE, or any method without a handler, returns null.
		return null;
	}
}
