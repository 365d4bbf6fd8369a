/*
 * Builds a shuffled flashcard deck from text whose lines alternate front and back, and moves
 * through it with wrap-around next and previous calls. A deck needs at least one pair before
 * navigating, and cannot be used after clear.
 */
package app.exam;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class FlashcardDeck {

    List<String> fronts = new ArrayList<>();
    List<String> backs = new ArrayList<>();
    int index = 0;
    int size = 0;

    public FlashcardDeck(String input) {
        String[] lines = input.split("\n");
        int len = lines.length;
        // Pair start positions are even line indexes, shuffled so each pair keeps its front and
        // back together while the card order changes.
        int[] indexes = AppUtils.rangeStepped(0, len - 2, 2);
        List<Integer> _indexes = NumberUtils.toIntegerList(indexes);

        AppUtils.shuffleList(_indexes, 0);
        int count =  len / 2;

        for (int i = 0; i < count; i++) {
            int index = _indexes.get(i);
            fronts.add(lines[index]);
            backs.add(lines[index + 1]);
        }
        size = count;
    }

    public void clear() {
        fronts = null;
        backs = null;
    }

    public String[] current() {
        return new String[]{fronts.get(index), backs.get(index)};
    }

    public String[] next() {
        // Wraps past the end, for example with 3 cards index 2 goes to 0.
        index = (index + 1) % size;
        return current();
    }

    public String[] previous() {
        // From index 0 this steps to the last card, size - 1.
        index = (index > 0 ? index : size) - 1;
        return current();
    }

}
