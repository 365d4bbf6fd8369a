/*
 * Wraps a quiz Deck as a sequence of multiple-choice cards, keeping only questions that pass
 * fitsLimit and passing each through reduceOptions and stripTags. order holds the card indexes to
 * serve and position walks through it; each getCurrent method reads the card at order[position],
 * and advance moves on, building a new order after the last card.
 */
package app.millionaire;

import app.quiz.Deck;
import app.quiz.Question;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuestionDeck {

    List<Integer> order;

    public List<Question> cards;
    int position = 0;

    private static Random random;

    public QuestionDeck(Deck deck) {
        String title = deck.title;
        cards = new ArrayList<>();
        int included = 0;

        for (Question question : deck.getQuestions()) {
            if (question.fitsLimit(200, 30)) {
                included++;
                question.reduceOptions(4);
                question.stripTags(false);
                cards.add(question);
            }

            // Without activation the deck stops once 20 questions qualify; with activation every
            // question is checked.
            if (!AppConfig.isActivated()) {
                if (included == 20) {
                    break;
                }
            }
        }

        int count = getCount();

        // With no qualifying card, order stays null, so the getCurrent methods and pickDistractor
        // need at least one card.
        if (count == 0) {
            return;
        }

        shuffleOrder();
    }

    /**
     * One lazily created Random shared by all instances.
     */
    private static Random getRandom() {
        if (random == null) {
            random = new Random();
        }

        return random;
    }

    private void shuffleOrder() {
        int[] range = AppUtils.rangeFromTo(0, getCount() - 1);
        List<Integer> positions = NumberUtils.toIntegerList(range);

        // Cards are shuffled only when activated; otherwise they are served in deck order every
        // round.
        if (AppConfig.isActivated()) {
            AppUtils.shuffleList(positions, 0);
        }

        this.order = positions;
    }

    public int getCurrentAnswer() {
        Question question = cards.get(order.get(position));
        return Integer.valueOf(question.answer);
    }

    public String getCurrentExplanation() {
        Question question = cards.get(order.get(position));
        return question.explanation;
    }

    /**
     * Returns a random wrong option as a 1-based number, treating getAnswerIndex as 1-based: with
     * four options and answer 2, alternatives holds 1, 3 and 4, and one is picked at random.
     */
    public int pickDistractor() {
        Random random = getRandom();
        Question question = cards.get(order.get(position));
        String[] options = question.options;
        int count = options.length;
        int actual = count - 1;
        int[] alternatives = new int[actual];
        int answer = question.getAnswerIndex();
        int i = 0;

        // collect the 1-based numbers of every option except the answer
        for (int x = 0; x < count; x++) {
            if (x != answer - 1) {
                int value = x + 1;
                alternatives[i] = value;
                i += 1;
            }
        }

        int index = random.nextInt(actual);
        int selected = alternatives[index];

        return selected;
    }

    public void advance() {
        position += 1;

        if (position >= getCount()) {
            shuffleOrder();
            position = 0;
        }
    }

    public String[] getCurrentChoices() {
        Question question = cards.get(order.get(position));
        return question.options;
    }

    public String getCurrentQuestionText() {
        Question question = cards.get(order.get(position));
        return question.text;
    }

    public int getCount() {
        return cards.size();
    }

}
