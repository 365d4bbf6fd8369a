/*
 * Produces step-by-step worked solutions as lists of display lines for linear equations and
 * inequalities, chained inequalities, quadratics (by factorisation, completing the square or the
 * formula) and systems of equations solved by substitution. Each solver appends lines to a
 * workings list and returns a LinkedHashMap keyed by strings such as "workings" and "answer"; the
 * quadratic solvers add "flag" (1 on success, 0 otherwise) and "value1"/"value2" for the roots.
 * The quadratic solvers first move every term to the left, sort by descending power and make the
 * leading coefficient positive. When the operator is an inequality they work the problem as an
 * equation and then pass the two roots to solveTwoRoots, which tests the point 0 to pick the
 * solution range. The add*Steps helpers at the end format "left op right" lines into a
 * caller-supplied collector.
 */
package app.stats;

import android.util.Pair;

import calc.functions.Complex;
import calc.functions.Sqrt;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EquationSolver {
    /**
     * Turns two roots of a quadratic inequality into a solution range and returns the line that
     * states it. The roots are sorted, two candidate ranges are written from templates, and the
     * expression is evaluated at symbol = 0 with step recording on, so the outcome of that test
     * picks the candidate. One line drawn by formatSolutionSet is appended to workings after the
     * returned line, so the returned answer is always the second-to-last working.
     */
    private static String solveTwoRoots(Expression expr,double r1,double r2,String equality, String symbol,List<String>workings) {
        List<String> exprsteps = new ArrayList<>();
        // These two seed entries form the initial step list handed to the Expression constructor,
        // which evaluateAndLog later adds to.
        exprsteps.add(expr.toString()+" = ");exprsteps.add("= ");
        Expression inquality = new Expression(expr.toString(),true,exprsteps);
        // Recording must be enabled before evaluateAndLog is called, because the steps copied into
        // workings are read from inquality.options.steps.
        if(inquality.options == null) {
            inquality.options = new StepRecorder(inquality,true,null,null,false,false,false,"*");
        }else{
            inquality.options.enabled = true;
        }
        double smaller = r1, bigger = r2;
        String op1 = MathText.less,op2 = MathText.greater;
        // Any operator text containing "=" switches both templates to the inclusive pair, so for
        // example a less-or-equal input keeps its endpoints.
        if(equality.contains("=")){
            op1 = MathText.lessOrEqual;
            op2 = MathText.greaterOrEqual;
        }
        MathText.flipSign(op2);
        MathText.flipSign(op1);
        // {0} and {1} are filled by NumberUtils.format with the smaller and bigger root, giving a
        // chained "low op symbol op high" line; str1 uses op1 and str2 uses op2.
        String str1 = " {0} " + op1 + " " + symbol + " " + op1 + " {1}";
        String str2 = " {0} " + op2 + " " + symbol + " " + op2 + " {1}";

        // A repeated root gives no interval. For an operator containing MathText.less only the
        // root itself (inclusive case) or no solution (strict case) remains, and blanking op1 and
        // op2 makes formatSolutionSet draw no arrows; for example x^2 < 0 reaches "No feasible
        // solution".
        if(r1 == r2){
            if(equality.contains(MathText.less)){
                workings.add(equality.contains("=") ? symbol + " = " + r1 : "No feasible solution");
                op1 = op2 = "";
            }else{
                workings.add(symbol+op1+r1+" and "+symbol+op2+r1);
                workings.add(NumberUtils.format(str2,r1,r1));
            }
        }else{
            // Orders the roots so smaller <= bigger before filling the templates; with r1 = 3 and
            // r2 = -2, smaller becomes -2 and bigger 3.
            smaller = r1;bigger = r2;
            if(r1 > r2){
                smaller = r2;bigger = r1;
            }
            String g1 = NumberUtils.format(str1,smaller,bigger);
            String g2 = NumberUtils.format(str2,smaller,bigger);
            workings.add(HtmlFormat.fillPlaceholder("There are two possible solutions, namely ...", HtmlFormat.emphasisWrap));workings.add(g1);
            workings.add(HtmlFormat.fillPlaceholder("Or ...", HtmlFormat.emphasisWrap));workings.add(g2);
            Map<String, Double> tvars = new LinkedHashMap<>();tvars.put(symbol, 0.0);
            // Evaluates the expression with the symbol set to 0. The result e is compared against
            // 0 below, and the logged steps are shown as the test.
            double e = inquality.evaluateAndLog(tvars);
            // When 0 lies strictly between the roots, a true comparison keeps the first candidate.
            // For example, x^2 - x - 6 < 0 has roots -2 and 3 and gives e = -6; since -6 < 0
            // holds, g1 is kept and the operators are swapped so the solution set is drawn from
            // its side.
            if(smaller < 0 && bigger > 0) {
                workings.add(HtmlFormat.fillPlaceholder("Since 0 exists within the range of the first possible answer lets test it by evaluating the inequality at " + symbol + " = 0", HtmlFormat.emphasisWrap));
                workings.addAll(inquality.options.steps);
                if (MathText.compare(e, 0, equality)) {
                    workings.add(HtmlFormat.fillPlaceholder("Since it is true that " + e + " " + equality + " 0,", HtmlFormat.emphasisWrap));
                    workings.add(g1);
                    // the solution set uses the operators of the first answer
                    String swap = op1;
                    op1 = op2;
                    op2 = swap;
                } else {
                    workings.add(HtmlFormat.fillPlaceholder("Since it is false that " + e + " " + equality + " 0, the first possible solution is eliminated and the answer becomes ...", HtmlFormat.emphasisWrap));
                    workings.add(g2);
                }
            }else{
                workings.add(HtmlFormat.fillPlaceholder("Since 0 exists within the range of the second possible answer let's test it by evaluating the inequality at " + symbol + " = 0", HtmlFormat.emphasisWrap));
                workings.addAll(inquality.options.steps);
                if(MathText.compare(e, 0, equality)) {
                    workings.add(HtmlFormat.fillPlaceholder("Since it is true that " + e + " " + equality + " 0,", HtmlFormat.emphasisWrap));
                    workings.add(g2);
                } else{
                    workings.add(HtmlFormat.fillPlaceholder("Since it is false that "+e+" "+equality+" 0, the second possible solution is eliminated and the answer becomes ...",HtmlFormat.emphasisWrap));
                    workings.add(g1);
                    // the solution set uses the operators of the first answer
                    String swap = op1;
                    op1 = op2;
                    op2 = swap;
                }
            }
        }
        // Reads the answer before the solution-set line is appended, so it is g1, g2 or the
        // repeated-root line.
        String answer = workings.get(workings.size()-1);
        String sols = formatSolutionSet(""+smaller,op1,""+bigger,op2);
        workings.add(sols);
        return answer;
    }

    /**
     * Only the first character of MathText.equals is used as the separator, and it is quoted so it
     * is matched literally. Only the first two pieces are solved. An input without that character
     * yields a one-element array, and subs[1] then throws ArrayIndexOutOfBoundsException.
     */
    public static Map<String, Object> solveSplitEquation(String equation) {
        String equality = MathText.equals;
        String[] subs = equation.split(Pattern.quote("" + equality.charAt(0)));
        return solveLinearEquation(subs[0], subs[1], equality);
    }

    /**
     * Solves a linear equation or inequality by first cross-multiplying away any denominators. It
     * then collects the two sign-split parts of each side onto the left and right and rescales by
     * the coefficient of the first remaining left term, flipping the operator when
     * MathText.flipOperator says to. The returned map holds "workings" (adjacent duplicate lines
     * removed), "answer" (the last working), the final "leftside" and "rightside" texts and the
     * possibly flipped "equality", which other solvers read as the root and the bound operator.
     */
    public static Map<String, Object> solveLinearEquation(String side1, String side2, String equality) {
        List<String> s1 = new ArrayList<>();
        List<String> s2 = new ArrayList<>();
        List<String> sf = new ArrayList<>();
        Expression expr1 = new Expression(side1, true);
        Expression expr2 = new Expression(side2,true);
        List<?> coefficients, fluid;
        addStep(s1, expr1.toString(), expr2.toString(),equality);
        // Both sides are fractions, so each numerator is multiplied by the other side's
        // denominator. For (x+1)/2 = x/3 the left becomes (x+1)*3 and the right x*2.
        if(expr1.hasDenominator() && expr2.hasDenominator()){
            // [0] is the numerator expression and [1] the denominator term
            coefficients = expr1.separateCoefficient();
            fluid = expr2.separateCoefficient();
            String f1 = ExpressionVariants.joinSums(coefficients.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("",coefficients.get(1).toString(),false,true);
            String f2 = ExpressionVariants.joinSums(fluid.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("",fluid.get(1).toString(),false,true);
            addStep(s1, f1, f2,equality);
            s1.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.emphasisWrap));
            expr1 = ((Expression) coefficients.get(0)).multiplyByTerm((Polynomial) fluid.get(1));
            expr2 = (Expression) fluid.get(0);
            expr2 = expr2.multiplyByTerm((Polynomial) coefficients.get(1));
            addStep(s1, expr1.toString(), expr2.toString(),equality);
        }else if(!expr1.hasDenominator()) {
            if(expr2.hasDenominator()) {
                fluid =  expr2.separateCoefficient();
                String temp = ExpressionVariants.joinSums(fluid.get(0).toString(),"",true,false) + "/" + ExpressionVariants.joinSums("",fluid.get(1).toString(),false,true);
                addStep(s1,expr1.toString(),temp,equality);
                s1.add(HtmlFormat.fillPlaceholder("Cross multiplying ...",HtmlFormat.emphasisWrap));
                expr1 = expr1.multiplyByTerm((Polynomial) fluid.get(1));
                expr2 = (Expression) fluid.get(0);
                addStep(s1,expr1.toString(),expr2.toString(),equality);
            }
        }else{
            coefficients = expr1.separateCoefficient();
            String temp = ExpressionVariants.joinSums(coefficients.get(0).toString(),"",true,false) + "/" + ExpressionVariants.joinSums("",coefficients.get(1).toString(),false,true);
            addStep(s1, temp,expr2.toString(), equality);
            s1.add(HtmlFormat.fillPlaceholder("Cross multiplying ...",HtmlFormat.emphasisWrap));
            expr1 = (Expression) coefficients.get(0);
            expr2 = expr2.multiplyByTerm((Polynomial) coefficients.get(1));
            addStep(s1, expr1.toString(), expr2.toString(),equality);
        }
        // extractVariants yields successive rewritings of each side. addPairedSteps lines them up
        // and repeats the last form of the shorter list.
        List<String> variantsLeft = expr1.extractVariants();List<String> variantsRight = expr2.extractVariants();
        addPairedSteps(s1, variantsLeft, variantsRight,equality);
        // Part 0 of each side ends on the left and part 1 on the right, and a null part means the
        // side has none. When only the right side has a part 0, it is moved across by negating all
        // its terms.
        List<Expression> fluids = expr1.splitBySign();
        List<Expression> fluids2 = expr2.splitBySign();
        boolean startswithSign = false;
        //collecting opposites
        if(fluids.get(0)!=null && fluids2.get(0)!=null){
            s1.add(HtmlFormat.fillPlaceholder("Collecting like terms ...",HtmlFormat.emphasisWrap));startswithSign = true;
            expr1 = fluids.get(0);
            expr1.subtract(fluids2.get(0));
        }else if(fluids.get(0)==null){expr1 = fluids2.get(0);expr1.negateAll();
        }else expr1 = fluids.get(0);
        // Mirrors the left-side collection for part 1. startswithSign ensures the "Collecting like
        // terms" heading is added at most once.
        if(fluids2.get(1)!=null && fluids.get(1)!=null){
            if(!startswithSign)s1.add(HtmlFormat.fillPlaceholder("Collecting like terms ...",HtmlFormat.emphasisWrap));
            expr2 =fluids2.get(1);
            expr2.subtract(fluids.get(1));
        }else if(fluids2.get(1)==null){expr2 = fluids.get(1);expr2.negateAll();
        }else expr2 = fluids2.get(1);
        addStep(s1, expr1.toString(), expr2.toString(),equality);
        List<String> variantsLeft2 = expr1.extractVariants();List<String> variantsRight2 = expr2.extractVariants();
        addPairedSteps(s1,variantsLeft2, variantsRight2,equality);
        // The coefficient of the first left term, read after withoutConstants, is the factor both
        // sides are rescaled by. A coefficient of exactly 1 skips rescaling and keeps the operator
        // unchanged.
        Polynomial term = expr1.termList().get(0);
        term.withoutConstants();
        double co = term.numericCoefficient();
        String op = equality;
        if(co!=1) {
            op = MathText.flipOperator(equality,co);
            expr1 = expr1.multiplyByTermAll(new Polynomial("" + co));
            expr2 = expr2.multiplyByTermAll(new Polynomial("" + co));
            variantsLeft2 = expr1.extractVariants();
            variantsRight2 = expr2.extractVariants();
            // skipwrong is true when flipOperator returned the same operator, and then no
            // sign-change note is written. For -2x < 6 the note names -2 and shows the changed
            // operator.
            boolean skipwrong = equality.equals(op);
            if(!skipwrong)s1.add(HtmlFormat.fillPlaceholder(NumberUtils.format("Since {0} is a negative number and will divide both sides, {1} changes to {2}",""+co,equality,op),HtmlFormat.emphasisWrap));
            addPairedSteps(s1, variantsLeft2, variantsRight2,op);
        }
        Map<String, Object> turn = new LinkedHashMap<>();
        // Repeated consecutive lines, for example from a step that left both sides unchanged, are
        // dropped before the last line is taken as the answer.
        turn.put("workings", removeAdjacentDuplicates(s1));
        s1 = (List<String>) turn.get("workings");
        String answer = s1.get(s1.size()-1);
        turn.put("answer", answer);
        turn.put("leftside", expr1.toString());
        turn.put("rightside", expr2.toString());
        turn.put("equality",op);
        return turn;
    }

    /**
     * Two sides go through a single linear solve. A chained inequality with three sides is solved
     * as two halves, sides 0 and 1 with the first operator and sides 1 and 2 with the second. The
     * numeric right sides of the two halves then become the bounds, written smaller first.
     */
    public static Map<String, Object> solveCompoundEquation(String equation) {
        Map<String, List<String>> parts = splitSides(equation);
        List<String> sides = parts.get("sides");
        List<String> equality = parts.get("equality");
        List<String> fragments = new ArrayList<>();
        int len = sides.size();
        // splitSides always returns at least one side, but input with no operator character has
        // only one, so sides.get(1) throws IndexOutOfBoundsException.
        String side1 = sides.get(0), side2 = sides.get(1);
        String op1 = equality.get(0);
        Map<String, Object> step1;
        if (len == 2) {
            step1 = solveLinearEquation(side1, side2, equality.get(0));
            List<String> s = (List<String>) step1.get("workings");
            // The bound drawing is appended to the workings list held in step1 after its "answer"
            // was already set, so the answer remains the last line of the linear solve.
            s.add(formatAnswer((String) step1.get("rightside"), (String) step1.get("equality")));
            return step1;
        }
        fragments.add(sides.get(0) + " " + equality.get(0)+" "+sides.get(1) + " " + equality.get(1)+" "+sides.get(2));
        fragments.add(HtmlFormat.fillPlaceholder("Solving the left part ...", HtmlFormat.emphasisWrap));
        step1 = solveLinearEquation(sides.get(0), sides.get(1), equality.get(0));
        fragments.addAll((List<String>) step1.get("workings"));
        fragments.add(HtmlFormat.fillPlaceholder("Solving the right part ...", HtmlFormat.emphasisWrap));
        Map<String, Object> step2 = solveLinearEquation(sides.get(1), sides.get(2), equality.get(1));
        fragments.addAll((List<String>) step2.get("workings"));
        // Each half's "rightside" is read as a number. If the first half's value is larger, the
        // bounds are swapped together with their operators so each operator stays with its own
        // bound.
        double val1 = NumberUtils.toDouble(step1.get("rightside")), val2 = NumberUtils.toDouble(step2.get("rightside"));
        String first, second;
        String op2 = (String) step2.get("equality");
        op1 = (String) step1.get("equality");
        if (val1 > val2) {
            first = "" + val2;
            second = "" + val1;
            op1 = op2;
            op2 = (String) step1.get("equality");
        } else {
            first = "" + val1;
            second = "" + val2;
        }
        // The chained answer reads "low op variable op high", taking the variable text from the
        // first half's leftside.
        String sols = first + " " + MathText.flipSign(op1) + " " + (String) step1.get("leftside") + " " + op2 + " " + second;
        fragments.add(sols);
        fragments.add(formatSolutionSet(first, op1, second, op2));
        // The right-half result map is reused. Its workings are replaced by the combined
        // fragments, but its leftside, rightside and equality keys still describe only the right
        // half.
        step2.put("workings", fragments);
        step2.put("answer", sols);
        return step2;
    }

    /**
     * Draws a single bound: an empty second operator and value add nothing to the drawing.
     */
    public static String formatAnswer(String side, String equality) {
        return formatSolutionSet(side, equality, "", "");
    }

    /**
     * Draws a text number line for one or two bounds. A bound whose operator contains
     * MathText.equals is wrapped with keyWrap, bangBoldWrap and starBacktickWrap, a non-empty
     * strict operator only with starBacktickWrap, and an empty operator leaves the value plain. A
     * greater-type operator puts dashes before the value and an arrow to the right after it. A
     * less-type operator puts an arrow to the left first, then the value and trailing dashes.
     * Greater is tested before less, and an empty operator adds no segment.
     */
    public static String formatSolutionSet(String first, String ops1, String second, String ops2) {
        first = (ops1.contains(MathText.equals)) ? HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(first, HtmlFormat.keyWrap), HtmlFormat.bangBoldWrap) : first;
        first = (ops1.contains(MathText.equals)) ? HtmlFormat.fillPlaceholder(first, HtmlFormat.starBacktickWrap) : (!ops1.equals("")) ? HtmlFormat.fillPlaceholder(first, HtmlFormat.starBacktickWrap) : first;
        second = (ops2.contains(MathText.equals)) ? HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(second, HtmlFormat.keyWrap), HtmlFormat.bangBoldWrap) : second;
        second = (ops2.contains(MathText.equals)) ? HtmlFormat.fillPlaceholder(second, HtmlFormat.starBacktickWrap) : (!ops2.equals("")) ? HtmlFormat.fillPlaceholder(second, HtmlFormat.starBacktickWrap) : second;
        String bounds = "", dash;
        dash = AppUtils.padString("", "-", 10, true);
        if (ops1.contains(MathText.greater)) {
            bounds += dash + first
                    + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(dash + HtmlFormat.rightArrowMarker, HtmlFormat.starBoldWrap), HtmlFormat.emphasisWrap);
        } else if (ops1.contains(MathText.less)) {
            bounds += HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(HtmlFormat.leftArrowMarker + dash, HtmlFormat.starBoldWrap), HtmlFormat.emphasisWrap) + first + dash;
        }
        if (ops2.contains(MathText.greater)) {
            bounds += second + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(dash + HtmlFormat.rightArrowMarker, HtmlFormat.starBoldWrap), HtmlFormat.emphasisWrap);
        } else if (ops2.contains(MathText.less)) {
            bounds += HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(HtmlFormat.leftArrowMarker + dash, HtmlFormat.starBoldWrap), HtmlFormat.emphasisWrap) + second + dash;
        }
        return bounds;
    }

    /**
     * Completing-the-square entry point for a plain equation; the operator is fixed to "=".
     */
    public static Map<String, Object> solveByCompletingSquare(String eq) {
        return solveByCompletingSquareOp(eq, "=");
    }

    /**
     * Solves a quadratic by completing the square. Terms are moved left, sorted by descending
     * power, and the whole equation is negated when the leading coefficient is negative. A single
     * term is handled as x^2 = 0; otherwise the equation is rescaled by the leading coefficient
     * and the constant moved right. If no linear term remains, the square root of the right side
     * is taken directly; otherwise (b/2)^2 is added to both sides and the roots are -b/2 plus or
     * minus the complex root. For an inequality the real parts of the roots go to solveTwoRoots.
     */
    public static Map<String, Object> solveByCompletingSquareOp(String eq, String equality) {
        String op = equality;
        List<String> workings = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", 0);
        answer.put("workings", workings);
        answer.put("answer", "");
        answer.put("value1", 0);answer.put("value2", 0);//if no answer
        double r1 = 0, r2 = 0;
        // Splits on a literal "=". A single piece means the right side is 0, and pieces after the
        // second are ignored.
        String[] split = eq.split(Pattern.quote("="));
        Expression left;
        if (split.length == 1) {
            left = new Expression(split[0], true);
            addStep(workings, left.toString(), "0", equality);
        } else {
            left = new Expression(split[0], true);
            Expression right = new Expression(split[1], true);
            addStep(workings, left.toString(), right.toString(),equality);
            // a right side that is a single zero term is left out
            if(!right.isSingleTerm() || right.singleCoefficient() != 0){
                left.subtract(right);
            }
        }
        // Inserted at index 0 so the method heading comes before the restated equation.
        workings.add(0, HtmlFormat.fillPlaceholder("Solving " + left.toString() + " " + equality + " 0 by ", HtmlFormat.emphasisWrap)
                + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Completing the Square Method", HtmlFormat.starBoldWrap), HtmlFormat.paragraphWrap));
        // The first listed variable is taken as the unknown. An equation with no variable leaves
        // this list empty, and get(0) then throws.
        String sym = left.variables().get(0);
        List<String> variants = left.extractVariants();
        // After the descending sort, coefficient 0 belongs to the highest power and the last entry
        // to the lowest, which the constant handling below relies on. The variants were captured
        // before the sort.
        left.sortDescending(sym);
        addSuffixedSteps(workings, variants, "0", equality);
        List<Double> expconsts = left.coefficients();
        // pows is not read again after the sign change or rescaling below. Neither step changes
        // any power, so the list stays valid.
        List<Integer> pows = left.powers();
        // A negative leading coefficient is made positive by multiplying by -1, and the operator
        // is flipped with MathText.flipSign; for example -x^2 + 4 = 0 becomes x^2 - 4 = 0.
        if(expconsts.get(0)<0){
            left = left.multiplyByTerm(new Polynomial("-1"));
            addStep(workings,HtmlFormat.fillPlaceholder("Multiplying both sides by -1 ...", HtmlFormat.emphasisWrap),"","");
            addStep(workings,left.toString(),"-1*0",equality);
            addSuffixedSteps(workings,left.extractVariants(),"0",equality);
            expconsts = left.coefficients();
            op = MathText.flipSign(equality);
        }
        // An inequality is worked as an equation from here on. The real operator in op is applied
        // again only in solveTwoRoots.
        if(!op.equals("=")){
            workings.add(HtmlFormat.fillPlaceholder("Temporarily replacing the " + op + " by = ...", HtmlFormat.emphasisWrap));
        }
        // cpy keeps the normalised full expression, including its constant, for the x = 0 test in
        // solveTwoRoots. It is taken again after any rescaling.
        Expression cpy = left.clone();
        int count = expconsts.size();
        // A single remaining term is reported as the root 0 counted twice. For an inequality,
        // solveTwoRoots receives two equal roots and takes its repeated-root path.
        if (count == 1) {//x ^ 2 = 0//special case
            String exp = sym + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscriptWrap);
            addStep(workings, exp, "0","=");
            addStep(workings, sym, "sqr(0)","=");
            addStep(workings, sym, "0","=");
            String ans = "0 twice";
            if(!op.equals(MathText.equals)){
                ans = solveTwoRoots(cpy, 0.0, 0.0, op, sym,workings);
            }
            answer.put("flag", 1);
            answer.put("answer", ans);
            answer.put("value1", 0);
            answer.put("value2", 0);
            return answer;
        }else if (expconsts.get(0) != 1) {
            workings.add(HtmlFormat.fillPlaceholder("Dividing all through by " + expconsts.get(0) + " (the coefficient of " + sym + "^(2)) ...", HtmlFormat.emphasisWrap));
            left = left.multiplyByTermAll(Polynomial.from(expconsts.get(0)));
            addStep(workings, left.toString(), "0/" + expconsts.get(0),"=");
            addSteps(workings, left.extractVariants(), "0");
            expconsts = left.coefficients();
            cpy = left.clone();
        }
        Expression shift = new Expression("0", true);
        // Because terms are sorted, a constant can only be the last term. Subtracting it from a
        // zero expression puts it on the right; for x^2 + 4x + 3, shift becomes -3 and the left
        // becomes x^2 + 4x.
        if (pows.get(count - 1) == 0) {
            workings.add(HtmlFormat.fillPlaceholder("Moving constant " + expconsts.get(count - 1) + " to the right ...", HtmlFormat.emphasisWrap));
            shift.subtractTerm(left.termList().get(count - 1));
            left.termList().remove(count - 1);
            shift.extractVariants();
            addEqualSteps(workings, left.toString(), shift.extractVariants());
        }
        // With only the squared term left, the roots are plus or minus the square root of the
        // right side. complexRoot also covers a negative right side; for x^2 - 9 = 0 the root is
        // 3, giving value1 "3" and value2 "-3" in whatever text form Complex produces.
        if (left.termCount() == 1) {//sqr on both sides
            Sqrt d = new Sqrt(shift);
            Complex c = d.complexRoot();
            addStep(workings, sym, HtmlFormat.plusMinusMarker + d.toString(),"=");
            addStep(workings, sym, HtmlFormat.plusMinusMarker + c,"=");
            String ans = sym + " = " + HtmlFormat.plusMinusMarker + c;
            if(!op.equals(MathText.equals)) {
                r1 = c.re;
                ans = solveTwoRoots(cpy, -1 * r1, r1, op, sym,workings);
            }
            answer.put("flag", 1);
            answer.put("answer", ans);
            answer.put("value1", c.toString());
            answer.put("value2", "-"+c.toString());
            return answer;
        }else{
            expconsts = left.coefficients();
        }

        // kk is the square of half the linear coefficient. The absolute value does not change the
        // square; for x^2 + 4x the line reads kk = (4.0/2)^(2).
        workings.add(HtmlFormat.fillPlaceholder("Make the left side a perfect square by adding the square of half of the coefficient of " + sym + " to both sides ...", HtmlFormat.emphasisWrap));
        workings.add(HtmlFormat.fillPlaceholder("Let kk represents the number to be added to both sides to make the left side a perfect square",HtmlFormat.emphasisWrap));
        String quit = "(" + Math.abs(expconsts.get(1)) + "/2)^(2)";
        Expression power = Expression.fromRaw(quit);
        power.flattenTerms();
        workings.add("kk = "+quit);
        workings.add(HtmlFormat.fillPlaceholder("Adding "+quit+" to both sides ...",HtmlFormat.emphasisWrap));
        // kk is added to both sides. Evaluating shift records its arithmetic in
        // shift.options.steps, which are shown as the right side of the next lines.
        shift.add(power);
        shift.evaluate(null);
        left.add(power);
        addEqualSteps(workings, left.toString(), shift.options.steps);//shift already has math steps
        // c is half the linear coefficient. It is concatenated straight after the symbol, so its
        // own text supplies the sign inside "(x c)^(2)".
        Polynomial c = Polynomial.fromDouble((expconsts.get(1) / 2.0));
        addStep(workings, "(" + sym + c.toString() + ")^(2)", shift.toString(),"=");
        c.getSteps();
        Sqrt d = new Sqrt(shift);
        Complex c2 = d.complexRoot();
        workings.add(HtmlFormat.fillPlaceholder("Taking square root of both sides ...", HtmlFormat.emphasisWrap));
        addStep(workings, sym + c.toString(), HtmlFormat.plusMinusMarker + d.toString(),"=");
        addStep(workings, sym + c.toString(), HtmlFormat.plusMinusMarker + c2.toString(),"=");
        // After toggleSign, c holds -b/2. The roots are c2 + c and -c2 + c; for x^2 + 4x + 3,
        // shift is -3 + 4 = 1, so c2 is 1 and c is -2, giving c3 = -1 and c4 = -3.
        c.toggleSign();
        addStep(workings, sym , c + HtmlFormat.plusMinusMarker + c2.toString(),"=");
        Complex c3 = c2.plus(c.getValue());
        c2.negate();
        Complex c4 = c2.plus(c.getValue());
        addStep(workings, sym, c3 + " and " + c4,"=");
        r1 = c3.re;r2 = c4.re;
        // The answer defaults to the "x = c3 and c4" line. Only the real parts r1 and r2 are used
        // for inequalities.
        String ans = workings.get(workings.size()-1).toString();
        if(!op.equals(MathText.equals)) {
            ans = solveTwoRoots(cpy,r1,r2,op, sym,workings);
        }
        answer.put("flag", 1);
        answer.put("answer", ans);
        answer.put("value1", c3.toString());
        answer.put("value2", c4.toString());
        return answer;
    }

    public static Map<String, Object> solveQuadratic(String eq) {
        List<String> s = new ArrayList<>();
        Map<String, Object> temp = new LinkedHashMap<>();
        temp.put("flag", 0);
        temp.put("workings", s);
        temp.put("answer", "");
        temp.put("value1", 0);
        temp.put("value2", 0);
        List<Integer> workinglimits = new ArrayList<>();
        Map<String, Object> t1 = solveByFactorisation(eq);
        Map<String, Object> t2 = solveByCompletingSquare(eq);
        Map<String, Object> t3 = solveByFormula(eq);
        List<String> s2;
        if(NumberUtils.toDouble(t1.get("flag"))==1){
            s2 = (List<String>) t1.get("workings");
            workinglimits.add(s2.size());s.addAll(s2);
            temp.put("flag",1);temp.put("answer",t1.get("answer"));
            temp.put("value1",t1.get("value1"));temp.put("value2",t1.get("value2"));
        }else if(NumberUtils.toDouble(t3.get("flag"))==1){
            s2 = (List<String>) t3.get("workings");
            workinglimits.add(s2.size());s.addAll(s2);
            temp.put("flag",1);temp.put("answer",t3.get("answer"));
            temp.put("value1",t3.get("value1"));temp.put("value2",t3.get("value2"));
        }else if(NumberUtils.toDouble(t2.get("flag"))==1) {
            s2 = (List<String>) t2.get("workings");
            workinglimits.add(s2.size());s.addAll(s2);
            temp.put("flag",1);temp.put("answer",t2.get("answer"));
            temp.put("value1",t2.get("value1"));temp.put("value2",t2.get("value2"));
        }
        return temp;
    }

    /**
     * Factorisation entry point for a plain equation; the operator is fixed to "=".
     */
    public static Map<String, Object> solveByFactorisation(String eq) {
        return solveByFactorisationOp(eq,"=");
    }

    /**
     * Solves a quadratic by factorisation. The equation is normalised as in completing the square,
     * and any common factor is divided out. A two-term expression is factorised directly; a
     * trinomial is shown through the product-and-sum method, with the middle term split and the
     * terms grouped. Each factor is then solved as a linear equation equal to 0, and an inequality
     * goes to solveTwoRoots. When factorize yields one factor, the map is returned with flag 0,
     * and callers such as solveQuadraticAny use that to fall back to another method.
     */
    public static Map<String, Object> solveByFactorisationOp(String eq, String equality) {
        String op = equality;
        List<String> s = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", 0);
        answer.put("workings", s);
        answer.put("answer", "");
        answer.put("value1",0);answer.put("value2",0);
        List<Expression> fxs;
        Polynomial miscon;
        String[] split = eq.split(Pattern.quote("="));String b="";
        Expression left;
        if (split.length==1) {
            left = new Expression(split[0],true);
            addStep(s, left.toString(), "0", equality);
        }else{
            left = new Expression(split[0], true);
            Expression right = new Expression(split[1], true);
            addStep(s, left.toString(), right.toString(), equality);
            // a right side that is a single zero term is left out
            if(!right.isSingleTerm() || right.singleCoefficient()!=0){
                left.subtract(right);
            }
        }
        s.add(0, HtmlFormat.fillPlaceholder("Solving " + left.toString() + " " + equality + " 0 by ", HtmlFormat.emphasisWrap)
                + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Factorization Method", HtmlFormat.starBoldWrap), HtmlFormat.paragraphWrap));
        String sym = left.variables().get(0);
        List<String> variants = left.extractVariants();
        left.sortDescending(sym);
        addSuffixedSteps(s, variants, "0", equality);
        List<Double> expconsts = left.coefficients();

        // Here the operator is flipped before the multiply-by -1 lines, so those lines already
        // show the reversed operator.
        if(expconsts.get(0)<0){
            op = MathText.flipSign(equality);
            left = left.multiplyByTerm(new Polynomial("-1"));
            addStep(s,HtmlFormat.fillPlaceholder("Multiplying both sides by -1 ...", HtmlFormat.emphasisWrap),"","");
            addStep(s,left.toString(),"-1*0",op);
            addSuffixedSteps(s,left.extractVariants(),"0",op);
            expconsts = left.coefficients();
        }
        // A common factor above 1 is divided out of every coefficient; for 2x^2 + 4x - 6 the
        // working names factor 2.
        int factor = MathText.commonFactor(expconsts);
        if(factor > 1){
            left = left.multiplyByTermAll(new Polynomial(""+factor));
            s.add(HtmlFormat.fillPlaceholder("Dividing all through by the higest common factor "+factor+" ...",HtmlFormat.emphasisWrap));
            addStep(s,left.toString(),"0/" + factor,op);
            left.extractVariants();
            addStep(s,left.toString(),"0",op);
        }
        // A single remaining term means a form like a*x^2 = 0, whose only root is 0.
        if(left.termCount() == 1){//x ^ 2 = 0//special case
            left.termList().get(0).numericCoefficient();
            String ans = "0";
            s.add(sym + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscriptWrap) + " = 0");
            s.add(sym + " = " + ans);
            answer.put("flag",1);
            answer.put("answer",ans);
            answer.put("value1",0);answer.put("value2",0);
            return answer;
        }

        // A two-term expression is factorised directly, and the product of the factors is shown
        // equal to 0.
        if(left.termCount() == 2){
            Map<String, Object> temp = left.factorize();
            fxs = (List<Expression>) temp.get("factors");
            miscon = (Polynomial) temp.get("jointerm");
            if(fxs.size() == 1)return answer;
            addStep(s,Expression.fromTerm(miscon).toString(),"0",op);
        }else {//quadratics (ax^2+bx+c)
            Map<String, Object> temp = left.factorize();
            fxs = (List<Expression>) temp.get("factors");
            miscon = (Polynomial) temp.get("jointerm");
            if(fxs.size() == 1)return answer;
            expconsts = left.coefficients();
            Map<String, Object> ttemp = findFactorPairs(NumberUtils.toInt(expconsts.get(0)), NumberUtils.toInt(expconsts.get(1)), NumberUtils.toInt(expconsts.get(2)));
            double  prod = expconsts.get(0) * expconsts.get(2);
            double sum = expconsts.get(1);
            s.add(HtmlFormat.fillPlaceholder("Extract 2 numbers from the equation as follows ...",HtmlFormat.emphasisWrap));
            s.add("product = " + HtmlFormat.fillPlaceholder(" (coefficient of " + sym + "^(2))", HtmlFormat.emphasisWrap) + " * " + HtmlFormat.fillPlaceholder(" (constant)", HtmlFormat.emphasisWrap) + " = " + expconsts.get(0) + "*" + expconsts.get(2) + " = " + prod);
            s.add("sum = " + HtmlFormat.fillPlaceholder(" (coefficient of " + sym + ")", HtmlFormat.emphasisWrap) + " = " + sum);
            s.add(HtmlFormat.fillPlaceholder("Now we look for two numbers whose product = " + prod + " and sum = " + sum + " ...",HtmlFormat.emphasisWrap));
            b =  ttemp.get("steps").toString();
            List<Integer> nptr = (List<Integer>) ttemp.get("numbers");
            s.add(b);
            s.add(HtmlFormat.fillPlaceholder("Substituting " + expconsts.get(1) + sym + " by " + Polynomial.fromString(nptr.get(0) + "*" + sym) + " and " + Polynomial.fromString(nptr.get(1) + "*" + sym), HtmlFormat.emphasisWrap));
            // Rebuilds the expression as a*x^2 + n1*x + n2*x + c. After flattening and removing
            // zero terms, term 1 of temp1 is the n1*x piece that the grouping check compares
            // against.
            Expression part1 = new Expression(expconsts.get(0)+"*"+sym+"^(2)");
            part1.addTerm(new Polynomial(nptr.get(0)+"*"+sym));
            Expression part2 = new Expression(nptr.get(1)+"*"+sym);
            part2.addTerm(new Polynomial(expconsts.get(2)+""));
            Expression temp1 = part1.clone();temp1.add(part2.clone());temp1.flattenTerms();temp1.removeZeroTerms();
            addStep(s,temp1.toString(),"0",op);
            s.add(HtmlFormat.fillPlaceholder("Factorising ...",HtmlFormat.emphasisWrap));
            // The product of the first factor's second term and the second factor's first term
            // shows which factor was split out first. If factors were (x+2) and (x+3), p01 is 2x
            // and matches the split term 2x, giving x(x+2) + 3(x+2); otherwise the roles of the
            // factors are swapped.
            Polynomial p0 = fxs.get(0).termList().get(1).clone();
            Polynomial p3 = fxs.get(1).termList().get(0).clone();
            Polynomial p01 = p0.times(p3);
            p01.getSteps();
            // grouping follows the order in which the middle terms were split
            b = Expression.fromTerm(fxs.get(1).termList().get(0)).toString() + "(" + fxs.get(0).toString() + ")"
                    + fxs.get(1).termList().get(1).toString() + "(" + fxs.get(0).toString() + ")";
            if(!p01.equals(temp1.termList().get(1))) {
                b = Expression.fromTerm(fxs.get(0).termList().get(0)).toString() + "(" + fxs.get(1).toString() + ")"
                        + fxs.get(0).termList().get(1).toString() + "(" + fxs.get(1).toString() + ")";
            }
            addStep(s,b,"0",op);
            addStep(s,Expression.fromTerm(miscon).toString(),"0",op);
        }

        if(!op.equals("=")){
            s.add(HtmlFormat.fillPlaceholder("Temporarily replacing the " + op + " by = ...", HtmlFormat.emphasisWrap));
        }

        // Each factor is set to 0 and solved as a linear equation. Its "rightside" is read as the
        // root, and equal roots are reported as one root "twice".
        Map<String,Object> temp = solveLinearEquation(fxs.get(0).toString(),"0","=");
        Map<String,Object> temp2 = solveLinearEquation(fxs.get(1).toString(),"0","=");
        s.add(HtmlFormat.fillPlaceholder("Equating "+fxs.get(0).toString()+" to 0 ...",HtmlFormat.emphasisWrap));
        s.addAll((List<String>)temp.get("workings"));
        s.add(HtmlFormat.fillPlaceholder("Equating "+fxs.get(1).toString()+" to 0 ...",HtmlFormat.emphasisWrap));
        s.addAll((List<String>)temp2.get("workings"));
        double r1 = NumberUtils.toDouble(temp.get("rightside")),r2 = NumberUtils.toDouble(temp2.get("rightside"));
        s.add(sym + " = " + ((r1==r2)?r1+" twice ":r1+" and "+r2));
        // For a plain equation, the answer joins the two linear answers. For an inequality,
        // solveTwoRoots receives the normalised expression with the two roots.
        if(op.equals(MathText.equals)) {
            b= temp.get("answer").toString()+" and "+temp2.get("answer").toString();
        }else{
            b = solveTwoRoots(left,r1,r2,op, sym,s);
        }
        answer.put("flag",1);
        answer.put("answer",b);
        answer.put("value1",r1);answer.put("value2",r2);
        return answer;
    }

    public static Map<String, Object> solveByFormula(String eq) {
        return solveByFormulaOp(eq,"=");
    }

    /**
     * Solves a quadratic by the quadratic formula. Missing linear or constant terms are filled in
     * with zero coefficients so a, b and c sit at indexes 0, 1 and 2. The discriminant b^2 - 4ac
     * is evaluated with its steps shown inside the formula. A non-negative discriminant gives two
     * evaluated real roots; a negative one gives two unevaluated expressions containing i. Once
     * the equation parses, flag is set to 1 whatever the operator, and the equality argument only
     * changes the text of the working lines.
     */
    public static Map<String, Object> solveByFormulaOp(String eq, String equality) {
        List<String> s = new ArrayList<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("flag", 0);
        answer.put("workings", s);
        answer.put("answer", "");
        answer.put("value1",0);answer.put("value2", 0);
        String b = "";
        List<Double> expconsts;
        List<Integer> pows;
        Expression left;
        String [] split = eq.split(Pattern.quote("="));
        if (split.length==1) {
            left = new Expression(split[0], true);
            addStep(s, left.toString(), "0", "=");
        }else{
            left = new Expression(split[0], true);
            Expression right = new Expression(split[1], true);
            addStep(s, left.toString(), right.toString(),equality);
            // a right side that is a single zero term is left out
            if(!right.isSingleTerm() || right.singleCoefficient()!=0){
                left.subtract(right);
            }
        }
        String sym, coma;

        s.add(0, HtmlFormat.fillPlaceholder("Solving " + left.toString() + " = 0 by ", HtmlFormat.emphasisWrap)
                + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Formula Method", HtmlFormat.starBoldWrap), HtmlFormat.paragraphWrap));
        sym = left.variables().get(0);
        List<String> variants = left.extractVariants();
        left.sortDescending(sym);
        addSuffixedSteps(s, variants, "0", equality);
        expconsts = left.coefficients();
        pows = left.powers(); int count = expconsts.size();
        s.add(HtmlFormat.fillPlaceholder("Given a quadratic equation:", HtmlFormat.emphasisWrap));s.add("ax^(2) + bx + c = 0");
        s.add("x = (-b" + HtmlFormat.plusMinusMarker + "sqr(b^(2)-4*a*c))/(2*a)");
        s.add(HtmlFormat.fillPlaceholder("So ...", HtmlFormat.emphasisWrap));
        // Fewer than three terms means a missing power. For example, x^2 - 4 is padded to x^2 + 0x
        // - 4, and sortTerms restores the order before the coefficients are read again.
        if(count < 3){
            // fill in the missing linear and constant terms with zero
            if(!pows.contains(1))left.addTerm(Polynomial.fromString("0" + "*" + sym));
            if(!pows.contains(0))left.addTerm(Polynomial.fromString("0"));
            left.sortTerms();
            s.add(HtmlFormat.fillPlaceholder("Fine-tuning the question ...", HtmlFormat.emphasisWrap));
            addStep(s, left.toString(), "0",equality);
        }
        expconsts = left.coefficients();
        double a = expconsts.get(0), b2 = expconsts.get(1), c = expconsts.get(2);
        double two_a = a*2.0;
        s.add(NumberUtils.format(sym + " = (-({1})"+HtmlFormat.plusMinusMarker+"sqr(({1})^(2)-4*({0})*({2})))/(2*{0})", a, b2, c));
        // The discriminant with a = 1, b = -3, c = 2 is (-3)^2 - 4*(1)*(2) = 1. Its recorded steps
        // are then wrapped between "(-b +- sqr(" and "))/2a" for display.
        Expression  expr = new Expression(NumberUtils.format("({1})^(2)-4*({0})*({2})",a, b2, c),true);
        double evaluation = expr.evaluate(null);
        String str1 = "(-"+b2+HtmlFormat.plusMinusMarker+"sqr(",str2 = "))/"+two_a;
        List<String> steps = ExpressionVariants.wrapEach(str1,expr.options.steps,str2);
        addEqualSteps(s, sym,steps);
        // A non-negative discriminant gives real roots. Continuing the example, the root 1 gives
        // (3+1)/2 = 2 and (3-1)/2 = 1, and both evaluations are logged side by side.
        if(evaluation>=0) {
            double rt = Math.sqrt(Math.abs(evaluation));
            String y = NumberUtils.format("(-({0})+{1})/({2})", b2, rt, two_a);
            String z = NumberUtils.format("(-({0})-{1})/({2})", b2, rt, two_a);
            Expression yval = new Expression(y,true);
            Expression zval = new Expression(z,true);
            b = yval.evaluate(null)+"";
            coma = zval.evaluate(null)+"";
            List<String> ns = new ArrayList<>();
            addPairedSteps(ns,yval.options.steps,zval.options.steps," and ");
            addEqualSteps(s, sym,ns);
            s.add(sym+" = "+b + " and " + coma);
        }else {//complex number
            double cm = Math.sqrt(Math.abs(evaluation));
            String y = NumberUtils.format("(-({0})+{1}i)/({2})", b2, cm, two_a);
            String z = NumberUtils.format("(-({0})-{1}i)/({2})", b2, cm, two_a);
            Expression yval = new Expression(y,true);
            Expression zval = new Expression(z,true);
            List<String> yvar = yval.extractVariants();
            List<String> zvar = zval.extractVariants();
            List<String> ns = new ArrayList<>();
            addPairedSteps(ns,yvar,zvar," and ");
            addEqualSteps(s, sym,ns);
            b = yval.toString();
            coma = zval.toString();
            s.add(sym+" = "+b + " and " + coma);
        }
        answer.put("flag", 1);
        answer.put("answer", s.get(s.size()-1));
        answer.put("value1", b);answer.put("value2", coma);
        return answer;
    }

    /**
     * Splits the input at its operator and rebuilds "side1=side2", so the Op solvers can split on
     * "=" while the real operator is passed separately. Only the first two sides and the first
     * operator are used. Factorisation is tried first, and completing the square is used when its
     * flag is 0.
     */
    public static Map<String, Object> solveQuadraticAny(String eq) {
        Map<String, List<String>> parts = splitSides(eq);
        List<String> sides = parts.get("sides");
        List<String> equality = parts.get("equality");
        int len = sides.size();
        String side1 = sides.get(0), side2 = sides.get(1);
        String op1 = equality.get(0);
        Map<String, Object> step1;
        step1 = solveByFactorisationOp(side1+"="+side2, op1);
        if (NumberUtils.toInt(step1.get("flag")) == 0){
            step1 = solveByCompletingSquareOp(side1+"="+side2,op1);
        }
        return step1;
    }

    /**
     * prev starts as the empty string, so a leading empty line is also dropped. Otherwise only
     * consecutive repeats go, so [a, a, b, a] becomes [a, b, a].
     */
    public static List<String> removeAdjacentDuplicates(List<String> list) {
        List<String> ll = new ArrayList<>();
        String prev = "";
        for (String s : list) {
            if (!s.equals(prev)) ll.add(s);
            prev = s;
        }
        return ll;
    }

    // solves a system of equations by substitution
    public static Map<String, Object> solveSubstitutionSystem(String[] eqs) {
        Map<String, Object> outbox = new LinkedHashMap<>();
        List<String> steps = new ArrayList<>();
        List<Equation> exprs = new ArrayList<>();
        Map<Integer, Integer> bags = new LinkedHashMap<>();
        List<String> symbolList = new ArrayList<>();
        List<Integer> pocket = new ArrayList<>();
        outbox.put("answer", "");
        outbox.put("workings", steps);
        LinkedHashMap<String,Expression> answerbox = new LinkedHashMap<>();
        outbox.put("values",answerbox);
        // removeAll drops every empty string, so blank entries in the input array are not counted
        // as equations.
        List<String> exprss = NumberUtils.toList(eqs);
        exprss.removeAll(NumberUtils.toList(new String[]{""}));
        String[] questions = NumberUtils.toStringArray(exprss);
        int len = questions.length;
        String s = len < 2 ? "" : "s";
        steps.add(HtmlFormat.fillPlaceholder(NumberUtils.format("Solving a system of {0} equation{1} by", len, s), HtmlFormat.emphasisWrap)
                + HtmlFormat.fillPlaceholder(" Substitution Method", HtmlFormat.paragraphWrap));
        List<String> tempList;
        int st1 = 0;
        // Each equation gets the next step number, shown as a subscript on the last line of its
        // own workings. Its rank k is the number of its unknowns plus (maxDegree - 1) times the
        // equation count; two unknowns at degree 1 give k = 2. A rank of 0 ends the method early
        // with an empty answer.
        for (int i = 0; i < len; i++) {
            Equation expr = new Equation(questions[i]);
            expr.setStep(++st1);
            tempList = expr.allWorkings();
            steps.addAll(tempList);
            // number the last line of this equation's workings
            steps.set(steps.size()-1, steps.get(steps.size()-1)
                    + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(st1, HtmlFormat.subscriptWrap), HtmlFormat.emphasisWrap));
            exprs.add(expr);
            List<String> subsymbolList = expr.getUnknowns();
            int size = expr.maxDegree();
            int k = subsymbolList.size() + (size-1)*len;
            pocket.add(k);
            symbolList.addAll(subsymbolList);
            bags.put(i,k);
            if(k==0) return outbox;
        }
        // Proceeds only when the number of distinct unknowns equals the number of equations; x+y=3
        // and x-y=1 give {x, y} and 2 equations. Otherwise the result has an empty answer.
        int newlen = NumberUtils.distinct(symbolList).size();
        if(newlen != len) return outbox;

        // Pairs of (equation index, rank) sorted by rank, so forward passes visit equations with
        // the fewest unknowns first.
        List<Pair<Integer, Integer>> mapping = NumberUtils.toPairs(bags);
        Collections.sort(mapping, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> val1, Pair<Integer, Integer> val2) {
                return val1.second.compareTo(val2.second);
            }
        });
        // Up to 2*len^2 passes are made. Even passes walk the sorted list from index 0 upward and
        // odd passes from len-1 downward; for 3 equations at most 18 passes run.
        boolean incomplete = true;
        int trial = 0;
        int[] base = new int[]{0,len-1};
        int[] direction = new int[]{1,-1};
        int limit = NumberUtils.toInt(Math.pow(len,2))*2;
        // alternate between walking the sorted equations forwards and backwards
        while(incomplete && trial < limit) {
            // Substitution state is rebuilt each pass. Each visited equation's left side text maps
            // to a clone of its right side and to its step number, so later equations in the same
            // pass can substitute it.
            Map<String, Expression> basecup = new LinkedHashMap<>();
            Map<String, Integer> levels = new LinkedHashMap<>();
            List<String> solved = new ArrayList<>();
            int bi = trial%2;
            int begin = base[bi];int dir = direction[bi];
            incomplete = false;
            for(int i = 0;i<len;i++){
                Pair<Integer, Integer> pair = mapping.get(begin+(dir*i));
                int Exprid = pair.first;
                int lev = pair.second;
                Equation eq = exprs.get(Exprid);
                eq.getUnknowns().size();
                tempList = eq.solveStep(solved, basecup, levels, st1);
                steps.addAll(tempList);
                String er = eq.lhs.toString();
                solved.add(er);
                basecup.put(er,eq.rhs.clone());
                levels.put(er,eq.getStep());
                // st1 advances only when an equation changed, keeping step numbers continuous
                // across passes. A single unsolved equation marks the pass incomplete and triggers
                // another.
                if(eq.changed)st1+=1;
                if(!eq.solved)incomplete = true;
            }
            trial++;
        }
        // The answer lists every equation's shiftedCopy at MathText.precision, joined by ", " in
        // input order.
        String temp ="";
        for(int i = 0;i<len;i++){
            Equation eq = exprs.get(i);
            if(i==0)temp = eq.shiftedCopy(MathText.precision);
            else temp += ", "+eq.shiftedCopy(MathText.precision);
        }
        // dedupeSigns runs before the answer line is appended, so the answer line itself is not
        // processed. "values" ends up holding the Equation list.
        steps = ExpressionVariants.dedupeSigns(steps);
        steps.add(temp);
        outbox.put("answer", temp);
        outbox.put("values", exprs);
        outbox.put("workings", steps);
        return outbox;
    }


    /**
     * Splits at comparison operators. A '<' or '>' character starts an operator, and '=' or any
     * following character ends it. For "1<2x+1<=5" the sides are 1, 2x+1 and 5 and the operators
     * are "<" and "<=". An operator at the very end with nothing after it is dropped, and "=="
     * produces an empty side between the two '=' characters. Spaces stay inside the side texts.
     */
    public static Map<String, List<String>> splitSides(String equation) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        List<String> part1 = new ArrayList<>();
        List<String> part2 = new ArrayList<>();
        int len = equation.length();
        String str = "", temp, op = "";
        for (int i = 0; i < len; i++) {
            temp = equation.charAt(i) + "";
            if (temp.equals(MathText.greater) || temp.equals(MathText.less)) {
                op += temp;
            } else if (temp.equals(MathText.equals)) {
                part2.add(op + temp);
                part1.add(str);
                str = "";
                op = "";
            } else {
                if (!op.equals("")) {
                    part2.add(op);
                    part1.add(str);
                    str = "";
                    op = "";
                }
                str += temp;
            }
        }
        part1.add(str);
        map.put("sides", part1);
        map.put("equality", part2);
        return map;
    }

    /**
     * With an empty operator, as in the heading lines passed with "", the text still carries the
     * two separating spaces.
     */
    public static void addStep(List<String> collector, String str1, String str2, String op) {
        String temp = str1 + " " + op + " " + str2;
        collector.add(temp);
    }

    public static void addEqualSteps(List<String> collector, String left, List<String> right) {
        addPrefixedSteps(collector, left, right, "=");
    }

    /**
     * Writes one line per right-side entry, each prefixed with the same "left op" text.
     */
    public static void addPrefixedSteps(List<String> collector, String left, List<String> right, String op) {
        int len = right.size();
        for (int i = 0; i < len; i++) {
            String str = left + " " + op + " " + right.get(i);
            collector.add(str);
        }
    }

    public static void addSteps(List<String> collector, List<String> str1, String str2) {
        addSuffixedSteps(collector, str1, str2, "=");
    }

    /**
     * Writes one line per left-side entry, each followed by the same " op right" text.
     */
    public static void addSuffixedSteps(List<String> collector, List<String> str1, String str2, String op) {
        int len = str1.size();
        for (int i = 0; i < len; i++) {
            String str = str1.get(i) + " " + op + " " + str2;
            collector.add(str);
        }
    }

    /**
     * An empty list is padded with "" on the caller's own list. The shorter list repeats its last
     * element, so left [a, b, c] with right [d] gives "a op d", "b op d", "c op d".
     */
    public static void addPairedSteps(List<String> collector, List<String> left, List<String> right, String op) {
        if (left.size() == 0) left.add("");
        if (right.size() == 0) right.add("");
        int max = Math.max(left.size(), right.size());
        for (int i = 0; i < max; i++) {
            String str = left.get(Math.min(i, left.size() - 1)) + " " + op + " " + right.get(Math.min(i, right.size() - 1));
            collector.add(str);
        }
    }

    /**
     * Entry point that delegates to the substitution method.
     */
    public static Map<String, Object> solveSystem(String[] eqs) {
        return solveSubstitutionSystem(eqs);
    }

    /**
     * Searches for two integers with product a*c and sum b, and builds an HTML table of every pair
     * tried with its sum and a right or wrong image. For each factor not yet seen, the pair (val,
     * |f|/val) and its negated pair are tried, and both members are marked seen so the reversed
     * pair is skipped. When several pairs match, all are appended to "numbers" and callers read
     * only the first two; if none match, the list is empty.
     */
    public static Map<String, Object> findFactorPairs(int a, int b, int c) {
        Map<String, Object> rt = new LinkedHashMap<>();
        List<Integer> ns = new ArrayList<>();
        int f = a * c;
        List<String> list1 = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        List<String> checks = new ArrayList<>();
        Map<String, List<String>> tableval = new LinkedHashMap<>();
        List<Integer> factors = MathText.factors(f);
        List<Integer> checked = new ArrayList<>();
        int limit = factors.size();
        int abs = Math.abs(f);
        for (int i = 0; i < limit; i++) {
            int val = factors.get(i);
            if (!checked.contains(val)) {
                checked.add(val);//avoiding repeat
                int val2 = abs / val;
                checked.add(val2);//for avoiding repeat
                int neg = val * -1;
                int neg2 = val2 * -1;
                // for a negative product the first factor of each pair carries the sign
                if (f < 0) {
                    int swap = neg;
                    neg = val;
                    val = swap;
                }
                int sum1 = val + val2;
                int sum2 = neg + neg2;
                String wrong = HtmlFormat.imageTag(HtmlFormat.wrongImageName);
                String check1, check2;
                // The plain pair is checked first, so when both sums equal b only the first pair
                // is recorded. For f = -4 and val 2, both sums are 0.
                if (sum1 == b) {
                    ns.add(val);ns.add(val2);
                    check1 = HtmlFormat.imageTag(HtmlFormat.correctImageName);
                    check2 = wrong;
                } else if (sum2 == b) {
                    ns.add(neg);ns.add(neg2);
                    check2 = HtmlFormat.imageTag(HtmlFormat.correctImageName);
                    check1 = wrong;
                } else {
                    check1 = wrong;
                    check2 = check1;
                }
                list1.add(val + " and " + val2);list2.add("" + sum1);checks.add(check1);
                list1.add(neg + " and " + neg2);list2.add("" + sum2);checks.add(check2);
            }
        }
        tableval.put("Factors of " + f, list1);
        tableval.put("Sum of factors", list2);
        tableval.put("Is sum equal to "+b+"?", checks);
        rt.put("numbers", ns);
        rt.put("steps", HtmlFormat.toHtmlTable(tableval));
        return rt;
    }


}
