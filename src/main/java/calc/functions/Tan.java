/*
 * Builds the tangent of an argument expression, differentiating it as 1/cos(a)^2 times the inner
 * derivative and evaluating it with the shared angle unit.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.ExpressionVariants;
import app.stats.Polynomial;

import java.util.List;

public class Tan
        extends Function {
    public Tan(Expression toBePrinted) {
        super(toBePrinted,Expression.tanPrefix);
    }

    /*
                 y=tan(a)=sin(a)/cos(a)
                 y' = 1/cos(a)^2 * a'
                 */
    @Override
    public Expression differentiate(String var,List<String> customTokensOut) {
   if(!this.arg.hasVariable(var))
        {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();
        Function inner = new Cos(poly.clone());
        // The outer factor is parsed back from the cosine text, squared and inverted, giving
        // 1/cos(a)^2.
        Expression diffd = Expression.fromRaw(inner.toString()).power(2.0).inv();

        // A bare variable records the factor in customTokensOut; otherwise the factor is appended
        // to the variants from expandWith.
        if (poly.toString().equals(var))
        {
            poly.expandWith(var);
            customTokensOut.add(diffd.toString());
        }
        //appending (composite) poly
        else
            ExpressionVariants.appendAndCombine(poly.expandWith(var), diffd.toString(), Polynomial.class,true, false);


        Expression dy;
        if(poly.isSingleUnit())
            dy = new Expression(diffd.toString());

        else
        dy = new Expression(poly.toDisplayString() + "*" + diffd.toString());

        return dy;
    }

    @Override
    public double numericValue() {
        double value = arg.sumTerms();
        // Example: 45 in degree mode becomes pi/4, whose tangent is 1.
        if(angleUnit == AngleUnit.DEGREE)
            value = value*Math.PI/180;
        return Math.tan(value);
    }

    @Override
    public Tan clone() {
        return new Tan(arg.clone());
    }
}
