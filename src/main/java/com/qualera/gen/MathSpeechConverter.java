/*
 * Rewrites HTML exam text containing math markup into words a speech engine can read aloud.
 * toSpeech runs a fixed pipeline. First, an ordered set of regex rewrites handles entities,
 * operators and styled spans. Fraction, matrix and table blocks are then recast, and remaining
 * characters above 0x100 are looked up by their numeric entity. Finally the text loses its tags
 * and entities, gets a second rewrite pass if isPlainText agrees, and has currency names moved
 * after their amounts. ENTITIES feeds ENTITY_MAP, which unescapeHtml uses for named entities. The
 * two image helpers separately inspect an img tag whose src is a data URI.
 */
package com.qualera.gen;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressWarnings("unused")
public class MathSpeechConverter {
    /**
     * Pairs of {character, entity name} covering the four markup characters and the Latin-1 range
     * from U+00A0 to U+00FF.
     */
    private static final String[][] ENTITIES = {

            {"\"", "quot"},
            {"&", "amp"},
            {"<", "lt"},
            {">", "gt"},

            // ISO-8859-1 characters
            {"\u00A0", "nbsp"},
            {"\u00A1", "iexcl"},
            {"\u00A2", "cent"},
            {"\u00A3", "pound"},
            {"\u00A4", "curren"},
            {"\u00A5", "yen"},
            {"\u00A6", "brvbar"},
            {"\u00A7", "sect"},
            {"\u00A8", "uml"},
            {"\u00A9", "copy"},
            {"\u00AA", "ordf"},
            {"\u00AB", "laquo"},
            {"\u00AC", "not"},
            {"\u00AD", "shy"},
            {"\u00AE", "reg"},
            {"\u00AF", "macr"},
            {"\u00B0", "deg"},
            {"\u00B1", "plusmn"},
            {"\u00B2", "sup2"},
            {"\u00B3", "sup3"},
            {"\u00B4", "acute"},
            {"\u00B5", "micro"},
            {"\u00B6", "para"},
            {"\u00B7", "middot"},
            {"\u00B8", "cedil"},
            {"\u00B9", "sup1"},
            {"\u00BA", "ordm"},
            {"\u00BB", "raquo"},
            {"\u00BC", "frac14"},
            {"\u00BD", "frac12"},
            {"\u00BE", "frac34"},
            {"\u00BF", "iquest"},
            {"\u00C0", "Agrave"},
            {"\u00C1", "Aacute"},
            {"\u00C2", "Acirc"},
            {"\u00C3", "Atilde"},
            {"\u00C4", "Auml"},
            {"\u00C5", "Aring"},
            {"\u00C6", "AElig"},
            {"\u00C7", "Ccedil"},
            {"\u00C8", "Egrave"},
            {"\u00C9", "Eacute"},
            {"\u00CA", "Ecirc"},
            {"\u00CB", "Euml"},
            {"\u00CC", "Igrave"},
            {"\u00CD", "Iacute"},
            {"\u00CE", "Icirc"},
            {"\u00CF", "Iuml"},
            {"\u00D0", "ETH"},
            {"\u00D1", "Ntilde"},
            {"\u00D2", "Ograve"},
            {"\u00D3", "Oacute"},
            {"\u00D4", "Ocirc"},
            {"\u00D5", "Otilde"},
            {"\u00D6", "Ouml"},
            {"\u00D7", "times"},
            {"\u00D8", "Oslash"},
            {"\u00D9", "Ugrave"},
            {"\u00DA", "Uacute"},
            {"\u00DB", "Ucirc"},
            {"\u00DC", "Uuml"},
            {"\u00DD", "Yacute"},
            {"\u00DE", "THORN"},
            {"\u00DF", "szlig"},
            {"\u00E0", "agrave"},
            {"\u00E1", "aacute"},
            {"\u00E2", "acirc"},
            {"\u00E3", "atilde"},
            {"\u00E4", "auml"},
            {"\u00E5", "aring"},
            {"\u00E6", "aelig"},
            {"\u00E7", "ccedil"},
            {"\u00E8", "egrave"},
            {"\u00E9", "eacute"},
            {"\u00EA", "ecirc"},
            {"\u00EB", "euml"},
            {"\u00EC", "igrave"},
            {"\u00ED", "iacute"},
            {"\u00EE", "icirc"},
            {"\u00EF", "iuml"},
            {"\u00F0", "eth"},
            {"\u00F1", "ntilde"},
            {"\u00F2", "ograve"},
            {"\u00F3", "oacute"},
            {"\u00F4", "ocirc"},
            {"\u00F5", "otilde"},
            {"\u00F6", "ouml"},
            {"\u00F7", "divide"},
            {"\u00F8", "oslash"},
            {"\u00F9", "ugrave"},
            {"\u00FA", "uacute"},
            {"\u00FB", "ucirc"},
            {"\u00FC", "uuml"},
            {"\u00FD", "yacute"},
            {"\u00FE", "thorn"},
            {"\u00FF", "yuml"}
    };
    /**
     * Entity name to character, for example "amp" to "&". Filled once by the static block below.
     */
    private static final HashMap<String, CharSequence> ENTITY_MAP = new HashMap<String, CharSequence>();

