/*
 * Scores how alike two texts are with TF-IDF weighted cosine similarity. similarity tokenizes both
 * texts and treats the pair as a two-document corpus to get inverse document frequencies. It then
 * weights each token list by term frequency times that factor and returns the cosine of the two
 * vectors. Identical token lists give 1.0, and lists with no shared token give 0.
 */
package app.exam;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class TextSimilarity {

    /**
     * tokenize drops any token equal to one of these words; "s", "t" and "don" cover the pieces
     * left when a contraction is split at its apostrophe.
     */
    private static String STOP_WORDS = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";
    /**
     * Splits on runs of non-word characters, so punctuation and spaces both separate tokens.
     */
    private static String WORD_SPLIT_REGEX = "\\W+";

    /**
     * If either vector is empty or all zero, the norm product is 0 and the result is NaN rather
     * than 0.
     */
    public static double cosineSimilarity(HashMap<String, Double> vector1, HashMap<String, Double> vector2) {
        return dotProduct(vector1, vector2) / (norm(vector1) * norm(vector2));
    }

    /**
     * Only the keys of vector1 are visited; a key missing from vector2 contributes nothing.
     */
    public static double dotProduct(HashMap<String, Double> vector1, HashMap<String, Double> vector2) {
        var ret = 0.0;

        for (var entry : vector1.keySet()) {
            if (vector2.containsKey(entry)) {
                ret += vector1.get(entry) * vector2.get(entry);
            }
        }

        return ret;
    }

    /**
     * The factor is the plain ratio of corpus size to the number of documents that hold the word,
     * with no logarithm. In a two-document corpus, a word in both gets 1.0 and a word in one gets
     * 2.0. Repeats within one document count once.
     */
    public static HashMap<String, Double> inverseDocumentFrequency(ArrayList<ArrayList<String>> corpus) {
        double corpusSize = corpus.size();
        HashMap<String, Double> documentFrequency = new HashMap<>();

        for (var document : corpus) {
            var uniqueTokens = new HashSet<>(document);
            for (var word : uniqueTokens) {
                if (documentFrequency.containsKey(word)) {
                    documentFrequency.put(word, documentFrequency.get(word) + 1);
                } else {
                    documentFrequency.put(word, 1.0);
                }
            }
        }

        Set<String> uniqueWords = documentFrequency.keySet();
        HashMap<String, Double> inverseDocumentFrequency = new HashMap<>();

        for (var word : uniqueWords) {
            inverseDocumentFrequency.put(word, corpusSize / documentFrequency.get(word));
        }

        return inverseDocumentFrequency;
    }

    public static double norm(HashMap<String, Double> vector) {
        return Math.sqrt(dotProduct(vector, vector));
    }

    /**
     * Lowercases both texts and removes all whitespace before comparing, so "Hello World" equals
     * "helloworld".
     */
    public static boolean equalsIgnoreSpaces(String text1, String text2) {
        return text1.toLowerCase().replaceAll("\\s+", "").equals(text2.toLowerCase().replaceAll("\\s+", ""));
    }

    /**
     * For example, "cats chase mice" and "cats eat fish" give idf 1 for cats and 2 for the other
     * words, and tf 1/3 for each token. Both vectors then have norm 1, and their similarity is
     * 1/9, about 0.111.
     */
    public static double similarity(String text1, String text2) {
        var line1Tokens = tokenize(text1);
        var line2Tokens = tokenize(text2);

        ArrayList<ArrayList<String>> corpus = new ArrayList<>();
        corpus.add(line1Tokens);
        corpus.add(line2Tokens);

        // idf is built from the same two token lists, so tfidf finds an entry for every token it
        // looks up.
        var idf = inverseDocumentFrequency(corpus);

        var vector1 = tfidf(line1Tokens, idf);
        var vector2 = tfidf(line2Tokens, idf);

        return cosineSimilarity(vector1, vector2);
    }

    /**
     * Each occurrence adds 1/len, so a word that appears twice in four tokens gets 0.5. An empty
     * list gives an empty map.
     */
    public static HashMap<String, Double> termFrequency(ArrayList<String> document) {
        HashMap<String, Double> retMap = new HashMap<>();
        double len = document.size();

        for (var word : document) {
            if (retMap.containsKey(word)) {
                retMap.put(word, retMap.get(word) + 1.0 / len);
            } else {
                retMap.put(word, 1.0 / len);
            }
        }

        return retMap;
    }

    public static HashMap<String, Double> tfidf(ArrayList<String> document, HashMap<String, Double> idf) {
        HashMap<String, Double> retMap = new HashMap<>();
        var tf = termFrequency(document);

        for (var word : tf.keySet()) {
            retMap.put(word, tf.get(word) * idf.get(word));
        }

        return retMap;
    }

    /**
     * Lowercases the text, splits it on non-word runs and skips empty pieces, such as the one a
     * leading separator produces. It also skips stop words.
     */
    public static ArrayList<String> tokenize(String text) {
        var toks = new ArrayList<String>();
        var words = text.toLowerCase().split(WORD_SPLIT_REGEX);
        var stopwords = STOP_WORDS.split(",");

        if (words != null && words.length > 0) {
            for(int i = 0; i < words.length; i++) {
               if (words[i].length() > 0 && !AppUtils.contains(stopwords, words[i])) {
                toks.add(words[i]);
               }
            }

        }

        return toks;
    }

}
