package com.zenvotro.svggraphics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static List<Float> parseFloats(String[] values) {
        List<Float> result = new ArrayList<>();
        for (String value : values) {
            if (value.trim().length() == 0) {
                continue;
            }
            result.add(Float.parseFloat(value.trim()));
        }
        return result;
    }

    // Replaces every match of a pattern with the text given by replacement(),
    // which can read the current match through group(int).
    public abstract static class RegexReplacer {
        private final Pattern pattern;
        private Matcher matcher;

        public RegexReplacer(String regex, int flags) {
            pattern = Pattern.compile(regex, flags);
        }

        public abstract String replacement();

        public String group(int index) {
            return matcher.group(index);
        }

        public String replaceAll(String input) {
            matcher = pattern.matcher(input);
            StringBuffer result = new StringBuffer(input.length());
            while (matcher.find()) {
                matcher.appendReplacement(result, "");
                result.append(replacement());
            }
            matcher.appendTail(result);
            return result.toString();
        }
    }
}
