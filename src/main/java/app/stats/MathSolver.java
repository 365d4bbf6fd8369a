/*
 * Entry point for solving: configure turns a topic's category and subtopic into the static
 * category here plus the mode of one per-category solver, and dispatch then sends the tokens to
 * that solver's solve. configure must run before dispatch, since dispatch branches on the category
 * it stored; solveWithContext calls them in that order after saving the Android Context that
 * createView needs. autoSolve picks an algebra or calculator solver from the query's shape alone,
 * and SolveTask runs solveWithContext on a background thread and hands the resulting Workings,
 * possibly null, to a ProgressListener.
 */
package app.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import calc.functions.Function;
import calc.functions.Function.AngleUnit;

import com.qualera.gen.NumberUtils;
import com.qualera.gen.ProgressListener;
import com.qualera.gen.RegexReplacer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathSolver {

	public enum SolverCategory {
		NONE,
		MATH_OPERATION,
		NUMBER_BASES,
		ALGEBRA,
		POLYNOMIAL,
		INDICES_LOG_SURD,
		INEQUALITY,
		GRAPHS,
		MATRIX_DETERMINANT,
		CALCULUS,
		STATISTICS
	}

	/**
	 * Set only by configure and read by dispatch.
	 */
	private static SolverCategory category = SolverCategory.NONE;

	/**
	 * Null until solveWithContext stores a context; createView builds its layout with it.
	 */
	public static Context appContext = null;

	public static String equalsSign = "=";

	// Removes "angle=d..."/"angle=r..." tokens and applies them as the angle unit
	private static String[] applyAngleSetting(String[] arr) {
		List<String> list = new ArrayList<>();
		for (String item : arr) {
			// Matches at the start after at most one whitespace character: "angle=", then d or r
			// and at most one more word character, ignoring case, so "Angle=deg" matches and,
			// starting with d, selects degrees. Matching tokens are dropped from the result, and
			// if several appear the last one sets the unit.
			Pattern pattern = Pattern.compile("^\\s?(angle)\\=([dr]\\w?)", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(item);
			if (matcher.find()) {
				String angleUnit = matcher.group(2);
				Function.setAngleUnit(angleUnit.toLowerCase().startsWith("d") ? AngleUnit.DEGREE : AngleUnit.RADIAN);
			}else {
				list.add(item);
			}
		}
		return NumberUtils.toStringArray(list);
	}

	public static void configure(String category, String mode, List<String> chosenOptions) {
		// valueOf throws IllegalArgumentException for an unknown category, and this call is
		// outside dispatch's catch.
		MathSolver.category = SolverCategory.valueOf(category.toUpperCase());

		// Resets the unit to Function.lastAngleUnit first; only MATH_OPERATION (degrees) and
		// CALCULUS (radians) override it afterwards.
		Function.angleUnit = Function.lastAngleUnit;
		if (MathSolver.category == SolverCategory.MATH_OPERATION) {
			CalculatorSolver.setMethod(mode);
			Function.angleUnit = AngleUnit.DEGREE;
		}else if (MathSolver.category == SolverCategory.NUMBER_BASES) {
			BaseWorkings.setOperation(mode);
		}else if (MathSolver.category == SolverCategory.STATISTICS) {
			StatisticsSolver.setMode(mode);
		}else if (MathSolver.category == SolverCategory.ALGEBRA) {
			AlgebraSolver.setMode(mode);
		}else if (MathSolver.category == SolverCategory.INEQUALITY) {
			InequalitySolver.setType(mode);
		}else if (MathSolver.category == SolverCategory.POLYNOMIAL) {
			PolynomialSolver.setMethod(mode);
		}else if (MathSolver.category == SolverCategory.CALCULUS) {
			CalculusSolver.setMode(mode);
			Function.angleUnit = AngleUnit.RADIAN;
		}else if (MathSolver.category == SolverCategory.GRAPHS) {
			PlotSolver.setType(mode);
		}
	}

	public static View createView() {
		LinearLayout linear = new LinearLayout(appContext);
		linear.setOrientation(LinearLayout.VERTICAL);
		return linear;
	}

	// Wraps the operand after ^ or _ in parentheses
	public static String formatExponents(String str) {
		RegexReplacer regObj = new RegexReplacer("(?<=[\\^_])\\s*([\\da-z]+)") {
			@Override
			public String getReplacement() {
				// Whitespace between the sign and the operand is part of the match and is dropped,
				// so "x^ 2y" becomes "x^(2y)" and "x^2Y" becomes "x^(2)Y", since capitals end the
				// run; an operand already starting with "(" is left alone.
				return "("+group(1)+")";
			}
		};
		return regObj.replaceAll(str);
	}

	public static Workings solveWithContext(Topic selectedTopic, String[] tokens, Context context) {
		appContext = context;
		configure(selectedTopic.topicClass, selectedTopic.subtopicClass, selectedTopic.examples);
		return dispatch(tokens, selectedTopic.subtopicClass);
	}
	public static Workings dispatch(String[] tokens, String subtopicClass) {
		// Categories with no branch (NONE, INDICES_LOG_SURD and MATRIX_DETERMINANT) leave the
		// answer null, and any exception from the chosen solver also becomes null.
		Workings answer = null;
		try {
			// Angle tokens are applied and removed first, so no solver sees them.
			tokens = applyAngleSetting(tokens);
			if (category == SolverCategory.MATH_OPERATION) {
				answer = CalculatorSolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.NUMBER_BASES) {
				answer = BaseWorkings.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.STATISTICS) {
				answer = StatisticsSolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.ALGEBRA) {
				answer = AlgebraSolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.INEQUALITY) {
				answer = InequalitySolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.POLYNOMIAL) {
				answer = PolynomialSolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.CALCULUS) {
				answer = CalculusSolver.solve(subtopicClass, tokens);
			}else if (category == SolverCategory.GRAPHS) {
				answer = PlotSolver.solve(subtopicClass, tokens);
			}
		} catch (Exception e) {
			answer = null;
		}
		return answer;
	}

	public static Workings autoSolve(String rawQuery) {
		Matcher matches = null;
		// Queries made only of letters, digits, underscores and whitespace, such as "hello" or
		// "12", get no answer.
		Pattern pattern = Pattern.compile("^[\\w\\s]+$");
		matches = pattern.matcher(rawQuery);
		if (matches.find()) {
			return null;
		}
		String query = MathText.stripSpaces(formatExponents(rawQuery));
		String operator = Equation.findOperator(rawQuery);
		// Without an operator the query is treated as an expression: no variables runs the
		// calculator in degrees, one to three variables simplifies it, and four or more, like a
		// parse failure, ends in null.
		if (operator.length() == 0) {
			try {

				int varCount = new Expression(query,true).variables().size();
				if (varCount == 0) {
					Function.setAngleUnit(AngleUnit.DEGREE);
					return CalculatorSolver.solve(CalculatorSolver.CalculatorMethod.CALCULATOR.toString(), new String[] {query});
				}else if (varCount < 4) {
					return AlgebraSolver.solve(AlgebraSolver.AlgebraType.SIMPLIFY.toString(), new String[] {query});
				}
			} catch (Exception e) {
			}
		}else {
			try {
				// A single equation is routed by its highest degree, 1 to linear and 2 to
				// quadratic, with every other degree giving null; several ";"-separated equations
				// go to the simultaneous solver.
				String[] eqnList = query.split(";");
				if (eqnList.length == 1) {
					int maxPower = new Equation(eqnList[0]).maxDegree();
					if (maxPower == 0) {
						return null;
					}
					if (maxPower == 1) {
						return AlgebraSolver.solve(AlgebraSolver.AlgebraType.LINEAR.toString(), new String[] {eqnList[0]});
					}else if (maxPower == 2) {
						return AlgebraSolver.solve(AlgebraSolver.AlgebraType.QUADRATIC.toString(), new String[] {eqnList[0]});
					}
				}else {
					return AlgebraSolver.solve(AlgebraSolver.AlgebraType.SIMULTANEOUS.toString(), eqnList);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}


	/**
	 * Started with (subtopic name, question text); doInBackground runs off the UI thread, and
	 * onPostExecute passes the result to the listener on the UI thread.
	 */
	public static class SolveTask extends AsyncTask<String, Void, Workings> {
		ProgressListener callback;
		Context context;

		public SolveTask(Context context,
				ProgressListener loadingProgress) {
			this.context = context;
			this.callback = loadingProgress;
		}

		@Override
		protected Workings doInBackground(String... queryData) {
			String subtopic = queryData[0];
			String questionStr = queryData[1];
			// Runs of semicolons count as one separator, e.g. "a;;b" gives ["a", "b"].
			String[] tokens = formatExponents(questionStr).split(";+");
			Topic topicObj = Topic.findTopic(subtopic);
			return MathSolver.solveWithContext(topicObj, tokens, context);
		}

		@Override
		protected void onPostExecute(Workings answer) {
			callback.onFinished(answer);
		}
	}



}
