/*
 * Turns one stored exam attempt into per-subject score, time, attempt and speed figures, then
 * presents them as charts, HTML tables and a spoken-style feedback paragraph. The constructor runs
 * load, which splits the attempt's comma-separated fields into parallel arrays for either the
 * objective or the theory section and then calls fillObjective or fillTheory. Those fill methods
 * build three maps keyed by the same four titles (chart values, axis labels, total captions) and
 * add to the running totals. Every later presentation method reads those maps and totals. The
 * getters pick the objective arrays whenever objectiveSubjects is non-null, and the theory arrays
 * otherwise.
 */
package app.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.db.Score;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import app.quiz.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one attempt's results; the per-subject arrays of a section are parallel, so index i in
 * every array belongs to the subject at index i.
 */
public class ScoreReport {
	/**
	 * Sums added to by fillObjective and fillTheory with +=, so they cover whichever sections were
	 * filled.
	 */
	public double totalScore;	
	public double totalPossible;
	/**
	 * Times are in seconds: they are passed to formatTime and turned into per-minute speeds by
	 * multiplying by 60.
	 */
	public double timeSpent;	
	public double timeAllowed;
	public double totalAttempted;
	/**
	 * Set by createView and read by buildCharts, so createView must run before any chart is built;
	 * it stays null until then.
	 */
	private ChartType chartType;

	public enum ChartType {

		Column_Chart,
		Bar_Chart,
		Pie_Chart,
		Doughnut_Chart,
		Funnel_Chart,
		Table,
		Radar_Chart
	}

	public Double[] objectiveScores;
	public Double[] objectiveTotals;
	public Double[] objectiveTimes;
	public Double[] objectiveSpeeds;
	public Double[] objectiveAttempted;
	public Double[] objectiveQuestionCounts;
	/**
	 * Used by createView when the caller passes a null chart type.
	 */
	private ChartType defaultChartType = ChartType.Table;
	/**
	 * These titles are the keys of the three objective maps below and fix the order in which
	 * buildCharts draws its charts.
	 */
	private String[] objectiveTitles = {"Score", "Time Spent", "Attempted Question", "Speed"};
	/**
	 * A plain HashMap, so buildTable, which walks this map's keys, gets its columns in hash order
	 * rather than the order of objectiveTitles.
	 */
	private Map<String, Double[]> objectiveYData = new HashMap();
	private Map<String, String[]> objectiveXData = new HashMap();
	private Map<String, String> objectiveTotalTexts = new HashMap();
	public String[] objectiveSubjects = null;
	public Double[] theoryScores;         
	public Double[] theoryTotals;
	public Double[] theoryTimes;          
	public Double[] theorySpeeds;         
	public Double[] theoryQuestionCounts;
	public Double[] theoryAttempted;
	private String[] theoryTitles = {"Score", "Time Spent", "Attempted Question", "Speed"};
	private HashMap<String, Double[]> theoryYData = new HashMap<String, Double[]>();
	private HashMap<String, String[]> theoryXData = new HashMap<String, String[]>();
	private HashMap<String, String> theoryTotalTexts = new HashMap<String, String>();
	public String[] theorySubjects = null;
	/**
	 * Maps an exam name to its topics, each with a two-element array of score and total. Insertion
	 * order matters: topicSuggestions takes the first topic as best and the last as worst, and
	 * buildTopicHtml numbers ranks in this order.
	 */
	public LinkedHashMap<String, LinkedHashMap<String, Double[]>> topicScores = new LinkedHashMap();	

	public ScoreReport(Attempt att) {
		load(att);
	}

