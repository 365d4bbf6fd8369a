/*
 * Routes an algebra command name and its argument tokens to one solving routine, and wraps the
 * resulting steps and answer in a Workings. solve sets the static currentMode from the name,
 * stores the raw tokens under that mode in argsHistory, cleans them with MathText.cleanTokens, and
 * then calls the one private helper that matches the mode. The helpers either read the "workings"
 * and "answer" entries of a map returned by EquationSolver or Expression, or build the step list
 * themselves. Mode and history are static, so they persist between calls and are shared by every
 * caller.
 */
package app.stats;

import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AlgebraSolver {

	/**
	 * Holds the mode set by the most recent setMode call; solve sets it and then reads it within
	 * the same call.
	 */
	public static AlgebraType currentMode = AlgebraType.NONE;

	/**
	 * Keeps only the latest raw token array for each mode, since put replaces any earlier entry
	 * for that mode.
	 */
	public static Map<AlgebraType,String[]> argsHistory = new LinkedHashMap<AlgebraType,String[]>();

	private static String equalsSign = "=";

	public static enum AlgebraType {
		NONE,
		EVALUATION,
		SIMPLIFY,
		EXPANSION,
		FACTORISATION,
		LINEAR,
		QUADRATIC,
		SIMULTANEOUS,
		CHANGE_OF_SUBJECT,
	}

	public static void setMode(String modeName) {
		// Matching ignores the name's case, so "linear" gives LINEAR, but a name with spaces or an
		// unknown word makes valueOf throw IllegalArgumentException.
		currentMode = AlgebraType.valueOf(modeName.toUpperCase());
	}

	private static Workings changeOfSubject(String[] tokens) {
		// Needs at least two tokens: first the equation, then the variable to make the subject.
		Equation equation = new Equation(tokens[0]);

		List<String> subjectSteps = equation.solveFor(tokens[1]);
		String answer = equation.toString();
		return new Workings(subjectSteps, answer,true);
	}

	private static Workings evaluation(String[] tokens) {
		String functionStr = tokens[0];
		int n = tokens.length;
		Map subVars = new LinkedHashMap();
		// Each further token assigns a value to a variable, e.g. "x=2"
		for (int i = 1; i < n; i++) {
			String var_Exp = tokens[i].replace(" ", "");
			// Pattern.quote makes the sign match literally; a token without it yields a
			// one-element array, so list[1] throws.
			String[] list = var_Exp.split(Pattern.quote(equalsSign));
			subVars.put(list[0],NumberUtils.parseValue(list[1]));
		}
		List<String> workings=new ArrayList<>();
		workings.add("= ");
		Expression function = new Expression(functionStr, true,
				workings, null, false,
				false, false, MathText.timesEntity);
		String answer = ""+function.evaluateAndLog(subVars);
		workings=function.options.steps;
		return  (new Workings(workings, answer));
	}

	private static Workings factorisation(String str) {
		Expression expressionObj = new Expression(str,true);

		Map<String,Object> solution = expressionObj.solutionMap();
		List<String> workings = (List<String>)solution.get("workings");
		String answer = (String)solution.get("answer");
		return new Workings(workings,answer);
	}

	private static Workings linearEquation(String str) {
		Map<String,Object> linearEquation = EquationSolver.solveSplitEquation(str);
		List<String> workings = (List<String>)linearEquation.get("workings");
		String answer = (String)linearEquation.get("answer");
		return new Workings(workings,answer,true);
	}

	private static Workings quadraticEquation(String str) {
		Map<String,Object> soln = EquationSolver.solveQuadratic(str);
		List<String> workings = (List<String>)soln.get("workings");
		String answer = (String)soln.get("answer");
		return new Workings(workings,answer,true);
	}

	private static Workings simplify(String str) {
		List<String> workings=new ArrayList<>();
		workings.add("= ");
		Expression object = new Expression(str,true,
				workings);
		workings = object.listWithSelf();
		return (new Workings(workings, object.toString(),true));
	}

	private static Workings simultaneous(String[] exprList) {

		Map<String,Object> eqnMap = EquationSolver.solveSystem(exprList);
		List<String> workings=(List<String>)eqnMap.get("workings");
		String answer=(String)eqnMap.get("answer");
		return  (new Workings(workings, answer,true));
	}


	/**
	 * Modes with no branch here, NONE and EXPANSION, return null.
	 */
	public static Workings solve(String commandName, String[] tokens) {
		setMode(commandName);

		// The tokens are recorded before cleaning, so the history holds them as the caller gave
		// them.
		argsHistory.put(currentMode, tokens);
		tokens = MathText.cleanTokens(tokens);
		int n = tokens.length;

		if (currentMode == AlgebraType.EVALUATION) {
			return evaluation(tokens);
		}else if (currentMode == AlgebraType.SIMPLIFY) {
			return simplify(tokens[0]);
		}else if (currentMode == AlgebraType.LINEAR) {
			return linearEquation(tokens[0]);
		}else if (currentMode == AlgebraType.FACTORISATION) {
			return factorisation(tokens[0]);
		}else if (currentMode == AlgebraType.QUADRATIC) {
			return quadraticEquation(tokens[0]);
		}else if (currentMode == AlgebraType.CHANGE_OF_SUBJECT) {
			return changeOfSubject(tokens);
		}else if (currentMode == AlgebraType.SIMULTANEOUS) {
			return simultaneous(tokens);
		}else {
			return null;
		}
	}
}
