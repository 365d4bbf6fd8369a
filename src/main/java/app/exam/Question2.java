/*
 * Models one question parsed from an XML element. Its text, topic, solution, expected answer,
 * grading kind and maximum marks come from child elements, and image src paths in the question and
 * solution HTML are rewritten against a base path. The user's response, attempt count and seconds
 * spent are public fields written by the session code. grade() recomputes the score from them on
 * every call and stores it in scoreAwarded, and buildSummary, isScored and QuestionSet's totals
 * all go through it.
 */
package app.exam;

import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.MathSpeechConverter;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.RegexReplacer;

import java.util.Arrays;

import org.w3c.dom.Element;

public class Question2 {
    public int attempts = 0;
    public int secondsSpent = 0;

    public String question = "";
    public String topic = "";
    public String solution = "";
    public String answer = "";
    public GradingType gradingType = GradingType.NONE;
    public String response = "";
    public String path;

    private double maxMarks;
    public String key;
    private boolean answered = false;
    private double scoreAwarded;

    /**
     * The trimmed "id" attribute becomes path, and key is the slash-joined ntxt chain passed in by
     * QuestionSet.collectQuestions. GradingType.valueOf throws if "gpn" holds anything other than
     * FINAL, CLOSENESS or NONE, and Double.valueOf throws on a non-numeric "mrk".
     */
    public Question2(Element element, String basePath, String key) {
        path = element.getAttribute("id").trim();
        question = AppUtils.getElementText(element, "que");
        question = resolveImages(question, basePath);
        topic = AppUtils.getElementText(element, "top");
        solution = AppUtils.getElementText(element, "sol");
        solution = resolveImages(solution, basePath);
        answer = AppUtils.getElementText(element, "ans");
        gradingType = GradingType.valueOf(AppUtils.getElementText(element, "gpn"));
        maxMarks = Double.valueOf(AppUtils.getElementText(element, "mrk"));
        String text = element.getAttribute("ntxt");
        this.key = key;
    }

    /**
     * The pattern matches only a src="..." value made of word characters, slashes, backslashes and
     * whitespace that ends in a dot extension. So src="img\fig 1.png" becomes basePath joined with
     * "img/fig 1.png", while values containing ':' or '-' are left unchanged.
     */
    private static String resolveImages(String html, final String basePath) {
        String resolved = new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {
            @Override
            public String getReplacement() {
                String relPath = group(1).replace("\\", "/");
                return AppUtils.joinPath(basePath, relPath);
            }
        }.replaceAll(html);

        return resolved;
    }

    /**
     * The result is also cached in answered. Any non-empty response counts, with no trimming, so a
     * single space marks the question as answered.
     */
    public boolean isAnswered() {
        answered = response.length() > 0;
        return answered;
    }

    /**
     * Cases are checked in order: no solution text and no answer first, then an unanswered FINAL
     * or CLOSENESS question, then the grading kind. For CLOSENESS, a grade of 3.5 out of 5 marks
     * gives a remark of 70 percent. The FINAL remark reads scoreAwarded, which the grade() calls
     * on the line before have just set.
     */
    public String buildSummary() {
        String viewsDisplay = NumberUtils.formatElapsed(secondsSpent);
        String scoreDisplay;
        String remark;

        if (MathSpeechConverter.stripHtml(solution).length() == 0 && answer.length() == 0) {
            scoreDisplay = String.format("Score: ?/%s", getMaxMarks());
            remark = "No solution is provided";
        } else if ((gradingType.equals(GradingType.CLOSENESS) || gradingType.equals(GradingType.FINAL)) && !isAnswered()) {
            scoreDisplay = String.format("Score: %s/%s", grade(), getMaxMarks());
            remark = "Unattempted";
        } else if (gradingType.equals(GradingType.CLOSENESS)) {
            scoreDisplay = String.format("Score: %s/%s", grade(), getMaxMarks());
            remark = String.format("%s %s close to our answer", NumberUtils.round(grade() * 100.0 / getMaxMarks(), 1), "%");
        } else if (gradingType.equals(GradingType.FINAL)) {
            scoreDisplay = String.format("Score: %s/%s", NumberUtils.formatNumber(grade()), NumberUtils.formatNumber(getMaxMarks()));
            remark = scoreAwarded == 0 ? "Wrong final answer" : "Correct final answer";
        } else {
            scoreDisplay = String.format("Score: ?/%s", getMaxMarks());
            remark = "Ungradable";
        }

        String rem = String.format("Score: %s | Time Spent: %s | Remark: %s", scoreDisplay, viewsDisplay, remark);
        // The value returned is the HTML that AppConfig.buildScoreHtml builds from the same three
        // parts.
        rem = AppConfig.buildScoreHtml(scoreDisplay, viewsDisplay, remark);
        return rem;
    }

