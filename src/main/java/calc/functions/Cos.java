/*
 * Builds the cosine of an argument expression, differentiating it as -sin(a) times the inner
 * derivative and evaluating it with the shared angle unit.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;

import java.util.List;

public class Cos
        extends Function {
    public Cos(Expression toBePrinted) {
        super(toBePrinted, Expression.cosPrefix);
    }

    /*
                 y = cos(a)
                 y' = -sin(a) * a'
                 */
    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        // the derivative of a constant is 0
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        // The sine is built from a clone taken before negation, so its argument keeps the original
        // sign while poly carries the minus.
        Function inner = new Sin(poly.clone());
        poly.negateAll();
        // Tests arg rather than poly, because poly was just negated and no longer prints as the
        // variable.
        if (arg.toString().equals(var))
        {
            poly.expandWith(var);
            customTokensOut.add("-" + inner.toString());
        }
        //appending (composite) poly
        else
            ExpressionVariants.appendAndCombine(poly.expandWith(var), inner.toString(), Polynomial.class, true, false);


        Expression dy;
        // A unit chain factor leaves only the sine, so the minus that poly carried has to be put
        // back here.
        if (poly.isSingleUnit()) {
            dy = new Expression(inner.toString());
            dy.negateAll();
        }
        else
            dy = new Expression(poly.toDisplayString() + "*" + inner.toString());
        return dy;
    }

    @Override
    public double numericValue() {
        double value = arg.sumTerms();
        if (angleUnit == AngleUnit.DEGREE)
            value = value * Math.PI / 180;
        return Math.cos(value);
    }

    @Override
    public Cos clone() {
        return new Cos(arg.clone());
    }
}
