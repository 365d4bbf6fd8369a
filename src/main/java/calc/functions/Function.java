/*
 * Defines the shared base for one- and two-argument functions on expressions. It stores the
 * argument, an optional second argument and the prefix text, and passes evaluation, substitution,
 * precision and variant output on to both arguments. Subclasses supply numericValue and may
 * override differentiate and simplify, whose base forms return null. evaluate fills in variable
 * values before reading numericValue and rounds the result to MathText.precision. Angle units live
 * in static fields, so one setting governs every trigonometric instance.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.HtmlFormat;
import app.stats.MathText;
import app.stats.Polynomial;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/*
base of the functions applied to an expression argument
 */
public abstract class Function {
    /**
     * Set together with angleUnit by setAngleUnit.
     */
    public static AngleUnit lastAngleUnit  = AngleUnit.RADIAN;
    public static AngleUnit angleUnit = AngleUnit.RADIAN;

    public Expression arg;
    //eg logA(B)
    public Expression secondArg = null;//log only yet
    protected String prefix = "";//=cos
    public boolean implicitBase = true;//log only yet, base omitted when it is e

    // references the supported function types and unit names when the class is loaded
    static {
        // Reading these constants forces the TermType and AngleUnit enums to be initialised; the
        // local values are then discarded.
        Polynomial.TermType sin = Polynomial.TermType.SIN;
        Polynomial.TermType cos = Polynomial.TermType.COS;
        Polynomial.TermType tan = Polynomial.TermType.TAN;
        Polynomial.TermType sina = Polynomial.TermType.SINA;
        Polynomial.TermType cosa = Polynomial.TermType.COSA;
        Polynomial.TermType tana = Polynomial.TermType.TANA;
        Polynomial.TermType exp = Polynomial.TermType.EXP;
        Polynomial.TermType log = Polynomial.TermType.LOG;
        Polynomial.TermType sqr = Polynomial.TermType.SQR;
        Polynomial.TermType sqr3 = Polynomial.TermType.SQR3;
        String unitNames = AngleUnit.DEGREE.toString() + "," + AngleUnit.RADIAN;
    }

    /**
     * Changes the unit for every Function at once, since both fields are static.
     */
    public static void setAngleUnit(AngleUnit unit) {
        angleUnit = unit;
        lastAngleUnit = unit;
    }



    public Function(Expression toBePrinted, String prefix) {
        this.arg = toBePrinted;
        this.prefix = prefix;
    }


    /**
     * Collects the variables of both arguments and removes duplicates through a set, so the order
     * of the returned list is not fixed.
     */
    public List<String> variableNames() {
        List<String> unyturned = new ArrayList<>();
        unyturned.addAll(arg.variables());
        if (secondArg != null)
            unyturned.addAll(secondArg.variables());
        return new ArrayList<>(new HashSet<>(unyturned));
    }

    /**
     * True when either argument has a non-zero term.
     */
    public boolean isSimple() {
        boolean simple = arg.hasNonZeroTerm();
        if(secondArg != null)
            simple = simple || secondArg.hasNonZeroTerm();
        return simple;
    }

    public void normalize() {
        arg.removeZeroTerms();
        if(secondArg != null)
            secondArg.removeZeroTerms();
    }

    /**
     * Subclasses without a derivative rule inherit this null result, so callers get null rather
     * than an expression.
     */
    public Expression differentiate(String variableName, List<String> customTokensOut) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (!Function.class.isAssignableFrom(o.getClass())) return false;

        return sameAs((Function) o);
    }


    /**
     * Two functions match only when they have the same prefix and equal first arguments, with the
     * second arguments compared through safeEquals.
     */
    public boolean sameAs(Function other) {
        return this.prefix.equals(other.prefix) && this.arg.equals(other.arg) && Expression.safeEquals(secondArg, other.secondArg);
    }


    /**
     * Each argument is evaluated with vars before numericValue reads its sum, and then the result
     * is rounded.
     */
    public double evaluate(Map<String, Double> vars) {

        arg.evaluate(vars);
       if(secondArg != null)
           secondArg.evaluate(vars);
        return NumberUtils.round( numericValue(), MathText.precision);
    }

    public boolean containsVar(String var) {
        return arg.hasVariable(var);
    }

    @Override
    public int hashCode() {
        return super.hashCode();

    }


    public void setPrecision(int decimalPoints) {
        arg.applyIndex(decimalPoints);
        if(secondArg != null)
           secondArg.applyIndex(decimalPoints);
    }

    public List<String> describe(ExpressionVariants.VariantSource textOutput) {
        return describeWith(textOutput,null);
    }

    /**
     * Without a source, variants come from ExpressionVariants.variantsOf. Each argument variant
     * becomes prefix + variant + ")". With a second argument, the base variants are wrapped as
     * subscripts and cross-joined with these, so Log, which always has a base, takes that path
     * even when the base is e.
     */
    public List<String> describeWith(ExpressionVariants.VariantSource variantSource, Object caller) {
        List<String> mainExpr = new ArrayList<>();
        List<String> resultExpr = new ArrayList<>();
        List<String> base = new ArrayList<>();//for logarithms
        List<String> outputList = new ArrayList<>();
        if (variantSource == null) variantSource = new ExpressionVariants.VariantSource() {
            @Override
            public List<String> variants(Object poly, Object morep) {
                return ExpressionVariants.variantsOf(poly, morep);
            }
        };

            List<String> argList = variantSource.variants(arg, caller);

            for (String posArg : argList)
                mainExpr.add(prefix + posArg + ")");

            //for logarithms
            if (secondArg != null) {
                List<String> baseList = variantSource.variants(secondArg, caller);
                for (String posArg : baseList)
                    base.add(HtmlFormat.fillPlaceholder(posArg, HtmlFormat.subscriptWrap));
                return ExpressionVariants.crossConcat(mainExpr, base);
            }

        else {
            return mainExpr;
        }
    }

    public  Polynomial simplify() {
        return null;
    }


    public void assign(Map<String, Double> valuesByDefinition) {
        this.arg.substituteValues(valuesByDefinition);
        if(secondArg != null)
           secondArg.substituteValues(valuesByDefinition);
    }

    /**
     * A null map leaves both arguments unchanged.
     */
    public void substitute(Map<String, Expression> known, String microRange) {
        if (known == null)
            return;
        this.arg.substituteExpressions(known, microRange);
        if(secondArg != null)
            secondArg.substituteExpressions(known, microRange);
    }


    public abstract double numericValue() ;

    @Override
    public String toString() {
        // The base subscript is shown only for a single-term, explicit base, so a default-e
        // logarithm prints without it.
        String result = prefix + arg.toString() + MathText.closeParen;
        if(secondArg != null && secondArg.isSingleTerm() && !implicitBase)
        {
            result += HtmlFormat.fillPlaceholder(secondArg.toString(), HtmlFormat.subscriptWrap);
        }
        return result;
    }

    public enum AngleUnit {
        DEGREE,
        RADIAN
    }

}
