/*
 * Generates lists of equivalent written forms ("workings") for product terms and multi-term
 * expressions, as step-by-step strings. variantsOf sends a Polynomial to buildVariants and an
 * Expression to a path that runs buildVariants on each term and joins the results additively.
 * buildVariants flattens a term and sorts its factors into numeric, unknown, expression and
 * remaining groups. Each group is folded by its own builder into a map of parallel lists (items,
 * types, connectors, powers, bases, workings); the maps are merged and written back into the
 * Polynomial, so the caller's objects are rewritten in place. The string helpers pair two lists
 * index by index, reusing the last entry of the shorter list, and drop duplicates.
 */
package app.stats;

import app.stats.Polynomial.Connector;
import app.stats.Polynomial.TermType;
import calc.functions.Function;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and no instance state; the one shared value is the compiled pattern
 * below.
 */
public class ExpressionVariants {
    /**
     * Regex taken from Expression.bracketedFunctionRegex; a string it matches in full is treated
     * as one unit that needs no extra brackets when strings are joined.
     */
    private static String numberRegex = Expression.bracketedFunctionRegex;
    /**
     * Compiled once when the class loads; being private, it is read only by matchesWhole.
     */
    private static Pattern numberPattern = Pattern.compile(numberRegex);

    /**
     * Concatenates several parallel-list maps, as built by the build*Map methods, into one map
     * with the same six keys. Null or empty maps are skipped. An empty map comes back when no
     * connectors were merged at all, and buildVariants tests for that with size().
     */
    private static Map<String, Object> mergeResults(Map<String, Object> ...group) {
        List<Object> items = new ArrayList<>();
        List<Polynomial.TermType> types = new ArrayList<>();
        List<Polynomial.Connector> connectors = new ArrayList<>();
        List<Expression> powers = new ArrayList<>();
        List<Expression> bases = new ArrayList<>();
        List<String> workings = new ArrayList<>();
        // The single empty string makes the first combineLists call pass the first group's
        // workings through joinSums with an empty left side, instead of returning them untouched.
        workings.add("");
        int count = 0;
        for (Map<String, Object> data : group) {
            if (data != null && data.size() != 0) {
                List<Polynomial.Connector> connectorList = ((List<Polynomial.Connector>) data.get("connectors"));
                if (connectorList.size() > 0) {
                    // The group's first connector is rewritten inside the group's own list through
                    // Polynomial.implicitTimes, given how many connectors came before it; for the
                    // first non-empty group count is 0.
                    connectorList.set(0, Polynomial.implicitTimes(connectorList.get(0), count));
                }
                items.addAll((List<Object>) data.get("items"));
                types.addAll((List<Polynomial.TermType>) data.get("types"));
                connectors.addAll(connectorList);
                powers.addAll((List<Expression>) data.get("powers"));
                bases.addAll((List<Expression>) data.get("bases"));
                // Workings of later groups are joined as products onto the running workings, index
                // by index.
                workings = combineLists(workings, (List<String>) data.get("workings"), Polynomial.class, false, false);
                // count tracks the connectors merged so far; it feeds implicitTimes for the next
                // group and decides below whether anything was merged.
                count += connectorList.size();
            }
        }
        Map<String, Object> results = new LinkedHashMap<>();

        // With no connectors there is nothing to write back, so the caller gets an empty map and
        // takes its other branch.
        if (count == 0) {
            return results;
        }

        results.put("items", items);
        results.put("types", types);
        results.put("connectors", connectors);
        results.put("powers", powers);
        results.put("bases", bases);
        results.put("workings", workings);

        return results;
    }


    /**
     * True only when the first match of numberPattern in str covers the whole string; a match of
     * only a prefix, or one that starts later, gives false. joinTerms and joinSums use it to skip
     * brackets around a string that already stands as one unit.
     */
    public static boolean matchesWhole(String str) {
        Matcher m = numberPattern.matcher(str);
        return m.find() && m.group(0).equals(str);
    }