    static {
        for (String[] el : ENTITIES) {
            ENTITY_MAP.put(el[1].toString(), el[0]);
        }
    }

    public static String toSpeech(String string) {
        // A LinkedHashMap keeps insertion order, and that order is significant. For example,
        // "&#179&radic;" must run before "&radic;", or the cube root would be read as a square
        // root.
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        replacements.put("&#179&radic;", " cube root of ");
        // A bare asterisk followed by letters, digits or spaces is read as multiplication.
        replacements.put("(?<=[a-z0-9\\s]{0,10})\\*(?=[a-z0-9\\s]+)", " multiplied by ");
        replacements.put("&radic;", " square root of ");
        replacements.put("&#177;", " plus or minus ");
        replacements.put("&#215;", " multiplied by ");
        replacements.put("&#247;", " divided by ");
        replacements.put("&#402;", " function of ");
        replacements.put("&#945;", " alpha ");
        replacements.put("&#952;", " theta ");
        replacements.put("&#969;", " omega ");
        replacements.put("&#966;", " phi ");
        replacements.put("&#947;", " gamma ");
        replacements.put("&#948;", " delta ");
        replacements.put("&#949;", " epsilon ");
        replacements.put("&#950;", " zeta ");
        replacements.put("&#963;", " sigma ");
        replacements.put("&#946;", " beta ");
        replacements.put("&#954;", " kappa ");
        replacements.put("&#955;", " lamda ");
        replacements.put("&#956;", " mu ");
        replacements.put("&#961;", " rho ");
        replacements.put("&#960;", " pi ");
        replacements.put("&#957;", " nu ");
        replacements.put("&#958;", " xi ");
        replacements.put("&#951;", " eta ");
        replacements.put("&#964;", " tau ");
        replacements.put("&#8592;", " comes from ");
        replacements.put("&#8594;", " leads to ");
        replacements.put("&#8593;", " points to ");
        replacements.put("&#8595;", " points to ");
        replacements.put("&#8596;", " comes from and leads to ");
        replacements.put("&#8656;", " comes from ");
        replacements.put("&#8658;", " leads to ");
        replacements.put("&#8659;", " points to ");
        replacements.put("&#8657;", " points to ");
        replacements.put("&#8660;", " comes from and leads to ");
        replacements.put("&#8476;", " is a real number ");
        replacements.put("&#8482;", " trade mark ");
        replacements.put("&#8704;", " for all ");
        replacements.put("&#8706;", " is partially ");
        replacements.put("&#8711;", " nabla ");
        replacements.put("&#8707;", " exists ");
        replacements.put("&#8709;", " is empty ");
        replacements.put("&#8712;", " is an element of ");
        replacements.put("&#8713;", " not an element of ");
        replacements.put("&#8721;", " summation of ");
        replacements.put("&#8719;", " product of ");
        replacements.put("&#8730;", " square root of ");
        replacements.put("&#8733;", " is proportional to ");
        replacements.put("&#8734;", " infinity ");
        replacements.put("&#8736;", " angle ");
        replacements.put("&#8745;", " intersection ");
        replacements.put("&#8746;", " union ");
        replacements.put("&#8756;", " therefore ");
        replacements.put("&#8747;", " integral of ");
        replacements.put("&#8776;", " almost equal to ");
        replacements.put("&#8800;", " not equal to ");
        replacements.put("&#8801;", " equivalent to ");
        replacements.put("&#8805;", " is greater than or equal to ");
        // The lookahead skips a ">=" that only joins a closing tag to text before another tag,
        // such as the ">=<" in "<td>=</td>".
        replacements.put("\\>\\=(?!\\s*\\<)", " is greater than or equal to ");
        replacements.put("&#8804;", " is less than or equal to ");
        replacements.put("\\<\\=", " is less than or equal to ");
        replacements.put("&#8834;", " is subset of ");
        replacements.put("&#8835;", " is superset of ");
        replacements.put("&#8836;", " is not subset of ");
        replacements.put("&#8838;", " is subset or equal to ");
        replacements.put("&#8839;", " is superset or equal to ");
        replacements.put("&#8853;", " plus operation ");
        replacements.put("&#8855;", " times operation ");
        replacements.put("&#8869;", " is perpendicular to ");
        replacements.put("&#178;", " raised to the power 2 ");
        replacements.put("&#179;", " raised to the power 3 ");
        replacements.put("&#176;", " degree ");
        replacements.put("&#916;", " delta ");
        replacements.put("&#937;", " omega ");
        replacements.put("&#8358;", " naira ");
        replacements.put("&#8636;", " is a product of ");
        replacements.put("&#8637;", " is a product of ");
        replacements.put("&#8640;", " produces ");
        replacements.put("&#8641;", " produces ");
        replacements.put("&#8651;", " produces and results from ");
        replacements.put("&#8652;", " produces and results from ");
        replacements.put("&#8486;", " ohm ");
        // A full stop after each cell gives the speech engine a pause between cells.
        replacements.put("</td\\>", ". </td>");
        // An =, - or / standing alone between two tags is spoken as an operator.
        replacements.put(">\\s*\\=\\s*\\<", "> is equal to <");
        replacements.put(">\\s*\\-\\s*\\<", "> minus <");
        replacements.put(">\\s*/\\s*\\<", "> over <");
        // Turning en dashes into hyphens first lets the minus rule two lines below catch them.
        replacements.put("\u2013", "-");
        // A "<" followed by space, a sign or a digit cannot open a tag, so it is read as a
        // comparison.
        replacements.put("<(?=[\\s\\+\\-\\d])", " less than");
        replacements.put("\\s-\\s*(?=[\\d<>&])", " minus ");
        replacements.put("(?<=\\d)\\s+[xX]\\s+(?=\\d)", " multiplied by ");
        // A superscript span starting with o or 0 is read as a degree sign. It is placed before
        // the generic superscript rules so it wins.
        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">\\s*[o0]", "<span > degree ");
        replacements.put("</span>/<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">", " / ");
        replacements.put("\\s+<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">", " <span> ");
        replacements.put("</span>/<span\\sstyle\\=\"position:relative;left:-3px;top:7px;font-size:15px;\">", " / ");
        replacements.put("\\s*<span\\sstyle\\=\"position:\\srelative;left:3px;top:-7px;\\sfont-size:15px;\">", " <span> ");
        // Each pattern runs once in map order. The subscript span that the next rule rewrites into
        // this top:-6px style is therefore not read as a power a second time.
        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:-6px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> raised to the power of ");
        replacements.put("<span\\sstyle\\=\"margin:\\s0;padding:0;position:relative;top:4px;font-size:13px;\">", " <span style=\"margin: 0;padding:0;position:relative;top:-6px;font-size:13px;\"> to base ");
        replacements.put("(?<=\\d)\\s*/\\s*(?=\\d+)", " over ");
        // Three or more underscores, such as a blank to fill in, are read as " dash ".
        replacements.put("_{3,}", " dash ");

        String b = string;
        for (String regex : replacements.keySet()) {
            String replace = replacements.get(regex);
            // CASE_INSENSITIVE also lets entity names in any case match.
            b = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(b)
                    .replaceAll(replace);
        }
        b = convertFractions(b);
        b = convertMatrices(b);
        b = convertTables(b);

        StringBuilder sb = new StringBuilder();
        // Only literal keys of the form "&#N;" can match here. For example, π is 960, so the key
        // "&#960;" yields " pi ". The regex keys never equal such a string.
        revLoop:
        for (int i = 0, len = b.length(); i < len; i++) {
            char c = b.charAt(i);
            if (c > 0x100) {
                String key = "&#" + (int) c + ";";
                if (replacements.containsKey(key)) {
                    sb.append(replacements.get(key));
                    continue revLoop;
                }
            }
            sb.append(c);
        }

        // Tags and entities are gone from here on, so any remaining < or > came from escaped text
        // and is treated as a comparison below.
        b = stripHtml(sb.toString());
        // The map is reused for a second rule set that applies to the stripped text.
        replacements.clear();
        replacements.put("!", " factorial ");
        replacements.put("\\slog(?=\\d+)", " log ");
        // An opening bracket is announced only when a closing bracket follows within ten word,
        // sign, slash, space or comma characters.
        replacements.put("\\((?=[\\w\\+\\-/\\s,]{1,10}\\))", "(open bracket ");
        replacements.put("(?<=\\([\\w\\+\\-/\\s,]{1,10})\\)", " close bracket) ");
        replacements.put(">", " greater than ");
        replacements.put("<", " less than ");
        replacements.put("\\-", " minus ");
        // Matches "no. of" or "no of" at the start or after whitespace.
        replacements.put("(\\sno\\.\\sof\\s)|(^\\sno\\.\\sof\\s)|(\\sno\\sof\\s)|(^\\sno\\sof\\s)", " number of ");
        if (isPlainText(b)) {
            for (String regex : replacements.keySet()) {
                String replace = replacements.get(regex);
                b = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(b)
                        .replaceAll(replace);
            }
        }
        // Runs whether or not the second pass was applied.
        b = convertCurrency(b);

        return b;
    }

    /**
     * Returns the payload after the first comma of a data URI, for example "<payload>" from
     * "data:image/png;base64,<payload>". It does so only when the body has exactly one child
     * element and its first img has a data:image/ src. Otherwise it returns "". A src with no
     * comma is returned whole.
     */
    public static String extractImageData(String s) {

        Element body = Jsoup.parse(s).body();

        if (body.children().size() != 1)
            return "";

        Elements img = body.getElementsByTag("img");
        if (img.size() == 0)
            return "";

        String src = img.get(0).attr("src");
        if (!src.startsWith("data:image/"))
            return "";

        return src.substring(src.indexOf(",") + 1);

    }

    /**
     * Unlike extractImageData, this accepts any number of body children. Only the first img is
     * checked.
     */
    public static boolean hasDataImage(String s) {

        Element body = Jsoup.parse(s).body();

        Elements img = body.getElementsByTag("img");
        if (img.size() == 0)
            return false;

        String src = img.get(0).attr("src");
        if (!src.startsWith("data:image/"))
            return false;

        return true;

    }

    /**
     * For example, "</b> <br/>" first becomes "</b><br/>". The br then becomes a newline and the
     * other tags are dropped. A final unclosed "<..." is also removed to the end of the string.
     */
    public static String stripHtml(String html) {
        String noHTMLString = html.replaceAll("(>|$)(\\W|\\n|\\r)+<", "><"); // remove non-word characters between html tags
        // Replace html breaks with newlines and strip the remaining tags
        return unescapeHtml(noHTMLString.replaceAll("<(br|BR)\\s{0,1}\\/{0,1}>", "\n").replaceAll("<[^>]*(>|$)", ""));
    }

    /**
     * Removes digit runs, single letters other than a and i standing between whitespace, and
     * literal "+-=". It returns true if what remains is under 95% of the original length, or if
     * more than ten characters were removed. For example, "area is 25 cm" has 13 characters and 11
     * remain, which is 84.6%, so the result is true. An empty string gives NaN on the first test
     * and false overall.
     */
    public static Boolean isPlainText(String s) {

        boolean result;

        int length = s.length();

        int nonHumanCharacters = s.replaceAll("(\\d+)|(\\s+[b-hj-z]\\s+)|(\\+\\-\\=)", "").length();

        if ((nonHumanCharacters * 100.0 / (length * 1.0)) < 95.0) { //Less than 95% human language
            result = true;
        } else if ((length - nonHumanCharacters) > 10) { //introduction of math
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private static String convertFractions(String string) {
        // The lookbehind anchors on the exact opening markup of a fraction table through its first
        // cell. The greedy capture runs to the last "</table>" on the same line, since "." does
        // not cross line breaks.
        return new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {

            @Override
            public String getReplacement() {
                // Each horizontal rule in a fraction table is read as " divided by ".
                String fractions = group(1).replaceAll("(\\<hr\\s+size\\=\"1\"\\s*/*>)|(\\<hr\\s*>)|(\\<hr\\s*/>)", " divided by ");

                //+ / - signs
                fractions = fractions.replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>\\+", "<td> plus ");
                fractions = fractions.replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>-", " <td> minus ");

                return fractions;
            }

        }.replaceAll(string);
    }

    private static String convertMatrices(String string) {
        // The opening <tr> sits inside the lookbehind, so only later rows get the "Next row" cell.
        // The first row is announced by the prefix added in getReplacement.
        return new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"border-left:2px\\ssolid\\sblack;border-right:2px\\ssolid\\sblack;position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {

            @Override
            public String getReplacement() {
                String result = group(1);
                //comma separate cells
                result = result.replaceAll("\\</td>", ",</td> ");
                //announce the start of each row
                result = result.replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");

                return "<tr><td><br> Matrix. First row<br></td></tr>" + result;
            }

        }.replaceAll(string);
    }

    private static String convertTables(String string) {
        // Same rewrite as convertMatrices, keyed on the bordered-cell markup of a plain table and
        // announced as a table.
        return new RegexReplacer("(?<=\\<table\\salign\\=\"left\"\\scellpadding\\=\"4\"\\scellspacing\\=\"0\"\\sstyle\\=\"position:\\srelative;border-collapse:collapse;\"\\>\\<tr\\>\\<td\\sstyle\\=\"border:1px\\ssolid\\sblack;text-align:center;\"\\>)(.+)?(?=\\</table\\>)") {

            @Override
            public String getReplacement() {
                String result = group(1);
                //comma separate cells
                result = result.replaceAll("\\</td>", ",</td> ");
                //announce the start of each row
                result = result.replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");

                return "<tr><td><br> Table. First row<br></td></tr>" + result;
            }

        }.replaceAll(string);
    }

    public static String convertCurrency(String string) {
        // Moves the amount after the currency word. For example, " naira 500" becomes " 500 naira"
        // and " $ 1,000" becomes " 1,000 $". A leading whitespace character is required before the
        // currency word.
        return new RegexReplacer("\\s(naira|dollar|\\$)\\s+([\\w,\\.]+)") {

            @Override
            public String getReplacement() {
                String cName = group(1), amount = group(2);
                return String.format(" %s %s", amount, cName);
            }

        }.replaceAll(string);
    }

    /**
     * Decodes named entities from ENTITY_MAP and decimal or hex numeric entities, leaving unknown
     * or malformed ones as they are. The writer is created only on the first replacement, so input
     * with no entities is returned as the same string. startEntity marks the start of text not yet
     * copied.
     */
    public static final String unescapeHtml(String s) {
        int s_len = s.length();

        StringWriter w = null;
        int startEntity = 0;
        // i always points one past the character being tested for '&'.
        int i = 1;

        while (true) {
            if (i >= s_len) {
                if (w != null) {
                    w.append(s.substring(startEntity, s_len));
                    return w.toString();
                }
                return s;
            }

            if (s.charAt(i - 1) != '&') {
                i++;
                continue;
            }

            // this can now be an entity; entity names are at most 6 characters long
            int maxEntityIndex = i + 6 + 1;

            int rangeEnd;
            for (rangeEnd = i; rangeEnd < s_len && rangeEnd < maxEntityIndex && s.charAt(rangeEnd) != ';'; rangeEnd++) {
            }

            // This skips input with no ';' before the end, a body shorter than two characters such
            // as "&#;", or a body that is too long.
            if (rangeEnd == s_len || rangeEnd < i + 2 || rangeEnd == maxEntityIndex) {
                i++;
                continue;
            }

            char first_char = s.charAt(i);

            if (first_char != '#') {
                String entityKey = s.substring(i, rangeEnd);
                CharSequence entityReplacement = ENTITY_MAP.get(entityKey);
                if (entityReplacement != null) {
                    if (w == null) {
                        w = new StringWriter(s.length());
                    }

                    w.append(s.substring(startEntity, i - 1));
                    w.append(entityReplacement);

                    startEntity = rangeEnd + 1;
                    i = startEntity;
                    continue;
                }

                i++;
                continue;
            }

            int numberStart = i + 1;
            int radix = 10;
            // For example, "&#960;" parses 960 in base 10, while "&#x3C0;" skips the x and parses
            // 3C0 in base 16. Both give π.
            char second_char = s.charAt(numberStart);
            if (second_char == 'x' || second_char == 'X') {
                numberStart++;
                radix = 16;
            }

            int entityValue;
            try {
                entityValue = Integer.parseInt(s.substring(numberStart, rangeEnd), radix);
            } catch (NumberFormatException e) {
                // not a numeric entity, keep the text as it is
                i = i + 1;
                continue;
            }

            if (w == null) {
                w = new StringWriter(s.length());
            }

            w.append(s.substring(startEntity, i - 1));

            // Code points beyond the 16-bit range are written as a surrogate pair.
            if (entityValue > 0xFFFF) {
                char[] chrs = Character.toChars(entityValue);
                w.write(chrs[0]);
                w.write(chrs[1]);
            } else {
                w.write(entityValue);
            }

            startEntity = rangeEnd + 1;
            i = startEntity;
        }
    }
}
