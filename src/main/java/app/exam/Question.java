/*
 * Turns one question element into text, options, answer number, mark and topic, optionally
 * shuffling the options while keeping the answer pointing at the same option. Image src paths
 * inside the text are rewritten relative to a folder. choose records the learner's pick and scores
 * it all-or-nothing. The status and feedback methods build their text from the score, the chosen
 * option and answerIndex.
 */
package app.exam;

import com.google.common.primitives.Ints;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.RegexReplacer;

import java.util.Arrays;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds an individual question
 */
public class Question {
    public static String ID_ATTR = "id";
    public static String OPTION_COUNT_ATTR = "nopt";
    public static String GROUP_TAG = "grp";
    public static String MARK_TAG = "mrk";
    public static String QUESTION_TAG = "que";
    public static String OPTION_TAG = "opt";
    public static String ANSWER_TAG = "ans";
    public static String SOLUTION_TAG = "sol";
    public static String TOPIC_TAG = "top";
    public static String QUESTION_SET_TAG = "queset";

    public boolean answered;
    public boolean correct;
    public int visits;
    public int attempts;
    public int secondsSpent;

    private String[] correctMessages;
    private String[] wrongMessages;
    private String[] unattemptedMessages;

    /**
     * Options are numbered from 1, so 0 here means no option has been chosen yet.
     */
    private int chosenOption;

    public String questionId;
    public int optionCount;
    public String text;
    public int answerIndex;
    public String explanation;
    public double score;
    public double maxScore;
    public String topic;
    public String[] options;

    public Question(int seq, Element questionElement, boolean acceptRandom, String relPart){
        chosenOption = 0;
        answered = correct = false;
        visits = attempts = secondsSpent = 0;
        score = 0;
        // Placeholder until the mark element is parsed below.
        maxScore = 1;
        correctMessages = new String[]{
                "You got this right!", "You are absolutely correct!",
                "Yes! That is correct!", "You are correct! Smart you!",
                "This is amazing - you got this right!",
                "Splendid! You are not incorrect!"
        };
        wrongMessages = new String[] {
                "You missed it!", "Oops! You got it wrong.",
                "Ho hum! You got this wrong.", "Oh no! That is wrong.",
                "Sorry to say - you missed this one.",
                "You chose a wrong option.",
                "Oh! What a miss!"
        };
        unattemptedMessages = new String[] {
                "Oh! This question wasn't attempted.",
                "You couldn't crack this one.",
                "You lost some marks for not attempting this.",
                "Unattempted!"
        };

        questionId = questionElement.getAttribute(ID_ATTR).trim();
        optionCount = Integer.valueOf(questionElement.getAttribute(OPTION_COUNT_ATTR).trim());
        // the group attribute is parsed but its value is not kept
        Integer.valueOf(questionElement.getAttribute(GROUP_TAG).trim());
        text = resolveImages(AppUtils.getElementText(questionElement, QUESTION_TAG), relPart);
        answerIndex = Integer.valueOf(AppUtils.getElementText(questionElement, ANSWER_TAG));
        explanation = resolveImages(AppUtils.getElementText(questionElement, SOLUTION_TAG), relPart);
        maxScore = Double.valueOf(AppUtils.getElementText(questionElement, MARK_TAG).trim());
        topic = AppUtils.getElementText(questionElement, TOPIC_TAG).trim();
        options = new String[optionCount];

        // optionKeys holds, for each display position, the source option number shown there. For
        // example, with keys [3,1,4,2] and a source answer of 4, indexOf gives 2, so answerIndex
        // becomes 3, the display position of that option.
        Integer[] opts = NumberUtils.toIntegerArray(AppUtils.rangeFromTo(1, optionCount));
        int[] optionKeys;
        if(acceptRandom) {
            AppUtils.shuffleArray(opts, 0);
            optionKeys = NumberUtils.toIntArray(opts);
            answerIndex = Ints.indexOf(optionKeys, answerIndex) + 1;
        }else{
            optionKeys = NumberUtils.toIntArray(opts);
        }
        NodeList optElems = questionElement.getElementsByTagName(OPTION_TAG);
        // The element must contain at least optionCount option elements. Source option index+1 is
        // stored at the position where that key sits; with keys [3,1,4,2], source option 1 lands
        // in options[1].
        for(int index=0;index<optionCount;index++){
            String opt = optElems.item(index).getTextContent();
            options[Ints.indexOf(optionKeys, index+1)] = resolveImages(opt, relPart);
        }
    }

    /**
     * Matches a path with a file extension directly after src=" and before the closing quote. The
     * lookarounds leave the attribute and quotes in place. Backslashes become forward slashes
     * before the path is joined to relPart. For example, src="img\a.png" with relPart "math"
     * becomes joinPath("math", "img/a.png").
     */
    public static String resolveImages(String text, String relPart){
        return new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {
            @Override
            public String getReplacement() {
                String imgRel = group(1).replace("\\", "/");
                return AppUtils.joinPath(relPart, imgRel);
            }
        }.replaceAll(text);
    }

    /**
     * Status is Correct, else Unattempted when no option was chosen, else Wrong; the HTML comes
     * from AppConfig.buildScoreHtml.
     */
    public String getSummary(){
        String status = correct? "Correct":
                ((getChosenOption()==0)? "Unattempted":"Wrong");
        String scoreStr = String.format("%1$s/%2$s", NumberUtils.formatNumber(score), NumberUtils.formatNumber(maxScore));
        String timeStr = NumberUtils.formatTime(secondsSpent);
        String summary = String.format("Score: %1$s | Time: %2$s | Remark: %3$s", scoreStr, timeStr, status);
        return AppConfig.buildScoreHtml(scoreStr, timeStr, status);
    }

    /**
     * Splits the id on slashes or backslashes and rejoins segments from the third onward with a
     * backslash, so "a/b/c/d" gives "c\d". Ids with fewer than three segments give "".
     */
    public String getRelativePath(){
        String[] parts = questionId.split("\\\\|/");
        if(parts.length<3){return "";}
        return NumberUtils.join(Arrays.copyOfRange(parts, 2, parts.length), "\\");
    }

    /**
     * Returns the second segment of the id, so "a/b/c" gives "b"; fewer than three segments give
     * "".
     */
    public String getFolder(){
        String[] parts = questionId.split("\\\\|/");
        if(parts.length<3){return "";}
        return parts[1];
    }

    /**
     * Picks a random remark for the outcome. The answer letter comes from answerIndex+64, so 1
     * gives 'A' and 3 gives 'C'. Since answerIndex was remapped after shuffling, the letter
     * matches the displayed order.
     */
    public String getFeedback(){
        Random random = new Random();
        String resp;
        if(correct){
            resp=correctMessages[random.nextInt(correctMessages.length)];
        }else{
            resp=(getChosenOption() == 0) ? unattemptedMessages[random.nextInt(unattemptedMessages.length)] :
                    wrongMessages[random.nextInt(wrongMessages.length)];
        }
        return resp+" The answer is option "+Character.toString((char)(answerIndex+64))+".";
    }

    public int getChosenOption() {
        return chosenOption;
    }

    /**
     * Scoring is all-or-nothing and the latest choice replaces any earlier score and correctness.
     */
    public void choose(int optionIndex){
        double newScore;
        if(optionIndex==answerIndex){
            correct = true;
            newScore = maxScore;
        }else{
            correct = false;
             newScore = 0.0;
        }
        this.score = newScore;
        chosenOption = optionIndex;
    }
}
