/*
 * Represents one signed product of factors as five index-aligned lists: the factor objects, their
 * kinds, optional exponents, optional bases, and the connector that says whether each factor
 * multiplies or divides. A separate sign string applies to the whole product. Text in which
 * Expression has already replaced sub-expressions with placeholder keys is parsed factor by
 * factor, and clone goes back through the printed text. Many edits end in normalize, which keeps
 * NONE at index 0 and TIMES or DIVIDE after it. Evaluation, substitution, root splitting, fraction
 * reduction, factor cancelling and the product-rule derivative in solveFor all rewrite the lists
 * in place.
 */
package app.stats;

import calc.functions.Acos;
import calc.functions.Asin;
import calc.functions.Atan;
import calc.functions.Cbrt;
import calc.functions.Cos;
import calc.functions.Exp;
import calc.functions.Function;
import calc.functions.Log;
import calc.functions.Sin;
import calc.functions.Sqrt;
import calc.functions.Tan;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Polynomial {

    /**
     * How a factor joins the product: TIMES multiplies by it and DIVIDE divides by it. NONE is
     * kept by normalize only at index 0, and computeProduct, numericCoefficient and the connector
     * helpers treat it like TIMES.
     */
    public static enum Connector
    {
        NONE,
        TIMES,
        DIVIDE
    }

    /**
     * Kind of each factor; it decides how the item is cast and evaluated. ZERO, INTEGER and DOUBLE
     * hold numbers, UNKNOWN holds a one-letter String, and EXPRESSION holds an Expression. The
     * rest hold Function subclasses: SIN Sin, SINA Asin, COS Cos, COSA Acos, TAN Tan, TANA Atan,
     * SQR Sqrt, SQR3 Cbrt, EXP Exp, LOG Log.
     */
    public static enum TermType
    {
        ZERO,
        INTEGER,
        DOUBLE,
        UNKNOWN,
        EXPRESSION,
        SIN,
        COS,
        TAN,
        EXP,
        SQR,
        SQR3,
        LOG,
        SINA,
        COSA,
        TANA
    }

    /**
     * Factor objects: Integer or Double for numbers, a one-letter String for UNKNOWN, otherwise an
     * Expression or a Function. Index i in every list describes the same factor, so all five lists
     * must be grown and shrunk together.
     */
    private List<Object> itemList;
    private List<Connector> connectorList;
    private List<TermType> typeList;
    /**
     * Exponent per factor; null means the factor is not raised to any power.
     */
    private List<Expression> powerList;
    /**
     * Base per factor, usually null; parseTerm passes it to Log, and elsewhere it is only carried
     * along or compared.
     */
    private List<Expression> baseList;
    /**
     * MathText.plus or MathText.minus for the whole product; addNumber stores a number's magnitude
     * as the item and its sign here.
     */
    private String sign;
    /**
     * Kinds whose item is a number; several methods count a factor as a constant only when its
     * type is in here and its power is null.
     */
    public static TermType[] numericTypes = new TermType[] { TermType.ZERO, TermType.INTEGER, TermType.DOUBLE };
    /**
     * Receives record() through notifyListener; null turns recording off.
     */
    public StepRecorder listener;

    /**
     * Wraps expr as a single parenthesised factor with no power, no base and a plus sign, and
     * takes the recorder from expr.options.
     */
    public Polynomial(Expression expr)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        sign = "";
        itemList.add(expr.clone());
        typeList.add(TermType.EXPRESSION);
        powerList.add(null);
        baseList.add(null);
        connectorList.add(Connector.NONE);
        sign = MathText.plus;
        listener = expr.options;
        normalize();
    }

    /**
     * Builds from parallel lists through setTerms, with a plus sign and no recorder.
     */
    public Polynomial(List<Object> it, List<TermType> tl, List<Expression> pl, List<Expression> bl, List<Connector> cl)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        sign = "";
        setTerms(it, tl, pl, bl, cl, null, null);
    }

    /**
     * Same as the list constructor, but with a given sign (null means plus) and a recorder.
     */
    public Polynomial(List<Object> it, List<TermType> tl, List<Expression> pl, List<Expression> bl, List<Connector> cl, String s, StepRecorder listener)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        sign = "";
        setTerms(it, tl, pl, bl, cl, s, listener);
    }

    /**
     * Builds from a map holding the five lists under the keys "items", "powers", "types",
     * "connectors" and "bases"; see loadFromMap.
     */
    public Polynomial(Map<String, Object> map, StepRecorder listener)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        sign = "";
        loadFromMap(map, null, listener);
    }

    /**
     * Parses value with no recorder; parse sets the sign, so no empty default is assigned first
     * here.
     */
    public Polynomial(String value)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        parse(value, null);
    }

    /**
     * Parses value and keeps listener as the recorder; parse stores it before it reads the text.
     */
    public Polynomial(String value, StepRecorder listener)
    {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        typeList = new ArrayList<TermType>();
        powerList = new ArrayList<Expression>();
        baseList = new ArrayList<Expression>();
        parse(value, listener);
    }

    /**
     * NONE counts as multiplication, so NONE and TIMES both map to DIVIDE, and DIVIDE maps to
     * TIMES.
     */
    public static Connector invertConnector(Connector connector) {
        return connector.equals(Connector.NONE) || connector.equals(Connector.TIMES) ? Connector.DIVIDE : Connector.TIMES;
    }

    /**
     * Collapses the product to one number. evaluateTerms first turns every factor, with its power
     * applied, into a double. The loop then multiplies or divides them in order, and addNumber
     * replaces all lists with the signed result. Example: items 6 and 3 with connectors NONE,
     * DIVIDE and sign minus give 6/3 = 2, then -2.0, stored as item 2.0 with sign minus.
     */
    private void computeProduct(Map<String, Double> map) {
        evaluateTerms(map);
        int m = termCount();
        double product = 1.0;
        for (int i = 0; i < m; i++) {
            Connector connector = connectorList.get(i);
            if (connector.equals(Connector.NONE) || connector.equals(Connector.TIMES)) {
                product *= NumberUtils.toDouble(itemList.get(i));
            } else {
                product /= NumberUtils.toDouble(itemList.get(i));
            }
        }
        addNumber(this.sign.equals(MathText.minus) ? product * -1.0 : product);
        this.notifyListener();
    }

    /**
     * Replaces each factor in place with its numeric value under the variable values in map,
     * raises it to its power and retypes it. After this call every power is null and every type is
     * ZERO, INTEGER or DOUBLE, but nothing is multiplied together yet.
     */
    private void evaluateTerms(Map<String, Double> map) {
        // substitutePowers runs first, with the same map, on every power.
        substitutePowers(map);
        int m = termCount();
        for (int i = 0; i < m; i++) {
            Expression expression = powerList.get(i);
            Object item = itemList.get(i);
            TermType termType = typeList.get(i);
            double termValue = 1.0;
            // Numbers are read through their string form, so Integer and Double items parse alike.
            if (AppUtils.contains(numericTypes, termType)) {
                termValue = Double.valueOf(item.toString());
            } else if (termType.equals(TermType.EXPRESSION)) {
                termValue = ((Expression) item).evaluate(map);
            } else if (!termType.equals(TermType.UNKNOWN)) {
                if (termType.equals(TermType.SIN)) {
                    Sin sin = (Sin) item;
                    termValue = sin.evaluate(map);
                } else if (termType.equals(TermType.SINA)) {
                    Asin asin = (Asin) item;
                    termValue = asin.evaluate(map);
                } else if (termType.equals(TermType.COS)) {
                    Cos cos = (Cos) item;
                    termValue = cos.evaluate(map);
                } else if (termType.equals(TermType.COSA)) {
                    Acos acos = (Acos) item;
                    termValue = acos.evaluate(map);
                } else if (termType.equals(TermType.TAN)) {
                    Tan tan = (Tan) item;
                    termValue = tan.evaluate(map);
                } else if (termType.equals(TermType.TANA)) {
                    Atan atan = (Atan) item;
                    termValue = atan.evaluate(map);
                } else if (termType.equals(TermType.SQR)) {
                    Sqrt sqrt = (Sqrt) item;
                    termValue = sqrt.evaluate(map);
                } else if (termType.equals(TermType.SQR3)) {
                    Cbrt cbrt = (Cbrt) item;
                    termValue = cbrt.evaluate(map);
                } else if (termType.equals(TermType.EXP)) {
                    Exp exp = (Exp) item;
                    termValue = exp.evaluate(map);
                } else if (termType.equals(TermType.LOG)) {
                    Log log = (Log) item;
                    termValue = log.evaluate(map);
                }
            } else {
                // A letter is looked up by name. Every letter must be a key of map, because a
                // missing key gives null, and null cannot unbox to double.
                termValue = map.get(item.toString());
            }
            if (expression != null) {
                // The exponent is reduced to a number by sumTerms and applied with Math.pow.
                termValue = Math.pow(termValue, expression.sumTerms());
            }
            // Values within MathText.smallTolerance of zero snap to 0.0, so rounding noise is
            // typed ZERO.
            if (Math.abs(termValue) < MathText.smallTolerance) {
                termValue = 0.0;
            }
            itemList.set(i, termValue);
            // The power is already folded into termValue and is cleared so it is not applied
            // twice.
            powerList.set(i, null);
            TermType computed = TermType.DOUBLE;
            // Same rule as typeOfValue: 0.0 gives ZERO, 4.0 gives INTEGER, 2.5 gives DOUBLE. The
            // item stays a Double even when it is typed INTEGER.
            if (termValue == 0.0) {
                computed = TermType.ZERO;
            } else if (Math.floor(termValue) == Math.ceil(termValue)) {
                computed = TermType.INTEGER;
            }
            typeList.set(i, computed);
        }
        this.notifyListener();
    }

    /**
     * Loads the five lists from arrays sized by it, so every argument list should have exactly
     * it.size() elements. A null s means plus, recorder may be null, and normalize repairs the
     * leading connector.
     */
    private void setTerms(List<Object> it, List<TermType> tl, List<Expression> pl, List<Expression> bl, List<Connector> cl, String s, StepRecorder recorder) {
        int m = it.size();
        Object[] itemArr = new Object[m];
        TermType[] typeArr = new TermType[m];
        Expression[] powerArr = new Expression[m];
        Expression[] baseArr = new Expression[m];
        Connector[] connectorArr = new Connector[m];
        it.toArray(itemArr);
        tl.toArray(typeArr);
        pl.toArray(powerArr);
        bl.toArray(baseArr);
        cl.toArray(connectorArr);
        itemList = NumberUtils.toList(itemArr);
        typeList = NumberUtils.toList(typeArr);
        powerList = NumberUtils.toList(powerArr);
        baseList = NumberUtils.toList(baseArr);
        connectorList = NumberUtils.toList(connectorArr);
        sign = s == null ? MathText.plus : s;
        this.listener = recorder;
        normalize();
    }

    /**
     * Calls evaluate with map on every non-null power before evaluateTerms reads the factors, then
     * notifies the recorder.
     */
    private void substitutePowers(Map<String, Double> map) {
        int m = termCount();
        for (int i = 0; i < m; i++) {
            // both references read the power list
            Expression expr = powerList.get(i);
            Expression powerAgain = powerList.get(i);
            if (expr != null) {
                expr.evaluate(map);
            }
            if (powerAgain != null) {
                powerAgain.evaluate(map);
            }
        }
        this.notifyListener();
    }

    /**
     * Same loading steps as setTerms, but the lists come from the map's five keys. Each key must
     * be present, since a missing "items" list fails on size(). The sign parameter is passed as
     * null by the constructor, so the sign ends up plus.
     */
    private void loadFromMap(Map<String, Object> map, String s, StepRecorder recorder) {
        List<Object> it = (List<Object>) map.get("items");
        List<Expression> pl = (List<Expression>) map.get("powers");
        List<TermType> tl = (List<TermType>) map.get("types");
        List<Connector> cl = (List<Connector>) map.get("connectors");
        List<Expression> bl = (List<Expression>) map.get("bases");
        int m = it.size();
        Object[] itemArr = new Object[m];
        TermType[] typeArr = new TermType[m];
        Expression[] powerArr = new Expression[m];
        Expression[] baseArr = new Expression[m];
        Connector[] connectorArr = new Connector[m];
        it.toArray(itemArr);
        tl.toArray(typeArr);
        pl.toArray(powerArr);
        bl.toArray(baseArr);
        cl.toArray(connectorArr);
        itemList = NumberUtils.toList(itemArr);
        typeList = NumberUtils.toList(typeArr);
        powerList = NumberUtils.toList(powerArr);
        baseList = NumberUtils.toList(baseArr);
        connectorList = NumberUtils.toList(connectorArr);
        sign = s == null ? MathText.plus : s;
        this.listener = recorder;
        normalize();
    }

    /**
     * Rebuilds the product starting from the constant 1. Any factor that is not an expression, or
     * that is an expression with a power other than one, is appended unchanged. An unpowered
     * expression (or one with power 1) is sorted and factorized, and the Polynomial under
     * "jointerm" is multiplied in. normalizeCoefficient then drops the seed 1 and any unit powers.
     */
    private Polynomial expand() {
        Polynomial polynomial = new Polynomial("1", listener);
        int tt = termCount();
        for (int i = 0; i < tt; i++) {
            TermType typeItem = typeList.get(i);
            Expression powerItem = powerList.get(i);
            Expression baseItem = baseList.get(i);
            Object objectItem = itemList.get(i);
            Connector connectorItem = connectorList.get(i);
            if (typeItem != TermType.EXPRESSION || !(powerItem == null || (powerItem.isSingleTerm() && powerItem.singleCoefficient() == 1.0))) {
                polynomial.appendTerm(objectItem, typeItem, powerItem, baseItem, connectorItem);
            } else {
                Expression expression = (Expression) objectItem;
                expression.sortTerms();
                polynomial.multiply((Polynomial) expression.factorize().get("jointerm"));
            }
        }
        polynomial.normalizeCoefficient();
        return polynomial;
    }

    /**
     * Only index 0 may keep NONE. Examples: (NONE, 2) gives TIMES, (NONE, 0) stays NONE, and
     * (DIVIDE, 3) stays DIVIDE.
     */
    public static Connector implicitTimes(Connector connector, int k) {
        return (k > 0 && connector == Connector.NONE) ? Connector.TIMES : connector;
    }

    /**
     * Linear search for a factor of this product equal to the given one. The factor must have the
     * same type, compatible connectors, and equal power and base under Expression.safeEquals. Its
     * item is then compared in a way that depends on its kind. The first match returns true.
     */
    private boolean hasMatchingTerm(Object objectItem, Expression powerItem, Expression baseItem, TermType typeItem, Connector connectorItem) {
        int m = termCount();
        for (int i = 0; i < m; i++) {
            Object otherItem = itemList.get(i);
            Expression otherPower = powerList.get(i);
            Expression otherBase = baseList.get(i);
            TermType otherType = typeList.get(i);
            Connector otherConnector = connectorList.get(i);
            if (typeItem.equals(otherType) && compatibleConnectors(connectorItem, otherConnector) && Expression.safeEquals(powerItem, otherPower) && Expression.safeEquals(baseItem, otherBase)) {
                boolean matched;
                if (AppUtils.contains(numericTypes, typeItem)) {
                    // Numbers compare by double value, so Integer 2 matches Double 2.0.
                    matched = NumberUtils.toDouble(objectItem).equals(NumberUtils.toDouble(otherItem));
                } else if (typeItem.equals(TermType.UNKNOWN)) {
                    matched = objectItem.toString().equals(otherItem.toString());
                } else if (typeItem.equals(TermType.EXPRESSION)) {
                    matched = ((Expression) objectItem).equals((Expression) otherItem);
                } else {
                    matched = ((Function) objectItem).equals((Function) otherItem);
                }
                if (matched) {
                    return matched;
                }
            }
        }
        return false;
    }

    /**
     * Goes through the string constructor, so the value is taken by parse's plain-number path; 2.5
     * is parsed from "2.5".
     */
    public static Polynomial fromDouble(double value) {
        return new Polynomial("" + value);
    }

    public static Polynomial fromExpression(Expression expr) {
        return new Polynomial(expr);
    }

    /**
     * A Polynomial argument is returned as is, not copied. An Expression is wrapped as one factor,
     * and anything else is parsed from its toString(). A null obj fails on getClass().
     */
    public static Polynomial from(Object obj) {
        if (Polynomial.class.isAssignableFrom(obj.getClass())) {
            return (Polynomial) obj;
        }
        if (Expression.class.isAssignableFrom(obj.getClass())) {
            return new Polynomial((Expression) obj);
        }
        return new Polynomial(obj.toString());
    }

    public static Polynomial fromString(String s) {
        return new Polynomial(s);
    }

    /**
     * Example: 0.0 and -0.0 give ZERO, -3.0 gives INTEGER, 0.5 gives DOUBLE.
     */
    public static TermType typeOfValue(double value) {
        TermType type;
        if (value == 0.0) {
            type = TermType.ZERO;
        } else if (Math.floor(value) == Math.ceil(value)) {
            type = TermType.INTEGER;
        } else {
            type = TermType.DOUBLE;
        }
        return type;
    }

    /**
     * Moves factor k to the other side of the fraction line by negating its exponent and flipping
     * its connector. A null exponent becomes -1. Example: x^2 under TIMES becomes /x^(-2), and an
     * unpowered divisor /y becomes ·y^(-1).
     */
    private void cancelTerm(int k) {
        Expression expression;
        if (powerList.get(k) != null) {
            Expression exp = powerList.get(k);
            exp.negateSign();
            expression = exp;
        } else {
            expression = Expression.fromDouble(NumberUtils.toDouble(-1));
        }
        powerList.set(k, expression);
        // A divisor at index 0 becomes NONE rather than TIMES, so the leading-connector rule
        // holds. A leading factor turned into a divisor makes normalize insert a 1 in front, which
        // shifts every later index by one.
        Connector connector = connectorList.get(k) == Connector.DIVIDE ? (k == 0 ? Connector.NONE : Connector.TIMES) : Connector.DIVIDE;
        connectorList.set(k, connector);
        normalize();
    }

    /**
     * Splits one factor's text into [term, powerKey, baseKey]. The first word-character key
     * wrapped in Expression.placeholderPrefix becomes the power key, and the first key wrapped in
     * funcPlaceHolder becomes the base key. Every copy of each key is cut from the text, and the
     * remainder is the term. A key that is absent comes back as an empty string.
     */
    private static List<String> splitTerm(String term) {
        List<String> result = new ArrayList<String>();
        String power = "";
        String base = "";
        if (term.contains(Expression.placeholderPrefix)) {
            Matcher matcher = Pattern.compile(Expression.placeholderPrefix + "\\w+" + Expression.placeholderPrefix).matcher(term);
            // When the prefix is present but no wrapped key follows it, find fails and group(0)
            // throws IllegalStateException.
            matcher.find();
            power = matcher.group(0);
            term = term.replace(matcher.group(0), "");
        }
        if (term.contains(Expression.funcPlaceHolder)) {
            Matcher matcher = Pattern.compile(Expression.funcPlaceHolder + "\\w+" + Expression.funcPlaceHolder).matcher(term);
            matcher.find();
            base = matcher.group(0);
            term = term.replace(matcher.group(0), "");
        }
        result.add(term);
        result.add(power);
        result.add(base);
        return result;
    }

    /**
     * Writes the factor as text followed by ^( power ), using the simple display form for
     * expressions, so solveFor can re-parse it. powerItem must not be null.
     */
    private String formatPowered(Object objectItem, Expression powerItem, TermType typeItem) {
        String str = objectItem.toString();
        if (typeItem == TermType.EXPRESSION) {
            str = ((Expression) objectItem).toSimpleDisplayString();
        }
        return str + "^(" + powerItem.toString() + ")";
    }

    /**
     * Two connectors agree when neither divides, so NONE and TIMES are interchangeable, or when
     * they are equal. Examples: NONE with TIMES gives true, DIVIDE with DIVIDE gives true, TIMES
     * with DIVIDE gives false.
     */
    public static boolean compatibleConnectors(Connector connector1, Connector connector2) {
        boolean bothMultiplyPositions = !connector1.equals(Connector.DIVIDE) && !connector2.equals(Connector.DIVIDE);
        boolean sameConnector = connector1.equals(connector2);
        return bothMultiplyPositions || sameConnector;
    }

    /**
     * Replaces the whole product with one number: the sign goes into sign and the magnitude into
     * the single item. Zero is stored as Integer 0 typed ZERO, and other values as a Double typed
     * INTEGER or DOUBLE. Examples: -4.0 gives sign minus, item 4.0, INTEGER; 0.25 gives sign plus,
     * DOUBLE; -0.0 is not below zero and keeps plus.
     */
    private void addNumber(double value) {
        clearLists();
        powerList.add(null);
        baseList.add(null);
        connectorList.add(Connector.NONE);
        sign = MathText.plus;
        if (value < 0.0) {
            sign = MathText.minus;
        }
        value = Math.abs(value);
        TermType addedType;
        if (value == 0.0) {
            itemList.add(0);
            addedType = TermType.ZERO;
        } else {
            double floor = Math.floor(value);
            double ceil = Math.ceil(value);
            itemList.add(value);
            addedType = (floor == ceil) ? TermType.INTEGER : TermType.DOUBLE;
        }
        typeList.add(addedType);
    }

    /**
     * Inlines the parenthesised factor at k when its Expression has exactly one term, and returns
     * how many extra factors this added so flattenExpressions can shift its index. The inner
     * product is flattened first. A power is pushed onto each inner factor, so (2·x)^3 becomes
     * 2^3·x^3 and returns 1. Expressions with several terms are left alone and return 0.
     */
    private int flattenTerm(int k) {
        Expression expr = (Expression) itemList.get(k);
        TermType type = typeList.get(k);
        Expression power = powerList.get(k);
        Connector connector = connectorList.get(k);
        int n = expr.termCount();
        if (n != 1) {
            return 0;
        }
        Polynomial poly = expr.termList().get(0).clone();
        int beforeCount = poly.termCount();
        poly.flattenExpressions();
        int newCount = poly.termCount() - 1;
        // A negative inner product under a power keeps its parentheses, since the minus cannot be
        // spread over the factors; the item is replaced by the flattened term, and the count is
        // unchanged.
        if (power != null && poly.sign.equals(MathText.minus)) {
            Expression exp = Expression.fromTerm(poly);
            itemList.set(k, exp);
            return 0;
        }
        if (power != null) {
            // Each inner factor's exponent is multiplied by the outer power, or set to it when the
            // factor had none.
            poly.multiplyPowers(power);
        }
        removeAt(k);
        // The original connector goes to spliceAt, so a divided term has all its inner connectors
        // flipped: /(2·x) becomes /2/x. The inner sign merges through MathText.signMatch.
        spliceAt(k, poly, connector);
        return newCount;
    }

    /**
     * Classifies one factor's text and appends its item and type. The caller has already appended
     * the connector, power and base. Integer and decimal literals become Integer or Double, with 0
     * typed ZERO. A group placeholder fetches its Expression from Expression.groupExpressions. A
     * tagged function placeholder wraps its argument from Expression.subExpressions in the
     * matching Function, and Log also receives the base. A term containing several tags takes the
     * earliest branch.
     */
    private TermType parseTerm(String term, Connector connector, Expression power, Expression base, int k) {
        Object obj = term;
        TermType type = TermType.ZERO;
        if (AppUtils.isInteger(term)) {
            int n = Integer.valueOf(term);
            type = TermType.INTEGER;
            if (n == 0) {
                type = TermType.ZERO;
            }
            obj = n;
            itemList.add(obj);
        } else if (AppUtils.isDecimal(term)) {
            double x = Double.valueOf(term);
            type = TermType.DOUBLE;
            if (x == 0.0) {
                type = TermType.ZERO;
            }
            obj = x;
            itemList.add(obj);
        } else if (term.contains(Expression.groupPrefix + Expression.xNotation)) {
            type = TermType.EXPRESSION;
            obj = Expression.groupExpressions.get(term);
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.sumTag)) {
            type = TermType.SIN;
            obj = new Sin(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.fTag)) {
            type = TermType.SINA;
            obj = new Asin(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.symbolTag)) {
            type = TermType.COS;
            obj = new Cos(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.gTag)) {
            type = TermType.COSA;
            obj = new Acos(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.indProbTag)) {
            type = TermType.TAN;
            obj = new Tan(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.hTag)) {
            type = TermType.TANA;
            obj = new Atan(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.endTag)) {
            type = TermType.EXP;
            obj = new Exp(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.qTag)) {
            type = TermType.SQR;
            obj = new Sqrt(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.rTag)) {
            type = TermType.SQR3;
            obj = new Cbrt(Expression.subExpressions.get(term));
            itemList.add(obj);
        } else if (term.contains(Expression.hashRegex + Expression.lbdTag)) {
            type = TermType.LOG;
            obj = new Log(Expression.subExpressions.get(term), base);
            itemList.add(obj);
        } else {
            // A single letter of either case becomes UNKNOWN, such as "x" or "Y". Longer names
            // such as "xy" and any other text throw IllegalArgumentException.
            Matcher matcher = Pattern.compile("^[a-z]$", Pattern.CASE_INSENSITIVE).matcher(term);
            if (matcher.find()) {
                type = TermType.UNKNOWN;
                obj = term;
                itemList.add(obj);
            } else {
                throw new IllegalArgumentException("Invalid Term");
            }
        }
        typeList.add(type);
        return type;
    }

    /**
     * Derivative of one factor with respect to variable, with step text left in warnings, which is
     * cleared first. A letter gives 1; solveFor only reaches this for the letter equal to
     * variable. An expression is cloned, and the clone, after expandWith(variable), is returned. A
     * number gives 0 and the step "0". A function differentiates itself.
     */
    private Expression derivativeTerm(TermType type, Object obj, String variable, List<String> warnings) {
        warnings.clear();
        if (type == TermType.UNKNOWN) {
            return new Expression("1");
        } else if (type == TermType.EXPRESSION) {
            Expression expression = (Expression) obj;
            Expression dx = expression.clone();
            dx.expandWith(variable);
            return dx;
        } else if (AppUtils.contains(numericTypes, type)) {
            warnings.add("0");
            return new Expression("0");
        } else {
            Function function = (Function) obj;
            return function.differentiate(variable, warnings);
        }
    }

    /**
     * One-way test. Two plain numbers with the same signed value match at once. Otherwise the
     * signs must agree, and every factor of polynomial must find an equal factor here through
     * hasMatchingTerm. Factors of this product that polynomial lacks are not checked, so equals
     * runs the test in both directions.
     */
    public boolean matches(Polynomial polynomial) {
        if (isPlainNumber() && polynomial.isPlainNumber() && firstValue() == polynomial.firstValue()) {
            return true;
        }
        if (!sign.equals(polynomial.getSign())) {
            return false;
        }
        int m = polynomial.termCount();
        for (int i = 0; i < m; i++) {
            Object objectItem = polynomial.getItems().get(i);
            Expression powerItem = polynomial.getPowers().get(i);
            Expression baseItem = polynomial.getBases().get(i);
            TermType typeItem = polynomial.getTypes().get(i);
            Connector connectorItem = polynomial.getConnectors().get(i);
            if (!hasMatchingTerm(objectItem, powerItem, baseItem, typeItem, connectorItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies by printing and re-parsing: Expression's caches are cleared first, the printed text
     * goes through Expression.extractParentheses with the recorder, and a new product is built
     * from the result. Anything toString does not print is not carried over; in particular the
     * base list is not printed.
     */
    @Override
    public Polynomial clone() {
        Expression.clearCaches();
        return new Polynomial(Expression.extractParentheses(this.toString(), listener), listener);
    }

    /**
     * Integer degree of a product of numbers and letters. A plain number gives 0. The result is -1
     * once a factor is neither a number nor a letter, or once a letter has a multi-term power.
     * Otherwise the value comes from the last letter seen, not the sum or the maximum: 1 when it
     * is unpowered, else its coefficient through NumberUtils.toInteger. Examples: 2·x^3 gives 3;
     * x·y^2 gives 2.
     */
    public int integerDegree() {
        if (isPlainNumber()) {
            return 0;
        }
        int result = 0;
        int n = termCount();
        for (int k = 0; k < n; k++) {
            Expression expr = powerList.get(k);
            TermType type = typeList.get(k);
            if (!AppUtils.contains(numericTypes, type) && type != TermType.UNKNOWN) {
                result = -1;
                break;
            }
            if (!AppUtils.contains(numericTypes, type)) {
                if (expr == null) {
                    result = 1;
                } else if (expr.isSingleTerm()) {
                    double c = expr.singleCoefficient();
                    result = NumberUtils.toInteger(c);
                } else {
                    result = -1;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Overwrites factor k in all five lists. A NONE given for k > 0 becomes TIMES, and normalize
     * then repairs index 0.
     */
    public void setTerm(int k, Object objectItem, TermType typeItem, Expression powerItem, Expression baseItem, Connector connectorItem) {
        connectorItem = implicitTimes(connectorItem, k);
        itemList.set(k, objectItem);
        powerList.set(k, powerItem);
        baseList.set(k, baseItem);
        typeList.set(k, typeItem);
        connectorList.set(k, connectorItem);
        normalize();
    }

    /**
     * Destructive: computeProduct overwrites this product with its value, so clone first if the
     * symbolic form is still needed. getValue then reads the signed number back. Example: sign
     * minus, items 3 and x, with x = 2, give -6.
     */
    public double evaluate(Map<String, Double> map) {
        computeProduct(map);
        return getValue();
    }

    /**
     * Applies k to every factor. Powers and expression items get applyIndex(k), DOUBLE items are
     * rounded with NumberUtils.round(value, k), and function items get setPrecision(k). INTEGER,
     * ZERO and letter items are left unchanged.
     */
    public void applyRoot(int k) {
        int n = termCount();
        for (int i = 0; i < n; i++) {
            Object objectItem = itemList.get(i);
            TermType typeItem = typeList.get(i);
            Expression powerItem = powerList.get(i);
            if (powerItem != null) {
                powerItem.applyIndex(k);
            }
            if (typeItem == TermType.DOUBLE) {
                itemList.set(i, NumberUtils.round(NumberUtils.toDouble(objectItem), k));
            } else if (typeItem == TermType.EXPRESSION) {
                ((Expression) objectItem).applyIndex(k);
            } else if (!AppUtils.contains(numericTypes, typeItem) && typeItem != TermType.EXPRESSION && typeItem != TermType.UNKNOWN) {
                ((Function) objectItem).setPrecision(k);
            }
        }
    }

    /**
     * Splits a cube-root factor with an integer exponent e, where |e| is at least 3. Write |e| =
     * 3q + r. The factor becomes q copies of its argument as parenthesised factors, then the root
     * itself when r = 1, or the root squared when r = 2. All of them share one connector. Example:
     * cbrt(a)^7 becomes (a)·(a)·cbrt(a). Each pass handles the first SQR3 in the list again.
     */
    public void simplifyCubeRoots() {
        if (!containsType(TermType.SQR3)) {
            return;
        }
        while (true) {
            int k = typeList.indexOf(TermType.SQR3);
            if (k < 0) {
                break;
            }
            Connector connector = connectorList.get(k);
            Expression power = powerList.get(k);
            Expression base = baseList.get(k);
            Function item = (Function) itemList.get(k);
            // A missing or non-integer power stops the whole loop, not just this factor, and so
            // does |e| below 3. That includes a leftover root just produced, so later cube roots
            // can stay unsplit.
            if (power == null || !power.isSingleTerm() || typeOfValue(power.singleCoefficient()) != TermType.INTEGER) {
                break;
            }
            int expo = NumberUtils.toInteger(power.singleCoefficient());
            if (Math.abs(expo) < 3) {
                break;
            }
            // A negative exponent moves the pieces across the fraction line: cbrt(a)^-4 under
            // TIMES becomes /(a)/cbrt(a).
            if (expo < 0) {
                connector = (connector == Connector.DIVIDE) ? Connector.TIMES : Connector.DIVIDE;
            }
            int n = Math.abs(expo);
            // q whole cubes and r leftover roots: e = 7 gives q = 2, r = 1; e = 8 gives q = 2, r =
            // 2.
            int x = n / 3;
            int y = n % 3;
            List<Object> itList = new ArrayList<Object>();
            List<Expression> pwList = new ArrayList<Expression>();
            List<Expression> bsList = new ArrayList<Expression>();
            List<Connector> cnList = new ArrayList<Connector>();
            List<TermType> tyList = new ArrayList<TermType>();
            for (int i = 0; i < x; i++) {
                itList.add(item.arg.clone());
                pwList.add(null);
                bsList.add(base);
                cnList.add(connector);
                tyList.add(TermType.EXPRESSION);
            }
            if (y == 1) {
                itList.add(item);
                pwList.add(null);
                bsList.add(base);
                cnList.add(connector);
                tyList.add(TermType.SQR3);
            } else if (y == 2) {
                itList.add(item);
                pwList.add(new Expression("" + y, true));
                bsList.add(base);
                cnList.add(connector);
                tyList.add(TermType.SQR3);
            }
            // The old factor is removed before the block goes in at the same index, so factors
            // after it keep their order.
            removeAt(k);
            insertTerms(k, itList, tyList, pwList, bsList, cnList);
        }
    }

    /**
     * Parses one product from text in which sub-expressions are already placeholder keys. A plain
     * number is stored through addNumber. Otherwise an optional leading + or - becomes the sign.
     * The text is cut into parts at the times and slash symbols, and each part is split into a
     * term, a power key and a base key, giving one factor. Example: -2·x/y, written with those
     * symbols, gives sign minus and factors 2 (NONE), x (TIMES), y (DIVIDE).
     */
    public void parse(String value, StepRecorder recorder) {
        listener = recorder;
        try {
            // Anything Double.parseDouble accepts takes this path, including forms such as "1e3".
            addNumber(Double.parseDouble(value));
            return;
        } catch (Exception ex) {
            // value must be non-empty; charAt(0) on an empty string throws out of this catch
            // block.
            String first = "" + value.charAt(0);
            if (!first.equals(MathText.plus) && !first.equals(MathText.minus)) {
                sign = MathText.plus;
            } else {
                sign = first;
                value = value.substring(1);
            }
            // A space goes before each connector symbol, so splitting on whitespace yields parts
            // that keep their leading symbol.
            String[] parts = value.replace(MathText.times, " " + MathText.times).replace(MathText.slash, " " + MathText.slash).split("\\s+");
            int partCount = parts.length;
            int added = 0;
            for (int p = 0; p < parts.length; p++) {
                String part = parts[p];
                if (part.length() != 0) {
                    Connector connector;
                    if (added == 0) {
                        connector = Connector.NONE;
                    } else {
                        // every later part starts with its connector symbol
                        boolean isTimes = String.valueOf(part.charAt(0)).equals(MathText.times);
                        part = part.substring(1);
                        connector = isTimes ? Connector.TIMES : Connector.DIVIDE;
                    }
                    List<String> pieces = splitTerm(part);
                    String term = pieces.get(0);
                    String powerKey = pieces.get(1);
                    String baseKey = pieces.get(2);
                    if (term.length() != 0) {
                        connectorList.add(connector);
                        // Empty keys mean no power or base; other keys are looked up in
                        // Expression.subExpressions.
                        if (powerKey.equals("")) {
                            powerList.add(null);
                        } else {
                            powerList.add(Expression.subExpressions.get(powerKey));
                        }
                        if (baseKey.equals("")) {
                            baseList.add(null);
                        } else {
                            baseList.add(Expression.subExpressions.get(baseKey));
                        }
                        // parseTerm appends the item and the type, which completes the five lists
                        // for this factor.
                        parseTerm(term, connector, powerList.get(powerList.size() - 1), baseList.get(baseList.size() - 1), partCount);
                        added++;
                    }
                }
            }
            normalize();
            return;
        }
    }

    /**
     * Enforces the connector rule: index 0 becomes NONE and every later NONE becomes TIMES. A
     * leading TIMES is simply downgraded. insertTerm calls normalize again, and n is read after
     * that, so the inserted 1 is covered by the loop. Empty lists are left empty.
     */
    public void normalize() {
        int size = connectorList.size();
        int i = 0;
        if (size > 0 && connectorList.get(0).equals(Connector.TIMES)) {
            connectorList.set(0, Connector.NONE);
        } else if (connectorList.size() > 0 && connectorList.get(0).equals(Connector.DIVIDE)) {
            // a leading division becomes 1 / ...
            insertTerm(0, 1, TermType.INTEGER, null, null, Connector.NONE);
        }
        int n = termCount();
        for (; i < n; i++) {
            if (i > 0 && connectorList.get(i).equals(Connector.NONE)) {
                connectorList.set(i, Connector.TIMES);
            }
        }
    }

    /**
     * Runs the square-root pass, then the cube-root pass. Step texts from getSteps are returned
     * only if the printed form changed; otherwise the list is empty.
     */
    public List<String> simplify() {
        String text = this.toString();
        List<String> logs = new ArrayList<String>();
        simplifySquareRoots();
        simplifyCubeRoots();
        if (!text.equals(this.toString())) {
            logs.addAll(getSteps());
        }
        return logs;
    }

    /**
     * Two plain numbers always share a base. Otherwise the comparison is made on withoutConstants
     * of each side, which drops the unpowered numeric factors: both 3·x and 5·x leave x.
     */
    public boolean sameBaseAs(Polynomial polynomial) {
        if (isPlainNumber() && polynomial.isPlainNumber()) {
            return true;
        }
        return Expression.safeEquals(withoutConstants(), polynomial.withoutConstants());
    }

    /**
     * Pairs version of the cube-root pass. A square root with no power, a non-integer power or a
     * power of ±1 is passed to its own simplify. If that returns a Polynomial, the factor is
     * replaced by it and the method returns after this one rewrite; null ends the loop. For |e| of
     * 2 or more, the factor becomes |e|/2 copies of its argument, plus the root when |e| is odd.
     * Example: sqrt(a)^5 becomes (a)·(a)·sqrt(a).
     */
    public void simplifySquareRoots() {
        if (!containsType(TermType.SQR)) {
            return;
        }
        while (true) {
            int k = typeList.indexOf(TermType.SQR);
            if (k < 0) {
                break;
            }
            Connector connector = connectorList.get(k);
            Expression power = powerList.get(k);
            Expression base = baseList.get(k);
            Function item = (Function) itemList.get(k);
            if (power == null || !power.isSingleTerm() || typeOfValue(power.singleCoefficient()) != TermType.INTEGER) {
                // The replacement is spliced in with TIMES through multiplyAt, and its sign merges
                // with this product's sign.
                Polynomial result = item.simplify();
                if (result == null) {
                    break;
                }
                removeAt(k);
                multiplyAt(k, result);
                return;
            }
            int expo = NumberUtils.toInteger(power.singleCoefficient());
            if (Math.abs(expo) == 1) {
                Polynomial result = item.simplify();
                if (result == null) {
                    break;
                }
                removeAt(k);
                multiplyAt(k, result);
                return;
            }
            // A negative exponent moves the pieces to the other side of the fraction line, as in
            // the cube-root pass.
            if (expo < 0) {
                connector = (connector == Connector.DIVIDE) ? Connector.TIMES : Connector.DIVIDE;
            }
            int n = Math.abs(expo);
            // x whole squares and y leftover roots: e = 4 gives x = 2, y = 0; e = 5 gives x = 2, y
            // = 1.
            int x = n / 2;
            int y = n % 2;
            List<Object> itList = new ArrayList<Object>();
            List<Expression> pwList = new ArrayList<Expression>();
            List<Expression> bsList = new ArrayList<Expression>();
            List<Connector> cnList = new ArrayList<Connector>();
            List<TermType> tyList = new ArrayList<TermType>();
            for (int i = 0; i < x; i++) {
                itList.add(item.arg.clone());
                pwList.add(null);
                bsList.add(base);
                cnList.add(connector);
                tyList.add(TermType.EXPRESSION);
            }
            if (y == 1) {
                itList.add(item);
                pwList.add(null);
                bsList.add(base);
                cnList.add(connector);
                tyList.add(TermType.SQR);
            }
            removeAt(k);
            insertTerms(k, itList, tyList, pwList, bsList, cnList);
        }
    }

    /**
     * Step texts for this product from the default variant source, with a null second argument.
     */
    public List<String> getSteps() {
        return getStepsWith(null, null);
    }

    /**
     * A null source falls back to ExpressionVariants.variantsOf. Either way the source is called
     * with this product first and receiver second.
     */
    public List<String> getStepsWith(ExpressionVariants.VariantSource source, Object receiver) {
        if (source == null) {
            source = new ExpressionVariants.VariantSource() {
                @Override
                public List<String> variants(Object receiver, Object target) {
                    return ExpressionVariants.variantsOf(receiver, target);
                }
            };
        }
        return source.variants(this, receiver);
    }

    /**
     * Puts numbers in place of the letters found in map and retypes each one through typeOfValue.
     * Letters missing from map stay symbolic, unlike in evaluateTerms. The same map is pushed into
     * powers, bases, expression items and function items. Example: x with {x: 2.0} becomes item
     * 2.0 typed INTEGER, keeping any power it had.
     */
    public void substituteValues(Map<String, Double> map) {
        int m = termCount();
        for (int i = 0; i < m; i++) {
            Expression power = powerList.get(i);
            Expression base = baseList.get(i);
            if (power != null) {
                power.substituteValues(map);
            }
            if (base != null) {
                base.substituteValues(map);
            }
            TermType type = typeList.get(i);
            Object item = itemList.get(i);
            if (type.equals(TermType.UNKNOWN)) {
                if (map.containsKey(item.toString())) {
                    double value = map.get(item.toString());
                    itemList.set(i, value);
                    typeList.set(i, typeOfValue(value));
                }
            } else if (type.equals(TermType.EXPRESSION)) {
                ((Expression) itemList.get(i)).substituteValues(map);
            } else if (!AppUtils.contains(numericTypes, type)) {
                ((Function) itemList.get(i)).assign(map);
            }
        }
    }

    /**
     * Replaces a letter with a clone of its mapped Expression, typed EXPRESSION so it prints in
     * parentheses. An empty key replaces every mapped letter; otherwise only the letter equal to
     * key is replaced. Powers, bases, expression items and functions get the same map and key. A
     * null map does nothing. With a non-null map, key must not be null.
     */
    public void substituteExpressions(Map<String, Expression> map, String key) {
        if (map == null) {
            return;
        }
        int m = termCount();
        for (int i = 0; i < m; i++) {
            Expression power = powerList.get(i);
            Expression base = baseList.get(i);
            Object item = itemList.get(i);
            if (power != null) {
                power.substituteExpressions(map, key);
            }
            if (base != null) {
                base.substituteExpressions(map, key);
            }
            TermType type = typeList.get(i);
            if (type.equals(TermType.UNKNOWN)) {
                if (map.containsKey(itemList.get(i).toString()) && (key.equals("") || item.toString().equals(key))) {
                    Expression valueExpr = map.get(itemList.get(i).toString()).clone();
                    itemList.set(i, valueExpr);
                    typeList.set(i, TermType.EXPRESSION);
                }
            } else if (type.equals(TermType.EXPRESSION)) {
                ((Expression) itemList.get(i)).substituteExpressions(map, key);
            } else if (!AppUtils.contains(numericTypes, type)) {
                ((Function) itemList.get(i)).substitute(map, key);
            }
        }
    }

    /**
     * Empties all five lists and also sets sign to the empty string, unlike clearAll. addNumber
     * sets the sign again right after calling this.
     */
    public void clearLists() {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        powerList = new ArrayList<Expression>();
        typeList = new ArrayList<TermType>();
        baseList = new ArrayList<Expression>();
        sign = "";
    }

    public int termCount() {
        return itemList.size();
    }

    /**
     * Reverses the role of every factor: NONE and TIMES become DIVIDE, and DIVIDE becomes TIMES.
     * Powers are untouched and normalize is not run. Callers append the flipped block after other
     * factors, where a leading DIVIDE is valid.
     */
    public void flipConnectors() {
        int n = connectorList.size();
        for (int i = 0; i < n; i++) {
            Connector connector = connectorList.get(i);
            if (connector.equals(Connector.TIMES) || connector.equals(Connector.NONE)) {
                connectorList.set(i, Connector.DIVIDE);
            } else if (connector.equals(Connector.DIVIDE)) {
                connectorList.set(i, Connector.TIMES);
            }
        }
    }

    /**
     * Signed value of a plain-number product, for example -4.0 for item 4 with sign minus. Any
     * other product gives 0.0, which looks the same as a real zero. An empty product throws on
     * typeList.get(0).
     */
    public double firstValue() {
        TermType type = typeList.get(0);
        double value = 0.0;
        if (isPlainNumber()) {
            value = ExpressionVariants.toNumber(itemList.get(0));
            if (sign.equals(MathText.minus)) {
                value *= -1.0;
            }
        }
        return value;
    }

    /**
     * Any sign other than plus, including the empty string, becomes plus's opposite, minus.
     */
    public void toggleSign() {
        sign = sign.equals(MathText.plus) ? MathText.minus : MathText.plus;
    }

    public String getSign() {
        return sign;
    }

    public boolean hasExpression() {
        if (typeList.contains(TermType.EXPRESSION)) {
            return true;
        }
        return false;
    }

    /**
     * Values other than MathText.plus and MathText.minus are ignored, and the old sign stays.
     */
    public void setSign(String s) {
        if (s.equals(MathText.plus) || s.equals(MathText.minus)) {
            sign = s;
        }
    }

    public boolean containsType(TermType type) {
        return containsTypeOf(type, "");
    }

    /**
     * With an empty variable, and for letter and numeric types, this only checks that some factor
     * has the given type. Otherwise a factor of that type must also mention variable, through
     * Expression.hasVariable or Function.containsVar. Example: sin(y)·sin(x), asked for SIN and x,
     * skips the first factor and returns true at the second.
     */
    public boolean containsTypeOf(TermType type, String variable) {
        if (variable.equals("") || type.equals(TermType.UNKNOWN) || AppUtils.contains(numericTypes, type)) {
            return typeList.contains(type);
        }
        if (!typeList.contains(type)) {
            return false;
        }
        int n = termCount();
        int start = 0;
        for (int i = 0; i < n; i++) {
            List<TermType> sub = typeList.subList(start, typeList.size());
            int k = sub.indexOf(type);
            if (k < 0) {
                return false;
            }
            // k is relative to the sublist, so adding it turns start into an index into the full
            // lists; start++ then moves past the checked factor.
            start += k;
            Object item = itemList.get(start);
            if (type.equals(TermType.EXPRESSION)) {
                if (((Expression) item).hasVariable(variable)) {
                    return true;
                }
            } else if (((Function) item).containsVar(variable)) {
                return true;
            }
            start++;
        }
        return false;
    }

    /**
     * Covers letters, names inside expressions and functions, and names in powers; bases are not
     * searched.
     */
    public boolean hasVariable(String v) {
        return getVariables().contains(v);
    }

    public boolean hasUnknown() {
        if (typeList.contains(TermType.UNKNOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Splices every factor of expr in at k as multiplication and merges the signs; expr's own
     * lists are also changed by insertTerms.
     */
    public void multiplyAt(int k, Polynomial expr) {
        spliceAt(k, expr, Connector.TIMES);
    }

    /**
     * A product that is one parenthesised expression, with no power or a power of 1, is opened up.
     * A minus sign is pushed into a clone of the expression, and the clone's terms after
     * flattenTerms are returned. Any other product is returned alone in the list.
     */
    public List<Polynomial> toTermList() {
        List<Polynomial> exprList = new ArrayList<Polynomial>();
        exprList.add(this);
        if (termCount() == 1 && typeList.get(0).equals(TermType.EXPRESSION)
                && (powerList.get(0) == null || (powerList.get(0).isSingleTerm() && powerList.get(0).singleCoefficient() == 1.0))) {
            Expression expr = ((Expression) itemList.get(0)).clone();
            if (sign.equals(MathText.minus)) {
                expr.negateAll();
            }
            exprList = expr.flattenTerms().termList();
        }
        return exprList;
    }

    /**
     * Inserts all of expr's factors at k. A DIVIDE default flips expr's connectors first, which
     * changes expr itself. The sign becomes MathText.signMatch of both signs.
     */
    public void spliceAt(int k, Polynomial expr, Connector defaultConnector) {
        if (defaultConnector.equals(Connector.DIVIDE)) {
            expr.flipConnectors();
        }
        insertTerms(k, expr.getItems(), expr.getTypes(), expr.getPowers(), expr.getBases(), expr.getConnectors());
        sign = MathText.signMatch(this.sign, expr.getSign());
    }

    /**
     * Signed value of the first factor only. It is meaningful for a plain number or after
     * computeProduct, and other factors are ignored.
     */
    public double getValue() {
        double value = 1.0;
        if (sign.equals(MathText.minus)) {
            value = -1.0;
        }
        return value * ExpressionVariants.toNumber(itemList.get(0));
    }

    /**
     * Inserts one factor at k in all five lists. A NONE for k > 0 becomes TIMES, and normalize
     * repairs index 0, so inserting before the old first factor turns that factor's NONE into
     * TIMES.
     */
    public void insertTerm(int k, Object objectItem, TermType typeItem, Expression powerItem, Expression baseItem, Connector connectorItem) {
        connectorItem = implicitTimes(connectorItem, k);
        itemList.add(k, objectItem);
        powerList.add(k, powerItem);
        baseList.add(k, baseItem);
        typeList.add(k, typeItem);
        connectorList.add(k, connectorItem);
        normalize();
    }

    /**
     * Inserts a block at k. Only the block's first connector is adjusted, and it is written back
     * into cl, which belongs to the caller. An empty cl inserts nothing, even if the other lists
     * hold elements.
     */
    public void insertTerms(int k, List<Object> it, List<TermType> tl, List<Expression> pl, List<Expression> bl, List<Connector> cl) {
        if (cl.size() == 0) {
            return;
        }
        Connector cf = cl.get(0);
        cf = implicitTimes(cf, k);
        cl.set(0, cf);
        itemList.addAll(k, it);
        powerList.addAll(k, pl);
        baseList.addAll(k, bl);
        typeList.addAll(k, tl);
        connectorList.addAll(k, cl);
        normalize();
    }

    /**
     * Like insertTerms, with the lists read from the map's keys. The first connector's NONE
     * becomes TIMES whenever this product already has factors, whatever k is. normalize then
     * restores NONE at index 0.
     */
    public void insertFromMap(int k, Map<String, Object> map) {
        int m = 0;
        if (map.size() == m) {
            return;
        }
        List<Connector> cl = (List<Connector>) map.get("connectors");
        if (cl.size() == 0) {
            return;
        }
        cl.set(0, implicitTimes(cl.get(0), itemList.size()));
        itemList.addAll(k, (List<Object>) map.get("items"));
        powerList.addAll(k, (List<Expression>) map.get("powers"));
        typeList.addAll(k, (List<TermType>) map.get("types"));
        connectorList.addAll(k, cl);
        baseList.addAll(k, (List<Expression>) map.get("bases"));
        normalize();
    }

    /**
     * Moves each divisor that depends on variable into the numerator through cancelTerm. With an
     * empty variable, any divisor that mentions some variable moves. Numeric divisors stay where
     * they are. Example: x/y with variable y becomes x·y^(-1). Divisors are never at index 0 after
     * normalize, so cancelTerm inserts nothing here and the indexes stay fixed.
     */
    public void cancelDividedVariable(String variable) {
        int n = termCount();
        for (int i = 0; i < n; i++) {
            Expression expr = powerList.get(i);
            Object item = itemList.get(i);
            TermType type = typeList.get(i);
            if (connectorList.get(i) == Connector.DIVIDE) {
                // A power that mentions variable sends the factor straight to cancelTerm, and so
                // does any power with variables when variable is empty. Otherwise the item
                // decides.
                if (expr == null || (!variable.equals("") || expr.variables().size() <= 0) && !expr.hasVariable(variable)) {
                    if (type == TermType.EXPRESSION) {
                        Expression exrb = (Expression) item;
                        if ((!variable.equals("") || exrb.variables().size() <= 0) && !exrb.hasVariable(variable)) {
                            continue;
                        }
                    } else if (type != TermType.UNKNOWN || !variable.equals("") && !item.toString().equals(variable)) {
                        if (!Function.class.isAssignableFrom(item.getClass())) {
                            continue;
                        }
                        Function f = (Function) item;
                        if ((!variable.equals("") || f.variableNames().size() <= 0) && !f.containsVar(variable)) {
                            continue;
                        }
                    }
                }
                cancelTerm(i);
            }
        }
    }

    /**
     * Sums two products that differ only in their constant factor. Two plain numbers are added
     * directly. Otherwise the numeric coefficients are added and the sum is placed in front of
     * this product's non-constant factors. The other product's symbolic part is never read, so the
     * caller has to check that both share it. Examples: 3·x plus 5·x gives 8.0·x; 3·x plus -5·x
     * gives sign minus with 2.0·x.
     */
    public Polynomial add(Polynomial other) {
        if (isPlainNumber() && other.isPlainNumber()) {
            return new Polynomial("" + (this.firstValue() + other.firstValue()), listener);
        }
        // Each coefficient already includes its product's sign, so rest starts with a plus sign
        // from withoutConstants.
        double coefficient = numericCoefficient() + other.numericCoefficient();
        Polynomial rest = withoutConstants();
        if (Expression.safeEquals(rest, null)) {
            return new Polynomial("" + coefficient, listener);
        }
        // rest's first factor will follow the new coefficient, so its NONE becomes TIMES before
        // the coefficient is inserted at index 0 with NONE.
        if (rest.getConnectors().get(0).equals(Connector.NONE)) {
            rest.getConnectors().set(0, Connector.TIMES);
        }
        if (coefficient < 0) {
            rest.toggleSign();
        }
        coefficient = Math.abs(coefficient);
        double rounded = NumberUtils.round(coefficient, MathText.precision);
        // The rounded value is kept only when NumberUtils.toInteger gives different results for
        // the two values, or when the coefficient is below MathText.tolerance. Otherwise the exact
        // coefficient stays.
        if (NumberUtils.toInteger(coefficient) == NumberUtils.toInteger(rounded) && coefficient >= MathText.tolerance) {
            rounded = coefficient;
        }
        // The coefficient is always typed DOUBLE, even when it is whole.
        rest.getItems().add(0, rounded);
        rest.getTypes().add(0, TermType.DOUBLE);
        rest.getPowers().add(0, null);
        rest.getBases().add(0, null);
        rest.getConnectors().add(0, Connector.NONE);
        return rest;
    }

    /**
     * Moves each factor that depends on variable to the other side of the fraction line through
     * cancelTerm. The factor qualifies through its exponent or its item; with an empty variable,
     * every considered factor qualifies.
     */
    public void cancelVariable(String variable) {
        int n = termCount();
        for (int i = 0; i < n; i++) {
            Expression exp = powerList.get(i);
            Object item = itemList.get(i);
            TermType type = typeList.get(i);
            // Only factors with a non-null exponent that satisfies hasNoPlusSign are considered.
            if (exp == null || !exp.hasNoPlusSign()) {
                continue;
            }
            boolean contains;
            // When variable is non-empty and the exponent does not mention it, the item decides;
            // otherwise the exponent alone makes the factor count.
            if (variable.equals("") == false && !exp.hasVariable(variable)) {
                if (type == TermType.EXPRESSION) {
                    Expression exrb = (Expression) item;
                    contains = exrb.hasVariable(variable);
                } else if (type == TermType.UNKNOWN && item.toString().equals(variable)) {
                    contains = true;
                } else if (Function.class.isAssignableFrom(item.getClass())) {
                    Function f = (Function) item;
                    contains = f.containsVar(variable);
                } else {
                    contains = false;
                }
            } else {
                contains = true;
            }
            if (contains) {
                cancelTerm(i);
            }
        }
    }

    /**
     * Keeps at least one factor, so methods that read index 0, such as isPlainNumber and getValue,
     * can run; an empty product becomes 1.
     */
    public void ensureNonEmpty() {
        if (this.termCount() == 0) {
            this.insertTerm(0, 1, TermType.INTEGER, null, null, Connector.NONE);
        }
    }

    /**
     * True for a single numeric factor with no power. typeList.get(0) is read before the count is
     * checked, so an empty product throws instead of returning false.
     */
    public boolean isPlainNumber() {
        TermType type = typeList.get(0);
        return termCount() == 1 && AppUtils.contains(numericTypes, type) && powerList.get(0) == null;

    }

    /**
     * Collects letter names, names inside expressions and functions, and names in powers, then
     * passes them through NumberUtils.distinct.
     */
    public List<String> getVariables() {
        List<String> result = new ArrayList<String>();
        int m = termCount();
        for (int i = 0; i < m; i++) {
            Object item = itemList.get(i);
            Expression exp = powerList.get(i);
            TermType type = typeList.get(i);
            if (type == TermType.UNKNOWN) {
                result.add(item.toString());
            } else if (type == TermType.EXPRESSION) {
                Expression q = (Expression) item;
                List<String> variableList = q.variables();
                result.addAll(variableList);
            } else if (!AppUtils.contains(numericTypes, type)) {
                Function f = (Function) item;
                List<String> variableList = f.variableNames();
                result.addAll(variableList);
            }
            if (exp != null) {
                result.addAll(exp.variables());
            }
        }
        return NumberUtils.distinct(result);
    }

    /**
     * Uses the signed value, so a product of -1 is not one.
     */
    public boolean isOne() {
        TermType type = typeList.get(0);
        return isPlainNumber() && firstValue() == 1.0;
    }

    public void multiply(Polynomial polynomial) {
        combine(polynomial, Connector.TIMES);
    }

    public boolean isZero() {
        TermType type = typeList.get(0);
        return isPlainNumber()
                && Math.abs(firstValue()) == 0.0;
    }

    /**
     * Appends all of polynomial's factors at the end. DIVIDE as the default flips them first:
     * combining this with a/b under DIVIDE gives this/a·b. polynomial's connector list is changed
     * in place (flipped, first entry adjusted), and the signs merge through MathText.signMatch.
     */
    public void combine(Polynomial polynomial, Connector defaultConnector) {
        if (defaultConnector.equals(Connector.DIVIDE)) {
            polynomial.flipConnectors();
        }
        appendAll(polynomial.getItems(), polynomial.getTypes(),
                polynomial.getPowers(), polynomial.getBases(),
                polynomial.getConnectors());
        sign = MathText.signMatch(sign, polynomial.getSign());
    }

    /**
     * Equal only when matches holds in both directions; the sign takes part, except when both
     * sides are plain numbers.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!Polynomial.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        Polynomial other = (Polynomial) o;
        boolean forward = matches(other);
        boolean backward = other.matches(this);
        return forward && backward;
    }

    /**
     * Appends one factor. A NONE connector becomes TIMES unless the product is empty.
     */
    public void appendTerm(Object objectItem, TermType typeItem, Expression powerItem, Expression baseItem, Connector connectorItem) {
        connectorItem = implicitTimes(connectorItem, itemList.size());
        itemList.add(objectItem);
        powerList.add(powerItem);
        typeList.add(typeItem);
        connectorList.add(connectorItem);
        baseList.add(baseItem);
        normalize();
    }

    /**
     * Returns the live list, not a copy, as the other list getters do. add, times and
     * splitFraction edit products directly through these getters.
     */
    public List<Expression> getBases() {
        return baseList;
    }

    /**
     * Appends a block at the end. Only the first connector is adjusted, and it is written back
     * into cl. An empty cl appends nothing.
     */
    public void appendAll(List<Object> it, List<TermType> tl, List<Expression> pl, List<Expression> bl, List<Connector> cl) {
        if (cl.size() == 0) {
            return;
        }
        Connector cf = cl.get(0);
        cf = implicitTimes(cf, itemList.size());
        cl.set(0, cf);
        itemList.addAll(it);
        powerList.addAll(pl);
        typeList.addAll(tl);
        connectorList.addAll(cl);
        baseList.addAll(bl);
        normalize();
    }

    public List<Connector> getConnectors() {
        return connectorList;
    }

    /**
     * Appends lists read from the map's five keys. An empty map or empty connector list does
     * nothing, and the first NONE becomes TIMES when factors already exist.
     */
    public void appendFromMap(Map<String, Object> map) {
        int m = 0;
        if (map.size() == m) {
            return;
        }
        List<Connector> cl = (List<Connector>) map.get("connectors");
        if (cl.size() == 0) {
            return;
        }
        cl.set(0, implicitTimes(cl.get(0), itemList.size()));
        itemList.addAll((List<Object>) map.get("items"));
        powerList.addAll((List<Expression>) map.get("powers"));
        typeList.addAll((List<TermType>) map.get("types"));
        connectorList.addAll(cl);
        baseList.addAll((List<Expression>) map.get("bases"));
        normalize();
    }

    public List<Expression> getPowers() {
        return powerList;
    }

    /**
     * A parenthesised factor loses its exponent when its Expression is isSingleTermEqualTo that
     * exponent, and this counts as a change. Function factors only report isSimple() and are not
     * modified. Once changed is true, later isSimple() calls are skipped by the short-circuit.
     */
    public boolean reducePowers() {
        boolean changed = false;
        int n = termCount();
        for (int i = 0; i < n; i++) {
            Expression exp = powerList.get(i);
            TermType type = typeList.get(i);
            Object item = itemList.get(i);
            if (exp != null) {
                exp.hasNonZeroTerm();
            }
            if (exp != null && type == TermType.EXPRESSION) {
                boolean matches = ((Expression) item).isSingleTermEqualTo(exp);
                if (matches) {
                    powerList.set(i, null);
                }
                changed = changed || matches;
            } else if (!AppUtils.contains(numericTypes, type) && type != TermType.UNKNOWN && type != TermType.EXPRESSION) {
                Function f = (Function) item;
                changed = changed || f.isSimple();
            }
        }
        return changed;
    }

    public List<TermType> getTypes() {
        return typeList;
    }

    /**
     * Two different factors cancel each other when they have the same type, equal items, equal
     * powers, and sit on opposite sides of the fraction line. Neither may be a bare numeric 1, so
     * the 1s that combineEqualTerms writes never pair again. Items compare with equals, so Integer
     * 2 and Double 2.0 do not pair. Example: in x·y/x, factors 0 and 2 can combine.
     */
    public boolean canCombine(int leftIndex, int rightIndex) {
        if (leftIndex == rightIndex) {
            return false;
        }
        Object leftItem, rightItem;
        TermType leftType, rightType;
        Connector leftConnector, rightConnector;
        Expression leftPower, rightPower, leftBase, rightBase;
        boolean result;
        leftItem = itemList.get(leftIndex);
        rightItem = itemList.get(rightIndex);
        leftType = typeList.get(leftIndex);
        rightType = typeList.get(rightIndex);
        leftConnector = connectorList.get(leftIndex);
        rightConnector = connectorList.get(rightIndex);
        leftPower = powerList.get(leftIndex);
        rightPower = powerList.get(rightIndex);
        leftBase = baseList.get(leftIndex);
        rightBase = baseList.get(rightIndex);
        result = (leftType == rightType)
                && !compatibleConnectors(leftConnector, rightConnector)
                && (!AppUtils.contains(numericTypes, leftType) || (leftPower != null && !leftPower.isSingleTerm()) || NumberUtils.toDouble(leftItem) != 1.0)
                && (!AppUtils.contains(numericTypes, rightType) || (rightPower != null && !rightPower.isSingleTerm()) || NumberUtils.toDouble(rightItem) != 1.0)
                && leftItem.equals(rightItem)
                && Expression.safeEquals(leftPower, rightPower);
        return result;
    }

    public List<Object> getItems() {
        return itemList;
    }

    /**
     * Tidies the product. Unit powers are removed, factors with a power rounding to 0 are dropped,
     * and numeric factors rounding to 1 are dropped. Expressions lose zero terms and functions
     * normalize. If nothing remains the product becomes 1, and normalize repairs whatever factor
     * now leads. Example: 1/x loses its 1, and x alone as a divisor gets a new leading 1.
     */
    public void normalizeCoefficient() {
        double value = numericCoefficient();
        // A zero coefficient means some unpowered numeric factor is zero, so everything collapses
        // to the integer 0 without checking other factors; clearAll keeps the sign.
        if (value == 0.0) {
            this.clearAll();
            itemList.add(0);
            typeList.add(TermType.INTEGER);
            baseList.add(null);
            powerList.add(null);
            connectorList.add(Connector.NONE);
            return;
        }
        TermType type;
        Expression power, base;
        Object item;
        Connector connector;
        List<TermType> _typeList = new ArrayList<TermType>();
        List<Expression> _powerList = new ArrayList<Expression>();
        List<Expression> _baseList = new ArrayList<Expression>();
        List<Object> _itemList = new ArrayList<Object>();
        List<Connector> _connectorList = new ArrayList<Connector>();
        int n = termCount();
        for (int i = 0; i < n; i++) {
            type = typeList.get(i);
            power = powerList.get(i);
            base = baseList.get(i);
            item = itemList.get(i);
            connector = connectorList.get(i);
            // Powers that are a single unit are cleared before the checks below.
            power = power != null && power.isSingleUnit() ? null : power;
            if (!AppUtils.contains(numericTypes, type) && !type.equals(TermType.UNKNOWN)) {
                if (type.equals(TermType.EXPRESSION)) {
                    Expression exrb = (Expression) item;
                    exrb.removeZeroTerms();
                } else {
                    Function f = (Function) item;
                    f.normalize();
                }
            }
            // Numeric factors that round to 1 at MathText.precision are dropped, whatever their
            // power; non-numeric factors go on to the power check.
            if (!AppUtils.contains(numericTypes, type) || NumberUtils.round(NumberUtils.toDouble(item), MathText.precision) != 1.0) {
                // A single-term power rounding to 1 is cleared, and one rounding to 0 drops the
                // factor, since f^0 is 1.
                if (power != null && power.isSingleTerm() && ((NumberUtils.round(power.singleCoefficient(), MathText.precision) == 1.0) || (NumberUtils.round(power.singleCoefficient(), MathText.precision) == 0.0))) {
                    if (NumberUtils.round(power.singleCoefficient(), MathText.precision) != 0.0 && NumberUtils.round(power.singleCoefficient(), MathText.precision) == 1.0) {
                        _typeList.add(type);
                        _powerList.add(null);
                    } else {
                        continue;
                    }
                } else {
                    _typeList.add(type);
                    _powerList.add(power);
                }
                _baseList.add(base);
                _itemList.add(item);
                _connectorList.add(connector);
            }
        }
        // Dropping every factor leaves the product equal to 1 with its sign.
        if (_itemList.size() == 0) {
            this.clearAll();
            itemList.add(1);
            typeList.add(TermType.INTEGER);
            baseList.add(null);
            powerList.add(null);
            connectorList.add(Connector.NONE);
        } else {
            this.itemList = _itemList;
            this.typeList = _typeList;
            this.powerList = _powerList;
            this.baseList = _baseList;
            this.connectorList = _connectorList;
        }
        this.normalize();
    }

    /**
     * Empties the five lists but keeps sign, unlike clearLists.
     */
    public void clearAll() {
        itemList = new ArrayList<Object>();
        connectorList = new ArrayList<Connector>();
        powerList = new ArrayList<Expression>();
        typeList = new ArrayList<TermType>();
        baseList = new ArrayList<Expression>();
    }

    /**
     * Raises every factor to power. Unpowered factors get a clone of it, and powered ones have
     * their exponent multiplied by a clone. Returns true only if some factor already had a power.
     * Example: x·y^2 with 3 gives x^3·y^(2·3) and true.
     */
    public boolean multiplyPowers(Expression power) {
        boolean processed = false;
        int n = termCount();
        for (int i = 0; i < n; i++) {
            if (powerList.get(i) == null) {
                powerList.set(i, power.clone());
                continue;
            }
            Expression expr = powerList.get(i);
            powerList.set(i, expr.multiply(power.clone()));
            processed = true;
        }
        return processed;
    }

    /**
     * Product of the unpowered numeric factors, dividing for DIVIDE, with the sign applied.
     * Symbolic factors and powered numbers are skipped. Example: sign minus with 6, x, /3 gives
     * -2.0. With no numeric factor the result is ±1.0, and a zero divisor gives an infinite
     * double.
     */
    public double numericCoefficient() {
        TermType type;
        Expression power, base;
        Object item;
        Connector connector;
        double coefficient = 1.0;
        int n = this.termCount();
        for (int i = 0; i < n; i++) {
            type = typeList.get(i);
            power = powerList.get(i);
            base = baseList.get(i);
            item = itemList.get(i);
            connector = connectorList.get(i);
            if (!AppUtils.contains(numericTypes, type) || power != null) {
                continue;
            }
            if (connector.equals(Connector.TIMES) || connector.equals(Connector.NONE)) {
                coefficient *= NumberUtils.toDouble(item);
            } else {
                coefficient /= NumberUtils.toDouble(item);
            }
        }
        return sign.equals(MathText.minus) ? coefficient * -1.0 : coefficient;
    }

    /**
     * Concatenates clones of both products without changing either input. The sign is plus when
     * the signs agree and minus otherwise, so -x times -y gives +x·y. normalize is not run on the
     * result.
     */
    public Polynomial times(Polynomial polynomial) {
        Polynomial product = this.clone();
        Polynomial other = polynomial.clone();
        String s = this.getSign().equals(polynomial.getSign()) ? MathText.plus : MathText.minus;
        product.setSign(s);
        // The second product's leading factor must multiply, not stand as a new first factor.
        other.getConnectors().set(0, Connector.TIMES);
        product.getItems().addAll(other.getItems());
        product.getPowers().addAll(other.getPowers());
        product.getBases().addAll(other.getBases());
        product.getTypes().addAll(other.getTypes());
        product.getConnectors().addAll(other.getConnectors());
        return product;
    }

    /**
     * For each parenthesised factor with no power or a unit power whose Expression reports
     * hasNoPlusSign, the expression is negated with negateAll and the overall sign is toggled. Two
     * such factors toggle the sign twice.
     */
    public void extractNegativeSigns() {
        int n = termCount();
        for (int i = 0; i < n; i++) {
            Object item = itemList.get(i);
            TermType type = typeList.get(i);
            Expression power = powerList.get(i);
            if (type == TermType.EXPRESSION && (power == null || power.isSingleUnit())) {
                Expression expr = (Expression) item;
                if (expr.hasNoPlusSign()) {
                    expr.negateAll();
                    toggleSign();
                }
            }
        }
    }

    /**
     * New product holding the factors that are not unpowered numbers, with the leading connector
     * repaired by normalize: 3·x/2 gives x, and 3/x gives 1/x. Returns null when every factor is
     * an unpowered number. The sign is plus from the seed, since constants and sign belong to
     * numericCoefficient.
     */
    public Polynomial withoutConstants() {
        Polynomial result = new Polynomial("1", listener);
        // The "1" seed supplies a plus sign and the recorder; clearAll removes its factor but
        // keeps the sign.
        result.clearAll();
        int n = termCount();
        int kept = 0;
        for (int i = 0; i < n; i++) {
            TermType type = typeList.get(i);
            Expression power = powerList.get(i);
            Expression base = baseList.get(i);
            Object item = itemList.get(i);
            Connector connector = connectorList.get(i);
            if (!AppUtils.contains(numericTypes, type) || power != null) {
                result.getItems().add(item);
                result.getTypes().add(type);
                result.getPowers().add(power);
                result.getBases().add(base);
                result.getConnectors().add(connector);
                kept++;
            }
        }
        if (kept == 0) {
            result = null;
        } else {
            result.normalize();
        }
        return result;
    }

    /**
     * Returns [numerator, denominator]. DIVIDE factors go below the line and all others above,
     * each appended with TIMES to a seed of 1 that normalizeCoefficient later removes. The
     * numerator takes this product's sign. Example: -2·x/y gives numerator -2·x and denominator y.
     */
    public List<Polynomial> splitFraction() {
        Polynomial numerator = new Polynomial("1", listener);
        Polynomial denominator = new Polynomial("1", listener);
        Polynomial base = clone();
        numerator.setSign(base.getSign());
        TermType type;
        Expression power;
        Expression item;
        Object objectItem;
        int n = this.termCount();
        for (int i = 0; i < n; i++) {
            type = base.getTypes().get(i);
            power = base.getPowers().get(i);
            item = base.getBases().get(i);
            objectItem = base.getItems().get(i);
            if (connectorList.get(i) == Connector.DIVIDE) {
                denominator.appendTerm(objectItem, type, power, item, Connector.TIMES);
            } else {
                numerator.appendTerm(objectItem, type, power, item, Connector.TIMES);
            }
        }
        numerator.normalizeCoefficient();
        denominator.normalizeCoefficient();
        List<Polynomial> result = new ArrayList<Polynomial>();
        result.add(numerator);
        result.add(denominator);
        return result;
    }

    /**
     * Cancels factors shared above and below the fraction line. Both halves are expanded and
     * recombined with dividedBy, and combineEqualTerms turns cancelling pairs into 1s. Only when
     * the number of factors drops is this product replaced; the list then holds the text before,
     * the text after and the steps. Example: x·y/x becomes y. Plain numbers, products without a
     * divisor, and halves that expand to a number give an empty list.
     */
    public List<String> reduceFraction() {
        List<String> result = new ArrayList<String>();
        if (isPlainNumber() || !connectorList.contains(Connector.DIVIDE)) {
            return result;
        }
        List<Polynomial> fractionList = splitFraction();
        Polynomial numerator = fractionList.get(0).expand();
        Polynomial denominator = fractionList.get(1).expand();
        if (numerator.isPlainNumber() || denominator.isPlainNumber()) {
            return result;
        }
        // dividedBy flips the denominator's connectors, so each denominator factor becomes a
        // divisor next to the numerator's factors.
        Polynomial q = numerator.dividedBy(denominator);
        int oldCount = q.termCount();
        String oldTerm = q.toString();
        q.combineEqualTerms();
        int newCount = q.termCount();
        if (oldCount > newCount) {
            result.add(oldTerm);
            result.add(q.toString());
            result.addAll(q.getSteps());
            this.clearAll();
            this.multiply(q);
        }
        return result;
    }

    public Polynomial removeTerm(Object objectItem, Connector connectorItem, Expression powerItem) {
        return removeTerm(objectItem, connectorItem, powerItem, null);
    }

    /**
     * Inlines every single-term parenthesised factor through flattenTerm.
     */
    public void flattenExpressions() {
        int n = termCount();
        int deltaTerms = 0;
        for (int i = 0; i < n; i++) {
            // deltaTerms counts the factors that earlier inlining inserted, so k still points at
            // the i-th original factor.
            int k = i + deltaTerms;
            Object item = itemList.get(k);
            TermType type = typeList.get(k);
            Expression exp = powerList.get(k);
            if (type == TermType.EXPRESSION) {
                deltaTerms += flattenTerm(k);
            }
        }
    }

    /**
     * Finds the first factor whose item equals objectItem. If its connector is compatible and its
     * power and base match, a clone without that factor is returned, holding 1 if nothing is left.
     * Otherwise null is returned. This product is not changed.
     */
    public Polynomial removeTerm(Object objectItem, Connector connectorItem, Expression powerItem, Expression baseItem) {
        int k = itemList.indexOf(objectItem);
        if (k < 0) {
            return null;
        }
        boolean conns = compatibleConnectors(connectorList.get(k), connectorItem);
        boolean t1 = Expression.safeEquals(powerList.get(k), powerItem);
        boolean t2 = Expression.safeEquals(baseList.get(k), baseItem);
        if (!conns || !t1 || !t2) {
            return null;
        }
        Polynomial result = clone();
        result.removeAt(k);
        result.ensureNonEmpty();
        return result;
    }

    /**
     * Largest exponent over letter factors, counting 1 when a letter is unpowered. Plain numbers
     * and products without letters give 0. The result is -1 once any factor is neither a number
     * nor a letter. A letter with a multi-term power scores -1, which max ignores because degree
     * starts at 0. Example: x^2·y^5 gives 5, and 3·sin(x) gives -1, whereas integerDegree keeps
     * the last letter's value.
     */
    public int maxExponent() {
        int degree = 0;
        TermType typeItem;
        Expression powerItem;
        boolean result = isPlainNumber();
        if (result) {
            return degree;
        }
        int n = termCount();
        for (int i = 0; i < n; i++) {
            powerItem = powerList.get(i);
            typeItem = typeList.get(i);
            boolean numeric = AppUtils.contains(numericTypes, typeItem);
            int termDegree = -1;
            if (!numeric && !typeItem.equals(TermType.UNKNOWN)) {
                return -1;
            }
            if (!AppUtils.contains(numericTypes, typeItem)) {
                if (powerItem == null) {
                    termDegree = 1;
                } else if (powerItem.isSingleTerm()) {
                    termDegree = NumberUtils.toInteger(powerItem.singleCoefficient());
                }
                degree = Math.max(degree, termDegree);
            }
        }
        return degree;
    }

    /**
     * Scans pairs (i, j) with j > i. When canCombine finds that factors i and j cancel, both are
     * overwritten with integer 1, and normalizeCoefficient deletes the 1s afterwards. Example:
     * x·y/x becomes 1·y/1, then y. The outer loop ends when i reaches the last factor, where the
     * inner loop has nothing left to compare.
     */
    public void combineEqualTerms() {
        termCount();
        Integer one = 1;
        boolean result = true;
        int i = 0;
        while (result) {
            int n = this.termCount();
            int j = i + 1;
            result = false;
            while (j < n) {
                if (!canCombine(i, j)) {
                    j++;
                    result = true;
                    continue;
                }
                // a term and its reciprocal both collapse to 1
                this.setTerm(i, one, TermType.INTEGER, null, null, connectorList.get(i));
                this.setTerm(j, one, TermType.INTEGER, null, null, connectorList.get(j));
                // Offsets the i++ below, so the same i is checked again against every later
                // factor.
                i--;
                result = true;
                break;
            }
            i++;
        }
        this.normalizeCoefficient();
    }

    /**
     * Exponent of the first factor equal to objectItem, but only when that factor multiplies. It
     * is 1 when the factor is unpowered, the integer power otherwise, and -1 for fractional or
     * multi-term powers. An absent item or a divisor gives 0, and a null item falls back to
     * maxExponent. Letters are Strings, so asking x^3·y for "x" gives 3.
     */
    public int exponentOf(Object objectItem) {
        if (objectItem == null) {
            return maxExponent();
        }
        Expression expr;
        TermType typeItem;
        int degree = 0;
        int k = itemList.indexOf(objectItem);
        if (k >= 0 && connectorList.get(k) != Connector.DIVIDE) {
            expr = powerList.get(k);
            if (expr == null) {
                degree = 1;
            } else if (expr.isSingleTerm()) {
                double coeff = expr.singleCoefficient();
                typeItem = typeOfValue(coeff);
                degree = typeItem == TermType.INTEGER ? NumberUtils.toInteger(coeff) : -1;
            } else {
                degree = -1;
            }
        }
        return degree;
    }

    /**
     * Prints the factors in order. Expressions go in parentheses. Powers are wrapped with
     * HtmlFormat.superscriptWrap, and times or slash symbols go between factors. The sign is then
     * attached in front. An empty product prints as an empty string when the sign is plus and as
     * MathText.minus otherwise.
     */
    @Override
    public String toString() {
        int size = itemList.size();
        String empty = "";
        if (size == 0) {
            return !sign.equals(MathText.plus) ? MathText.minus : empty;
        }
        String text = "";
        for (int i = 0; i < size; i++) {
            TermType type = typeList.get(i);
            Expression power = powerList.get(i);
            Object item = itemList.get(i);
            Connector connector = connectorList.get(i);
            String termText;
            if (type.equals(TermType.EXPRESSION)) {
                termText = "(" + item.toString() + ")";
            } else if (AppUtils.contains(numericTypes, type) && item.toString().contains("E")) {
                // numbers in exponent notation are written out again
                termText = NumberUtils.formatNumber(ExpressionVariants.toNumber(item));
            } else {
                termText = item.toString();
            }
            if (power != null) {
                // A power whose single coefficient is 0 prints the whole factor as 1.
                if (power.isSingleTerm() && power.singleCoefficient() == 0.0) {
                    termText = "1";
                } else {
                    termText = termText + HtmlFormat.fillPlaceholder(power.toString(), HtmlFormat.superscriptWrap);
                }
            }
            if (connector.equals(Connector.NONE)) {
                text = text + termText;
            } else if (connector.equals(Connector.TIMES)) {
                text = text + MathText.times + termText;
            } else {
                text = text + MathText.slash + termText;
            }
        }
        // A leading minus from the first factor combines with a minus sign into plus. With a plus
        // sign, that leading minus stays as it is. Any other text gets the sign prefixed, so an
        // empty sign adds nothing.
        String first = text.substring(0, 1);
        if (first.equals(MathText.minus) && sign.equals(MathText.minus)) {
            text = MathText.plus + text.substring(1);
        } else if (!first.equals(MathText.minus)) {
            text = sign + text;
        }
        return text;
    }

    /**
     * Clone without the first factor that is exactly the letter variable, found by equals against
     * the string. Otherwise the clone is unchanged, and it is never left empty. A variable that
     * occurs only inside an expression or power is not removed.
     */
    public Polynomial removeVariable(String variable) {
        Polynomial poly = clone();
        int k = itemList.indexOf(variable);
        if (hasVariable(variable) && k >= 0) {
            poly.removeAt(k);
        }
        poly.ensureNonEmpty();
        return poly;
    }

    public void removeAt(int k) {
        removeRange(k, 1);
    }

    /**
     * Returns this product over denominator, built from clones so neither input changes. The
     * divisor's connectors are flipped and its first set to DIVIDE before multiply appends it.
     * Example: x·y over a/b gives x·y/a·b.
     */
    public Polynomial dividedBy(Polynomial denominator) {
        Polynomial numerator = clone();
        Polynomial divisor = denominator.clone();
        divisor.flipConnectors();
        divisor.getConnectors().set(0, Connector.DIVIDE);
        numerator.multiply(divisor);
        return numerator;
    }

    /**
     * Appends a clone of expr as a parenthesised divisor to a clone of this product.
     */
    public Polynomial dividedByExpression(Expression expr) {
        Polynomial result = clone();
        result.appendTerm(expr.clone(), TermType.EXPRESSION, null, null, Connector.DIVIDE);
        return result;
    }

    /**
     * Exponent of the first factor that is the letter variable, whatever its connector. It is 1
     * when unpowered, -1 for multi-term or fractional powers, and the integer power otherwise; an
     * absent letter gives 0. Unlike exponentOf, divisors are not mapped to 0.
     */
    public int exponentOfVariable(String variable) {
        int degree = 0;
        int k = itemList.indexOf(variable);
        if (k >= 0) {
            Expression powerItem = powerList.get(k);
            if (powerItem == null) {
                degree = 1;
            } else if (!powerItem.isSingleTerm() || typeOfValue(powerItem.singleCoefficient()) == TermType.DOUBLE) {
                degree = -1;
            } else {
                degree = NumberUtils.toInteger(powerItem.singleCoefficient());
            }
        }
        return degree;
    }

    /**
     * Deletes count factors starting at k from all five lists through subList views, then
     * normalize repairs the leading connector. k + count must not exceed termCount.
     */
    public void removeRange(int k, int count) {
        int end = k + count;
        itemList.subList(k, end).clear();
        powerList.subList(k, end).clear();
        typeList.subList(k, end).clear();
        connectorList.subList(k, end).clear();
        baseList.subList(k, end).clear();
        normalize();
    }

    /**
     * Returns, as an Expression, the exponent of the first factor equal to variable. An absent
     * factor gives 0 and an unpowered one gives 1. Otherwise the stored power itself is returned,
     * so editing the result edits this product.
     */
    public Expression coefficientOf(String variable) {
        Expression expr;
        int k = itemList.indexOf(variable);
        if (k < 0) {
            expr = new Expression("0");
        } else if (Expression.safeEquals(powerList.get(k), null)) {
            expr = new Expression("1");
        } else {
            expr = powerList.get(k);
        }
        return expr;
    }

    /**
     * Replaces this product with its derivative with respect to variable, using the product rule.
     * For each factor that depends on variable, a clone has that factor swapped for its derivative
     * pieces, and the clones are summed into one Expression that then fills this product. The
     * returned list starts with an empty entry, collects the step texts and passes through
     * dedupeSigns. A product without the variable becomes 0.
     */
    public List<String> solveFor(String variable) {
        List<String> warnings = new ArrayList<String>();
        warnings.add("");
        boolean hasVariable = hasVariable(variable);
        // Without the variable, every factor is removed, a single 0 is left, and its text ends the
        // steps.
        if (!hasVariable) {
            removeRange(0, termCount());
            appendTerm(0, TermType.ZERO, null, null, Connector.NONE);
            warnings.add(this.toString());
            return warnings;
        }
        // Divisors that depend on variable are first moved up with negated exponents, so the power
        // rule below covers them: x/y^2 with variable y becomes x·y^(-2).
        cancelDividedVariable(variable);
        Expression derivative = null;
        Object objectItem;
        TermType typeItem;
        Expression powerItem;
        int n = termCount();
        for (int i = 0; i < n; i++) {
            // Each factor starts from a fresh clone, so i points at the same factor in b as in
            // this product.
            Polynomial b = clone();
            objectItem = b.getItems().get(i);
            typeItem = b.getTypes().get(i);
            powerItem = b.getPowers().get(i);
            // hasPower means the exponent depends on variable and hasObj means the factor itself
            // does. These choose one of three cases below.
            boolean hasPower = powerItem != null ? powerItem.hasVariable(variable) : false;
            boolean hasObj = false;
            if (typeItem == TermType.EXPRESSION) {
                Expression expr = (Expression) objectItem;
                hasObj = expr.hasVariable(variable);
            } else if (typeItem == TermType.UNKNOWN) {
                hasObj = objectItem.toString().equals(variable);
            }
            if (Function.class.isAssignableFrom(objectItem.getClass())) {
                Function function = (Function) objectItem;
                hasObj = hasObj || function.containsVar(variable);
            }
            if (!hasPower && !hasObj) {
                continue;
            }
            // The factor is removed from the clone, and its derivative pieces are inserted at the
            // same index.
            b.removeAt(i);
            // An unpowered factor is treated as having exponent 1.
            powerItem = powerItem == null ? new Expression("1") : powerItem;
            List<String> warn2 = new ArrayList<String>();
            Polynomial asExpression = Polynomial.fromExpression(new Expression(formatPowered(objectItem, powerItem, typeItem)));
            List<String> warn3 = null;
            // Only the factor depends on variable: f^p becomes (p)·f'·f^(p-1), where p-1 is built
            // with subtractTerm. f' is left out when it is a single unit, and f^(p-1) is left out
            // when p is a single unit. Example: 3·x gives 3·(1).
            if (hasObj && !hasPower) {
                Expression powerItem2 = powerItem.clone();
                powerItem2.subtractTerm(Polynomial.fromString("1"));
                String stringItem = formatPowered(objectItem, powerItem2, typeItem);
                Expression derivative1 = derivativeTerm(typeItem, objectItem, variable, warn2);
                warn3 = ExpressionVariants.prependAndCombine(ExpressionVariants.joinSums(b.toString(), powerItem.toDisplayString(), false, false), warn2, Polynomial.class, false, false);
                if (!powerItem.isSingleUnit()) {
                    warn3 = ExpressionVariants.appendAndCombine(warn3, stringItem, Polynomial.class, false, false);
                }
                if (derivative1.isSingleUnit()) {
                    b.insertTerm(i, powerItem, TermType.EXPRESSION, null, null, Connector.TIMES);
                    if (!powerItem.isSingleUnit()) {
                        b.insertTerm(i + 1, objectItem, typeItem, powerItem2, null, Connector.TIMES);
                    }
                } else {
                    b.insertTerm(i, powerItem, TermType.EXPRESSION, null, null, Connector.TIMES);
                    b.insertTerm(i + 1, derivative1, TermType.EXPRESSION, null, null, Connector.TIMES);
                    if (!powerItem.isSingleUnit()) {
                        b.insertTerm(i + 2, objectItem, typeItem, powerItem2, null, Connector.TIMES);
                    }
                }
            } else if (!hasObj && hasPower) {
                Expression arg = powerItem.clone();
                List<String> warn3a = arg.expandWith(variable);
                int insertAt;
                if (typeItem == TermType.EXP && ((Exp) objectItem).arg.isSingleUnit()) {
                    Exp exp = new Exp(powerItem.clone());
                    Expression bx = Expression.fromRaw(exp.toString());
                    objectItem = bx;
                    warn3 = ExpressionVariants.appendAndCombine(warn3a, exp.toString(), Polynomial.class, true, false);
                    b.insertTerm(i, arg, TermType.EXPRESSION, null, null, Connector.TIMES);
                    insertAt = i + 1;
                    typeItem = TermType.EXPRESSION;
                    powerItem = null;
                } else {
                    Log log = new Log(new Expression(objectItem.toString()));
                    Expression bx = new Expression(log.toString());
                    warn3 = ExpressionVariants.appendAndCombine(warn3a, bx.toString(), Polynomial.class, true, false);
                    warn3 = ExpressionVariants.appendAndCombine(warn3, asExpression.toString(), Polynomial.class, false, false);
                    b.insertTerm(i, arg, TermType.EXPRESSION, null, null, Connector.TIMES);
                    b.insertTerm(i + 1, bx, TermType.EXPRESSION, null, null, Connector.TIMES);
                    insertAt = i + 2;
                }
                b.insertTerm(insertAt, objectItem, typeItem, powerItem, null, Connector.TIMES);
                warn3.add(b.toString());
            } else {
                Log log = new Log(Expression.fromRaw(objectItem.toString()));
                Expression bx = Expression.fromRaw(objectItem.toString());
                Expression aPlusBx = powerItem.clone().multiplyBy(bx.clone());
                Expression arg = powerItem.clone();
                List<String> argVariants = arg.expandWith(variable);
                List<String> bxVariants = bx.expandWith(variable);
                List<String> baseWarn = ExpressionVariants.appendAndCombine(argVariants, log.toString(), Polynomial.class, true, false);
                List<String> aPlusBxVariants = ExpressionVariants.prependAndCombine(aPlusBx.toString(), bxVariants, Polynomial.class, false, true);
                
                List<String> both = ExpressionVariants.combineLists(baseWarn, aPlusBxVariants, Expression.class, false, false);
                warn3 = ExpressionVariants.prependAndCombine(asExpression.toString(), both, Polynomial.class, false, true);

                Expression term2 = arg.multiply(new Expression(log.toString()));
                term2.add(aPlusBx.multiply(bx));
                b.insertTerm(i, objectItem, typeItem, powerItem, null, Connector.TIMES);
                b.insertTerm(i + 1, term2, TermType.EXPRESSION, null, null, Connector.TIMES);
            }
            // Single-term parenthesised pieces are inlined before this clone joins the sum.
            b.flattenExpressions();
            warnings = ExpressionVariants.combineLists(warnings, warn3, Expression.class, false, false);
            // The first piece seeds the sum, and each later piece is added as one more term.
            if (derivative == null) {
                derivative = Expression.fromTerm(b);
            } else {
                derivative.addTerm(b);
            }
        }
        // This product is then rebuilt from nothing with a plus sign. A one-term sum is multiplied
        // in directly, and a longer sum becomes one parenthesised factor.
        clearAll();
        sign = MathText.plus;
        if (derivative == null) {
            derivative = Expression.fromTerm(new Polynomial("0"));
            appendTerm(0, TermType.ZERO, null, null, Connector.NONE);
        } else {
            multiply(derivative.termCount() == 1 ? derivative.termList().get(0) : new Polynomial(derivative));
        }
        getItems();
        warnings.add(this.toString());
        warnings.addAll(getSteps());

        // cancelVariable runs after the final text and steps were recorded, so the factors it
        // moves are not shown in the returned list.
        cancelVariable(variable);

        return ExpressionVariants.dedupeSigns(warnings);
    }

    /**
     * With no recorder nothing happens; computeProduct, evaluateTerms and substitutePowers call
     * this after changing the lists.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.record();
        }
    }
}
