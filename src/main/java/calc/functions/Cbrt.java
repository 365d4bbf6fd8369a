/*
 * Builds the cube root of an argument expression. It differentiates the root as the argument
 * raised to 1/3, folds roots of constants or of cube powers, and evaluates it numerically.
 */
package calc.functions;

import app.stats.Expression;
import app.stats.Polynomial;
import com.qualera.gen.NumberUtils;

import java.util.List;

public class Cbrt
        extends Function {
    public Cbrt(Expression toBePrinted) {
        super(toBePrinted, Expression.cubeSqrPrefix);
    }

    /**
     * Rewrites the root as a^(1/3) and returns that expression after expandWith has run on it.
     */
    @Override
    public Expression differentiate(String var, List<String> customTokensOut) {
        if (!arg.hasVariable(var)) {
            return Expression.fromRaw("0");
        }

        Expression poly = arg.clone();

        Expression inner = toPowerThird();
        inner.expandWith(var);

        return inner;
    }

    /**
     * Returns null when no rule applies. A single-term argument is evaluated, so cbrt(27) gives
     * "3.0".
     */
    @Override
    public Polynomial simplify() {
        Expression powerToSimplify;
        if (arg.isSingleTerm()) {
            double value = evaluate(null);
            return new Polynomial("" + value);
        }
        else if (arg.termCount() == 1) {
            List<Polynomial> terms = arg.termList();
            Polynomial firstTerm = terms.get(0);
            if (firstTerm.termCount() == 1) {//simple term
                powerToSimplify = firstTerm.getPowers().get(0);

                if (powerToSimplify != null && powerToSimplify.isSingleTerm()) {
                    double power = powerToSimplify.singleCoefficient();
                    // a power divisible by 3 can be simplified
                    if (power % 3 == 0) {

                        Polynomial retval = firstTerm.clone();

                        int newPower = NumberUtils.toInt(power) / 3;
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
        // Math.cbrt keeps the sign of negative input, so -8 gives -2.
        return Math.cbrt(arg.sumTerms());
    }

    public Expression toPowerThird() {
        return arg.clone().power(1 / 3.0);
    }

    @Override
    public Cbrt clone() {
        return new Cbrt(arg.clone());
    }

}
