package app.stats;

import app.text.KeywordExtractor;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the successive states of an expression as workings
 */
public class StepRecorder {

    public List<String> steps = new ArrayList<String>();

    public Expression expression; // the reference expression object to operate on

    // prefixes and suffixes
    public List<String> prefixes = new ArrayList<String>();
    public List<String> suffixes = new ArrayList<String>();

    // if set, affixes are joined with '|' and each step is wrapped for display
    public boolean separated = false;

    public boolean enabled = true;

    // the last recorded expression, used to skip successive steps that are similar to it
    private String lastExpression = "";

    public StepRecorder(Expression expression, boolean enabled, List<String> prefixes,
                        List<String> suffixes, boolean separated, boolean regenFormat, boolean useMHeading, String timesEntity) {
        this.expression = expression;
        this.enabled = enabled;
        this.separated = separated;
        // A null argument leaves the empty list, so record never reads a null list.
        if (prefixes != null)
            this.prefixes = prefixes;
        if (suffixes != null)
            this.suffixes = suffixes;
    }

    // two strings are similar when their edit distance is under 10% of the longer length
    public static boolean isSimilar(String str1, String str2) {
        int base_length = Math.max(str1.length(), str2.length());

        // Two empty strings count as similar.
        if (base_length == 0)
            return true;

        // Only word characters and + * - / . are compared, but the ratio uses the unstripped
        // lengths. E.g. a distance of 3 over a length of 40 gives 0.075, which counts as similar.
        str1 = str1.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");
        str2 = str2.replaceAll("[^\\w\\+\\*\\-/\\.]+", "");

        float diff = (float) KeywordExtractor.editDistance(str1, str2)
                / (float) base_length;
        if (diff < 0.1)
            return true;
        else
            return false;
    }

    public List<String> applyAffixes(List<String> workings) {
        return applyAffixes(workings, false);
    }

    public List<String> applyAffixes(List<String> workings, boolean beSmart) {
        
        if (prefixes != null && prefixes.size() > 0)
            workings = ExpressionVariants.crossConcat(prefixes, workings);
        if (suffixes != null && suffixes.size() > 0)
            workings = ExpressionVariants.crossConcat(workings, suffixes);

        return workings;
    }

    // obtain the current state of the expression into the workings array
    public void record() {
        if (expression == null || !enabled)
            return;

        String currentExpression = expression.toStringAtIndex(MathText.precision);
        
        currentExpression = ExpressionHtml.normalizeNumbers(currentExpression);
        
		// The first step is always kept because lastExpression starts empty. A skipped step does
		// not replace lastExpression, so later steps are compared with the last recorded one.
		if (lastExpression.length() > 0 && isSimilar(currentExpression, lastExpression))
		    return; // no need to repeat this step if its a barely similar expression

		lastExpression = currentExpression;

		int wkidx = steps.size();

		int num_prefixes = prefixes.size();
		int num_suffixes = suffixes.size();

		if (num_prefixes > 0) {
		    // Step k takes affix k and later steps reuse the last affix, e.g. prefixes A,B give
		    // A,B,B for three steps. A single "= " prefix marks every step.
		    currentExpression = separated ? prefixes.get(Math.min(wkidx, num_prefixes - 1)) + "|" + currentExpression
		            : prefixes.get(Math.min(wkidx, num_prefixes - 1)) + currentExpression;
		}
		if (num_suffixes > 0) {
		    currentExpression = separated ? currentExpression + "|" + suffixes.get(Math.min(wkidx, num_suffixes - 1))
		            : currentExpression + suffixes.get(Math.min(wkidx, num_suffixes - 1));
		}

		// Wrapping comes after the affixes so the '|'-joined parts sit inside the wrap.
		if (separated) {// wrap the step for separated display
		    currentExpression = HtmlFormat.fillPlaceholder(
		            HtmlFormat.fillPlaceholder(currentExpression, HtmlFormat.bracketWrap),
		            HtmlFormat.expressionWrap);
		}

		steps.add(currentExpression);
	}

}
