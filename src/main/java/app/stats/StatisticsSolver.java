/*
 * Turns a statistics command into either a measure computed with its working steps or a chart.
 * solve sets the static mode, builds an empty view container, stores the raw tokens under the
 * mode, then sends cleaned tokens to one measure method, or the raw tokens to buildChart for chart
 * modes. Each measure method picks its data holder the same way, from the token count and whether
 * the first token contains "-", and takes both the answer and the steps from that holder. Chart
 * results carry an empty answer together with the container view.
 */
package app.stats;

import android.view.View;

import app.exam.ChartFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StatisticsSolver {

	/**
	 * Overwritten by every setMode call and read right after it by solve.
	 */
	public static StatisticType currentMode = StatisticType.NONE;

	/**
	 * Latest raw token array per mode; a later call with the same mode replaces it.
	 */
	public static Map<StatisticType,String[]> argsHistory = new LinkedHashMap<StatisticType,String[]>();

	public static enum StatisticType {
		NONE,
		MEAN,
		MEDIAN,
		MODE,
		RANGE,
		MAD,
		VARIANCE,
		STDEV,
		COF_VARIATION,
		BAR_CHART, COLUMN_CHART, PIE_CHART, LINE_GRAPH, SCATTER_GRAPH
	}

	public static void setMode(String modeName) {
		// Case-insensitive match against the constants; any other name makes valueOf throw
		// IllegalArgumentException.
		currentMode = StatisticType.valueOf(modeName.toUpperCase());
	}

	private static Workings buildChart(String[] tokens, ChartFactory.ChartType chartType, View container) {
		String[] parts = MathText.cleanTokensOpt(tokens, false);
		String dataStr = parts[0];
		int n = parts.length;
		Map<String, String> options = new LinkedHashMap<String, String>();
		// Defaults go in first so that option tokens can override them.
		options.put("xlabel", "x");
		options.put("ylabel", "Frequency");
		options.put("title", "Chart");
		// The second part is always taken as the class width when present, so option tokens only
		// count from the third position on.
		String classWidth = parts.length > 1 ? parts[1] : "";
		// Remaining tokens of the form key=value override the chart options
		for (int i = 2; i < n; i++) {
			if (parts[i].contains("=")) {
				// Limit -1 keeps a trailing empty value, so "title=" sets an empty title; keys are
				// trimmed and lowercased and values trimmed, e.g. " Title = Marks " sets title to
				// "Marks", while "a=b=c" keeps only "b".
				String[] kv = parts[i].split(Pattern.quote("="), -1);
				options.put(kv[0].trim().toLowerCase(), kv[1].trim());
			}
		}
		List<String> chartSteps = Statistics.buildChartWorkings(dataStr, classWidth, chartType, container, options);
		// The answer is empty; the container passed to buildChartWorkings is returned together
		// with the steps.
		return new Workings(chartSteps, "", false, container);
	}

	public static Workings solve(String commandName, String[] tokens) {
		setMode(commandName);
		// Built on every call through MathSolver.createView, which relies on
		// MathSolver.appContext.
		View container = MathSolver.createView();
		argsHistory.put(currentMode, tokens);

		// Charts are built from the uncleaned tokens
		String[] rawTokens = tokens;
		tokens = MathText.cleanTokens(tokens);
		int n = tokens.length;
		if (currentMode.equals(StatisticType.MEAN)) {
			return mean(tokens);
		}else if (currentMode.equals(StatisticType.MEDIAN)) {
			return median(tokens);
		}else if (currentMode.equals(StatisticType.MODE)) {
			return mode(tokens);
		}else if (currentMode.equals(StatisticType.RANGE)) {
			return range(tokens);
		}else if (currentMode.equals(StatisticType.MAD)) {
			return meanAbsoluteDeviation(tokens);
		}else if (currentMode.equals(StatisticType.VARIANCE)) {
			return variance(tokens);
		}else if (currentMode.equals(StatisticType.STDEV)) {
			return standardDeviation(tokens);
		}else if (currentMode.equals(StatisticType.COF_VARIATION)) {
			return coefficientOfVariation(tokens);
		}else {
			// Chart modes map one-to-one onto ChartFactory types; NONE reaches the final else and
			// returns null.
			ChartFactory.ChartType chartType = null;
			if (currentMode.equals(StatisticType.BAR_CHART)) {
				chartType = ChartFactory.ChartType.Bar;
			}else if (currentMode.equals(StatisticType.COLUMN_CHART)) {
				chartType = ChartFactory.ChartType.Column;
			}else if (currentMode.equals(StatisticType.PIE_CHART)) {
				chartType = ChartFactory.ChartType.Pie;
			}else if (currentMode.equals(StatisticType.LINE_GRAPH)) {
				chartType = ChartFactory.ChartType.Line;
			}else if (currentMode.equals(StatisticType.SCATTER_GRAPH)) {
				chartType = ChartFactory.ChartType.Scatter;
			}else {
				return null;
			}
			return buildChart(rawTokens, chartType, container);
		}
	}

	/**
	 * Holder choice, shared by every measure method: one token uses RawDataStats; two tokens whose
	 * first has no "-" use FrequencyDataStats with the second token; anything else, such as two
	 * tokens with "-" in the first or three or more tokens, uses DescriptiveStats with only the
	 * second token. A lone token goes to RawDataStats even when it contains "-".
	 */
	public static Workings coefficientOfVariation(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		// A minus sign anywhere in the first token counts, including one written for a negative
		// number.
		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.coefficientOfVariation().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.coefficientOfVariation().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			// This branch builds the answer by string concatenation, while the other two call
			// toString on the result.
			answer = ""+object.coefficientOfVariation();
			workings = object.steps;
		}
		return new Workings(workings, answer);
	}

	/**
	 * Same three-way holder choice as coefficientOfVariation; the result is a Workings built
	 * without the boolean argument.
	 */
	public static Workings meanAbsoluteDeviation(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.meanAbsoluteDeviation().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.meanAbsoluteDeviation().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.meanAbsoluteDeviation();
			workings = object.steps;
		}
		return new Workings(workings, answer);
	}

	/**
	 * For example, tokens ["A"] use RawDataStats("A"); ["A", "B"] with no "-" in A use
	 * FrequencyDataStats("A", "B"); and ["A", "B", "C"] use DescriptiveStats("A", "B"), with "C"
	 * never read.
	 */
	public static Workings mean(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.mean().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.mean().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.mean();
			workings = object.steps;
		}
		return new Workings(workings, answer);
	}


	/**
	 * Unlike mean, this passes true as the third Workings argument, as mode and range also do.
	 */
	public static Workings median(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.median().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.median().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.median();
			workings = object.steps;
		}
		return new Workings(workings, answer,true);
	}

	public static Workings mode(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.mode().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.mode().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			// All three branches call toString here, so a null mode result would throw in any of
			// them.
			answer = object.mode().toString();
			workings = object.steps;
		}
		return new Workings(workings, answer,true);
	}

	public static Workings range(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.range().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.range().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.range();
			workings = object.steps;
		}
		return new Workings(workings, answer,true);
	}

	/**
	 * The steps come from the same holder that produced the answer and are read after the
	 * computation.
	 */
	public static Workings standardDeviation(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.standardDeviation().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.standardDeviation().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.standardDeviation();
			workings = object.steps;
		}
		return new Workings(workings, answer);
	}

	/**
	 * Builds a Workings without the boolean argument, as mean, standard deviation, mean absolute
	 * deviation and coefficient of variation do.
	 */
	public static Workings variance(String[] tokens) {

		int n = tokens.length;
		String str = tokens[0];
		List<String> workings = new ArrayList<String>();
		Map<String,String[]> substituions = new LinkedHashMap<String,String[]>();

		boolean acceptsVariables = str.contains("-");
		String answer = "";
		if (n == 1) {
			RawDataStats object = new RawDataStats(str);
			answer = object.variance().toString();
			workings = object.steps;
		}else if (n == 2 && !acceptsVariables) {
			FrequencyDataStats object = new FrequencyDataStats(str, tokens[1]);
			answer = object.variance().toString();
			workings = object.steps;
		}else {
			DescriptiveStats object = new DescriptiveStats(str, tokens[1]);
			answer = ""+object.variance();
			workings = object.steps;
		}
		return new Workings(workings, answer);
	}

}