	private void load(Attempt att) {
		timeAllowed = att.timeProvided;
		timeSpent = att.totalTimeSpent;
		
		Gson gson = new Gson();		

		// Reset first, so a missing or empty scoreByTopics string leaves an empty map instead of
		// null.
		topicScores = new LinkedHashMap();		
		
		if (att.scoreByTopics != null && att.scoreByTopics.length() > 0) {
			LinkedHashMap<String, LinkedHashMap<String, Object>> t = new LinkedHashMap();
			// Gson is given the raw LinkedHashMap class, so the nested values come back untyped;
			// NumberUtils.parseTopicScores converts them to score and total arrays.
			t = gson.fromJson(att.scoreByTopics, t.getClass());
			topicScores = NumberUtils.parseTopicScores(t);
		}

		// The section is chosen by string comparison with the enum name, and load fills only that
		// one section. isObjective and isTheory later tell the two apart by which subjects array
		// is non-null.
		if (att.examType.equals(Content.Section.Objective.toString())) {
			// Subjects and each numeric field are comma-separated in the same order, which is what
			// keeps the resulting arrays aligned by index.
			objectiveSubjects = att.subjects.split(",");
			objectiveScores = NumberUtils.parseDoubles(att.scores.split(","));
			objectiveTotals = NumberUtils.parseDoubles(att.marks.split(","));
			objectiveTimes = NumberUtils.parseDoubles(att.timeSpents.split(","));
			objectiveQuestionCounts = NumberUtils.parseDoubles(att.numberQuestions.split(","));
			NumberUtils.parseDoubles(att.views.split(","));
			objectiveAttempted = NumberUtils.parseDoubles(att.attempteds.split(","));
			NumberUtils.parseDoubles(att.correctlyAttempteds.split(","));
			fillObjective();
		} else {
			theorySubjects = att.subjects.split(",");
			theoryScores = NumberUtils.parseDoubles(att.scores.split(","));
			theoryTotals = NumberUtils.parseDoubles(att.marks.split(","));
			theoryTimes = NumberUtils.parseDoubles(att.timeSpents.split(","));
			theoryQuestionCounts = NumberUtils.parseDoubles(att.numberQuestions.split(","));
			NumberUtils.parseDoubles(att.views.split(","));
			theoryAttempted = NumberUtils.parseDoubles(att.attempteds.split(","));
			NumberUtils.parseDoubles(att.gradableQuestions.split(","));
			fillTheory();
		}
	}

	/** Loads all stored attempts (0), only objective ones (1) or only theory ones (otherwise). */
	public static List<ScoreReport> loadAll(String username, int section) {
		List<Attempt> rows = new ArrayList();
		if (section == 0) {
			rows = AppDB.getInstance().getRecordDao().getAllSnapshot();
		} else if (section == 1) {
			rows = AppDB.getInstance().getRecordDao().getByKey(Content.Section.Objective.toString());
		} else {
			rows = AppDB.getInstance().getRecordDao().getByKey(Content.Section.Theory.toString());
		}

		List<ScoreReport> reports = new ArrayList<>();
		for (Attempt att : rows) {
			ScoreReport r = new ScoreReport(att);
			reports.add(r);
		}

		return reports;
	} 

	/**
	 * Finds the highest and lowest scoring subjects and builds sentences about them. Example:
	 * scores 30, 80, 50 out of 100 for A, B, C give best B and worst A; 80/100 is at least 0.7, so
	 * B is called excellent, and 30/100 is below 0.40, so A is called poor.
	 */
	private String describeSubjectExtremes(Double[] scores, Double[] totals, String[] subjects) {
		String desc = "";
		// The -1 start makes the first score always become the worst. Because bestScore starts at
		// 0, a subject only becomes best with a score above zero.
		double worstScore = -1;
		double bestScore = 0;
		double bestTotal = 0;
		double worstTotal = 0;
		String bestName = "";
		String worstName = "";
		int count = 0;

		for (Double d : scores) {
			double s = d;
			// The comparisons are strict, so on a tie the first subject with that score keeps the
			// best or worst place.
			if (s > bestScore) {
				bestScore = s;
				bestTotal = totals[count];
				bestName = subjects[count];
			}
			if (s < worstScore || worstScore < 0) {
				worstScore = s;
				worstTotal = totals[count];
				worstName = subjects[count];
			}
			count++;
		}

		// When every score is equal, best equals worst and no sentence is produced.
		if (bestScore != worstScore) {
			desc += String.format(" You had your best score in %1$s and your worst score in %2$s. ", bestName, worstName);			
			if (bestScore / bestTotal >= 0.7) {
				desc += String.format(" You performed excellently well in %s. ", bestName);
			}
			
			if (worstScore / worstTotal < 0.40) {
				desc += String.format(" Your performance in %s is really poor. ", worstName);
			}
		}
		return desc;
	}

	private String describeBothSections() {
		String obj = "";
		if (isObjective()) {
			obj = describeSubjectExtremes(objectiveScores, objectiveTotals, objectiveSubjects);
		}

		String theory = "";
		if (isTheory()) {
			theory = describeSubjectExtremes(theoryScores, theoryTotals, theorySubjects);
		}

		// Section prefixes are added only when both sections produced text, so a single section
		// reads without a label.
		if (obj.length() > 0 && theory.length() > 0) {
			obj = "In objective questions. " + obj;
			theory = "In theory questions. " + theory;
		}

		return obj + theory;
	}


