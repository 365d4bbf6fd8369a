/*
 * Turns lines of math text into HTML for a worked solution. Numbers are shortened, operators are
 * spaced, and lines with fractions are laid out as bar-separated pieces; everything then passes
 * through render, which applies the TextRules rule sets. buildWorkingLines handles each line: it
 * tries wrapMathSegments and falls back to plain rendering when that returns the line unchanged.
 * buildBlock puts a rendered final-answer header above a one-cell table of those lines inside
 * wrapInDiv's positioned divs. renderViewAsHtml embeds a captured view as an inline PNG in the
 * same wrapper.
 */
package app.stats;

import android.graphics.Bitmap;
import android.view.View;

import com.qualera.gen.RegexReplacer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static app.stats.HtmlFormat.boldWrap;
import static app.stats.HtmlFormat.fillPlaceholder;
import static app.stats.HtmlFormat.greaterEqualEntity;
import static app.stats.HtmlFormat.headerWrap;
import static app.stats.HtmlFormat.lessEqualEntity;
import static app.stats.HtmlFormat.plusMinusMarker;
import static app.stats.HtmlFormat.superscriptWrap;
import static app.stats.HtmlFormat.workingsLabelWrap;
import static app.stats.MathText.bracketPattern;
import static app.stats.MathText.equals;
import static app.stats.MathText.greater;
import static app.stats.MathText.greaterOrEqual;
import static app.stats.MathText.less;
import static app.stats.MathText.lessOrEqual;
import static app.stats.MathText.times;
import static app.stats.MathText.timesEntity;
import static com.qualera.gen.AppUtils.contains;
import static com.qualera.gen.AppUtils.joinPath;
import static com.qualera.gen.BitmapUtils.captureView;
import static com.qualera.gen.BitmapUtils.encodeBitmap;
import static com.qualera.gen.NumberUtils.format;
import static com.qualera.gen.NumberUtils.join;
import static com.qualera.gen.NumberUtils.round;
import static java.util.regex.Pattern.compile;

public class ExpressionHtml {

    /**
     * Bounds for normalizeNumbers: a long decimal is tried at minDP places, then at each count up
     * to maxDP, and the first result that is not zero is kept.
     */
    private static final int maxDP = 4;
    private static final int minDP = 3;
    private static String assetRoot = "app";
    private static String backgroundImage = joinPath(assetRoot, "images/blackboard.jpg");
    private static String readyToSolveGif = joinPath(assetRoot, "images/readytosolve.gif");
    private static String doneIcon = joinPath(assetRoot, "images/done.png");
    private static String readyIcon = joinPath(assetRoot, "images/readyhand.png");
    private static String readyToSolve = format("<center><br/><img src=\"{0}\" width=\"60px\" /></center>", readyIcon);
    private static String doneSmall = format("<img src=\"{0}\" width=\"60px\"/>", doneIcon);
    private static String startDiv = format("<body background=\"{0}\">" + "<div style=\"font-family:cambria;font-size:17px;>", backgroundImage);
    public static String tableStart = "<table align=\"left\" cellpadding=\"4\" cellspacing=\"0\" style=\"position: relative;border-collapse:collapse;\">";
    public static String tableEnd = "</table>";
    public static String cellOpenTemplate = "<tr><td style=\"text-align:{0};\">";
    public static String cellClose = "</td></tr>";
    /**
     * moveFractionPart puts this marker between the parts of a rebuilt fraction, and buildWorkings
     * places it after the final answer; buildWorkingLines adds no break after a line that is only
     * this marker.
     */
    public static String highlightMarker = "*hl*";
    public static String lineBreak = "<br/>";

