package app.classifier;

import androidx.core.util.Pair;

import app.text.KeywordExtractor;
import app.text.ParamSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scores a text against the example phrases of each label of an intent model.
 */
public class Classifier {

    // A phrase scores the square of the share of its words found in the text (a word of 5+ letters may differ by one letter)
    private static double score(List<String> words, String phrase){
        List<String> phraseWords = KeywordExtractor.tokenize(phrase, "");
        int found = 0;
        for (String phraseWord : phraseWords) {
            for (String word : words) {
                // The break counts each phrase word at most once. A single text word may still
                // match several phrase words.
                if (word.equals(phraseWord) || (phraseWord.length() >= 5 && KeywordExtractor.editDistance(word, phraseWord) <= 1)) {
                    found++;
                    break;
                }
            }
        }
        // A phrase with no words scores 0 instead of dividing by zero.
        double share = phraseWords.size() == 0 ? 0 : (double) found / phraseWords.size();
        // Squaring favours full matches: 2 of 3 words gives 0.667² ≈ 0.44, while 3 of 3 gives 1.0.
        return share * share;
    }

    // Returns the n best (label, score) pairs, best first; padded with ("", 0.0) when the model has fewer labels
    public static List<Pair<String, Double>> classify(ParamSource model, String text, int n){
        List<String> words = KeywordExtractor.tokenize(text, "");
        List<Pair<String, Double>> results = new ArrayList<>();

        for (String label : model.entries.keySet()) {
            double best = 0;
            for (String phrase : model.entries.get(label)) {
                // A label scores as its best phrase. A label with no phrases scores 0.
                best = Math.max(best, score(words, phrase));
            }
            results.add(new Pair<>(label, best));
        }

        // Collections.sort is stable, so labels with equal scores keep the key order of
        // model.entries.
        Collections.sort(results, new Comparator<Pair<String, Double>>() {
            @Override
            public int compare(Pair<String, Double> a, Pair<String, Double> b) {
                return Double.compare(b.second, a.second);
            }
        });

        while (results.size() < n) {
            results.add(new Pair<>("", 0.0));
        }
        // The result is a view of results, not a copy. A negative n throws.
        return results.subList(0, n);
    }
}