	/**
	 * Builds one inflated chart_result item per title, captioned like "Score (Total: 45/60)", and
	 * stacks the items vertically.
	 */
	private View buildCharts(Context c, Map<String, Double[]> ydata, Map<String, String[]> xdata, String[] titles, Map<String, String> totalTexts) {
		int count = titles.length;
		LayoutInflater inflater = LayoutInflater.from(c);
		LinearLayout view = new LinearLayout(c);
		view.setOrientation(LinearLayout.VERTICAL);
		ChartFactory chartFactory = new ChartFactory(c);

		for (int i = 0; i < count; i++) {
			String title = titles[i];
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.chart_result, null);
			TextView titleView = itemView.findViewById(R.id.chart_title);
			titleView.setText(String.format("%s (%s)", title, totalTexts.get(title)));
			LinearLayout chartCtn = itemView.findViewById(R.id.chart_area);
			// Each chart area gets the full width and a fixed height of 500 pixels.
			LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
			ChartStyle cstyle = new ChartStyle();

			View chartView = null;

			// Bar charts have their own builder; every other chart type uses the default one
			if (chartType.equals(ChartType.Bar_Chart)) {
				chartView = chartFactory.createBarChart(ydata.get(title), xdata.get(title), "");
			} else {
				chartView = chartFactory.createChart(ydata.get(title), xdata.get(title), "");
			}

			chartCtn.addView(chartView, chartParams);
			view.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		}

