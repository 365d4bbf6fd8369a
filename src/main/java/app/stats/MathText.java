/*
 * Static text and number helpers shared by the solvers. Builders wrap values in the app's power,
 * subscript and italic markers. Other helpers clean input tokens, compare and flip relation
 * symbols, and find factors, rounding and evenly spaced sequences. extractParts pulls signed terms
 * with a subscript base out of an expression by regex. precision feeds the tolerances and the
 * rounding that sequence applies.
 */
package app.stats;

import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathText{

    public static int precision = 10;
    /**
     * Computed once when the class loads from precision, so 10 gives 1e-10 and 1e-12. Assigning
     * precision later does not update these.
     */
    public static double tolerance = Math.pow(10, -precision);
    public static double smallTolerance = Math.pow(10, -(precision + 2));

    public static String closeParen = ")";
    public static String openPower = "^(";
    public static String openSubscript = "_(";
    public static String bracketPattern = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    public static String subscriptPattern = "(\\d+|\\d+\\.\\d+)(?=_\\(\\w+\\))";
    public static String plus = "+", minus = "-", slash = "/", times = "*";
    public static String[] additiveOps = { plus, minus };
    public static String[] multiplicativeOps = { times, slash };

    public static String timesEntity = "&times;", arrowEntity = " &#8594 ", spaceEntity = "&nbsp";

    public static String equals = "=", greater = ">", less = "<";
    public static String greaterOrEqual = ">=", lessOrEqual = "<=";

    /**
     * Prepends "+" when the first character is a digit so every term carries a sign. For example,
     * "3_(10)-2_(5)" becomes "+3_(10)-2_(5)", which keeps the signs matched by position with the
     * numbers in extractParts.
     */
    public static String prefixIfDigit(String matrix) {
        if (matrix.length() == 0) return matrix;
        boolean isDigit = Character.isDigit(matrix.charAt(0));
        return isDigit ? plus + matrix : matrix;
    }

    public static String subscript(Object value){ return subscriptWithBase(value, null); }

    /**
     * A null base defaults to 10, so subscript(5) yields "5_(10)".
     */
    public static String subscriptWithBase(Object value, Object baseValue){
        if (baseValue == null) baseValue = 10;
        return value.toString() + openSubscript + baseValue.toString() + closeParen;
    }

    public static String italic(Object value){
        String q = "_";
        return "*" + q + value.toString() + "*" + q;
    }

    public static String equation(Object lhs, Object rhs){ return lhs.toString() + " = " + rhs; }

    public static String sum(Object lhs, Object rhs){ return binary(lhs, rhs, plus); }

    public static String binary(Object lhs, Object rhs, String separator){
        return lhs.toString() + " " + separator + " " + rhs;
    }

    public static String power(Object lhs, Object rhs){
        return lhs.toString() + openPower + rhs.toString() + closeParen;
    }

    public static String stripSpaces(String text){ return text.replace(" ", ""); }

    public static String[] cleanTokens(String[] tokens){ return cleanTokensOpt(tokens, true); }

    /**
     * Trims each token, optionally removes inner spaces, and drops tokens that end up empty. The
     * result can therefore be shorter than the input, or empty.
     */
    public static String[] cleanTokensOpt(String[] tokens, boolean strip){
        int count = tokens.length;
        List<String> eqs = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            String matrix = tokens[i].trim();
            if (strip) matrix = MathText.stripSpaces(matrix);
            if (matrix.equals("")) continue;
            eqs.add(matrix);
        }
        return NumberUtils.toStringArray(eqs);
    }

    /**
     * Compares doubles exactly, with no tolerance. An unrecognized relation string gives false.
     */
    public static boolean compare(double value1, double value2, String relation){
        if (relation.equals(equals)) return (value1 == value2);
        if (relation.equals(less))  return (value1 < value2);
        if (relation.equals(lessOrEqual)) return (value1 <= value2);
        if (relation.equals(greater)) return (value1 > value2);
        else if (relation.equals(greaterOrEqual)) return (value1 >= value2);
        return false;
    }

    /**
     * The decimal places passed to NumberUtils.round are precision, raised by the order of
     * magnitude once that is positive. With precision 10, 0.3 (magnitude 0) passes 10 and 1234.5
     * (magnitude 4) passes 14.
     */
    public static double roundSignificant(double value, int precision){
        int exp = orderOfMagnitude(value);
        int order = Math.max(precision, exp + precision);
        return NumberUtils.round(value, order);
    }

    /**
     * Works on the absolute value and returns factors unsorted, always starting with 1 and the
     * number itself; values up to 3 return just those two. Trace for 12: i=2 adds 2 and 6, i=3
     * adds 3 and 4, then i=4 stops, giving [1,12,2,6,3,4].
     */
    public static List<Integer> factors(int value){
        int num = Math.abs(value);
        List<Integer> results = new ArrayList<Integer>();
        results.add(1);
        results.add(num);
        if (num <= 3) return results;
        int half = num / 2 + 1;
        int max = half;
        int b;
        int start = 2;
        for (int i = start; i < half; i++) {
            b = num / i;
            // max holds the previous quotient, so the loop stops once i passes it, since divisor
            // pairs would only repeat from there.
            if (i + 1 > max) break;
            max = b;
            if (num % i == 0){
                if (results.contains(i) != true) results.add(i);
                // The i != b check keeps a square root from being added twice; for 16, i=4 gives
                // b=4.
                if (i != b) results.add(b);
            }
        }
        return results;
    }

    public static List<String> findAll(String matrix, String pattern){
        List<String> digits = new ArrayList<String>();
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(matrix);
        // add matcher groups to the list
        while (m.find()) {
            String val = m.group(0);
            digits.add(val);
        }
        return digits;
    }

    /**
     * Returns 1 at once if any value is zero or not a whole number. Otherwise each value's factor
     * list is narrowed through NumberUtils.intersection, and the largest survivor is returned. For
     * [12,18], the factors {1,12,2,6,3,4} and {1,18,2,9,3,6} share {1,2,3,6}, so the result is 6.
     */
    public static <T> int commonFactor(List<T> array){
        List<Integer> list = new ArrayList<Integer>();
        int len = array.size();
        for (T digit : array){
            int matrix = NumberUtils.toInt(digit);
            double decimal = NumberUtils.toDouble(digit);
            if (matrix == 0) return 1;
            if (decimal != matrix) return 1;
            List<Integer> factors = factors(matrix);

            if (list.size() == 0){
                list = factors;
            } else{
                list = NumberUtils.intersection(list, factors);
            }

        }
        // find the largest value in the list:
        Integer value = NumberUtils.max(list);
        return value;
    }

    /**
     * Gives the digit count before the decimal point when |value| is 1 or more: 1234.5 gives
     * floor(3.09+1)=4, while 0.05 gives floor(-1.30+1)=-1. Zero is handled first because log10(0)
     * is negative infinity.
     */
    public static int orderOfMagnitude(double value){
        if (value == 0) return 0;
        return NumberUtils.toInt(Math.floor(Math.log10(Math.abs(value)) + 1));
    }

    public static List<Integer> negateAll(List<Integer> array){ return negate(array, true); }

    /**
     * With inplace true, result is the same list as array, so the negations are appended after the
     * originals: [2,-3] becomes [2,-3,-2,3]. With false, a new list holds only the negations. len
     * is read before the loop, so it ends.
     */
    public static List<Integer> negate(List<Integer> array, boolean inplace){
        List<Integer> result = new ArrayList<Integer>();
        if (inplace) result = array;
        int len = array.size();
        for (int i = 0; i < len; i++){
            int value = array.get(i);
            result.add(value * -1);
        }
        return result;
    }

    public static String flipSign(String relation){ return flipOperator(relation, -1); }
    /**
     * Only a negative ratio changes the relation, and "=" stays "=". Any relation not matched
     * above, including "<=", falls into the last branch and yields ">=".
     */
    public static String flipOperator(String relation, double ratio){
        if (ratio >= 0) return relation;

        if (relation.equals(equals)){
            return relation;
        } else if (relation.equals(greater)){
            return less;
        } else if (relation.equals(less)){
            return greater;
        } else if (relation.equals(greaterOrEqual)){
            return lessOrEqual;
        } else{
            return greaterOrEqual;
        }
    }

    /**
     * delta is h when that is nonzero; otherwise length points are spread evenly. For start 0, end
     * 1, length 5 and h 0, delta is 0.25 and len is 5, giving 0, 0.25, 0.5, 0.75, 1. Each value
     * after the first goes through roundSignificant to trim floating drift. A positive delta with
     * end below start yields only [start].
     */
    public static List<Double> sequence(double start, double end, int length, double h){
        List<Double> list = new ArrayList<Double>();
        double delta = h == 0 ? (end - start) / (length - 1) : h;
        int len = NumberUtils.toInt(Math.round((end - start)  / delta) + 1);
        double value = start;
        list.add(value);
        if (delta > 0 && end < start) return list;
        for (int i = 0; i < (len - 1); i++){
            value += delta;
            list.add(roundSignificant(value, precision));
        }
        return list;
    }

    /**
     * An empty sign counts as "+", so like signs give "+" and unlike signs give "-".
     */
    public static String signMatch(String sign1, String sign2){
        if (sign1.equals("")) sign1 = plus;
        if (sign2.equals("")) sign2 = plus;

        boolean isPositive = sign1.equals(sign2);
        return isPositive ? plus : minus;
    }

    public static Map<String, List<String>> extractTerms(String value){
        // The default number pattern takes a run of digits directly followed by a "_(base)"
        // subscript.
        return extractTermsWith(value, "\\d+(?=_\\(\\w+\\))");
    }

    public static Map<String, List<String>> extractTermsWith(String value, String pattern){
        String terms_pat = pattern, base_pat = "(?<=_\\()\\w+(?=\\))", signs_pat = "[+\\-*/]";
        return extractParts(value, terms_pat, base_pat, signs_pat);
    }

    /**
     * The three matchers advance in lockstep, so the i-th number, base and sign are paired by
     * position, and the loop stops when any of them runs out. For example, "3_(10)-4_(2)" is
     * prefixed to "+3_(10)-4_(2)" and yields numbers [3,4], bases [10,2] and signs [+,-].
     */
    public static Map<String, List<String>> extractParts(String matrix, String number_pattern, String base_pattern, String sign_pattern){
        matrix = MathText.prefixIfDigit(matrix);
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        List<String> digits = new ArrayList<String>();
        List<String> baseValues = new ArrayList<String>();
        List<String> signs = new ArrayList<String>();

        Pattern p1, p2, p3;
        Matcher m1, m2, m3;

        p1 = Pattern.compile(number_pattern);
        p2 = Pattern.compile(base_pattern);
        p3 = Pattern.compile(sign_pattern);

        m1 = p1.matcher(matrix);
        m2 = p2.matcher(matrix);
        m3 = p3.matcher(matrix);

        // add matcher groups to the list
        while (m1.find() && m2.find() && m3.find()) {
            String val1 = m1.group(0);
            String val2 = m2.group(0);
            String val3 = m3.group(0);
            digits.add(val1);
            baseValues.add(val2);
            signs.add(val3);
        }
        result.put("numbers", digits);
        result.put("bases", baseValues);
        result.put("signs", signs);
        return result;
    }
}
