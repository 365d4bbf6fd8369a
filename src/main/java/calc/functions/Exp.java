/*
 * Builds e raised to an argument expression. Its derivative reuses the function's own text,
 * multiplied by the inner derivative, and its value comes from Math.exp.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;

import java.util.List;

public class Exp extends Function {
    public Exp(Expression toBePrinted) {
        super(toBePrinted, Expression.expPrefix);
    }

    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        // For a bare variable, the function's own text is the whole derivative and is also
        // recorded in customTokensOut.
        if (poly.toString().equals(var))
        {
            poly.expandWith(var);
            customTokensOut.add(toString());
        }
        //appending (composite) poly
        else
            ExpressionVariants.appendAndCombine(poly.expandWith(var), toString(), Polynomial.class, true, false);


        Expression dy;
        if (poly.isSingleUnit()) {
            dy = new Expression(toString());
        }
        else
            dy = new Expression(poly.toString() + "*" + toString());
        return dy;
    }

    @Override
    public double numericValue() {
        // No angle unit applies here, so exp(0) gives 1.
        return Math.exp(arg.sumTerms());
    }

    @Override
    public Exp clone() {
        return new Exp(arg.clone());
    }
}
