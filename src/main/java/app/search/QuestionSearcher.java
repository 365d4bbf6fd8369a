/*
 * Runs keyword searches over one subject's questions in the first loaded content and fills the
 * public results list in relevance order. SearchTask runs search on an AsyncTask background thread
 * and then tells a SearchListener whether anything matched. search queries the objective and
 * theory folders separately through searchIn, each capped at 20 hits, with theory hits boosted by
 * 1. It then merges the two lists and re-sorts them. The scope string picks which question text is
 * matched.
 */
package app.search;

import android.os.AsyncTask;
import android.util.Pair;

import app.quiz.Content;
import app.quiz.ContentList;
import app.quiz.Deck;
import app.quiz.Folder;
import app.quiz.Question;
import app.quiz.Subject;

import app.text.KeywordExtractor;

import com.qualera.gen.MathSpeechConverter;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuestionSearcher {

    public static interface SearchListener {
        void onComplete(boolean found);
    }

    /**
     * Takes exactly three string arguments in the order subject, scope, query, as read by
     * doInBackground.
     */
    public static class SearchTask extends AsyncTask<String, Void, Boolean> {
        QuestionSearcher searcher;
        SearchListener listener;

        public SearchTask(QuestionSearcher searcher, SearchListener listener) {
            this.searcher = searcher;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String subject = strings[0];
            String scope = strings[1];
            String query = strings[2];
            return searcher.search(subject, scope, query);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // onPostExecute runs on the UI thread after search returns, so by the time the
            // listener is called, the searcher's results list is already filled.
            listener.onComplete(aBoolean);
        }
    }

    /**
     * Cleared at the start of every search call and refilled only when hits are found.
     */
    public List<Question> results = new ArrayList<>();
    /**
     * Fixed once, at construction, to the first entry of the ContentList singleton. Every search
     * and getSubjects call uses this content.
     */
    Content content = ContentList.getInstance().first();

    public List<String> getSubjects() {
        return content.getTopics();
    }

    /**
     * searchIn treats any scope other than Question, Explanation or Topic as Everywhere.
     */
    public List<String> getScopes() {
        List<String> scopes = new ArrayList<>();
        scopes.add("Everywhere");
        scopes.add("Question");
        scopes.add("Explanation");
        scopes.add("Topic");
        return scopes;
    }

    // Relevance is the number of shared words times the number of distinct shared words, plus the boost.
    private List<Pair<Question, Double>> searchIn(Folder folder, String subjectName, String scope, String query, int scoreLimit, int scoreBoostValue) {
        Subject subject = folder.getSubject(subjectName);
        if(subject == null){
            return new ArrayList<>();
        }
        // Selects the ALL subset on the subject before the Deck is built from it.
        subject.setSelectedSubset("ALL");
        Deck deck = new Deck(subject, false, false, true);
        List<Pair<Question, Double>> data = new ArrayList<>();
        String text;
        List<String> queryWords = KeywordExtractor.extractWords(query, "");
        // A query with no extractable words cannot match anything, so the method returns before
        // scanning the deck.
        if (queryWords.size() == 0) {
            return data;
        }
        for (Question question : deck.getQuestions()) {
            if (scope.equals("Question")) {
                text = question.text;
                text = MathSpeechConverter.stripHtml(text);
            } else if (scope.equals("Explanation")) {
                text = question.explanation;
                text = MathSpeechConverter.stripHtml(text);
            } else if (scope.equals("Topic")) {
                text = question.topic;
            } else {
                // In the Everywhere scope, text and explanation are stripped of HTML together. The
                // topic is appended after stripping.
                text = question.text + " " + question.explanation;
                text = MathSpeechConverter.stripHtml(text);
                text += " " + question.topic;
            }
            List<String> words = KeywordExtractor.extractWords(text, "");
            if (words.size() == 0) {
                continue;
            }
            List<String> intersection = NumberUtils.intersection(queryWords, words);
            // The int product is widened to double by adding 0d. For example, an intersection of 3
            // entries with 2 distinct ones scores 3 * 2 = 6.
            Double common = intersection.size() * NumberUtils.distinct(intersection).size() + 0d;
            if (common == 0) {
                continue;
            }
            // The boost is added only after a nonzero match, so a boost alone never admits a
            // question.
            data.add(new Pair<>(question, common + scoreBoostValue));
        }
        Collections.sort(data, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                // Negating compareTo sorts in descending order, so the highest relevance comes
                // first.
                return -o1.second.compareTo(o2.second);
            }
        });
        // Keeps only the top scoreLimit hits. subList returns a view backed by data, not a copy.
        return data.size() > scoreLimit ? data.subList(0, scoreLimit) : data;
    }

    public boolean search(String subjectName, String scope, String query) {
        results.clear();
        // A blank or whitespace-only query returns false, and results has already been cleared.
        if (query.trim().length() == 0) {
            return false;
        }
        results.clear();
        List<Pair<Question, Double>> data = new ArrayList<>();
        if(content.hasObjective()){
            data.addAll(searchIn(content.objectiveFolder, subjectName, scope, query, 20, 0));
        }
        if(content.hasTheory()){
            // Theory hits get a boost of 1, so when raw scores are equal, theory questions rank
            // above objective ones.
            data.addAll(searchIn(content.theoryFolder, subjectName, scope, query, 20, 1));
        }
        // With no hits from either folder, results stays empty and the listener is told false.
        if (data.size() == 0) {
            return false;
        }
        // The two per-folder lists were each sorted on their own, so the merged list of up to 40
        // hits needs one more sort. Collections.sort is stable, so equal scores keep
        // objective-before-theory order.
        Collections.sort(data, new Comparator<Pair<Question, Double>>() {
            @Override
            public int compare(Pair<Question, Double> o1, Pair<Question, Double> o2) {
                return -o1.second.compareTo(o2.second);
            }
        });
        for (Pair<Question, Double> dataPair : data) {
            results.add(dataPair.first);
        }
        return true;
    }
}
