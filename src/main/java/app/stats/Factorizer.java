/*
 * Factors single-variable integer polynomials with the rational zeros theorem, divides polynomials
 * by long division and applies the remainder theorem, recording display steps as it goes.
 * factorise tests each candidate root, turns every root that evaluates to zero into a linear
 * factor and multiplies the factors into a product polynomial. It then divides the input by the
 * first item of that product using divide, and calls itself on an exact quotient. Every method
 * fills its result map at the start, so an early return still carries each key. divide and
 * remainderTheorem sort the expressions they are given, and divide subtracts from the dividend
 * object itself.
 */
package app.stats;

import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Factor and divide polynomial expressions
 *
 */
public class Factorizer {

	public Factorizer() {
	}

	public static Map<String, Object> factorise(Expression expression) {

		List<String> workings = new ArrayList<String>();
		Map<String, Object> results = new LinkedHashMap<String, Object>();

		List<Expression> factors = new ArrayList<>(); // factors of expression

		results.put("factors", factors);
		// Starts as the input polynomial, so an early return still reports a product.
		results.put("jointerm", Polynomial.fromExpression(expression));

		results.put("workings", workings);

		// use the rational zeros theorem
		List<String> vars = expression.variables();
		// A non-integer or multivariate input comes back as one factor, a clone of itself.
		if (!expression.isIntegerPolynomial() || vars.size() != 1) {
			// only integer polynomials in a single variable are factored
			factors.add(expression.clone());
			return results;
		}

		expression.sortTerms();
		String var = vars.get(0);
		Map<String, Double> substitutions = new LinkedHashMap<String, Double>();

		List<Double> coefficients = expression.coefficients();
		int highestPower = expression.maxPower();
		int termCount = expression.termCount();

		// Read after sortTerms: the first coefficient is taken as the leading one and the last as
		// the constant.
		int leadingCoefficient = NumberUtils.toInt(coefficients.get(0));
		int constantTerm = NumberUtils
				.toInt(coefficients.get(termCount - 1));

		// The factors of the leading coefficient are the candidate denominators, and those of the
		// constant term are the candidate numerators.
		List<Integer> leadingFactors = MathText
				.negateAll(MathText.factors(leadingCoefficient));
		List<Integer> constantFactors = MathText
				.negateAll(MathText.factors(constantTerm));

		List<Double> evalCombis = new ArrayList<Double>(); // candidate roots
															// already tried
		for (int leading : leadingFactors) {
			for (int constant : constantFactors) {
				List<Integer> pair = new ArrayList<>();
				pair.add(leading);
				pair.add(constant);

				// Reducing the pair by its common factor makes equal fractions give the same root.
				// With leading 2 and constant -3, d is 1, the root is 3/2 and the factor is 2x-3.
				int d = MathText.commonFactor(pair);
				int l = leading / d;
				int c = constant / d;

				Double eval = (c * -1.0) / l;
				// Roots already tried are skipped. The search stops once the number of factors
				// equals the degree, the most linear factors a polynomial can have.
				if (evalCombis.contains(eval))
					continue;
				else if (factors.size() == highestPower)
					break;

				evalCombis.add(eval);

				substitutions.put(var, eval);
				Expression copy = expression.clone();
				Object value = copy.evaluate(substitutions);

				// Rounding to 10 decimal places lets a root that is off only by floating-point
				// error count as zero.
				if (NumberUtils.round((Double) value, 10).doubleValue() == 0) {

					String negation = "";

					// build the factor, e.g. 2x+3
					String constantStr = c + "";
					String coefStr = l + "";
					// The coefficient is written only when it is not 1, and as a bare "-" for -1.
					// A constant of zero or more gets an explicit "+", while a negative one
					// already carries its "-", so l=1 and c=-2 give "x-2".
					if (l != 1)
						negation = coefStr;
					if (l == -1)
						negation = "-";
					if (c >= 0)
						constantStr = "+" + c;

					String composite = negation + var + constantStr;

					factors.add(new Expression(composite, true));

				}

			}

			if (factors.size() == highestPower)
				break;
		}

		int num_factors = factors.size();

		Polynomial jointerm = null;
		// factors: (x-1)(x-2) jointerm: (x^2-3x+2)
		for (int f = 0; f < num_factors; f++) {
			Polynomial term = Polynomial
					.fromExpression(factors.get(f));
			if (f != 0)
				term = jointerm.times(term);
			jointerm = term;
		}

		// No rational root was found, so the only factor is the input itself and the initial
		// jointerm is kept.
		if (factors.size() == 0) {
			factors.add(expression.clone());
			return results;
		} else if (num_factors == highestPower) { // all linear factors found
			results.put("factors", factors);
			results.put("jointerm", jointerm);
			return results;
		}

		// getSteps is called on a clone so that jointerm itself stays unchanged.
		Polynomial jointerm_copy = jointerm.clone();
		jointerm_copy.getSteps();

		List<Object> terms = jointerm_copy.getItems();
		Expression firstTerm = ((Expression) terms.get(0));
		firstTerm.extractVariants();

		Expression expressionCopy = expression.clone();
		int reminderIndex = factors.size();

		// divide the expression by the product of the factors found so far
		Map<String, Object> divideResults = divide(expressionCopy, firstTerm);
		Expression remainder = (Expression) divideResults.get("remainder");
		Expression dividend = (Expression) divideResults.get("quotient");
		int ndividendPowers = dividend.maxPower();

		// The quotient is split further only when the remainder is a single term that rounds to
		// zero at MathText.precision.
		if (remainder.isSingleTerm() && NumberUtils.round(
				remainder.singleCoefficient(), MathText.precision)
				.doubleValue() == 0) {

			// no remainder, so the quotient is factored further
			Map<String, Object> divideFactorise = factorise(dividend);
			// The quotient has a lower degree than the input, so this recursion shrinks on every
			// call. Its factors are multiplied into the product and appended.
			List<Expression> nextFactors = (List<Expression>) divideFactorise
					.get("factors");
			num_factors = nextFactors.size();

			for (int d = 0; d < num_factors; d++)
				jointerm = jointerm
						.times(Polynomial.fromExpression(nextFactors.get(d)));
			factors.addAll(nextFactors);

		} else {
			// When the remainder is not zero, the quotient is kept whole as the last factor.
			jointerm = jointerm.times(Polynomial.fromExpression(dividend));

			factors.add(dividend);
		}

		results.put("jointerm", jointerm);

		return results;
	}

