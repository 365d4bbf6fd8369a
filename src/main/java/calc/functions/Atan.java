/*
 * Builds the arctangent of an argument expression, returning 1/(1 + a^2) times the inner
 * derivative and a numeric value in the shared angle unit.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;

import java.util.List;

public class Atan
        extends Function {
    public Atan(Expression toBePrinted) {
        super(toBePrinted, Expression.tokenTanaPrefix);
    }

    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        // the derivative of a constant is 0
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        // 1/(1 + a^2)
        Expression diffd = new Expression("1");
        diffd.add(arg.clone().power(2));
        diffd=diffd.inv();



        // The comparison uses the text of the clone, so only an argument printing as exactly var
        // takes the bare-variable branch: "x" does, but "2*x" goes through appendAndCombine.
        if (poly.toString().equals(var)) {
            poly.expandWith(var);
            customTokensOut.add(diffd.toString());
        }
        else
            ExpressionVariants.appendAndCombine(poly.expandWith(var), diffd.toString(), Polynomial.class, true, false);


        // The product is built after expandWith has run on poly, so it reads poly in that state.
        Expression dy;
        if (!poly.isSingleUnit())
            dy = new Expression(poly.toDisplayString() + "*" + diffd.toString());
        else
            dy = diffd;
        return dy;
    }

    @Override
    public double numericValue() {
        double value = (Math.atan(arg.sumTerms()));
        // Example: atan(1) is pi/4, which becomes 45 in degree mode.
        if (angleUnit == AngleUnit.DEGREE)
            value = value * 180 / Math.PI;
        return value;
    }

    @Override
    public Atan clone() {
        return new Atan(arg.clone());
    }
}
