package app.params;

import app.text.ParamSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the values of named entities (a dictionary word, a state, a city ...) out of a chat message.
 */
public class ParamReader {

    // entity -> the first group of the first of its patterns that matches the text
    public static Map<String, String> readParams(ParamSource source, String text){
        // A LinkedHashMap keeps the entities in the order the source lists them.
        Map<String, String> params = new LinkedHashMap<>();

        for (String entity : source.entries.keySet()) {
            for (String pattern : source.entries.get(entity)) {
                // Case-insensitive, and may match anywhere in the text. Each pattern needs a
                // capturing group 1 that takes part in the match.
                Matcher matcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(text);
                if (matcher.find()) {
                    params.put(entity, matcher.group(1).trim());
                    // The first matching pattern wins. Entities with no match are left out of the
                    // map rather than set to empty.
                    break;
                }
            }
        }
        return params;
    }

    // entity -> the first of its listed values that appears in the text as whole words
    public static Map<String, String> readParamsWithStates(ParamSource source, String text, boolean ignoreCase, Map<String, String[]> states){
        Map<String, String> params = new LinkedHashMap<>();

        for (String entity : states.keySet()) {
            for (String value : states.get(entity)) {
                int flags = ignoreCase ? Pattern.CASE_INSENSITIVE : 0;
                // Pattern.quote makes the value literal, and the two \b keep it from being found
                // inside a longer word.
                if (Pattern.compile("\\b" + Pattern.quote(value.trim()) + "\\b", flags).matcher(text).find()) {
                    params.put(entity, value.trim());
                    break;
                }
            }
        }
        return params;
    }
}
