/*
 * Builds a simulated audience vote over the displayed choices. The correct choice gets a random
 * share, and the rest is split among the wrong choices. The result can then be rendered as an SVG
 * bar chart. Choices are one-based option numbers, and votes is indexed by position in the choices
 * list.
 */
package app.millionaire;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AudiencePoll {

    /**
     * topIndex is the position of the largest vote and topOption is the option number at that
     * position. On a tie, the earlier position wins.
     */
    public int topIndex = 0;
    public int topOption = 0;
    public int[] votes;
    List<Integer> options;

    int spread = 20;
    int mean = 50;
    static Random random;

    private static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }

    private int sampleVote() {

        Random r = getRandom();
        // A Gaussian sample clamped to 30..80, so the correct answer always receives between 30%
        // and 80% of the vote.
        return Math.max(30, Math.min(80, (int) (r.nextGaussian() * spread + mean)));
    }

    public AudiencePoll(List<Integer> choices, int answer) {

        Random r = getRandom();
        int optionCount = choices.size();
        int lastIndex = optionCount - 1;
        // mean is twice an even share. Four choices give mean 50 and spread 12, while two choices
        // give mean 100 and spread 25, which the clamp caps at 80 in most draws.
        mean = 200 / optionCount;
        spread = mean / 4;
        options = choices;
        votes = new int[optionCount];

        int actualCorrectVote = sampleVote();
        int actualCorrectVoteIndex = choices.indexOf(answer);
        votes[actualCorrectVoteIndex] = actualCorrectVote;

        // The remaining percentage is split among the wrong options
        int rem = 100 - actualCorrectVote;
        List<Integer> wrongOptions = new ArrayList<>();
        for (int i = 0; i < optionCount; i++) {
            if (choices.get(i) != answer) {
                wrongOptions.add(choices.get(i));
            }
        }

        // Each wrong option except the last takes 20–70% of what remains, and the last takes the
        // remainder so that the votes sum to 100. For example, a correct vote of 55 leaves 45; a
        // fraction of 0.4 takes 18, leaving 27; 0.5 takes 13; the last option gets 14.
        for (int i = 0; i < lastIndex; i++) {
            int option = wrongOptions.get(i);

            if (i == lastIndex - 1) {
                int index = choices.indexOf(option);
                votes[index] = rem;
                break;
            }

            double fraction = 0.2 + r.nextDouble() * (0.7 - 0.2);

            int v = (int)(fraction * rem);
            int index = choices.indexOf(option);
            votes[index] = v;
            rem -= v;
        }

        int max = 0;
        for (int i = 0; i < votes.length; i++) {
            if (votes[i] > max) {
                topIndex = i;
                topOption = choices.get(topIndex);
                max = votes[topIndex];
            }
        }
    }

    public String toSvg() {

        int count = votes.length;
        int height = 160;
        float spread = 20;
        // With 4 bars, each bar is 25 units wide and the bars are 20 apart, starting at x 20.
        float width = (180f / count - spread);
        StringBuilder body = new StringBuilder();
        // Bars are scaled against the top vote times 1.2, so the tallest bar reaches about 133 of
        // the 160 units.
        float current = votes[topIndex];

        for (int i = 0; i < count; i++) {
            float h = height * votes[i] / (current * 1.2f);
            float x = (width + spread) * i + spread;
            float y = height - h;
            // Options are one-based, so option 1 is labeled A.
            char o = (char) ('A' + options.get(i) - 1);
            String option = String.valueOf(o);

            String barColor = "#FFC107";
            String seg = "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" />";
            seg = String.format(Locale.US, seg, barColor, x, y, width, h);
            body.append(seg);

            String pathData = "<text fill=\"%s\" x=\"%f\" y=\"%f\" font-size=\"12px\">%s</text>";
            String textColor = "#FFFFFF";
            pathData = String.format(Locale.US, pathData, textColor, x + width / 3f, y + h + 16f, option);
            body.append(pathData);
        }

        String backColor = "#0D1435";
        String back = "<rect fill=\"%s\" x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" stroke=\"#FFFFFF\" stroke-width=\"4\" rx=\"10\" ry=\"10\" />";
        back = String.format(Locale.US, back, backColor, 0f, 0f, 200f, 200f);

        String template = "<svg width=\"%f\" height=\"%f\">%s %s</svg>";

        return String.format(Locale.US, template, 200f, 200f, back, body.toString());
    }
}
