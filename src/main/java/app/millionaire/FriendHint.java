/*
 * Builds the phone-a-friend message for a question whose correct option number is answer. In most
 * cases the message names the correct option outright. With more than three choices, about 30% of
 * calls give an unsure message instead, which either names one or two other options as wrong or
 * admits to having no idea.
 */
package app.millionaire;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FriendHint {

    private List<Integer> candidates;
    private static Random random;

    public int option;
    public String message = "";

    private static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    public FriendHint(List<Integer> choices, int answer) {

        option = answer;
        candidates = new ArrayList<>();

        for (int i = 0; i < choices.size(); i++) {
            // Skips the entry at position answer-1, which is the correct option when choices are
            // listed 1..n in order.
            if (i != answer - 1) {
                candidates.add(choices.get(i));
            }
        }

        Random random = getRandom();
        boolean suggestUncertain = random.nextDouble() < 0.3 && choices.size() > 3;
        if (suggestUncertain) suggestUnsure();
        else suggestCertain();
    }

    private void suggestCertain() {

        String msg = "Hi Friend! \n\nI am certain that option %s is the answer. \n\nGood luck!";
        // Option 1 maps to A.
        char answer = (char) ('A' + option - 1);
        message = String.format(msg, answer);
    }

    private void suggestUnsure() {

        Random random = getRandom();
        String msg = "Hi Friend! \n\nI am so sorry to tell you that I have no idea of what the right answer" +
                " is. \n\nGood luck!";

        // Within the unsure path, 10% of calls give no hint at all.
        boolean noIdea = random.nextDouble() < 0.1;
        if (noIdea) {
            message = msg;
            return;
        }

        AppUtils.shuffleList(candidates, 0);

        double x = random.nextDouble(), threshold = 0.3f;
        // Takes the candidates at positions 1 and 2 after the shuffle. With four choices there are
        // three candidates.
        char wrongOption1 = (char) ('A' + candidates.get(1) - 1);
        char wrongOption2 = (char) ('A' + candidates.get(2) - 1);
        String suggestion = "Hi Friend! \n\nI am not sure of the right option but I am sure options %s and %s are wrong options. \n\nGood luck!";

        // About 70% of the remaining calls name two wrong options, and the rest name one.
        if (x > threshold) {
            message = String.format(suggestion, wrongOption1, wrongOption2);
            return;
        }

        suggestion = "Hi Friend! \n\nI am not sure of the right option but I am sure option %s is wrong. \n\nGood luck!";
        message = String.format(suggestion, wrongOption1);
    }
}
