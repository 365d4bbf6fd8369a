/*
 * Provides static text helpers for keyword scoring: splitting text into sentences and into phrases
 * at stop words, tokenizing while keeping one keyword whole, stemming, building n-grams and
 * counting terms. extractKeywords combines stemmed non-stop words from extractWords with filtered
 * bigrams of the stemmed text, and termFrequencies counts those through countTerms.
 * proximityScores tokenizes around a keyword and matches terms against n-grams taken from the
 * tokens to its left and right. The only shared state is the stop-word string, which the static
 * initializer sets once.
 */
package app.text;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.RegexReplacer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordExtractor {

    // Comma-separated list of English stop words
    private static String stopWords;

    static {
        // In splitPhrases the entries go into a regex without quoting, so they must stay plain
        // words. extractKeywords and extractWords split this string on commas.
        stopWords = "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,only,under," +
                "ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because," +
                "doing,some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,here,hers,by," +
                "on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was," +
                "until,more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and," +
                "then,is,am,it,an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you," +
                "after," +
                "most," +
                "such," +
                "why," +
                "a," +
                "off," +
                "i," +
                "yours," +
                "so," +
                "the," +
                "having," +
                "once"
        ;
    }

    public static List<String> splitPhrases(String text){
        List<String> set = KeywordExtractor.splitSentences(text);
        // Turns the comma list into an alternation of whole-word stop words. The full pattern also
        // splits on runs of characters other than word characters, hyphens, apostrophes,
        // whitespace and commas, and on a hyphen with spaces around it.
        String str = KeywordExtractor.stopWords.replace(",", "\\b\\s*|\\s*\\b");
        String rs = "\\s*\\b" + str + "\\b\\s*|\\s*[^\\w\\-'\\s\\,]+\\s*|\\s+\\-\\s+";

        List<String> phrases = new ArrayList<>();

        for (String s : set) {

            // For example, "the cat sat on the mat" splits into "", "cat sat", "" and "mat", and
            // the loop below keeps only "cat sat" and "mat".
            String[] sb = Pattern.compile(rs, Pattern.CASE_INSENSITIVE).split(s);
            for (String ls : sb) {
                ls = ls.trim();
                Matcher matcher = Pattern.compile("\\W+").matcher(ls);
                // Skips empty pieces and pieces made only of non-word characters.
                if(ls.length() == 0 || (matcher.matches() && matcher.group().equals(ls))){
                    continue;
                }

                if(ls.endsWith(",")){
                    ls = ls.substring(0, ls.length() - 1);
                }

                phrases.add(ls.replaceAll(rs, ""));
            }

        }

        return phrases;
    }


    public static String cleanText(String text){
        return text.replaceAll("[^\\w\\s\\-:]", "").replaceAll("\\s+", " ").trim();
    }


    /**
     * Each value is the raw count of that term among the extracted keywords, not a ratio. Terms
     * that do not occur get 0.0, and the result lines up with terms.
     */
    public static List<Double> termFrequencies(String text, List<String> terms) {
        List<String> keywords = KeywordExtractor.extractKeywords(text);
        LinkedHashMap<String, Integer> frequency = KeywordExtractor.countTerms(keywords);

        List<Double> tf = new ArrayList<>();
        for (String term : terms) {
            double d = 0;
            if(frequency.containsKey(term)){
                d = frequency.get(term).doubleValue();
            }
            tf.add(d);
        }

        return tf;
    }

    // Terms found before the keyword score 1, terms found after it score 0.5
    public static List<Double> proximityScores(String text, String keyword, List<String> terms, int windowSize){
        // center is the first index of the keyword, or -1 if it is absent. In that case both
        // context lists are empty and every score is 0.
        List<String> tokens = KeywordExtractor.tokenize(text, keyword);
        int center = tokens.indexOf(keyword);
        int size = tokens.size();

        List<Double> scores = new ArrayList<>();
        List<String> left = leftContext(tokens, center, windowSize);
        List<String> right = rightContext(tokens, center, windowSize);

        for (String term : terms) {
            double d = 0;
            // Left is checked first, so a term on both sides scores 1.
            if(left.contains(term)){
                d = 1;
            }
            else if(right.contains(term)){
                d = 0.5;
            }
            scores.add(d);
        }

        return scores;
    }


    public static List<String> tokenize(String str, String preserve){
        // Only the text is lowercased, so preserve must already be lowercase to match.
        str = str.toLowerCase().trim();

        String[] split = new String[]{};
        if(preserve.length() > 0){
            // Replace separators with commas while keeping the preserved word as its own token
            String pattern = "(\\s*\\b" + Pattern.quote(preserve) + "\\b\\s*|[^\\w]+)";
            split = new RegexReplacer(pattern) {
                @Override
                public String getReplacement() {
                    String matched = this.group(1);
                    // For example, "big red-dog runs" with preserve "dog" becomes
                    // "big,red,,dog,runs". The empty piece from the double comma is dropped below.
                    return matched.trim().equals(preserve) ? "," + preserve + "," : ",";
                }
            }.replaceAll(str).split(",");
        }
        else{
            split = Pattern.compile("([^\\w]+)", Pattern.CASE_INSENSITIVE).split(str);
        }

        List<String> words = new ArrayList<>();
        for(String word : split){
            word = word.trim();

            // Every token except the preserved word goes through cleanText.
            if(!word.equals(preserve)){
                word = cleanText(word);
            }

            if(word.length() > 0){
                words.add(word);
            }
        }
        return words;
    }


    public static List<String> extractKeywords(String text){

        String[] splits = stopWords.split(Pattern.quote(","));
        List<String> keywords = extractWords(text, stopWords);
        // The bigrams are built from stemmed text, so they are checked against the stop list after
        // stemming.
        List<String> phrases = ngrams(tokenize(stem(text), ""), 2);

        List<String> grams = new ArrayList<>();
        String[] skip = new String[]{"a", "an", "the", "i", "and", "or"};

        NEXT:
        for (String phrase : phrases) {
            Matcher number = Pattern.compile("\\d+").matcher(phrase);
            if(number.matches()){
                continue;
            }

            String[] sub = phrase.split("\\s+");
            // The first word decides each phrase. A skip word drops it, a non-stop word keeps it,
            // and a phrase made only of stop words is dropped. For example, "the cat" is dropped
            // and "cat the" is kept.
            for (String st : sub) {
                if(AppUtils.contains(skip, st)){
                    continue NEXT;
                }

                if(!AppUtils.contains(splits, st)){
                    grams.add(phrase);
                    continue NEXT;
                }
            }

        }

        keywords.addAll(grams);

        return keywords;
    }


    private static List<String> leftContext(List<String> tokens, int center, int maxWindowSize) {
        int size = tokens.size();

        int window = maxWindowSize;
        int start = Math.max(0, center - window);
        int end = center;

        // Returns nothing when the keyword is absent (-1) or is the first token.
        if(size == 0 || center <= 0){
            return new ArrayList<>();
        }

        // Takes up to window tokens just before the keyword. For example, center 5 with window 3
        // gives tokens 2 to 4.
        List<String> words = tokens.subList(start, end);

        return KeywordExtractor.ngramsBySizes(words, NumberUtils.toIntegerList(AppUtils.rangeUpTo(window)));
    }

    /**
     * Computes the Levenshtein distance. T[i][j] is the number of single-character inserts,
     * deletes or substitutions needed to turn the first i characters of s1 into the first j
     * characters of s2. For example, "cat" and "cut" give 1.
     */
    public static int editDistance(String s1, String s2) {
        int m = s1.length();
        int n = s2.length();
        int[][] T = new int[m + 1][n + 1];
        for (int i = 1; i <= m; i++) {
            T[i][0] = i;
        }
        for (int j = 1; j <= n; j++) {
            T[0][j] = j;
        }
        int cost;
        for (int i = 1; i <= m; i++) {
            for (int j = 1; j <= n; j++) {
                cost = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0: 1;
                T[i][j] = Math.min(Math.min(T[i - 1][j] + 1, T[i][j - 1] + 1),
                        T[i - 1][j - 1] + cost);
            }
        }
        return T[m][n];
    }

    public static List<String> ngrams(List<String> tokens, int count) {
        return KeywordExtractor.joinNgrams(tokens, count, " ");
    }

    public static List<String> joinNgrams(List<String> tokens, int count, String join) {
        List<String> grams = new ArrayList<>();

        int n = tokens.size();
        // A count larger than the list gives no grams, and an equal count gives one gram of the
        // whole list.
        if(count > n){
            return grams;
        }
        else if(count == n){
            grams.add(NumberUtils.join(tokens, join));
            return grams;
        }

        grams.add(NumberUtils.join(tokens.subList(0, count), join));

        // Recurses on the tail, one level per start position. For example, [a, b, c] with count 2
        // gives "a b" and then "b c".
        grams.addAll(joinNgrams(tokens.subList(1, n), count, join));

        return grams;
    }

    public static List<String> ngramsBySizes(List<String> tokens, List<Integer> counts) {
        return KeywordExtractor.joinNgramsBySizes(tokens, counts, " ");
    }

    public static List<String> joinNgramsBySizes(List<String> tokens, List<Integer> counts, String join) {
        List<String> grams = new ArrayList<>();

        for (int count : counts) {
            grams.addAll(joinNgrams(tokens, count, join));
        }

        return grams;
    }

    private static List<String> rightContext(List<String> tokens, int center, int maxWindowSize) {
        int size = tokens.size();

        int window = maxWindowSize;
        int start = center + 1;
        // Takes up to window tokens just after the keyword. For example, size 10, center 5 and
        // window 3 give tokens 6 to 8.
        int end = Math.min(size, center + window + 1);

        // Returns nothing when the keyword is absent or is the last token.
        if(size == 0 || center < 0 || center == size -1){
            return new ArrayList<>();
        }

        List<String> words = tokens.subList(start, end);

        return KeywordExtractor.ngramsBySizes(words, NumberUtils.toIntegerList(AppUtils.rangeUpTo(window)));
    }

    public static List<String> splitSentences(String text){
        // Splits on runs of CR, LF, periods and question marks. Exclamation marks do not end a
        // sentence here.
        return NumberUtils.toList(text.split("(?s)[\r\n\\.\\?]+"));
    }

    public static String stem(String text){
        Stemmer stemmer = new Stemmer();
        String str = text.toLowerCase();

        // Only runs of two or more letters are stemmed. Single letters, digits and punctuation
        // stay as they are.
        return new RegexReplacer("[a-z]{2,}") {
            @Override
            public String getReplacement() {
                String word = this.group(0);
                return stemmer.stem(word);
            }
        }.replaceAll(str);
    }

    public static LinkedHashMap<String, Integer> countTerms(List<String> terms){
        LinkedHashMap<String, Integer> frequency = new LinkedHashMap<>();
        for (String term : terms) {
            // Keys keep their first-seen order. For example, [a, b, a] gives {a=2, b=1}.
            frequency.put(term, frequency.containsKey(term) ? frequency.get(term) + 1 : 1);
        }
        return frequency;
    }

    public static List<String> extractWords(String text, String stopList){
        // An empty stopList falls back to the built-in list.
        String stops = stopList.length() == 0 ? stopWords : stopList;
        text = text.toLowerCase();

        List<String> words = new ArrayList<>();

        // Splitting on non-letters drops digits and punctuation entirely.
        String[] sub = text.split("[^a-z]+");
        String[] splits = stops.split(Pattern.quote(","));

        Stemmer stemmer = new Stemmer();

        if(sub != null && sub.length > 0){
            for (String i : sub) {
                // Stop words are removed before stemming. For example, "The cats" keeps only the
                // stem of "cats".
                if(i.length() != 0 && !AppUtils.contains(splits, i)){
                    String stem = stemmer.stem(i);
                    words.add(stem);
                }
            }
        }

        return words;
    }

}