	/**
	 * Divide two polynomials to get the quotient and the remainder.
	 * 
	 * The basic rule can be described in the form:
	 * 
	 * dividend = divisor * quotient + remainder
	 * 
	 * There lists of polynomials are all sorted (generally) in descending order
	 * of the power of variables
	 * 
	 * @param dividend
	 *            This is the polynomial to divide e.g. 12x^2+ 7x - 10
	 * @param divisor
	 *            This is the polynomial used for dividing. e.g. x - 5
	 * @return a map holding the quotient, remainder, workings, answer and
	 *         flag
	 */
	public static Map<String, Object> divide(Expression dividend,
			Expression divisor) {

		// divisor * quotient + remainder = dividend
		List<String> workings = new ArrayList<String>();
		Map<String, Object> results = new LinkedHashMap<String, Object>();

		// In order to populate the results before returning
		// we'll set the results which can be determined at the start

		results.put("quotient", null);
		// It defaults to the whole dividend with flag 0, so a rejected division reports no
		// quotient.
		results.put("remainder", dividend);
		results.put("workings", workings);
		results.put("answer", "");
		results.put("flag", 0);

		// The degrees are read before the terms are sorted.
		int powerDividend = dividend.maxPower();
		int powerDivisor = divisor.maxPower();

		dividend.sortTerms();
		divisor.sortTerms();

		String step = " " + dividend;

		step = HtmlFormat.fillPlaceholder(step, HtmlFormat.starSuperscriptWrap);
		step = HtmlFormat.fillPlaceholder(step, HtmlFormat.starSemicolonWrap);
		step = divisor + " " + step;

		workings.add(step);

		// Non-integer polynomials, or a divisor of higher degree than the dividend, return with
		// only the header step.
		if (!(dividend.isIntegerPolynomial() && divisor
				.isIntegerPolynomial())
				|| powerDivisor > powerDividend)
			return results;

		// After sorting, the first term of the divisor is its leading term, which divides every
		// new leading term.
		Polynomial anyTerm = divisor.termList().get(0).clone();

		int iterations = 1;
		int count = 0;

		Expression subtrahend = null;
		Expression quotient = null;

		// Each pass divides the dividend's leading term by the divisor's, adds the result to the
		// quotient and subtracts divisor times it. For (x^2-3x+2)/(x-1), the first pass gives x
		// and leaves -2x+2, the second gives -2 and leaves 0, whose degree is below 1, so the loop
		// stops. count caps the loop at 100000 passes.
		while (iterations != 0 && count < 100000) {
			count++;

			Polynomial leadingTerm = dividend.termList().get(0)
					.clone();
			Polynomial subPoly = leadingTerm.dividedBy(anyTerm);

			subPoly.getSteps();

			if (quotient == null) {
				quotient = Expression.fromTerm(subPoly);
			} else
				quotient.addTerm(subPoly);
			quotient.extractVariants();

			subtrahend = divisor.multiplyByTerm(subPoly);
			subtrahend.extractVariants();

			step = HtmlFormat.padSpaces("-", 3) + subtrahend.toString();

			step = HtmlFormat.fillPlaceholder(step,
					HtmlFormat.starSubscriptWrap);
			workings.add(HtmlFormat.newlineMarker + step);

			// The caller's dividend is changed in place and ends up holding the remainder.
			dividend.subtract(subtrahend);

			dividend.extractVariants();

			step = dividend.toString();
			step = HtmlFormat
					.fillPlaceholder(step, HtmlFormat.starSuperscriptWrap);
			workings.add(step);

			if (dividend.maxPower() < powerDivisor) {
				iterations = 0;
			}

			continue;
		}

		String answer = "Quotient = " + quotient.toString() + ", Remainder = "
				+ dividend.toString();

		// The quotient goes first in the workings so that it is shown above the subtraction steps.
		workings.add(0, quotient.toString());

		results.put("remainder", dividend);
		results.put("quotient", quotient);
		results.put("answer", answer);
		results.put("flag", 1);

		return results;
	}

