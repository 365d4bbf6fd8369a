/*
 * Loads a JSON asset of named dictionaries, each mapping words to definitions, and keeps one list
 * of every word found in any of them. findClosestWord upper-cases and trims the input and, when it
 * is absent, picks the nearest word by edit distance within a length-dependent limit.
 * formatMeaning and formatDictionaryMeaning run that match, report the matched word through the
 * StringBuilder, and build text with an optional did-you-mean note, then either an activation
 * message or one block per dictionary containing the word. The asset is read in the constructor,
 * so every lookup depends on it having loaded.
 */
package app.exam;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.NumberUtils;

import app.text.KeywordExtractor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

public class Dictionary {

    /**
     * Dictionary names in the order the JSON object lists them, which sets the order of definition
     * blocks in the output.
     */
    ArrayList<String> dictionaryNames;
    /**
     * Maps each dictionary name to its word-to-definition map, as parsed by Gson.
     */
    LinkedHashMap<String, LinkedTreeMap<String, String>> definitions;
    /**
     * Every distinct word across all dictionaries; matching compares exact strings, so only
     * entries stored in upper case can match corrected input.
     */
    ArrayList<String> words;

    public Dictionary() {
        Set<String> _words = new HashSet<>();
        String json = AssetFiles.readAssetText(AppController.getInstance().getApplicationContext(),
                "app/gcont.txt");
        definitions = new LinkedHashMap<>();
        // Parsing into the raw LinkedHashMap class makes Gson build the nested word maps as
        // LinkedTreeMap, which is why the field is declared with that type.
        definitions = AppConfig.gson.fromJson(json, definitions.getClass());
        dictionaryNames = NumberUtils.toList(definitions.keySet());
        for (String dictionaryName : dictionaryNames) {
            for (String word : definitions.get(dictionaryName).keySet()) {
                _words.add(word);
            }
        }
        // Words are collected through a HashSet to remove duplicates across dictionaries, so this
        // list follows set iteration order, not file order.
        words = NumberUtils.toList(_words);
        _words.clear();
    }

    /**
     * Shown instead of definitions when the app is not activated and the word does not start with
     * A; [WORD] is replaced with the word.
     */
    private static String activationMessage(String word) {
        return AppUtils.replaceIgnoreCase("Sorry for interrupting your learning. You need to activate this app to view the meaning of '[WORD]'. You can only get the meaning of words starting with letter A.",
                "[WORD]", word);
    }

    public static String notFoundMessage(String word){
        return AppUtils.replaceIgnoreCase("Oops! '[WORD]' is not in my dictionary. Please try another word or check the spelling.'",
                "[WORD]", word);
    }

    public static String didYouMeanMessage(String input, String suggestion){
        return String.format("Note: '%s' does not exist in my dictionary. It seems you intend to type '%s'.\r\n\r\n", input,
                suggestion);
    }

    /**
     * Returns the trimmed upper-case input unchanged when it is already a known word or shorter
     * than 3 characters; otherwise it returns the best candidate if that candidate is close
     * enough.
     */
    public String findClosestWord(String word) {
        word = word.trim().toUpperCase();
        int len = word.length();
        if (!words.contains(word) && (len >= 3)) {
            // Limits scale with length: for a 5-letter input, candidates may differ in length by
            // up to 3 and are accepted at distance up to 2; for a 3-letter input those limits are
            // 1 and 1.
            int TOLERANCE = max(0, (len - 2));
            int DISTANCE = min(2, (len / 2));
            int bestDistance = 100;
            String bestWord = "";
            for (String other : words) {
                int otherLen = other.length();
                if (abs(otherLen - len) > TOLERANCE) {
                    continue;
                }
                int distance = KeywordExtractor.editDistance(word, other);
                // A strictly smaller distance always wins; an equal distance wins only when it is
                // within DISTANCE and one word is a prefix or suffix of the other.
                if (distance < bestDistance
                        || ((distance == bestDistance
                        && ((distance <= DISTANCE)
                        && (other.startsWith(word)
                        || word.startsWith(other)
                        || other.endsWith(word)
                        || word.endsWith(other)))))) {
                    // a tie won by a prefix/suffix match ranks one step closer
                    bestDistance = distance < bestDistance ? distance : distance - 1;
                    bestWord = other;
                }
            }
            // With no candidate close enough, the normalized input is returned, which callers then
            // treat as not found.
            if (bestDistance <= DISTANCE) {
                word = bestWord;
            }
        }
        return word;
    }

    /**
     * Fuzzy lookup; the matched word that formatMeaning writes into the builder is discarded.
     */
    public String lookup(String word) {
        return formatMeaning(word, true, new StringBuilder());
    }

    /**
     * Returns an empty string when no known word matches; otherwise appends the matched word to
     * Out_word and returns text with one "WORD (NAME)" block per dictionary holding it.
     */
    public String formatMeaning(String word, Boolean fuzzy, StringBuilder Out_word) {
        String meaning = "";
        String _word;
        if (fuzzy) {
            _word = findClosestWord(word);
        }else{
            _word = word;
        }
        if (!words.contains(_word)) {
            return meaning;
        }
        Out_word.append(_word);
        // The note also appears when only case or spacing changed, for example "apple" corrected
        // to "APPLE".
        if (!word.equals(_word)) {
            meaning += didYouMeanMessage(word, _word);
        }
        // Without activation, only words starting with A get definitions; every other word gets
        // the activation message instead.
        if (!AppConfig.isActivated() && (_word.toUpperCase().charAt(0) != 'A')) {
            meaning += activationMessage(_word);
        } else {
            for (String dictionaryName : dictionaryNames) {
                LinkedTreeMap<String, String> dict = definitions.get(dictionaryName);
                if (!dict.containsKey(_word)) {
                    continue;
                }
                meaning += String.format("%s (%s)\r\n%s\r\n\r\n", _word, dictionaryName, dict.get(_word));
            }
        }
        return meaning;
    }

    /**
     * Same matching and gating as formatMeaning, but each definition is headed by a "NAME
     * DICTIONARY" line rather than the word.
     */
    public String formatDictionaryMeaning(String word, boolean fuzzy, StringBuilder Out_word) {
        String meaning = "";
        String _word;
        if (fuzzy) {
            _word = findClosestWord(word);
        }else{
            _word = word;
        }
        if (!words.contains(_word)) {
            return meaning;
        }
        Out_word.append(_word);
        if (!word.equals(_word)) {
            meaning += didYouMeanMessage(word, _word);
        }
        if (!AppConfig.isActivated() && (_word.toUpperCase().charAt(0) != 'A')) {
            meaning += activationMessage(_word);
        } else {
            for (String dictionaryName : dictionaryNames) {
                LinkedTreeMap<String, String> dict = definitions.get(dictionaryName);
                if (!dict.containsKey(_word)) {
                    continue;
                }
                meaning += String.format("\r\n%s DICTIONARY\r\n%s\r\n", dictionaryName,
                        dict.get(_word));
            }
        }
        return meaning;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect later lookups.
     */
    public List<String> getWords() {
        return words;
    }
}