    /**
     * TextRules must be loaded before any rule set runs. The four sets run in a fixed order, each
     * on the previous output, so a later set can rely on the earlier ones having run.
     */
    public static String render(String html)
    {
        TextRules.ensureLoaded();
        html = TextRules.applyReplacements(html);
        html = TextRules.applyPairRules(html);
        html = TextRules.applyRegexRules(html);
        html = TextRules.applyBlockRules(html);

        // This runs after the rule sets, so those rules still see the plain multiplication symbol
        // rather than its entity.
        html = html.replace(times, timesEntity);
        return html;
    }
    /**
     * The answer goes through buildWorkingLines as a one-item list with workingOnly set, so it
     * gets the same normalization as a working line but no trailing breaks. The header labels are
     * nested with fillPlaceholder, innermost wrapper first.
     */
    private static String buildWorkings(String answer)
    {
        List<String> workings = new ArrayList<>();
        workings.add(answer);
        String answerS = buildWorkingLines(workings, false, false, true);
        return render(fillPlaceholder(fillPlaceholder("Final Answer: ", boldWrap), headerWrap) + answerS + highlightMarker
                + fillPlaceholder(fillPlaceholder(fillPlaceholder("Workings:", workingsLabelWrap), boldWrap), headerWrap)
                + lineBreak + lineBreak);
    }
    /**
     * Img tags are swapped for numbered tokens so the operator spacing below cannot alter
     * attribute values; the tags are put back at the end.
     */
    public static String normalizeOperators(String s0) {
        s0 = normalizeNumbers(s0);
        Matcher imgMatcher = compile("<img\\s+[^>]+>").matcher(s0);
        int index = 0;
        Map<String, String> imgMap = new LinkedHashMap<>();
        // The matcher scans the string as it was before any swap, and replace swaps every copy of
        // a tag, so a repeated tag ends up under the first token.
        while (imgMatcher.find()) {
            index++;
            String tag = imgMatcher.group(0);
            String token = "<img " + index + " >";
            s0 = s0.replace(tag, token);
            imgMap.put(token, tag);
        }
        // Example: "2x-3" becomes "2x - 3". A hyphen right after font, text, border or background
        // is left alone, which keeps names such as font-size intact.
        String s = s0.replace("+", " + ").replaceAll("(?<!(font)|(text)|(border)|(background))-", " - ");
        // Drops a multiplication sign between a letter, digit or closing bracket and a following
        // letter or opening bracket: "2*x" becomes "2x" and "3*(" becomes "3(", but "2*3" stays.
        s = s.replaceAll("(?<=[a-zA-Z0-9\\)])\\*(?=[a-zA-Z\\(])", "");
        String minus1Superscript = fillPlaceholder("-1", superscriptWrap);
        s = s.replace("tana", "tan" + minus1Superscript);
        s = s.replace("sina", "sin" + minus1Superscript);
        s = s.replace("cosa", "cos" + minus1Superscript);
        for (String key : imgMap.keySet())
            s = s.replace(key, imgMap.get(key));
        return s;
    }
    /**
     * Only lines that contain a slash and no "</" or "/>" are laid out; any other line comes back
     * as the same string, which buildWorkingLines takes as the signal to render it plainly. Parts
     * that must not be split are first replaced by tokens: symbol and probability patterns become
     * ##n##, function names become ??n?? and bracket groups become ``n``.
     */
    public static String wrapMathSegments(String line) {
        String expr = line;
        if(line.contains("/") && !line.contains("</") && !line.contains("/>")) {
            Matcher exponentParser = compile("("+Expression.symbolXRegex+")|(" + Expression.indProbRegex + ")").matcher(expr);
            Map<String, String> expTokenMap = new LinkedHashMap<>();
            int counter = 0;
            while(exponentParser.find())
            {
                String exp = exponentParser.group(0);
                String t = counter + "";
                String token = "##" + t + "##";
                expr = expr.replace(exp, token);
                expTokenMap.put(token, exp);
                counter++;
            }

            String funcRe = "";
            for(int i=0; i < Expression.expressions.length; i++)
                funcRe += i == 0 ? "(" + Expression.expressions[i] + ")" : "|(" + Expression.expressions[i] + ")";


            Matcher functionParser = compile(funcRe).matcher(expr);
            Map<String, String> functionsMap = new LinkedHashMap<>();
            counter = 0;
            while(functionParser.find())
            {
                String fText = functionParser.group(0);
                String token = "??" + counter + "??";
                expr = expr.replace(fText, token);
                functionsMap.put(token, fText);
                counter++;
            }

            // Brackets are tokenized last, so a bracket token's text can contain function or
            // symbol tokens.
            Matcher parser2 = compile(bracketPattern).matcher(expr);
            Map<String, String> bracketsMap = new LinkedHashMap<>();
            counter = 0;
            while(parser2.find())
            {
                String br = parser2.group(0);
                String token = "``" + counter + "``";
                expr = expr.replace(br, token);
                bracketsMap.put(token, br);
                counter++;
            }

            // Slashes that belong to tags are ignored by this check.
            String expr2 = expr.replace("</","").replace("/>", "");

            if(expr2.contains("/")) {
                // Each or-equal operator becomes a single placeholder character so the character
                // scan can treat it as one operator; the placeholders become entities after the
                // scan.
                expr = expr.replace(greaterOrEqual, "\u2018").replace(lessOrEqual, "\u03a9");
                String[] arithmeticOps = new String[]{"+", "-", plusMinusMarker, equals, "\u2018", "\u03a9", greater, less};
                int len = expr.length();
                // Builds "{:[" followed by bar-separated pieces and closed by "]:}". Each operator
                // is its own piece, and the text between operators goes through moveFractionPart.
                // Example: "a/b + c" gives "{:[|a *hl*b|+| c]:}".
                String s = "{:[";
                String leftRightS = "";
                for(int i=0; i < len; i++)
                {
                    String letter = expr.charAt(i)+"";
                    if(contains(arithmeticOps, letter))
                    {
                        if(!leftRightS.equals(""))
                            s += "|" + moveFractionPart(leftRightS);
                        leftRightS = "";
                        s += "|" + letter;
                        continue;
                    }
                    leftRightS += letter;
                    // Once the current piece holds a word of two or more letters between spaces,
                    // it is flushed without the fraction step.
                    Matcher italicS = compile("\\s[a-zA-Z]{2,}\\s").matcher(leftRightS);
                    if(italicS.find())
                    {
                        s += "|" + leftRightS;
                        leftRightS = "";
                    }
                }
                if(!leftRightS.equals(""))
                    s += "|" + moveFractionPart(leftRightS);

                String s2 = (s + "]:}").replace("\u2018", greaterEqualEntity).replace("\u03a9", lessEqualEntity);
                // Brackets are restored first, then functions, then symbols, because text restored
                // by an earlier step can still contain tokens that a later step replaces.
                s2 = restoreTokens(s2, bracketsMap);
                s2 = restoreTokens(s2, functionsMap);
                s2 = restoreTokens(s2, expTokenMap);
                // The lookbehind may match zero characters, so every equals sign becomes the
                // numeric entity.
                s2 = s2.replaceAll("(?<=[a-zA-Z0-9\\-\\+\\s]{0,3})\\=", "&#61;");
                // A slash can remain here when restored token text contains one; the layout is
                // then dropped and the original line is returned.
                if (!s2.contains("/")) {
                    expr = render(s2);
                } else {
                    expr = line;
                }
            } else {
                expr = line;
            }
        }
        return expr;
    }
    /**
     * Splits one operand at its slashes. The part after the first slash becomes the bottom, any
     * further slash parts are appended to it as products, and the rest stays on top, joined by
     * highlightMarker. Examples: "3/4" gives "3*hl*4" and "a/b/c" gives "a*hl*b*c"; text without a
     * slash comes back unchanged.
     */
    private static String moveFractionPart(String leftRightS)
    {
        String frN = "(/(([`]{2}[0-9\\.]+[`]{2}([$]{2}[0-9\\.]+[$]{2})*)|([@]{2}[0-9\\.]+[@]{2}([$]{2}[0-9\\.]+[$]{2})*)|([a-zA-Z]{1}([$]{2}[0-9\\.]+[$]{2})*)|([0-9\\.]+))){1}([$]{2}[0-9\\.]+[$]{2})*";
        Matcher fMatcher = compile(frN).matcher(leftRightS);
        int counter = 0;
        String rightS = "";
        while(fMatcher.find())
        {
            String frS = fMatcher.group(0);
            leftRightS = leftRightS.replace(frS, "");
            if(counter == 0)
                rightS = frS.replace("/", "");
            else
                rightS += frS.replace("/","*");
            counter++;
        }

        if(counter == 0)
            return leftRightS;
        else
            return leftRightS + highlightMarker + rightS;


    }
    private static String restoreTokens(String expr, Map<String, String> map)
    {
        return substituteTokens(expr, map, false);
    }
    /**
     * Each token is replaced by its saved text, in the map's insertion order.
     */
    private static String substituteTokens(String expr, Map<String, String> map, boolean removeParenthesis)
    {
        for (String token : map.keySet())
        {
            String text = map.get(token);
            expr = expr.replace(token, text);
        }
        if(removeParenthesis)
        {
            Matcher removeP = compile("\\|"+bracketPattern+"\\*hl\\*").matcher(expr);
            while (removeP.find())
            {
                String found = removeP.group(0);
                String found2 = new StringBuilder(found).delete(found.indexOf("("), found.indexOf("(")+1).toString();
                found2 = new StringBuilder(found2).delete(found.lastIndexOf(")"), found.lastIndexOf(")")+1).toString();
                expr = expr.replace(found, found2);
            }
        }
        return expr;
    }
    /**
     * Runs three passes in order. Example: "1.0x+2.718281" becomes "1x+2.718" after the first two
     * passes and "x+2.718" after the third.
     */
    public static String normalizeNumbers(String s)
    {
        //round long decimals to 3 dp, or 4 dp if 3 dp gives zero
        RegexReplacer numberReplacer = new RegexReplacer("\\d+\\.\\d{4,}") {
            @Override
            public String getReplacement() {
                // The pattern matches only digits and a point, so the value is never negative and
                // a result that is not above zero means it rounded to zero. If even maxDP places
                // give zero, the full value is kept.
                double decimal = Double.valueOf(group(0));
                double temp = round(decimal, minDP);
                for (int dp = minDP; dp < maxDP + 1; dp++) {
                    temp = round(decimal, dp);
                    if(temp > 0)
                        return temp + "";
                }

                return decimal + "";
            }
        };
        s = numberReplacer.replaceAll(s);

        //1.0 -> 1
        s = new RegexReplacer("(\\d+)\\.0+(\\D+|$)") {
            @Override
            public String getReplacement() {
                return group(1) + group(2);
            }
        }.replaceAll(s);
        //1*x -> x
        s = new RegexReplacer("(^|[^\\w\\.\\(:]+)1\\*?([a-zA-Z]+)") {
            @Override
            public String getReplacement() {
                return group(1) + group(2);
            }
        }.replaceAll(s);
        return s;
    }
    /**
     * The html is inserted at the literal "{1}", inside a 98%-wide content div offset 1% within a
     * full-width absolute wrapper.
     */
    public static String wrapInDiv(String html)
    {
        String html0 = "<div id=\"primaryWrapper\" style=\"position:absolute;width:100%;\"> " +
                "<div id=\"contentId\" style=\"position:relative;width:98%;top:0;left:1%;\"> {1} " +
                "</div> " +
                "</div>";
        return html0.replace("{1}", html);
    }
    public static String renderViewAsHtml(View view) {
        Bitmap bitmap = captureView(view);
        String imgTemplate = "<img src=\"data:image/png;charset=utf-8;base64,{0}\" style=\"width:98%;\" />";
        String imgHtml = format(imgTemplate, encodeBitmap(bitmap));
        return wrapInDiv(imgHtml);
    }
    /**
     * Produces the answer header, then a table with one row and one cell, aligned by alignment,
     * that holds the joined working lines.
     */
    public static String buildBlock(List<String> lines, String answer, String alignment, boolean breakLine1, boolean breakLine2, boolean workingOnly)
    {
        String answerHtml = buildWorkings(answer);
        String workingsHtml = buildWorkingLines(lines, breakLine1, breakLine2, workingOnly);
        String trHtml = format(cellOpenTemplate, alignment);
        String html = answerHtml + tableStart + trHtml + workingsHtml + cellClose + tableEnd;

        return wrapInDiv(html);
    }
    /**
     * breakLine1 and breakLine2 each add one break after every plainly rendered line. counter
     * counts skipped lines too, so lines.get(counter+1) is always the true next line.
     */
    public static String buildWorkingLines(List<String> lines, boolean breakLine1, boolean breakLine2, boolean workingOnly)
    {
        String br = breakLine1 ? lineBreak : "";
        br = breakLine2 ? br + lineBreak : br;

        int counter = -1;
        int size = lines.size();
        List<String> l = new ArrayList<>();
        for(String line:lines)
        {
            counter++;
            // Drops lines that start, after any non-word characters, with a 1 coefficient
            // assignment such as "1x=" or "1*x=".
            Matcher unaryLines = compile("^\\W*1\\**[a-zA-Z]+\\=").matcher(line);
            if(unaryLines.find())
                continue;
            // A line is dropped when its normalized form is similar to the next line's, so only
            // the last of a run of similar lines is shown; the final line has no next line and is
            // never dropped here.
            if(workingOnly && counter >= 0 && counter < size-1 && (StepRecorder.isSimilar(normalizeNumbers(line), normalizeNumbers(lines.get(counter+1)))))
                continue;
            if(workingOnly)
                line = normalizeOperators(line);

            String tempL = wrapMathSegments(line);
            if(tempL.equals(line))
                tempL = render(line) + (line.equals(highlightMarker) ? "" : br);
            else
                tempL = normalizeNumbers(tempL);

            l.add(tempL);
        }

        return join(l, "");
    }
}
