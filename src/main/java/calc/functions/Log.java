/*
 * Builds a logarithm with a stored base, natural by default, deciding whether the base is printed
 * and computing values by the change-of-base rule. Every default-base instance holds the same
 * EULER expression as its second argument, while clone copies the base.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;
import com.qualera.gen.NumberUtils;

import java.util.List;

//log_b(a) = log(a)/log(b), natural base by default
public class Log extends Function {
    /**
     * Shared by every Log built without a base, because setBase stores this instance itself.
     */
    public static Expression EULER = Expression.fromDouble(Math.exp(1));

    public Log(Expression toBePrinted) {
        super(toBePrinted, Expression.tokenLogPrefix);
        setBase(null);//default e base
    }

    public Log(Expression toBePrinted, Expression base) {
        super(toBePrinted, Expression.tokenLogPrefix);
        setBase(base);
    }

    private void setBase(Expression base) {
        if (base == null) {
            this.secondArg = EULER;
        } else {
            secondArg = base;
            // the base is implicit only when it equals e
            if (!secondArg.isSingleTerm() ||
                    NumberUtils.round(secondArg.singleCoefficient(), 7) != NumberUtils.round(Math.exp(1), 7))
            {
                implicitBase = false;
                return;
            }
        }
        implicitBase = true;
    }

    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        List expanded = poly.expandWith(var);
        Expression derivative;
        // For an explicit base, the text appended to the variants divides by the argument times ln
        // b, where ln b is a Log with the default base.
        if (!implicitBase) {
            // (log_b u)' = u' / (u * ln b)
            Expression logInside = Expression.fromRaw(new Log(secondArg.clone()).toString());
            ExpressionVariants.appendAndCombine(expanded,
                    "/(" + arg.toString() + "*" + logInside.toString() + ")", Polynomial.class, false, false);

            derivative = arg.clone().multiply(logInside);
        } else {
            // (ln u)' = u' / u
            ExpressionVariants.appendAndCombine(expanded, "/(" + arg.toString() + ")", Polynomial.class, false, false);
            derivative = arg.clone();
        }

        return poly.multiplyBy(derivative);
    }


    @Override
    public double numericValue() {
        // The ratio of base-10 logs equals the log to base b, so 8 with base 2 gives 3.
        return Math.log10(arg.sumTerms()) / Math.log10(secondArg.sumTerms());
    }

    @Override
    public Log clone() {
        return new Log(arg.clone(), secondArg.clone());
    }
}
