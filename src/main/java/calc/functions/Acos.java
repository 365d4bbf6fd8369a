/*
 * Builds the arccosine of an argument expression, giving its symbolic derivative by the chain rule
 * and its numeric value in the shared angle unit.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;

import java.util.List;

public class Acos
        extends Function {
    public Acos(Expression toBePrinted) {
        super(toBePrinted, Expression.tokenCosaPrefix);
    }

    /**
     * Returns -1/sqrt(1 - a^2) times the inner derivative. When the argument is exactly the
     * variable, the outer factor goes to customTokensOut and the result is that factor alone.
     */
    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        // the derivative of a constant is 0
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        // -1/sqrt(1 - a^2)
        Expression diffd = new Expression("1");
        diffd.subtract(arg.clone().power(2));
        diffd = Expression.fromRaw(new Sqrt(diffd).toString()).inv();

        // The sign is applied after inversion, so the whole fraction is negated.
        diffd.negateAll();

        if (poly.toString().equals(var)) {
            poly.expandWith(var);
            customTokensOut.add(diffd.toString());
        }
        else
            ExpressionVariants.appendAndCombine(poly.expandWith(var), diffd.toString(), Polynomial.class, true, false);


        Expression dy;
        if (!poly.isSingleUnit())
            dy = new Expression(poly.toDisplayString() + "*" + diffd.toString());
        else
        dy = diffd;
        return dy;
    }


    @Override
    public double numericValue() {
        double value = Math.acos(arg.sumTerms());
        // Example: acos(0) is pi/2 radians, which is shown as 90 in degree mode.
        if (angleUnit == AngleUnit.DEGREE)
            value = value * 180 / Math.PI;
        return value;
    }

    @Override
    public Acos clone() {
        return new Acos(arg.clone());
    }
}