		return view;
	}

	/**
	 * Computes items attempted per minute when times are in seconds and the multiplier is 60.
	 * Example: 12 attempted in 300 seconds gives 12 * 60 / 300 = 2.4. A zero time gives 0 instead
	 * of a division, and every result is rounded to one decimal. The times array must be at least
	 * as long as attempted.
	 */
	private Double[] computeSpeeds(Double[] attempted, Double[] times, double multiplier) {
		int c = attempted.length;
		Double[] speed = new Double[c];
		for (int i = 0; i < c; i++) {
			double s = 0;
			if (times[i] != 0) {
				s = (attempted[i] * multiplier) / times[i];
			}
			s = NumberUtils.round(s, 1);
			speed[i] = s;
		}

		return speed;
	}

	private void fillObjective() {
		// Speeds are computed before the maps are filled, because the Speed entry stores the
		// objectiveSpeeds array itself.
		objectiveSpeeds = computeSpeeds(objectiveAttempted, objectiveTimes, 60d);

		objectiveYData.put(objectiveTitles[0], objectiveScores);
		objectiveYData.put(objectiveTitles[1], objectiveTimes);
		objectiveYData.put(objectiveTitles[2], objectiveAttempted);
		objectiveYData.put(objectiveTitles[3], objectiveSpeeds);

		// The nested joins build labels such as "Maths: 45/60": first subject with score, then
		// that result with the total.
		objectiveXData.put(objectiveTitles[0], joinLabels(joinLabels(objectiveSubjects, objectiveScores, ": "), objectiveTotals, "/"));
		objectiveXData.put(objectiveTitles[1], joinLabels(objectiveSubjects, NumberUtils.toTimeLabels(objectiveTimes), ": "));
		objectiveXData.put(objectiveTitles[2], joinLabels(objectiveSubjects, objectiveAttempted, ": "));
		objectiveXData.put(objectiveTitles[3], joinLabels(objectiveSubjects, objectiveSpeeds, ": "));

		objectiveTotalTexts.put(objectiveTitles[0], String.format("Total: %s/%s%s", NumberUtils.formatNumber(NumberUtils.sum(objectiveScores)), NumberUtils.formatNumber(NumberUtils.sum(objectiveTotals)), percentageText(objectiveScores, objectiveTotals)));
		objectiveTotalTexts.put(objectiveTitles[1], String.format("Total: %s", NumberUtils.formatTime((int) NumberUtils.sum(objectiveTimes))));
		objectiveTotalTexts.put(objectiveTitles[2], String.format("Total: %s/%s", NumberUtils.formatNumber(NumberUtils.sum(objectiveAttempted)), NumberUtils.formatNumber(NumberUtils.sum(objectiveQuestionCounts))));
		// The average speed is total attempted times 60 over total seconds, so it weights subjects
		// by time spent rather than averaging their separate speeds.
		objectiveTotalTexts.put(objectiveTitles[3], String.format("Average: %s", NumberUtils.formatNumber(NumberUtils.round((NumberUtils.sum(objectiveAttempted) * 60d) / NumberUtils.sum(objectiveTimes), 1))));

		// Adds this section into the shared totals read by conclusion, timeRemark, the summary and
		// the feedback.
		totalScore += NumberUtils.sum(objectiveScores);
		totalPossible += NumberUtils.sum(objectiveTotals);
		totalAttempted += NumberUtils.sum(objectiveAttempted);
	}

	private void fillTheory() {
		theorySpeeds = computeSpeeds(theoryAttempted, theoryTimes, 60d);

		theoryYData.put(theoryTitles[0], theoryScores);
		theoryYData.put(theoryTitles[1], theoryTimes);
		theoryYData.put(theoryTitles[2], theoryAttempted);
		theoryYData.put(theoryTitles[3], theorySpeeds);

		// Apart from its arrays, the theory fill differs from the objective one only in its
		// attempted labels, which also show the question count, as in "Physics: 3/5".
		theoryXData.put(theoryTitles[0], joinLabels(joinLabels(theorySubjects, theoryScores, ": "), theoryTotals, "/"));
		theoryXData.put(theoryTitles[1], joinLabels(theorySubjects, NumberUtils.toTimeLabels(theoryTimes), ": "));
		theoryXData.put(theoryTitles[2], joinLabels(joinLabels(theorySubjects, theoryAttempted, ": "), theoryQuestionCounts, "/"));
		theoryXData.put(theoryTitles[3], joinLabels(theorySubjects, theorySpeeds, ": "));

		theoryTotalTexts.put(theoryTitles[0], String.format("Total: %s/%s%s", NumberUtils.formatNumber(NumberUtils.sum(theoryScores)), NumberUtils.formatNumber(NumberUtils.sum(theoryTotals)), percentageText(theoryScores, theoryTotals)));
		theoryTotalTexts.put(theoryTitles[1], String.format("Total: %s", NumberUtils.formatTime((int) NumberUtils.sum(theoryTimes))));
		theoryTotalTexts.put(theoryTitles[2], String.format("Total: %s/%s", NumberUtils.formatNumber(NumberUtils.sum(theoryAttempted)), NumberUtils.formatNumber(NumberUtils.sum(theoryQuestionCounts))));
		theoryTotalTexts.put(theoryTitles[3], String.format("Average: %s", NumberUtils.formatNumber(NumberUtils.round((NumberUtils.sum(theoryAttempted) * 60d) / NumberUtils.sum(theoryTimes), 1))));

		totalScore += NumberUtils.sum(theoryScores);
		totalPossible += NumberUtils.sum(theoryTotals);
		totalAttempted += NumberUtils.sum(theoryAttempted);
	}

	/** Score scaled to 100 points per subject, shown only when the totals don't already add up to 100. */
	private String percentageText(Double[] dp, Double[] tp) {
		double d = NumberUtils.sum(dp);
		double t = NumberUtils.sum(tp);
		int q = dp.length;
		String text = "";
		if (t != 100) {
			// Example: two subjects scoring 90 out of 120 give 90 * 2 * 100 / 120 = 150, rounded
			// to a whole number, so the text is " (150/200)".
			text = String.format(" (%s/%s)", NumberUtils.formatNumber(NumberUtils.round((d * q * 100) / t, 0)), q * 100);
		}

		return text;
	}

	/**
	 * Pairs each label with the matching data item as label, separator, value, passing both
	 * through NumberUtils.format. Output length follows labels, so data must be at least as long.
	 */
	private <T, R> String[] joinLabels(T[] labels, R[] data, String sep) {
		int c = labels.length;
		String[] joined = new String[c];

		for (int i = 0; i < c; i++) {
			joined[i] = NumberUtils.format(labels[i]
					.toString()) + sep + NumberUtils.format(data[i].toString());
		}

		return joined;
	}

	private String conclusion() {
		String last = "";
		// The ratio of total score to total possible picks the closing sentence. Example: 55 of
		// 100 gives 0.55, which falls in the 0.50 band. A zero score over zero possible gives NaN,
		// which fails every comparison and ends in the last branch.
		double half = totalScore / totalPossible;

		if (half >= 0.8) {
			last = " In conclusion, you performed excellently. Keep it up!";
		} else if (half >= 0.70) {
			last = " In conclusion, your performance is very good. Keep it up!";
		} else if (half >= 0.60) {
			last = " In conclusion, your performance is good. However, you can perform better by working on your weaknesses. I wish you the very best.";
		} else if (half >= 0.50) {
			last = " In conclusion, you performed averagely. However, you can perform better by working on your weaknesses. I wish you the very best.";
		} else if (half >= 0.40) {
			last = " In conclusion, your performance is poor. You need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
		} else {
			last = " In conclusion, your performance is very poor. To be frank with you, I am not happy with your performance. You really need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
		}

		return last + " Thank you.";
	}

	/**
	 * Builds per-exam topic advice from topicScores, skipping exams with fewer than two topics.
	 */
	private String topicSuggestions() {
		String msg = "";
		if (topicScores == null || topicScores.size() == 0) {
			return msg;
		}

		for (String exam : topicScores.keySet()) {
			LinkedHashMap<String, Double[]> results = topicScores.get(exam);
			int size = results.size();
			if (size < 2) {
				continue;
			}
			Object[] topicArray = results.keySet().toArray();
			String bestTopic = topicArray[0].toString();
			// The best and worst topics come from position alone (first and last key), not from
			// comparing scores.
			String worstTopic = topicArray[size - 1].toString();
			double bestScore = results.get(bestTopic)[0];
			double bestTotal = results.get(bestTopic)[1];
			double worstScore = results.get(worstTopic)[0];
			double worstTotal = results.get(worstTopic)[1];
			// Topic keys may carry colon-separated prefixes; only the last segment is shown to the
			// user.
			String[] bestParts = bestTopic.split(":");
			String bestMember = bestParts[bestParts.length - 1];
			String[] worstParts = worstTopic.split(":");
			String worstMember = worstParts[worstParts.length - 1];
			
			if (bestScore > worstScore) {
				msg += String.format(" In %1$s, you had your best score in %2$s and your worst score in %3$s. ", exam, bestMember, worstMember);
			}

			List<String> poorTopics = new ArrayList();
			int poorLimit = 3;
			int poorCount = 0;

			// walk from the weakest topic upwards, collecting at most poorLimit topics below 40%
			Object[] resultArray = results.values().toArray();
			for (int i = size - 1; i >= 0; i--) {
				String[] parts = topicArray[i].toString().split(":");
				String key = parts[parts.length - 1];
				Double[] tscore = (Double[]) resultArray[i];
				Double s = tscore[0];
				Double t = tscore[1];
				
				if (s / t < 0.40) {					
					poorCount += 1;
					poorTopics.add(key);
				}
				
				if (poorCount == poorLimit) {
					break;
				}
			}

			if (poorTopics.size() == 1) {
				msg += String.format(" I wish to suggest a topic you should start working on %1$s. You really need to improve on %2$s. ", exam, poorTopics.get(0));
			} else if (poorTopics.size() == 2) {
				msg += String.format(" I wish to suggest two topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ", exam, poorTopics.get(0), poorTopics.get(1));
			} else if (poorTopics.size() > 2) {
				// With three or more poor topics, all but the last are joined with "; " and the
				// last follows "and".
				msg += String.format(" I wish to suggest some topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ", exam, NumberUtils.join(poorTopics.subList(0, poorTopics.size() - 1), "; "), poorTopics.get(poorTopics.size() - 1));
			}
		}

		return msg;
	}

	private String timeRemark() {
		String msg = "";
		// A time remark appears only when the score ratio is below 0.7 and less than 70% of the
		// allowed time was used.
		double half = totalScore / totalPossible;

		if (half >= 0.7) {
			return msg;
		}

		if (timeSpent / timeAllowed < 0.7) {
			// Example: 600 of 3600 seconds is 16.67%, which rounds to 17. A value that rounds
			// below 1 is shown as "less than 1".
			int p = (int) Math.round((timeSpent * 100) / timeAllowed);
			msg += String.format(" I observed that you spent %s%% of the time provided. You might have performed better if you had used up the time given to you. ", (p < 1) ? "less than 1" : (p + ""));
		}

		return msg;
	}

	/**
	 * Builds an HTML table with one row per subject, one column per ydata key and a footer of
	 * total captions. Header, body and footer each walk the same key set, so cells line up. Row
	 * index i reads the same position from every ydata array as from subjects.
	 */
	private String buildTable(String[] subjects, Map<String, Double[]> ydata, Map<String, String> totalTexts) {
		Set<String> titles = ydata.keySet();

		String css = "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
		// The doubled percent signs are needed because this template goes through String.format,
		// which turns them into one.
		String tableTmpl = "<table cellspacing='0' style='border-collapse: collapse;position:relative;width:100%%;font-size:10px;font-family:verdana;'>%s</table>";
		String headTmpl = "<tr>%s</tr>";
		String footTmpl = headTmpl;
		String rowTmpl = headTmpl;
		String td = "<td %2$s>%1$s</td>";
		String th = "<th %2$s>%1$s</th>";

		String header = String.format(th, "Subject", css);
		Iterator<String> itr = titles.iterator();
		while (itr.hasNext()) {
			String item = itr.next();
			header += String.format(th, item, css);
		}
		header = String.format(headTmpl, header);

		String body = "";
		// The body cells get a second style without the beige background; the footer cells below
		// reuse this style too.
		css = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";
		String row;
		int i = 0;

		for (String s : subjects) {
			// Spaces inside subject names become line breaks so long names wrap inside the narrow
			// first column.
			row = String.format(td, s.trim().replace(" ", "<br>"), css);
			itr = titles.iterator();
			while (itr.hasNext()) {
				String title = itr.next();
				double v = ydata.get(title)[i];
				String val = NumberUtils.formatNumber(v);
				
				// Matches "Time Spent" once lowercased, because of the trailing space, so that
				// column shows a formatted duration instead of a raw number of seconds.
				if (title.toLowerCase().contains("time ")) {
					val = NumberUtils.formatTime((int) v);
				}
				
				row += String.format(td, val, css);				
			}
			row = String.format(rowTmpl, row);
			body += row;

			i++;
		}

		// Empty first footer cell, sitting under the Subject column.
		row = "<th> </th>";
		itr = titles.iterator();
		while (itr.hasNext()) {
			String title = itr.next();
			row += String.format(th, totalTexts.get(title), css);
		}
		row = String.format(footTmpl, row);
		String foot = row;

		String html = header + body + foot;

		html = String.format(tableTmpl, html);

		return html;
	}

	public double getScorePercent() {
		return (totalScore * 100d) / totalPossible;
	}

	/**
	 * Values of 1% or more are rounded to whole numbers; smaller values keep one decimal so a
	 * small non-zero share isn't shown as 0%. Example: 45.6 gives "46%" and 0.46 gives "0.5%".
	 */
	public String getScorePercentText() {
		double v = getScorePercent();

		if (v >= 1) {
			v = NumberUtils.round(v, 0);
		} else {
			v = NumberUtils.round(v, 1);
		}

		return NumberUtils.formatNumber(v) + "%";
	}

	public double getTimePercent() {
		return (timeSpent * 100d) / timeAllowed;
	}

	public String getTimePercentText() {
		double v = getTimePercent();

		if (v >= 1) {
			v = NumberUtils.round(v, 0);
		} else {
			v = NumberUtils.round(v, 1);
		}

		return NumberUtils.formatNumber(v) + "%";
	}

	/**
	 * Returns the active section's maps and arrays under the keys ydata, xdata, subject, title and
	 * total, in that insertion order.
	 */
	public Map<String, Object> getChartData() {
		String[] titles;
		Map<String, Double[]> ydata;
		Map<String, String[]> xdata;
		String[] subjects;
		Map<String, String> totalTexts;

		Map<String, Object> data = new HashMap();

		if (isObjective()) {
			titles = objectiveTitles;
			xdata = objectiveXData;
			ydata = objectiveYData;
			subjects = objectiveSubjects;
			totalTexts = objectiveTotalTexts;
		} else {
			titles = theoryTitles;
			xdata = theoryXData;
			ydata = theoryYData;
			subjects = theorySubjects;
			totalTexts = theoryTotalTexts;
		}

		data = new LinkedHashMap<>();

		data.put("ydata", ydata);
		data.put("xdata", xdata);
		data.put("subject", subjects);
		data.put("title", titles);
		data.put("total", totalTexts);

		return data;
	}

	/**
	 * Shows charts for every type except Table. Table renders the buildTable HTML in a new WebView
	 * through AppUtils.loadHtml. The chosen type is stored in chartType first, because buildCharts
	 * reads it.
	 */
	public View createView(Context c, ChartType type) {
		if (type == null) {
			type = defaultChartType;
		}
		
		chartType = type;

		String[] titles;
		Map<String, Double[]> ydata;
		Map<String, String[]> xdata;
		String[] subjects;
		Map<String, String> totalTexts;

		Map<String, Object> data = new HashMap();

		if (isObjective()) {
			titles = objectiveTitles;
			xdata = objectiveXData;
			ydata = objectiveYData;
			subjects = objectiveSubjects;
			totalTexts = objectiveTotalTexts;
		} else {
			titles = theoryTitles;
			xdata = theoryXData;
			ydata = theoryYData;
			subjects = theorySubjects;
			totalTexts = theoryTotalTexts;
		}

		View view = null;

		if (chartType != ChartType.Table) {
			int count = titles.length;
			view = buildCharts(c, ydata, xdata, titles, totalTexts);
		} else {
			String data2 = buildTable(subjects, ydata, totalTexts);
			WebView webView = new WebView(c);
			AppUtils.loadHtml(webView, data2);
			view = webView;
		}

		return view;
	}

	

	public Double[] getTotals() {
		if (isObjective()) {
			return objectiveTotals;
		} else {
			return theoryTotals;
		}
	}

	/**
	 * Gives one map per subject, keyed by subject name, plus an "__ALL__" entry; a repeated
	 * subject name overwrites the earlier entry. "percent" is a fraction from 0 to 1, and
	 * "aggregate" is that fraction times 100.
	 */
	public Map<String, Map<String, Object>> getSummaryStats() {

		Map<String, Map<String, Object>> data = new HashMap();

		String[] subjects = getSubjects();
		Double[] scores = getScores();
		Double[] totals = getTotals();
		Double[] times = getTimes();
		int c = subjects.length;

		for (int i = 0; i < c; i++) {
			Map<String, Object> item = new HashMap();
			item.put("subject", subjects[i]);
			item.put("score", scores[i]);
			item.put("percent", scores[i] / totals[i]);
			item.put("aggregate", (scores[i] / totals[i]) * 100);
			item.put("time", times[i].intValue());

			data.put(subjects[i], item);
		}

		Map<String, Object> item = new HashMap();
		item.put("subject", "__ALL__");
		item.put("score", totalScore);
		item.put("percent", totalScore / totalPossible);
		// The overall aggregate is scaled to 100 points per subject. Example: 3 subjects scoring
		// 150 of 300 give 3 * 100 * 150 / 300 = 150 out of 300.
		item.put("aggregate", (c * 100 * totalScore) / totalPossible);
		item.put("time", ((Double) (timeSpent)).intValue());
		data.put("__ALL__", item);

		return data;
	}

	public Double[] getScores() {
		if (isObjective()) {
			return objectiveScores;
		} else {
			return theoryScores;
		}
	}

	public String[] getSubjects() {
		if (isObjective()) {
			return objectiveSubjects;
		} else {
			return theorySubjects;
		}
	}

	public String buildSummaryHtml() {
		// The combined percentage, rounded to two decimals, is kept only when both sections are
		// present. A single section shows the per-subject scaled text from percentageText instead.
		double tp = NumberUtils.round((totalScore * 100) / totalPossible, 2);
		String score = String.format("%1$s/%2$s (%3$s%%)", NumberUtils.formatNumber(totalScore), NumberUtils.formatNumber(totalPossible), tp);

		if (isObjective() && isTheory()) {
			// both sections present: keep the combined score with its percentage
		} else if (isObjective()) {
			score = String.format("%s/%s%s", NumberUtils.formatNumber(totalScore), NumberUtils.formatNumber(totalPossible), percentageText(objectiveScores, objectiveTotals));
		} else {
			score = String.format("%s/%s%s", NumberUtils.formatNumber(totalScore), NumberUtils.formatNumber(totalPossible), percentageText(theoryScores, theoryTotals));
		}

		String time = String.format("%1$s/%2$s (%3$s%%)", NumberUtils.formatTime((int) timeSpent), NumberUtils.formatTime((int) timeAllowed), NumberUtils.formatNumber((NumberUtils.round((timeSpent * 100d) / timeAllowed, 2))));

		// Overall speed in attempted questions per minute, from the summed attempted count and the
		// seconds spent.
		double speed = NumberUtils.round((totalAttempted * 60d) / timeSpent, 1);

		// Fills the %6$s slot after the speed label; an empty string adds nothing there.
		String badInfo = "";

		String html = "<table cellspacing='0' style='border-collapse:collapse;width:100%%;font-size:12px;font-family:verdana;'> %s </table>";
		String item = "<tr> <td %1$s>Total Score</td> <td %2$s>%3$s</td> </tr> <tr> <td %1$s>Total Time Spent</td> <td %2$s>%4$s</td> </tr><tr> <td %1$s>Speed <br>(Attempted Question Per Minute)%6$s</td> <td %2$s>%5$s</td> </tr>";

		String cssLabel = "style='font-family:verdana;padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
		String cssVal = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";

		html = String.format(html, String.format(item, cssLabel, cssVal, score, time, NumberUtils.formatNumber(speed), badInfo));

		return html;
	}

	public Double[] getTimes() {
		if (isObjective()) {
			return objectiveTimes;
		} else {
			return theoryTimes;
		}
	}

	/**
	 * Writes one heading and one ranked table per exam, with scores and totals rounded to whole
	 * numbers. It returns an empty string when there are no exams or when every topic name is
	 * empty.
	 */
	public String buildTopicHtml() {
		if (topicScores == null || topicScores.size() == 0) {
			return "";
		}

		String html = "";
		String tmpl = "<table cellspacing='0' style='border-collapse:collapse;width:100%%;'> %s </table>";
		boolean empty = true;

		for (String exam : topicScores.keySet()) {
			html += String.format("<p style='font-size:16px;font-weight:bold;color:green;width:100%%;'>%s</p>", exam);

			String rows = String.format("<tr><th %1$s>Rank</th><th %1$s>Topic</th><th %1$s>Score</th></tr>", "style='font-size:12px;font-family:verdana;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'");
			LinkedHashMap<String, Double[]> results = topicScores.get(exam);
			int c = 0;

			for (String topic : results.keySet()) {
				c += 1;
				Double[] r = results.get(topic);
				double s = Math.round(r[0]);
				double t = Math.round(r[1]);
				rows += String.format("<tr><td %1$s>%2$s</td><td %1$s>%3$s</td><td %1$s>%4$s / %5$s</td></tr>", "style='font-size:12px;font-family:verdana;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'", c, topic, NumberUtils.formatNumber(s), NumberUtils.formatNumber(t));

				if (topic.length() > 0) {
					empty = false;
				}
			}

			html += String.format(tmpl, rows) + "<br/>";
		}

		if (empty) {
			return "";
		}

		html = String.format("<div style='width:100%%;font-family:verdana;'> %1$s </div>", html);

		return html;

	}

	public boolean isObjective() {
		return (objectiveSubjects != null);
	}

	public boolean isTheory() {
		return (theorySubjects != null);
	}

	/**
	 * Writes one Score per subject and a final "__ALL__" aggregate, each through
	 * Score.updateScoreAsync, and returns the aggregate. The percent value is stored as a
	 * fraction, not times 100.
	 */
	public Score saveResults(String tag) {
		String[] subjects = getSubjects();
		Double[] scores = getScores();
		Double[] totals = getTotals();
		Double[] times = getTimes();
		int c = subjects.length;

		for (int i = 0; i < c; i++) {
			Score s = new Score();
			s.subject = subjects[i];
			s.score = scores[i];
			s.percent = (float) (scores[i] / totals[i]);
			s.time = times[i].intValue();
			s.tag = tag;

			Score.updateScoreAsync(s);
		}

		Score s = new Score();
		s.subject = "__ALL__";
		s.score = totalScore;
		s.percent = s.score / totalPossible;
		s.time = ((Double) (timeSpent)).intValue();
		s.tag = tag;

		Score.updateScoreAsync(s);

		return s;
	}

	
	public String buildFeedback() {
		// Joins the parts in a fixed order: greeting and totals, subject extremes, topic advice,
		// time remark, conclusion. The totals are doubles formatted with %s, so a score of 45
		// appears as "45.0".
		String msg = "Hello Friend. I am your personal assistant. I want to tell you how you performed in this test. " + String.format("Your total score is %1$s out of %2$s. You spent %3$s.", totalScore, totalPossible, NumberUtils.formatElapsed((int)timeSpent)) + describeBothSections() + topicSuggestions() + timeRemark() + conclusion();

		return msg;
	}

}