    /**
     * Builds a new list in the same order; the input list is not changed.
     */
    public static List<String> wrapEach(String wrapLeft, List<String> items, String wrapRight) {
        List<String> wrappedItems = new ArrayList<>();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            wrappedItems.add(wrapLeft + items.get(i) + wrapRight);
        }
        return wrappedItems;
    }


    /**
     * Pairs the lists by index for max(len) rounds, reusing the last element of the shorter list
     * once it runs out; ["a","b","c"] and ["x"] give ["ax","bx","cx"]. When either list is empty
     * the other list object itself is returned, not a copy.
     */
    public static List<String> crossConcat(List<String> left, List<String> right) {
        List<String> results = new ArrayList<>();
        int leftLen = left.size();
        int rightLen = right.size();
        int length = Math.max(leftLen, rightLen);
        if (leftLen == 0) return right;
        if (rightLen == 0) return left;
        for (int i = 0; i < length; i++) {
            results.add(left.get(Math.min(i, leftLen - 1)) + right.get(Math.min(i, rightLen - 1)));
        }
        return results;
    }

    /**
     * The builders pass a power's variants here: each item is run through
     * HtmlFormat.fillPlaceholder with superscriptWrap, and then the prefix, an operator followed
     * by the base, is put in front.
     */
    public static List<String> prefixEach(String prefix, List<String> items) {
        List<String> prefixed = new ArrayList<>();
        for (String item : items) {
            prefixed.add(prefix + HtmlFormat.fillPlaceholder(item, HtmlFormat.superscriptWrap));
        }
        return prefixed;
    }

    /**
     * Joins two strings as an additive sum. The left side loses a leading MathText.plus. The right
     * side loses a leading multiplicative operator and, when not bracketed, gains MathText.plus
     * unless it already starts with an additive operator. Either side is bracketed on request
     * unless matchesWhole reports it is already one unit. Empty sides pass through, so
     * joinTerms(x, "") is used elsewhere only to tidy the start of x.
     */
    public static String joinTerms(String left, String right, boolean leftInBrackets, boolean rightInBrackets) {
        if (!left.equals("")) {
            if (left.substring(0, 1).equals(MathText.plus)) {
                left = left.substring(1);
            }
            if (leftInBrackets && !matchesWhole(left)) {
                left = "(" + left + ")";
            }
        }
        if (!right.equals("")) {
            if (AppUtils.contains(MathText.multiplicativeOps, "" + right.charAt(0))) {
                right = right.substring(1);
            }
            // A right term that starts with an additive operator already carries its sign; any
            // other gets MathText.plus, so left "3x" and right "2y" join as 3x, plus, 2y rather
            // than 3x2y.
            if (!rightInBrackets && !AppUtils.contains(MathText.additiveOps, "" + right.charAt(0))) {
                right = MathText.plus + right;
            }
            // The plus above is added only when rightInBrackets is false, so a sign is never
            // placed inside the brackets of a bracketed right side.
            if (rightInBrackets && !matchesWhole(right)) {
                right = "(" + right + ")";
            }
        }
        String result = left + right;
        // A leftover leading plus or times, for example when left was empty, is removed so the sum
        // never starts with either operator.
        if (result.length() > 0 && (result.substring(0, 1).equals(MathText.plus) || result.substring(0, 1).equals(MathText.times))) {
            result = result.substring(1);
        }
        return result;
    }


    /**
     * Adds two exponents of the same base into pow1 and returns it. A null power counts as 1, and
     * a power whose connector is DIVIDE is negated first: x squared times x cubed gives 2 + 3 = 5,
     * while x squared divided by x cubed gives 2 + (-3) = -1. Because the sign now lives in the
     * power, callers then set the slot's connector to TIMES. pow1, and pow2 when c2 is DIVIDE, are
     * changed in place.
     */
    private static Expression combineFactors(Expression pow1, Expression pow2, Connector c1, Connector c2, Polynomial t) {
        pow1 = pow1 == null ? new Expression("1", t.listener) : pow1;
        pow2 = pow2 == null ? new Expression("1", t.listener) : pow2;
        if (c1 == Connector.DIVIDE) pow1.negateSign();
        if (c2 == Connector.DIVIDE) pow2.negateSign();
        pow1.add(pow2);
        return pow1;
    }

    /**
     * Joins two strings as a product. A leading MathText.minus on exactly one side gives the
     * result a leading minus; on both sides or neither it gives no sign. Leading additive
     * operators are then stripped. When the left side is non-empty, a right side not starting with
     * a multiplicative operator gets MathText.times in front. Example: "-2" and "-x" give 2,
     * times, x with no sign, while "-2" and "x" give minus, 2, times, x.
     */
    public static String joinSums(String left, String right, boolean leftInBrackets, boolean rightInBrackets) {
        // The sign is taken from the leading characters before any cleanup
        String sign1 = left.length() > 0 && left.substring(0, 1).equals(MathText.minus) ? MathText.minus : "+";
        String sign2 = right.length() > 0 && right.substring(0, 1).equals(MathText.minus) ? MathText.minus : "+";
        // The minus signs themselves are stripped below, so only this combined sign survives in
        // the result.
        String sign = !sign1.equals(sign2) ? MathText.minus : "";
        // A sign directly before a multiplicative operator is dropped because the overall sign is
        // already held in sign; "-/3" becomes "/3".
        left = left.replace("+*", "*").replace("-*", "*").replace("+/", "/").replace("-/", "/");
        right = right.replace("+*", "*").replace("-*", "*").replace("+/", "/").replace("-/", "/");
        if (left.length() > 0) {
            if (AppUtils.contains(MathText.additiveOps, left.substring(0, 1))) left = left.substring(1);
            if (left.length() > 0 && left.substring(0, 1).equals(MathText.times)) {
                left = left.substring(1);
            }
            if (leftInBrackets && left.substring(0, 1).equals(MathText.times)) {
                left = left.substring(1);
            }
            if (leftInBrackets && !matchesWhole(left)) {
                left = "(" + left + ")";
            }
        }
        if (right.length() > 0) {
            if (AppUtils.contains(MathText.additiveOps, right.substring(0, 1))) {
                right = right.substring(1);
            }
            // A right side that starts with its own times or divide keeps that operator, so "a"
            // and "/b" join as a/b. Times is added only when there is a left side to multiply.
            if (!rightInBrackets && left.length() > 0 && !AppUtils.contains(MathText.multiplicativeOps, right.substring(0, 1))) {
                right = MathText.times + right;
            }
            // A bracketed right side loses its leading times and gets no times in front, so it
            // joins the left side by juxtaposition and the operator never ends up inside the
            // brackets.
            if (rightInBrackets && right.substring(0, 1).equals(MathText.times)) {
                right = right.substring(1);
            }
            if (rightInBrackets && !matchesWhole(right)) {
                right = "(" + right + ")";
            }
        }

        String result = sign + left + right;
        // Any leading plus or times still present is removed so the product never begins with
        // either operator.
        if (result.length() > 0 && (result.substring(0, 1).equals(MathText.plus) || result.substring(0, 1).equals(MathText.times))) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * Joins one string with every entry of items. combineLists reuses the last element of the
     * shorter list, so a one-element list pairs its item with each entry. When items is empty, the
     * one-element list holding item is returned.
     */
    public static List<String> prependAndCombine(String item, List<String> items, Class delim, boolean innerBrackets, boolean outerBrackets) {
        List<String> _items = new ArrayList<>();
        _items.add(item);
        return combineLists(_items, items, delim, innerBrackets, outerBrackets);
    }

    /**
     * Same as prependAndCombine with the single item on the right, so it is joined after each
     * entry; an empty items list gives back a list holding just item.
     */
    public static List<String> appendAndCombine(List<String> items, String item, Class delim, boolean innerBrackets, boolean outerBrackets) {
        List<String> _items = new ArrayList<>();
        _items.add(item);
        return combineLists(items, _items, delim, innerBrackets, outerBrackets);
    }

    /**
     * Joins two lists entry by entry for max(len) rounds, reusing the last entry of the shorter
     * list. joinSums is used when delim is Polynomial.class, and joinTerms for any other class. An
     * empty side returns the other list object unchanged, with no bracketing or sign tidying
     * applied. Example: ["a","b","c"] and ["x"] give join(a,x), join(b,x), join(c,x).
     */
    public static List<String> combineLists(List<String> left, List<String> right, Class delim, boolean leftInBrackets, boolean rightInBrackets) {
        List<String> combinedList = new ArrayList<>();
        int leftLen = left.size();
        int rightLen = right.size();
        int length = Math.max(leftLen, rightLen);
        String term;
        if (leftLen == 0) return right;
        if (rightLen == 0) return left;
        for (int i = 0; i < length; i++) {
            String leftTerm = left.get(Math.min(i, leftLen - 1));
            String rightTerm = right.get(Math.min(i, rightLen - 1));
            if (delim.equals(Polynomial.class)) {
                term = joinSums(leftTerm, rightTerm, leftInBrackets, rightInBrackets);
            } else {
                term = joinTerms(leftTerm, rightTerm, leftInBrackets, rightInBrackets);
            }
            // Duplicates are dropped as they appear, so each string keeps the position where it
            // first appeared.
            if (!combinedList.contains(term)) {
                combinedList.add(term);
            }
        }
        return combinedList;
    }

    public static List<String> dedupeSigns(List<String> items) {
        List<String> deduped = new ArrayList<>();
        for (String item : items) {
            item = item.replace("+*", "+").replace("-*", "-").replace("/*", "/");
            if (!deduped.contains(item)) {
                deduped.add(item);
            }
        }
        return deduped;
    }

    /**
     * Lists equivalent written forms of a polynomial or an expression.
     * The second argument is not used.
     */
    public static List<String> variantsOf(Object expr, Object specialSauce) {
        // getClass().equals matches the exact class only; any other object, a subclass of
        // Polynomial included, takes the Expression path and is cast to Expression.
        if (expr.getClass().equals(Polynomial.class)) {
            return variantsOfTree((Polynomial)expr);
        } else {
            return variantsOfExpression((Expression)expr);
        }
    }


    /**
     * For an expression with variables, joins each term's variant list additively. It then records
     * the string after each in-place step on expr: flattening, combining like terms, flattening
     * again and removing zero terms. expr is left in its simplified form. An expression with no
     * variables is evaluated instead, and its evaluation steps are returned.
     */
    private static List<String> variantsOfExpression(Expression expr) {
        List<String> variants = new ArrayList<>();
        String original = expr.toString();

        // With no variables, the steps come from evaluating a fresh Expression built from the same
        // string with true as its second argument; the list returned is tmp.options.steps.
        if (expr.variables().size() == 0) {
            variants.add(original);
            Expression tmp = new Expression(expr.toString(), true);
            tmp.evaluate(null);
            List<String> resultSteps = tmp.options.steps;
            // expr is evaluated with options.enabled set to false for that call only and restored
            // afterwards, so the caller's flag keeps its value.
            boolean tmpEnabled = expr.options.enabled;
            expr.options.enabled = false;
            expr.evaluate(null);
            expr.options.enabled = tmpEnabled;
            return resultSteps;
        }

        // One empty string, so the first term's variants are joined onto it through joinTerms
        // rather than returned as they are.
        variants.add("");
        int termCount = expr.termCount();
        for (int i = 0; i < termCount; i++) {
            // Each term is a Polynomial run through buildVariants with depth equal to the term
            // count, so with two or more terms, variants that still hold an expression factor come
            // back bracketed. The i-th variant of the sum joins the i-th variant of each term,
            // reusing a term's last variant once its list runs out.
            variants = combineLists(variants, variantsOfTreeDepth(expr.terms.get(i), termCount), Expression.class, false, false);
        }

        // The raw original string is checked, and its tidied form is put at index 0 so the chain
        // starts from the unchanged expression.
        if (!variants.contains(original)) {
            variants.add(0, joinTerms(original, "", false, false));
        }

        // Each step below changes expr itself. A snapshot is added only when it is not already a
        // variant, so the list reads as a chain from the original to the simplified form.
        expr.flattenTerms();
        String flat = expr.toString();
        if (!variants.contains(flat)) {
            variants.add(joinTerms(flat, "", false, false));
        }

        expr.combineLikeTerms();
        String combined = expr.toString();
        if (!variants.contains(combined)) {
            variants.add(joinTerms(combined, "", false, false));
        }

        // Flattening again and removing zero terms come after combining like terms, so
        // removeZeroTerms sees the combined result.
        expr.flattenTerms();
        String flattened = expr.toString();
        if (!variants.contains(flattened)) {
            variants.add(joinTerms(flattened, "", false, false));
        }

        expr.removeZeroTerms();
        String removedZeroTerms = expr.toString();
        if (!variants.contains(removedZeroTerms)) {
            variants.add(joinTerms(removedZeroTerms, "", false, false));
        }

        // Snapshots are compared raw but stored tidied, so equal tidied strings can appear twice
        // until dedupeSigns removes them.
        return dedupeSigns(variants);
    }


    /**
     * A whole polynomial is built at depth 1, so its final variants are never bracketed for use
     * inside a sum.
     */
    private static List<String> variantsOfTree(Polynomial equation) {
        return buildVariants(equation, 1, 0);
    }

    /**
     * depth is the term count of the enclosing expression; any value above 1 makes buildVariants
     * bracket variants that still hold an expression factor.
     */
    private static List<String> variantsOfTreeDepth(Polynomial subequation, int depth) {
        return buildVariants(subequation, depth, 0);
    }

    /**
     * Builds the variant chain for one product term and rewrites equation in place to its
     * simplified form. Factors are sorted into groups, folded by the group builders, merged and
     * written back. The steps reported by reducePowers, simplify and reduceFraction follow, then
     * the normalized form. The original string and the group-ordered string are inserted at
     * positions 0 and 1 when absent.
     */
    private static List<String> buildVariants(Polynomial equation, int depth, int fromIdx) {
        List<String> variants = new ArrayList<>();
        variants.add("");
        // Captured before any change, since every later step mutates equation.
        String original = equation.toString();

        equation.flattenExpressions();

        // Negative signs are pulled out of the factors first; getSign below reads the collected
        // sign, which is later joined onto every variant.
        equation.extractNegativeSigns();

        int end = equation.termCount();

        List<Object> coRootItems = new ArrayList<>();
        List<Polynomial.TermType> types = new ArrayList<>();
        List<Expression> powers = new ArrayList<>();
        List<Expression> bases = new ArrayList<>();
        List<Polynomial.Connector> connectors = new ArrayList<>();
        coRootItems.add(1);
        types.add(Polynomial.TermType.INTEGER);
        powers.add(null);
        bases.add(null);
        connectors.add(Polynomial.Connector.NONE);
        String sign = equation.getSign();

        List<Object> numberItems = new ArrayList<>();
        List<Polynomial.TermType> numberTypes = new ArrayList<>();
        List<Polynomial.Connector> numberConnectors = new ArrayList<>();
        List<Expression> numberPowers = new ArrayList<>();
        List<Expression> numberBases = new ArrayList<>();

        List<Object> unknownItems = new ArrayList<>();
        List<Polynomial.TermType> unknownTypes = new ArrayList<>();
        List<Polynomial.Connector> unknownConnectors = new ArrayList<>();
        List<Expression> unknownPowers = new ArrayList<>();
        List<Expression> unknownBases = new ArrayList<>();

        List<Object> unaryItems = new ArrayList<>();
        List<Polynomial.TermType> unaryTypes = new ArrayList<>();
        List<Polynomial.Connector> unaryConnectors = new ArrayList<>();
        List<Expression> unaryPowers = new ArrayList<>();
        List<Expression> unaryBases = new ArrayList<>();

        List<Object> exprItems = new ArrayList<>();
        List<Polynomial.TermType> exprTypes = new ArrayList<>();
        List<Polynomial.Connector> exprConnectors = new ArrayList<>();
        List<Expression> exprPowers = new ArrayList<>();
        List<Expression> exprBases = new ArrayList<>();

        // Each factor goes to exactly one group. Within a group the five lists stay aligned by
        // index, which the builders and appendAll rely on.
        for (int i = 0 ; i < end; i++) {
            Polynomial.TermType type = equation.getTypes().get(i);
            Object item = equation.getItems().get(i);
            Expression pow = equation.getPowers().get(i);
            Expression base = equation.getBases().get(i);
            Polynomial.Connector connector = equation.getConnectors().get(i);

            // numericTypes is checked first, so a type listed there never reaches the UNKNOWN or
            // EXPRESSION branches.
            if (AppUtils.contains(Polynomial.numericTypes, type)) {
                numberItems.add(item);
                numberPowers.add(pow);
                numberTypes.add(type);
                numberBases.add(base);
                numberConnectors.add(connector);
            } else if (type == Polynomial.TermType.UNKNOWN) {
                unknownItems.add(item);
                unknownPowers.add(pow);
                unknownTypes.add(type);
                unknownBases.add(base);
                unknownConnectors.add(connector);
            } else if (type == Polynomial.TermType.EXPRESSION) {
                int mult = 1;
                // Only a single-term power with an integer coefficient is expanded; any other
                // power stays attached to one copy of the factor.
                if (pow != null && pow.isSingleTerm()) {
                    double coef = pow.singleCoefficient();
                    if (Polynomial.typeOfValue(coef) == Polynomial.TermType.INTEGER) {
                        // An integer power is expanded into repeated factors
                        mult = NumberUtils.toInteger(coef);
                        // A negative power flips the connector once and expands by its absolute
                        // value: (x+1) with power -2 under TIMES becomes two copies of (x+1), each
                        // under the inverted connector. A power of 0 adds no copies, so the factor
                        // disappears.
                        if (mult < 0) {
                            connector = Polynomial.invertConnector(connector);
                            mult = java.lang.Math.abs(mult);
                        }
                        for (int j = 0; j < mult; j++) {
                            // Each copy is a clone, so a later in-place change to one copy does
                            // not reach the others or the source item.
                            Expression itemCpy = ((Expression) item).clone();
                            Expression baseCpy = base != null ? base.clone() : null;
                            exprItems.add(itemCpy);
                            exprPowers.add(null);
                            exprTypes.add(type);
                            exprBases.add(baseCpy);
                            exprConnectors.add(connector);
                        }
                    } else {
                        exprItems.add(item);
                        exprPowers.add(pow);
                        exprTypes.add(type);
                        exprBases.add(base);
                        exprConnectors.add(connector);
                    }
                } else {
                    exprItems.add(item);
                    exprPowers.add(pow);
                    exprTypes.add(type);
                    exprBases.add(base);
                    exprConnectors.add(connector);
                }
            } else {
                unaryItems.add(item);
                unaryPowers.add(pow);
                unaryTypes.add(type);
                unaryBases.add(base);
                unaryConnectors.add(connector);
            }
        }

        // The equation is rebuilt in group order: numbers, unknowns, expressions, then the rest.
        // The string of this order is kept as the second reference variant.
        equation.clearAll();
        equation.appendAll(numberItems, numberTypes, numberPowers, numberBases,numberConnectors);
        equation.appendAll(unknownItems, unknownTypes, unknownPowers, unknownBases,unknownConnectors);
        equation.appendAll(exprItems, exprTypes, exprPowers, exprBases,exprConnectors);
        equation.appendAll(unaryItems, unaryTypes, unaryPowers, unaryBases, unaryConnectors);

        String ordered = equation.toString();

        int numberCount = numberItems.size();
        // Unknown factors get hasTail true when numeric factors exist, so a leading divide among
        // them is not given a leading 1, because the numeric product already stands in front.
        Map<String, Object> numberResults = buildPowerMap(numberItems, numberTypes, numberConnectors, numberPowers, numberBases, equation, 0);
        Map<String, Object> unknownResults = buildOtherMap(unknownItems, unknownTypes, unknownConnectors, unknownPowers, unknownBases, equation, 0, numberCount > 0);
        Map<String, Object> unaryResults = buildUnknownMap(unaryItems, unaryTypes, unaryConnectors, unaryPowers, unaryBases, equation, 0);
        // Expression factors are folded separately, as a fraction, and joined with the other
        // groups below.
        Map<String, Object> exprResults = buildProductMap(exprItems, exprTypes, exprConnectors, exprPowers, exprBases, equation, 0);

        List<String> combined;
        // Numbers, unknowns and the remaining group are merged into one non-expression part. Which
        // of the maps is empty picks the branch below.
        Map<String, Object> si = mergeResults(numberResults, unknownResults, unaryResults);

        // Only non-expression factors: their merged workings become the steps and equation becomes
        // the merged factors.
        if (si.size() > 0 && exprResults.size() == 0) {
            combined = (List<String>) si.get("workings");
            equation.clearAll();
            equation.insertFromMap(0, si);
        } else if (exprResults.size() > 0 && si.size() == 0) {
            combined = (List<String>) exprResults.get("workings");
            equation.clearAll();
            equation.insertFromMap(0, exprResults);
        } else {
            // Both parts present: each non-expression working is joined as a product with a
            // bracketed expression working.
            combined = combineLists((List<String>) si.get("workings"), (List<String>) exprResults.get("workings"), Polynomial.class, false, true);
            List<Polynomial.Connector> exprC = (List<Polynomial.Connector>) exprResults.get("connectors");
            List<Expression> exprP = (List<Expression>) exprResults.get("powers");
            List<Object> exprI = (List<Object>) exprResults.get("items");
            List<Expression> exprB = (List<Expression>) exprResults.get("bases");
            List<Polynomial.TermType> exprT = (List<Polynomial.TermType>) exprResults.get("types");
            int subLen = exprI.size();
            // When the first expression factor is multiplied and carries no power, the
            // non-expression part is multiplied into it. A Polynomial built from the merged map
            // goes to multiplyByTerm, the result replaces that first factor, its variants extend
            // the steps, and equation then holds only the expression factors.
            if (exprC.get(0) != Connector.DIVIDE && exprP.get(0) == null) {
                Polynomial p = new Polynomial(si, equation.listener);
                Expression mod = ((Expression) exprI.get(0)).multiplyByTerm(p);
                List<String> modifiedExpr = mod.extractVariants();
                combined.addAll(modifiedExpr);
                exprI.set(0, mod);
                exprResults.put("items", exprI);
                equation.clearAll();
                equation.insertFromMap(0, exprResults);
            } else {
                // Otherwise the non-expression factors are written first and the expression
                // factors appended after them.
                equation.clearAll();
                equation.insertFromMap(0, si);
                equation.appendFromMap(exprResults);
            }
        }

        // A single expression factor holding one term is unwrapped: that term's Polynomial
        // replaces the equation's contents, so a bracket around one term does not survive into the
        // later steps.
        if (equation.termCount() == 1 && equation.getTypes().get(0) == TermType.EXPRESSION && ((Expression) equation.getItems().get(0)).termCount() == 1) {
            Polynomial subtree = ((Expression) equation.getItems().get(0)).termList().get(0);
            equation.clearAll();
            equation.multiply(subtree);
        }

        List<String> finalVariants;
        // Brackets are requested only when this term sits among two or more sibling terms and
        // still holds an expression factor, so each such product stays grouped when the caller
        // joins the terms additively.
        if (depth > 1 && equation.hasExpression()) {
            // The sign from extractNegativeSigns is joined onto each step by the joinSums rule,
            // combining it with the step's own leading sign.
            finalVariants = prependAndCombine(sign, combined, Polynomial.class, false, true);
        } else {
            finalVariants = prependAndCombine(sign, combined, Polynomial.class, false, false);
        }


        // reducePowers reports through its return value whether anything changed; only then are
        // its steps added.
        if (equation.reducePowers()) {
            finalVariants.addAll(equation.getSteps());
        }
        finalVariants.addAll(equation.simplify());
        finalVariants.addAll(equation.reduceFraction());
        // Inserting the original at index 0 first guarantees at least one element, so the insert
        // at index 1 below is always in range.
        if (!finalVariants.contains(original)) {
            finalVariants.add(0, joinSums("", original, false, false));
        }
        if (!finalVariants.contains(ordered)) {
            finalVariants.add(1, joinSums("", ordered, false, false));
        }
        Polynomial finalTree = equation;
        // When the equation still holds expressions but splits into a single term, that term's own
        // Polynomial supplies the displayed form.
        if (equation.hasExpression()) {
            List<Polynomial> list = equation.toTermList();
            if (list.size() == 1) {
                finalTree = list.get(0);
            }
        }
        String simplifed = finalTree.toString();

        boolean ok = finalVariants.contains(simplifed);
        // The normalized form becomes the last variant, appended only when new.
        finalTree.normalize();
        simplifed = finalTree.toString();
        if (!finalVariants.contains(simplifed)) {
            finalVariants.add(joinSums("", simplifed, false, false));
        }

        // When the last variant repeats the first one, only the first is kept
        int numFinalVariants = finalVariants.size();
        // This happens when the chain came back to its starting form; clearing the subList view
        // removes the entries from finalVariants itself, leaving one element.
        if (numFinalVariants > 1 && finalVariants.get(numFinalVariants - 1).equals(finalVariants.get(0))) {
            finalVariants.subList(1, numFinalVariants).clear();
        }

        // Final tidy: operator pairs are collapsed and duplicates dropped, keeping the chain
        // order.
        return dedupeSigns(finalVariants);
    }

    /**
     * Folds expression factors into a fraction. Slot 0 holds the product of multiplied factors
     * whose power is absent or exactly 1, and slot 1 the product of such divided factors. Factors
     * with any other power are held from slot 2 on, with powers added for equal factors. Each
     * folded factor adds steps showing the whole product: running numerator over the running
     * denominator, then the powered factors, then the factors not yet reached. Placeholders that
     * stayed unused are removed before the final form and the power steps.
     */
    private static Map<String, Object> buildProductMap(List<Object> rootItems, List<Polynomial.TermType> types, List<Polynomial.Connector> connectors,
                                                        List<Expression> powers, List<Expression> bases, Polynomial b, int depth) {
        List<String> workings = new ArrayList<>();
        List<Object> coRootItems = new ArrayList<>();
        List<Polynomial.TermType> coRootTypes = new ArrayList<>();
        List<Polynomial.Connector> coRootConnectors = new ArrayList<>();
        List<Expression> coRootPowers = new ArrayList<>();
        List<Expression> coRootBases = new ArrayList<>();

        Map<String, Object> result = new LinkedHashMap<>();

        // Empty input gives an empty map, which buildVariants reads as having no expression
        // factors.
        if (rootItems.size() == 0) return result;

        // Slot 0 collects the numerator, slot 1 the denominator
        coRootItems.add(new Expression("1"));
        coRootTypes.add(Polynomial.TermType.EXPRESSION);
        coRootPowers.add(null);
        coRootBases.add(null);
        coRootConnectors.add(Connector.TIMES);

        coRootItems.add(new Expression("1"));
        coRootTypes.add(Polynomial.TermType.EXPRESSION);
        coRootPowers.add(null);
        coRootBases.add(null);
        coRootConnectors.add(Connector.DIVIDE);

        int length = rootItems.size();
        int positives = 0;
        int negatives = 0;
        for (int i = 0; i < length; i++) {
            List<String> combined = new ArrayList<>();
            List<String> numerators = new ArrayList<>();
            List<String> denominators = new ArrayList<>();
            // Number of factors after this one, used to render the tail not yet folded in each
            // step.
            int remaining = (length - i) - 1;
            TermType type = types.get(i);
            Expression item = (Expression) rootItems.get(i);
            Expression power = powers.get(i);
            Expression base = bases.get(i);
            Connector connector = connectors.get(i);
            boolean mutated = false;
            // Only a missing power or a single-term power with coefficient exactly 1 is folded
            // into slot 0 or 1.
            if (power == null || (power.isSingleTerm() && power.singleCoefficient() == 1)) {
                // A single-term divisor becomes a multiplier holding 1.0 divided by its
                // coefficient, so dividing by 4 turns into multiplying by 0.25 and joins the
                // numerator.
                if (connector == Connector.DIVIDE && item.isSingleTerm()) {
                    connector = Connector.TIMES;
                    item = new Expression("" + 1.0 / item.singleCoefficient(), item.options);
                }

                if (connector != Connector.DIVIDE) {
                    // The first multiplied factor replaces the placeholder 1 instead of being
                    // multiplied by it; the denominator slot below works the same way.
                    if (positives == 0) {
                        coRootItems.set(0, item);
                    } else {
                        coRootItems.set(0, ((Expression) coRootItems.get(0)).multiply(item));
                    }
                    // numerators holds the variants of the running numerator after this factor; it
                    // stays empty when the factor went to the denominator.
                    numerators = ((Expression) coRootItems.get(0)).extractVariants();
                    positives++;
                } else {
                    if (negatives == 0) {
                        coRootItems.set(1, item);
                    } else {
                        coRootItems.set(1, ((Expression) coRootItems.get(1)).multiply(item));
                    }
                    // Denominator variants are shown as 1 over the bracketed product, through
                    // joinSums with brackets on the right.
                    denominators = prependAndCombine("1/", ((Expression) coRootItems.get(1)).extractVariants(), Polynomial.class, false, true);
                    negatives++;
                }
                List<String> intermediateSteps = new ArrayList<>();
                List<String> subLists = new ArrayList<>();
                List<String> prevSteps = new ArrayList<>();
                List<String> remainingSteps = new ArrayList<>();
                if (numerators.size() > 0) {
                    intermediateSteps = numerators;
                } else {
                    // With no new numerator variants, slot 0 is rendered as it stands, carrying
                    // the sign of the Polynomial passed in.
                    Polynomial ps = new Polynomial(coRootItems.subList(0, 1), coRootTypes.subList(0, 1), coRootPowers.subList(0, 1), coRootBases.subList(0, 1), coRootConnectors.subList(0, 1), b.getSign(), null);
                    intermediateSteps.add(ps.toString());
                }
                // Before anything has been multiplied in, the numerator is left out: combined is
                // empty, so the combineLists below returns just the denominator strings.
                if (positives <= 0) {
                    intermediateSteps = combined;
                }

                if (denominators.size() > 0) {
                    subLists = denominators;
                } else {
                    Polynomial ps = new Polynomial(coRootItems.subList(1, 2), coRootTypes.subList(1, 2), coRootPowers.subList(1, 2), coRootBases.subList(1, 2), coRootConnectors.subList(1, 2));
                    subLists.add(ps.toString());
                }

                // The denominator is joined only after some factor has been divided; until then
                // slot 1 holds its placeholder 1.
                if (negatives > 0) {
                    intermediateSteps = combineLists(intermediateSteps, subLists, Polynomial.class, true, false);
                }
                // Factors held from slot 2 on are shown after the fraction, left side bracketed.
                if (coRootItems.size() > 2) {
                    Polynomial a = new Polynomial(coRootItems.subList(2, coRootItems.size()), coRootTypes.subList(2, coRootItems.size()), coRootPowers.subList(2, coRootItems.size()), coRootBases.subList(2, coRootItems.size()), coRootConnectors.subList(2, coRootItems.size()));
                    prevSteps.add(a.toString());
                    intermediateSteps = combineLists(intermediateSteps, prevSteps, Polynomial.class, true, false);
                }
                // The factors after index i are shown unchanged, so each step reads as the full
                // product.
                if (remaining > 0) {
                    Polynomial a = new Polynomial(rootItems.subList(i + 1, remaining + i + 1), types.subList(i + 1, remaining + i + 1), powers.subList(i + 1, remaining + i + 1), bases.subList(i + 1, remaining + i + 1), connectors.subList(i + 1, remaining + i + 1));
                    remainingSteps.add(a.toString());
                    intermediateSteps = combineLists(intermediateSteps, remainingSteps, Polynomial.class, true, false);
                }

                workings.addAll(intermediateSteps);
                mutated = true;
            }
            // A factor with any other power merges with an equal factor held from slot 1 on,
            // adding its power through combineFactors; otherwise it takes a new slot.
            if (!mutated) {
                int subLen = coRootItems.size();
                boolean insert = true;
                for (int j = 1; j < subLen; j++) {
                    if (item.equals(coRootItems.get(j))) {
                        insert = false;
                        coRootPowers.set(j, combineFactors(coRootPowers.get(j), power, coRootConnectors.get(j), connector, b));
                        coRootConnectors.set(j, Connector.TIMES);
                        break;
                    }
                }
                if (insert) {
                    item.extractVariants();
                    coRootItems.add(item);
                    coRootPowers.add(power);
                    coRootTypes.add(type);
                    coRootConnectors.add(connector);
                    coRootBases.add(base);
                }
            }
        }
        // No multiplied factor means slot 0 still holds the placeholder and is removed, which
        // moves the denominator to index 0. Otherwise positives is reset to 1, so from here it
        // names the denominator's index.
        if (positives == 0) {
            coRootItems.remove(0);
            coRootTypes.remove(0);
            coRootBases.remove(0);
            coRootPowers.remove(0);
            coRootConnectors.remove(0);
        } else {
            positives = 1;
        }
        // Example: with no multiplied and no divided factors, slot 0 is removed and then index 0
        // again, leaving only the powered factors.
        if (negatives == 0) {
            coRootItems.remove(positives);
            coRootTypes.remove(positives);
            coRootBases.remove(positives);
            coRootPowers.remove(positives);
            coRootConnectors.remove(positives);
        }
        Polynomial subEq = new Polynomial(coRootItems, coRootTypes, coRootPowers, coRootBases, coRootConnectors);
        List<Polynomial> ls = subEq.toTermList();
        Polynomial subEqs = subEq;
        // A product that splits into one term is shown through that term.
        if (ls.size() == 1) {
            subEqs = ls.get(0);
        }
        workings.add(joinSums("", subEqs.toString(), false, false));
        List<String> extraSteps = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("");
        int subEqLen = coRootPowers.size();
        // Each slot with a power other than 1 adds steps: the power's variants as a superscript
        // after the bracketed factor, between the factors before and after it. Powers of exactly 1
        // are cleared to null as the loop runs, so later prev strings show those factors without
        // them.
        for (int i = 0; i < subEqLen; i++) {
            Expression coPow = coRootPowers.get(i);
            if (coPow != null && coPow.isSingleTerm() && coPow.singleCoefficient() == 1) {
                coRootPowers.set(i, null);
                continue;
            }
            if (coPow == null) {
                continue;
            }

            List<String> steps = coPow.extractVariants();
            List<String> prev = new ArrayList<>();
            List<String> running = new ArrayList<>();
            List<String> subsequent = new ArrayList<>();
            List<String> result1 = new ArrayList<>();

            if (i > 0) {
                Polynomial eq = new Polynomial(coRootItems.subList(0, i), coRootTypes.subList(0, i), coRootPowers.subList(0, i), coRootBases.subList(0, i), coRootConnectors.subList(0, i));
                prev.add(eq.toString());
            }

            String multsymbol = MathText.times;
            if (coRootConnectors.get(i) == Connector.DIVIDE) {
                multsymbol = MathText.slash;
            }
            // Expression factors are bracketed before the superscript; the numeric and other
            // builders leave this bracket out.
            List<String> finalSteps = prefixEach(multsymbol + "(" + coRootItems.get(i).toString() + ")", steps);

            result1 = combineLists(prev, finalSteps, Polynomial.class, false, false);

            if (i < subEqLen - 1) {
                // The end index works out to subEqLen, so this covers every slot after i.
                Polynomial eq = new Polynomial(coRootItems.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootTypes.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootPowers.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootBases.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootConnectors.subList(i + 1, (subEqLen - i - 1) + i + 1));
                subsequent.add(eq.toString());
                result1 = combineLists(result1, subsequent, Polynomial.class, false, false);
            }

            workings.addAll(result1);
        }

        result.put("items", coRootItems);
        result.put("types", coRootTypes);
        result.put("connectors", coRootConnectors);
        result.put("powers", coRootPowers);
        result.put("bases", coRootBases);
        result.put("workings", workings);
        return result;
    }

    /**
     * Folds numeric factors. Each factor with no power or a single-term power is evaluated and
     * multiplied or divided into a running product held in slot 0, which starts at 1. Factors with
     * other powers are kept after it and merged with an equal base by adding powers. Example: 2,
     * then 3 with power 2, then 4 under DIVIDE give 1·2 = 2, 2·9 = 18, 18/4 = 4.5.
     */
    private static Map<String, Object> buildPowerMap(List<Object> rootItems, List<Polynomial.TermType> types, List<Polynomial.Connector> connectors,
                                                     List<Expression> powers, List<Expression> bases, Polynomial b, int depth) {
        List<String> workings = new ArrayList<>();
        List<Object> coRootItems = new ArrayList<>();
        List<Polynomial.TermType> coRootTypes = new ArrayList<>();
        List<Polynomial.Connector> coRootConnectors = new ArrayList<>();
        List<Expression> coRootPowers = new ArrayList<>();
        List<Expression> coRootBases = new ArrayList<>();

        LinkedHashMap<String, Object> result = new LinkedHashMap<>();

        if (rootItems.size() == 0) return result;

        coRootItems.add(1);
        coRootTypes.add(Polynomial.TermType.INTEGER);
        coRootPowers.add(null);
        coRootBases.add(null);
        coRootConnectors.add(Connector.NONE);

        int length = rootItems.size();
        int remaining = 0;
        for (int i = 0; i < length; i++) {
            double base = 0;
            TermType type = types.get(i);
            Object item = rootItems.get(i);
            Expression pow = powers.get(i);
            Expression bas = bases.get(i);
            Connector connector = connectors.get(i);
            int subLen = coRootItems.size();
            boolean insert = true;
            boolean mutated = false;
            // Every numeric item is converted before the power check; the value is also the key
            // for matching equal bases below.
            base = NumberUtils.toDouble(item);
            if (pow == null || pow.isSingleTerm()) {
                // A single-term power is applied through its coefficient alone with Math.pow.
                if (pow != null)  base = Math.pow(base, pow.singleCoefficient());
                // NONE, the first factor's connector, multiplies like TIMES; any other connector
                // divides.
                if (connector == Connector.NONE || connector == Connector.TIMES) {
                    double newval = NumberUtils.toDouble(coRootItems.get(0)) * base;
                    coRootItems.set(0, newval);
                    // The value rounded to MathText.precision is stored only when
                    // NumberUtils.toInteger gives different results for the raw and rounded
                    // values; otherwise the raw double stays.
                    if (NumberUtils.toInteger(newval) != NumberUtils.toInteger(NumberUtils.round(newval, MathText.precision))) {
                        coRootItems.set(0, NumberUtils.round(newval, MathText.precision));
                    }
                } else {
                    double newval = NumberUtils.toDouble(coRootItems.get(0)) / base;
                    coRootItems.set(0, newval);
                    if (NumberUtils.toInteger(newval) != NumberUtils.toInteger(NumberUtils.round(newval, MathText.precision))) {
                        coRootItems.set(0, NumberUtils.round(newval, MathText.precision));
                    }
                }
                // Counts the factors folded into slot 0.
                remaining++;
                mutated = true;
            }
            if (!mutated) {
                // j starts at 1, so the running product in slot 0 is never matched; bases compare
                // as doubles with ==.
                for (int j = 1; j < subLen; j++) {
                    if (base == NumberUtils.toDouble(coRootItems.get(j)).doubleValue()) {
                        insert = false;
                        coRootPowers.set(j, combineFactors(coRootPowers.get(j), pow, coRootConnectors.get(j), connector, b));
                        coRootConnectors.set(j, Connector.TIMES);
                        break;
                    }
                }
                if (insert) {
                    coRootItems.add(item);
                    coRootPowers.add(pow);
                    coRootTypes.add(type);
                    coRootConnectors.add(connector);
                    coRootBases.add(bas);
                }
            }
        }
        // If nothing was folded, slot 0 still holds its placeholder 1 and is dropped, unless the
        // next slot is joined by TIMES.
        if (remaining == 0 && coRootItems.size() > 1 && coRootConnectors.get(1) != Connector.TIMES) {
            coRootItems.remove(0);
            coRootPowers.remove(0);
            coRootTypes.remove(0);
            coRootConnectors.remove(0);
            coRootBases.remove(0);
        }
        Polynomial subEq = new Polynomial(coRootItems, coRootTypes, coRootPowers, coRootBases, coRootConnectors);
        workings.add(joinSums("", subEq.toString(), false, false));
        List<String> extraSteps = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("");
        int subEqLen = coRootPowers.size();
        for (int i = 0; i < subEqLen; i++) {
            Expression coPow = coRootPowers.get(i);
            if (coPow != null && coPow.isSingleTerm() && coPow.singleCoefficient() == 1) {
                coRootPowers.set(i, null);
                continue;
            }
            if (coPow == null) {
                continue;
            }
            List<String> steps = coPow.extractVariants();
            List<String> prev = new ArrayList<>();
            List<String> running = new ArrayList<>();
            List<String> subsequent = new ArrayList<>();
            List<String> result1 = new ArrayList<>();

            if (i > 0) {
                Polynomial eq = new Polynomial(coRootItems.subList(0, i), coRootTypes.subList(0, i), coRootPowers.subList(0, i), coRootBases.subList(0, i), coRootConnectors.subList(0, i));
                prev.add(eq.toString());
            }

            String multsymbol = MathText.times;
            if (coRootConnectors.get(i) == Connector.DIVIDE) {
                multsymbol = MathText.slash;
            }
            // The numeric base is written without brackets, unlike in buildProductMap.
            List<String> finalSteps = prefixEach(multsymbol + coRootItems.get(i).toString(), steps);

            result1 = combineLists(prev, finalSteps, Polynomial.class, false, false);

            if (i < subEqLen - 1) {
                Polynomial eq = new Polynomial(coRootItems.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootTypes.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootPowers.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootBases.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootConnectors.subList(i + 1, (subEqLen - i - 1) + i + 1));
                subsequent.add(eq.toString());
                result1 = combineLists(result1, subsequent, Polynomial.class, false, false);
            }

            workings.addAll(result1);
        }

        Map<String, Object> results = new LinkedHashMap<>();
        results.put("items", coRootItems);
        results.put("types", coRootTypes);
        results.put("connectors", coRootConnectors);
        results.put("powers", coRootPowers);
        results.put("bases", coRootBases);
        results.put("workings", workings);

        return results;
    }

    /**
     * Folds the remaining group through buildGenericMap with hasTail true, so no leading 1 is ever
     * inserted for it.
     */
    private static Map<String, Object> buildUnknownMap(List<Object> rootItems, List<Polynomial.TermType> types, List<Polynomial.Connector> connectors,
                                       List<Expression> powers, List<Expression> bases, Polynomial b, int depth) {
        return buildGenericMap(rootItems, types, connectors, powers, bases, b, depth, true);
        }

    /**
     * Each item's Function.describe(null) strings, with the power as a superscript and a slash
     * under DIVIDE, are shown between the factors before and after it; these steps come before any
     * merging. Equal items, compared with equals from index 0, then share one slot with added
     * powers. A divided first factor gets a 1 under NONE in front when hasTail is false. Power
     * steps follow as in the other builders.
     */
    private static Map<String, Object> buildGenericMap(List<Object> rootItems, List<Polynomial.TermType> types, List<Polynomial.Connector> connectors,
                                       List<Expression> powers, List<Expression> bases, Polynomial b,int depth, boolean hasTail) {
        List<String> workings = new ArrayList<>();
        List<Object> coRootItems = new ArrayList<>();
        List<Polynomial.TermType> coRootTypes = new ArrayList<>();
        List<Polynomial.Connector> coRootConnectors = new ArrayList<>();
        List<Expression> coRootPowers = new ArrayList<>();
        List<Expression> coRootBases = new ArrayList<>();

        Map<String, Object> map = new LinkedHashMap<>();

        if (rootItems.size() == 0) return map;

        List<String> results = new ArrayList<>();
        int length = rootItems.size();
        for (int i = 0; i < length; i++) {
            TermType type = types.get(i);
            Object base = rootItems.get(i);
            Expression pow = powers.get(i);
            Expression bas = bases.get(i);
            Connector connector = connectors.get(i);
            int remaining = (length - i) - 1;

            List<String> preceding = new ArrayList<>();
            // Every item in this group must be a Function; any other object fails the cast.
            Function function = (Function) base;
            List<String> replacement = function.describe(null);

            if (i > 0) {
                Polynomial eq = new Polynomial(rootItems.subList(0, i), types.subList(0, i), powers.subList(0, i), bases.subList(0, i), connectors.subList(0, i));
                preceding.add(eq.toString());
            }
            if (pow != null) {
                List<String> tmp = new ArrayList<>();
                for (String rep : replacement) {
                    tmp.add(rep + HtmlFormat.fillPlaceholder(pow.toString(), HtmlFormat.superscriptWrap));
                }
                replacement = tmp;
            }
            if (connector == Connector.DIVIDE) {
                // prependAndCombine puts "/" before each description, so the divided factor reads
                // as a division inside the joined product.
                results = combineLists(preceding, prependAndCombine("/", replacement, Polynomial.class, false, false), Polynomial.class, false, false);
            } else {
                results = combineLists(preceding, replacement, Polynomial.class, false, false);
            }


            if (i < length - 1) {
                Polynomial a = new Polynomial(rootItems.subList(i + 1, remaining + i + 1), types.subList(i + 1, remaining + i + 1), powers.subList(i + 1, remaining + i + 1), bases.subList(i + 1, remaining + i + 1), connectors.subList(i + 1, remaining + i + 1));
                results = appendAndCombine(results, a.toString(), Polynomial.class, false, false);
            }
            workings.addAll(results);

            int subLen = coRootItems.size();
            boolean insert = true;
            for (int j = 0; j < subLen; j++) {
                if (base.equals(coRootItems.get(j))) {
                    insert = false;
                    coRootPowers.set(j, combineFactors(coRootPowers.get(j), pow, coRootConnectors.get(j), connector, b));
                    coRootConnectors.set(j, Connector.TIMES);

                    break;
                }
            }
            if (insert) {
                coRootItems.add(base);
                coRootPowers.add(pow);
                coRootTypes.add(type);
                coRootConnectors.add(connector);
                coRootBases.add(bas);
            }

        }

        // get(0) cannot fail: the input is non-empty and the first item is always inserted, since
        // nothing is held yet to match it.
        if (coRootConnectors.get(0) == Connector.DIVIDE && !hasTail) {
            coRootItems.add(0, 1);
            coRootPowers.add(0, null);
            coRootTypes.add(0, Polynomial.TermType.INTEGER);
            coRootConnectors.add(0, Connector.NONE);
            coRootBases.add(0, null);
        }

        Polynomial subEq = new Polynomial(coRootItems, coRootTypes, coRootPowers, coRootBases, coRootConnectors);

        workings.add(joinSums("", subEq.toString(), false, false));
        results.add("");
        int subEqLen = coRootPowers.size();

        for (int i = 0; i < subEqLen; i++) {

            Expression coPow = coRootPowers.get(i);
            List<String> extraSteps = new ArrayList<>();
            if (coPow != null && coPow.isSingleTerm() && coPow.singleCoefficient() == 1) {
                coRootPowers.set(i, null);
                continue;
            }
            if (coPow == null) {
                continue;
            }
            List<String> derived = coPow.extractVariants();
            List<String> prev = new ArrayList<>();
            List<String> running = new ArrayList<>();
            List<String> subsequent = new ArrayList<>();
            List<String> result1 = new ArrayList<>();


            if (i > 0) {
                Polynomial eq = new Polynomial(coRootItems.subList(0, i), coRootTypes.subList(0, i), coRootPowers.subList(0, i), coRootBases.subList(0, i), coRootConnectors.subList(0, i));
                prev.add(eq.toString());
            }

            String multsymbol = MathText.times;
            if (coRootConnectors.get(i) == Connector.DIVIDE) {
                multsymbol = MathText.slash;
            }

            List<String> finalSteps = prefixEach(multsymbol + coRootItems.get(i).toString(), derived);

            result1 = combineLists(prev, finalSteps, Polynomial.class, false, false);

            if (i < subEqLen - 1) {
                Polynomial eq = new Polynomial(coRootItems.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootTypes.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootPowers.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootBases.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootConnectors.subList(i + 1, (subEqLen - i - 1) + i + 1));
                subsequent.add(eq.toString());
                result1 = combineLists(result1, subsequent, Polynomial.class, false, false);
            }

            workings.addAll(result1);
        }

        map.put("items", coRootItems);
        map.put("types", coRootTypes);
        map.put("connectors", coRootConnectors);
        map.put("powers", coRootPowers);
        map.put("bases", coRootBases);
        map.put("workings", workings);

        return map;
        }

    /**
     * Same merging and power steps as buildGenericMap, without per-factor description steps. Equal
     * items share a slot with added powers. A divided first factor gets a leading 1 unless hasTail
     * is true, which buildVariants sets when numeric factors precede this group.
     */
    private static Map<String, Object> buildOtherMap(List<Object> rootItems, List<Polynomial.TermType> types, List<Polynomial.Connector> connectors,
                                  List<Expression> powers, List<Expression> bases, Polynomial b,int depth, boolean hasTail) {
        List<String> workings = new ArrayList<>();
        List<Object> coRootItems = new ArrayList<>();
        List<Polynomial.TermType> coRootTypes = new ArrayList<>();
        List<Polynomial.Connector> coRootConnectors = new ArrayList<>();
        List<Expression> coRootPowers = new ArrayList<>();
        List<Expression> coRootBases = new ArrayList<>();

        Map<String, Object> map = new LinkedHashMap<>();
        if (rootItems.size() == 0) return map;
        List<String> multSteps = new ArrayList<>();
        List<String> results = new ArrayList<>();

        int length = rootItems.size();
        for (int i = 0; i < length; i++) {
            TermType type = types.get(i);
            Object base = rootItems.get(i);
            Expression pow = powers.get(i);
            Expression bas = bases.get(i);
            Connector connector = connectors.get(i);

            int subLen = coRootItems.size();
            boolean insert = true;
            for (int j = 0; j < subLen; j++) {
                if (base.equals(coRootItems.get(j))) {
                    insert = false;
                    coRootPowers.set(j, combineFactors(coRootPowers.get(j), pow, coRootConnectors.get(j), connector, b));
                    coRootConnectors.set(j, Connector.TIMES);
                    break;
                }
            }
            if (insert) {
                coRootItems.add(base);
                coRootPowers.add(pow);
                coRootTypes.add(type);
                coRootConnectors.add(connector);
                coRootBases.add(bas);
            }
        }

        if (coRootConnectors.get(0) == Connector.DIVIDE && !hasTail) {
            coRootItems.add(0, 1);
            coRootPowers.add(0, null);
            coRootTypes.add(0, Polynomial.TermType.INTEGER);
            coRootConnectors.add(0, Connector.NONE);
            coRootBases.add(0, null);
        }
        Polynomial subEq = new Polynomial(coRootItems, coRootTypes, coRootPowers, coRootBases, coRootConnectors);

        workings.add(joinSums("", subEq.toString(), false, false));
        List<String> extraSteps = new ArrayList<>();
        List<String> list = new ArrayList<>();
        list.add("");
        int subEqLen = coRootPowers.size();

        for (int i = 0; i < subEqLen; i++) {

            Expression coPow = coRootPowers.get(i);

            if (coPow != null && coPow.isSingleTerm() && coPow.singleCoefficient() == 1) {
                coRootPowers.set(i, null);
                continue;
            }
            if (coPow == null) {
                continue;
            }
            // The power is flattened in place before its variants are read, so the returned map
            // holds the flattened power.
            coPow.flattenTerms();
            List<String> derived = coPow.extractVariants();
            List<String> prev = new ArrayList<>();
            List<String> running = new ArrayList<>();
            List<String> subsequent = new ArrayList<>();
            List<String> result1 = new ArrayList<>();

            if (i > 0) {
                Polynomial eq = new Polynomial(coRootItems.subList(0, i), coRootTypes.subList(0, i), coRootPowers.subList(0, i), coRootBases.subList(0, i), coRootConnectors.subList(0, i));
                prev.add(eq.toString());
            }

            String multsymbol = MathText.times;
            if (coRootConnectors.get(i) == Connector.DIVIDE) {
                multsymbol = MathText.slash;
            }

            List<String> finalSteps = prefixEach(multsymbol + coRootItems.get(i).toString(), derived);
            result1 = combineLists(prev, finalSteps, Polynomial.class, false, false);
            if (i < subEqLen - 1) {
                Polynomial eq = new Polynomial(coRootItems.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootTypes.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootPowers.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootBases.subList(i + 1, (subEqLen - i - 1) + i + 1), coRootConnectors.subList(i + 1, (subEqLen - i - 1) + i + 1));
                subsequent.add(eq.toString());
                result1 = combineLists(result1, subsequent, Polynomial.class, false, false);

            }

            workings.addAll(result1);
        }

        map.put("items", coRootItems);
        map.put("types", coRootTypes);
        map.put("connectors", coRootConnectors);
        map.put("powers", coRootPowers);
        map.put("bases", coRootBases);
        map.put("workings", workings);
        return map;
    }

    /**
     * A Function gives its numericValue; anything else is parsed from its string form with
     * Double.valueOf, which throws NumberFormatException when that form is not a number, null
     * included.
     */
    public static double toNumber(Object x) {
        if (x instanceof Function) {
            return ((Function) x).numericValue();
        }
        return Double.valueOf("" + x);
    }

    /**
     * Has the same shape as variantsOf(Object, Object) returning List<String>, so
     * ExpressionVariants::variantsOf fits it as a method reference.
     */
    public interface VariantSource {
        List<String> variants(Object source, Object depth);
    }
}