	/**
	 * Apply the remainder theorem to find the remainder of dividend / divisor
	 */
	public static Map<String, Object> remainderTheorem(Expression dividend,
			Expression divisor, String divisorVar, String asInFunc) {
		List<String> workings = new ArrayList<String>();
		Map<String, Object> results = new LinkedHashMap<String, Object>();

		// It defaults to the dividend expression and becomes a string only on success.
		results.put("remainder", dividend);
		results.put("workings", workings);
		results.put("answer", "");
		results.put("flag", 0);

		int powerDividend = dividend.maxPower();
		int powerDivisor = divisor.maxPower();

		dividend.sortTerms();
		divisor.sortTerms();

		if (!(dividend.isIntegerPolynomial() && divisor
				.isIntegerPolynomial())
				|| powerDivisor > powerDividend)
			return results;

		// only linear divisors supported
		if (powerDivisor != 1)
			return results;

		Expression divisorVarTerm = new Expression(divisorVar, true);
		String dividendVar = dividend.variables().get(0);

		// The function name and variable form a label such as "P(x)".
		String dividendLhs = asInFunc + "(" + divisorVar + ")";
		String divisorStr = divisor.toString();

		workings.add(dividendLhs + " = " + dividend.toString());
		workings.add(HtmlFormat.fillPlaceholder(
				"According to remainder theorem, ", HtmlFormat.emphasisWrap));
		workings.add("Ramiander = " + dividendLhs + " , where " + divisorStr
				+ " = 0");

		// solve divisor

		Map<String, Object> solutions = EquationSolver.solveLinearEquation(
				divisorStr, "0", "=");
		workings.addAll((List<String>) solutions.get("workings"));

		String divisorRhs = (String) solutions.get("rightside");

		Map<String, Double> subs = new LinkedHashMap<String, Double>();
		// Double.valueOf throws NumberFormatException if the root string is not numeric.
		subs.put(dividendVar, Double.valueOf(divisorRhs));

		Expression poly = new Expression(divisorVarTerm.toString(), true);

		Double valueVar = (Double) poly.evaluateAndLog(subs);

		// The first logged step is dropped, and each remaining step is wrapped as "Remainder =
		// P(...)".
		poly.options.steps.remove(0);
		List<String> partSteps = poly.options.steps;

		partSteps = ExpressionVariants.wrapEach("Remainder = " + asInFunc
				+ "(", partSteps, ")");
		workings.addAll(partSteps);

		// The evaluated value replaces the substitution, and the dividend is then evaluated at it
		// to get the remainder.
		subs.put(dividendVar, valueVar);

		poly = new Expression(dividend.toString(), true);

		Object remainder = poly.evaluateAndLog(subs);
		poly.options.steps.remove(0);
		partSteps = poly.options.steps;
		partSteps = ExpressionVariants.wrapEach(asInFunc + "(" + valueVar.toString()
				+ ") = ", partSteps, "");
		workings.addAll(partSteps);

		results.put("remainder", ((Double) remainder).toString());
		results.put("answer", ((Double) remainder).toString());
		results.put("flag", 1);

		return results;
	}

}
