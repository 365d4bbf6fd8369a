/*
 * Builds the square root of an argument expression. It is differentiated as the argument to the
 * power 0.5, folded for constants and even powers, evaluated with Math.sqrt, and given a complex
 * root for negative input.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.Polynomial;
import com.qualera.gen.NumberUtils;

import java.util.List;

public class Sqrt
        extends Function {
    public Sqrt(Expression toBePrinted) {
        super(toBePrinted, Expression.sqrPrefix);
    }

    /**
     * Returns a^0.5 after expandWith has run on it.
     */
    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        Expression inner = toHalfPower();
        inner.expandWith(var);

        return inner;
    }

    /**
     * Returns null when no rule applies. A single-term argument is evaluated, so sqrt(9) gives
     * "3.0".
     */
    @Override
    public Polynomial simplify() {
        Expression powerToSimplify;
        if (arg.isSingleTerm()) {
            double value = evaluate(null);
            return Polynomial.fromString("" + value);
        }
        else if (arg.termCount() == 1) {
            List<Polynomial> terms = arg.termList();
            Polynomial firstTerm = terms.get(0);
            if (firstTerm.termCount() == 1) {//simple term
                powerToSimplify = firstTerm.getPowers().get(0);

                if (powerToSimplify != null && powerToSimplify.isSingleTerm()) {
                    double power = powerToSimplify.singleCoefficient();
                    // an even power can be simplified
                    if (power % 2 == 0) {

                        Polynomial retval = firstTerm.clone();

                        int newPower = NumberUtils.toInt(power) / 2;
                        Expression newPowerEx = newPower != 1 ? Expression.fromRaw("" + newPower) : null;
                        retval.getPowers().set(0, newPowerEx);
                        return retval;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public double numericValue() {
        // A negative sum gives NaN here, and complexRoot covers that case.
        return Math.sqrt(arg.sumTerms());
    }

    /**
     * The root of the absolute value goes to the imaginary part for non-positive input, so -4
     * gives 2.0i and 0 gives zero.
     */
    public Complex complexRoot()
    {
        double value = arg.sumTerms();
        double sqrt = Math.sqrt(Math.abs(value));
        if(value > 0)
            return new Complex(sqrt);
        else
            return new Complex(0,sqrt);
    }

    public Expression toHalfPower() {
        //2^(1/2)=sqrt2
        return arg.clone().power(0.5);
    }

    @Override
    public Sqrt clone() {
        return new Sqrt(arg.clone());
    }
}