    /**
     * The path is split on slash or backslash, the first two segments are dropped, and the rest
     * are rejoined with backslashes, so "a/b/c/d" yields "c\d". A path with fewer than three
     * segments gives "".
     */
    public String getSubjectPath() {
        String[] parts = path.split("\\\\|/");

        if (parts.length < 3) {
            return "";
        } else {
            String[] subParts = Arrays.copyOfRange(parts, 2, parts.length);

            return NumberUtils.join(subParts, "\\");
        }
    }

    /**
     * Returns "b" for "a/b/c", using the same three-segment minimum as getSubjectPath.
     */
    public String getSectionName() {
        String[] parts = path.split("\\\\|/");

        if (parts.length < 3) {
            return "";
        } else {
            return parts[1];
        }
    }

    /**
     * Calling grade() here also refreshes scoreAwarded.
     */
    public boolean isScored() {
        return grade() > 0;
    }

    public boolean isGradable() {
        return gradingType != GradingType.NONE;
    }

    /**
     * NONE and graded questions both report maxMarks. getPossibleScore differs by counting NONE
     * questions as zero, so ungradable questions do not raise the achievable total.
     */
    public double getMaxMarks() {
        if (gradingType == GradingType.NONE) {
            return maxMarks;
        }
        return maxMarks;
    }

    public double getPossibleScore() {
        if (gradingType == GradingType.NONE) {
            return 0;
        }
        return maxMarks;
    }

    /**
     * FINAL is all or nothing: the stored answer and the response are compared ignoring spaces.
     * CLOSENESS scales maxMarks by the TextSimilarity of the HTML-stripped solution and the
     * response, rounded to two places, so 4 marks at similarity 0.6 gives 2.4. An empty response
     * scores 0, and NONE always scores 0.
     */
    public double grade() {
        String chatgpt = answer;
        String solution2 = MathSpeechConverter.stripHtml(solution);

        if (gradingType.equals(GradingType.NONE)) {
            scoreAwarded = 0;
        } else if (gradingType.equals(GradingType.FINAL)) {

            if (TextSimilarity.equalsIgnoreSpaces(chatgpt, response)) {
                scoreAwarded = maxMarks;
            } else {
                scoreAwarded = 0;
            }

        } else if (gradingType.equals(GradingType.CLOSENESS)) {
            scoreAwarded = response.length() == 0 ? 0 : NumberUtils.round(maxMarks * TextSimilarity.similarity(solution2, response), 2);
        }

        return scoreAwarded;
    }

    public String getHint() {
        if (gradingType == GradingType.NONE) {
            return "Not Gradable";
        } else if (gradingType == GradingType.CLOSENESS) {
            return "Provide Your Answer";
        } else {
            return "Provide Final Answer";
        }
    }

    /**
     * QuestionSet.recordAttempt raises attempts whenever the set moves to this question, so this
     * is true once the question has been visited, even if it was never answered.
     */
    public boolean isAttempted() {
        return attempts > 0;
    }

    /**
     * NONE marks a question as ungradable: grade() gives 0 and getPossibleScore leaves its marks
     * out.
     */
    public static enum GradingType {
        FINAL,
        CLOSENESS,
        NONE
    }
}
