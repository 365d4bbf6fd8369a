/*
 * Replaces every regex match with text from a subclass's getReplacement. The subclass can call
 * group during that call to read the current match. Replacement text is appended literally, so $
 * and backslash have no special meaning.
 */
package com.qualera.gen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexReplacer
{
    private Pattern pattern;
    private Matcher matcher;
    public abstract String getReplacement();
    public RegexReplacer(String aRegex)
    {
        pattern = Pattern.compile(aRegex);
    }
    public RegexReplacer(String aRegex, int aFlags)
    {
        pattern = Pattern.compile(aRegex, aFlags);
    }
    public String replaceAll(CharSequence aInput)
    {
        matcher = pattern.matcher(aInput);
        StringBuffer result = new StringBuffer(aInput.length());
        while (matcher.find())
        {
            // An empty replacement copies the text before the match, then the real replacement is
            // appended as plain text.
            matcher.appendReplacement(result, "");
            result.append(getReplacement());
        }
        matcher.appendTail(result);
        return result.toString();
    }
    public String group(int aIdx)
    {
        // The matcher is null until replaceAll has run.
        return matcher.group(aIdx);
    }
}
