/*
 * Models one relation between two expressions, parsed from text at its relation operator, and
 * builds step-by-step worked solutions as lists of display strings. Most solving methods rewrite
 * lhs and rhs in place and append the lines they show. solveFor chains cross multiplication,
 * gathering terms of the unknown on the left and raising both sides to a power, then tries
 * completing the square or taking a root. solveStep handles one equation of a system: it
 * substitutes already solved unknowns, makes a remaining unknown the subject and labels the result
 * with a step number. solveTurningPoints, evaluateAt and evaluateAll treat rhs as a function of
 * one variable and work on fresh copies of it.
 */
package app.stats;

import calc.functions.Complex;
import calc.functions.Sqrt;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Equation {
    /**
     * Relation symbol chosen by findOperator. toString and clone also use it to join the sides, so
     * a clone is parsed again at the same operator.
     */
    public String operator = "";
    /**
     * Set by isIdentity when the left side is a single unknown with coefficient 1. Once it is
     * true, isIdentity returns it without checking again.
     */
    public boolean solved = false;
    /**
     * Set by makeSubject after it runs solveFor. After that, makeSubject returns an empty list and
     * solveStep only simplifies after substituting.
     */
    public boolean subjectSolved = false;
    /**
     * True only when the last setStep call changed the step number. solveStep clears it before
     * doing anything else.
     */
    public boolean changed = false;
    /**
     * Number used in the Eqn. labels. It starts at 0, and only setStep with a positive, different
     * value changes it.
     */
    private int step = 0;
    public Expression lhs;
    public Expression rhs;

    /**
     * Splits the text at the operator taken literally, through Pattern.quote. Text with no
     * relation, such as 2x+3, becomes 2x+3=0, giving lhs 2x+3 and rhs 0. Only the first two pieces
     * are used, so any further occurrence of the operator is dropped. Text ending in the operator
     * gives one piece, because split discards trailing empty strings, and sides[1] then throws
     * ArrayIndexOutOfBoundsException.
     */
    public Equation(String expr) {
        operator = findOperator(expr);
        // Without a relation operator the text is read as "expr = 0".
        if (operator.equals("")) {
            operator = "=";
            expr = expr + operator + "0";
        }
        String[] sides = expr.split(Pattern.quote(operator));
        lhs = new Expression(sides[0], true);
        rhs = new Expression(sides[1], true);
        if (operator.equals("=")) {
            RelationKind kind = RelationKind.EQUATION;
        } else {
            RelationKind kind = RelationKind.INEQUALITY;
        }
    }

    /**
     * Fills the sentence template one placeholder at a time. {0} becomes the named quantity, {1}
     * the variable, {4} the title and {5} the root as Java prints a double, so 2 becomes 2.0. {2}
     * becomes the comparison of the second value with zero: d2y = -4 gives <, and 0 gives =.
     */
    private static String describeTurningPoint(double t, double d2y, String var, String deriv, String title) {
        String s = "{:[Since | d^(2)({0}) <hr/> d{1}^(2)|{2}|0, we've got a {4} at {1} = {5}]:}".replace("{0}", deriv).replace("{1}", var).replace("{4}", title).replace("{5}", "" + t);
        if (d2y == 0.0) {
            s = s.replace("{2}", "=");
        } else {
            s = s.replace("{2}", d2y > 0.0 ? ">" : "<");
        }
        return s;
    }

    /**
     * Builds the note naming the substituted equations. Take matched x, y, z with indices 1, 2, 3
     * and step 4: the result is "Substituting Eqn.1, Eqn.2 and Eqn.3 in Eqn.4 ...". One match
     * gives "Substituting Eqn.1 in Eqn.4 ...", and an empty list gives "". A name missing from
     * indices throws NullPointerException when it is unboxed.
     */
    private String describeSubstitution(List<String> matched, Map<String, Integer> indices) {
        int count = matched.size();
        String currentLabel = "Eqn." + step;
        String description = "";
        for (int i = 0; i < count; i++) {
            String target = "Eqn." + indices.get(matched.get(i)).intValue();
            if (i == 0 && count == 1) {
                description = "Substituting " + target + " in " + currentLabel + " ...";
            } else if (i == 0) {
                description = "Substituting " + target;
            } else if (i != count - 1) {
                description += ", " + target;
            } else {
                description += " and " + target + " in " + currentLabel + " ...";
            }
        }
        return description;
    }

    /**
     * The checks run in a fixed order and the first constant found anywhere in the text wins. That
     * order decides the result when the text contains more than one of them. An empty result tells
     * the constructor to add =0.
     */
    public static String findOperator(String expr) {
        if (expr.contains(MathText.lessOrEqual)) return MathText.lessOrEqual;
        if (expr.contains(MathText.greaterOrEqual)) return MathText.greaterOrEqual;
        if (expr.contains(MathText.less)) return MathText.less;
        if (expr.contains(MathText.greater)) return MathText.greater;
        if (expr.contains(MathText.equals)) return MathText.equals;
        return "";
    }

    /**
     * Classifies by sign: zero gives inflexion, a positive value a minimum and a negative value a
     * maximum. NaN fails both comparisons and so falls through to the maximum label.
     */
    private static String turningPointName(double d2y) {
        if (d2y == 0.0) return "Point of Inflexion";
        if (d2y > 0.0) return "Minimum point";
        return "Maximum Point";
    }

    /**
     * Treats lhs as the name of the function and rhs as its formula. The roots come from
     * eqForRoots, which sets the copied expression to zero. When the highest power of the variable
     * there is 2, the quadratic solver gives two roots; otherwise solveFor isolates one root. For
     * each root, the expression labelled as the second derivative is evaluated to classify the
     * point, and rhs is evaluated to give the coordinate. The last working line becomes the
     * answer.
     */
    public WorkingsResult solveTurningPoints() {
        WorkingsResult result = new WorkingsResult();
        List<String> workings = new ArrayList<>();

        Expression eq = rhs.clone();
        String equationStr = toString();
        List<String> vars = rhs.variables();
        // Formulas with no variable or several variables are not handled, so the result keeps its
        // default fields.
        if (vars.size() != 1) {
            return result;
        }

        String dy_print = HtmlFormat.formatFraction(lhs.toString(), vars.get(0));
        workings.add(equationStr);
        workings.add(dy_print);

        List<String> dyVariants = ExpressionVariants.wrapEach("= ", eq.expandWith(vars.get(0)), "");
        dyVariants.add(HtmlFormat.fillPlaceholder("At turning point (minimum or maximum point), ...", HtmlFormat.emphasisWrap));
        dy_print = HtmlFormat.formatFractionWithResult(lhs.toString(), vars.get(0), "0");
        dyVariants.add(dy_print);
        workings.addAll(dyVariants);
        Expression equation = new Expression(eq.toString(), true);
        List<String> d2yVariants = ExpressionVariants.wrapEach("= ", equation.expandWith(vars.get(0)), "");
        String d2y_print = HtmlFormat.formatFraction(HtmlFormat.fillPlaceholder("2", HtmlFormat.superscriptWrap) + lhs.toString(),
                vars.get(0) + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscriptWrap));
        d2yVariants.add(0, d2y_print);
        Equation eqForRoots = new Equation(eq.toString() + "=0");
        Map<String, Double> ans = new LinkedHashMap<>();

        List<Double> pts = new ArrayList<>();
        // Highest power of the variable after setting the copy to zero. A value of 2 selects the
        // two-root path, and any other value the single-root path through solveFor.
        int terms = NumberUtils.max(eqForRoots.lhs.powersOf(vars.get(0)));

        if (terms == 2) {
            Map<String, Object> roots = EquationSolver.solveByFactorisation(eqForRoots.toString());
            double flag = NumberUtils.toDouble(roots.get("flag"));
            // A flag of 0 from factorisation means that method did not apply, so completing the
            // square is tried instead. Either map must hold workings, value1 and value2.
            if (flag == 0.0) roots = EquationSolver.solveByCompletingSquare(eqForRoots.toString());
            workings.addAll((List<String>) roots.get("workings"));
            double t1, t2;
            t1 = NumberUtils.toDouble(roots.get("value1"));
            t2 = NumberUtils.toDouble(roots.get("value2"));
            ans.put(vars.get(0), t1);
            // dup and dup2 are separate parses of rhs, so each evaluateAndLog keeps its own logged
            // steps. They give the coordinate at t1 and at t2.
            Expression dup = new Expression(rhs.toString(), true);
            double pt1 = dup.evaluateAndLog(ans);
            ans.put(vars.get(0), t2);

            Expression dup2 = new Expression(rhs.toString(), true);
            double pt2 = dup2.evaluateAndLog(ans);
            String nature1 = turningPointName(t1);
            String nature2 = turningPointName(t2);
            // Equal roots mean a single turning point, so only one classification and one
            // coordinate pair are written.
            if (t1 == t2) {
                workings.add(HtmlFormat.fillPlaceholder("Checking if the point at " + vars.get(0) + " = " + t1 + " is minimum or maximum ...", HtmlFormat.emphasisWrap));
                workings.addAll(d2yVariants);

                ans.put(vars.get(0), t1);
                equation.options.prefixes.add("= ");
                double d2yVal = equation.evaluateAndLog(ans);

                equation.options.steps.add(1, d2y_print);
                workings.addAll(equation.options.steps);

                nature1 = turningPointName(d2yVal);
                workings.add(describeTurningPoint(t1, d2yVal, vars.get(0), lhs.toString(), nature1));
                workings.add(HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + t1 + ", ...", HtmlFormat.emphasisWrap));
                // The first logged evaluation step is dropped; the rest are shown after an equals
                // prefix.
                dup.options.steps.remove(0);
                workings.addAll(ExpressionVariants.wrapEach("= ", dup.options.steps, ""));

                workings.add(HtmlFormat.fillPlaceholder("So the " + nature1 + " is ...", HtmlFormat.emphasisWrap));
                workings.add(NumberUtils.format("= ({0}, {1}) {2}", t1, pt1, nature1));
                pts.add(t1);
                pts.add(pt1);
            } else {
                // A separate parse is used for the second root because equation's log already
                // holds the steps for t1.
                Expression ddy2 = new Expression(equation.toString(), true);

                workings.add(HtmlFormat.fillPlaceholder("Checking if the point at " + vars.get(0) + " = " + t1 + " is minimum or maximum ...", HtmlFormat.emphasisWrap));
                workings.addAll(d2yVariants);
                equation.options.prefixes.add("= ");

                ans.put(vars.get(0), t1);
                double d2yVal = equation.evaluateAndLog(ans);

                // The first logged line is replaced by an At heading, and the second-derivative
                // label goes straight after it.
                equation.options.steps.remove(0);
                equation.options.steps.add(0, HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + t1 + " ...", HtmlFormat.emphasisWrap));

                equation.options.steps.add(1, d2y_print);
                workings.addAll(equation.options.steps);

                nature1 = turningPointName(d2yVal);
                workings.add(describeTurningPoint(t1, d2yVal, vars.get(0), lhs.toString(), nature1));
                workings.add(HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + t1 + ", ...", HtmlFormat.emphasisWrap));
                dup.options.steps.remove(0);
                workings.addAll(ExpressionVariants.wrapEach(lhs.toString() + " = ", dup.options.steps, ""));
                workings.add(HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + t2, HtmlFormat.emphasisWrap));
                ddy2.options.prefixes.add("= ");

                ans.put(vars.get(0), t2);
                d2yVal = ddy2.evaluateAndLog(ans);

                ddy2.options.steps.remove(0);
                ddy2.options.steps.add(0, d2y_print);
                workings.addAll(ddy2.options.steps);

                nature2 = turningPointName(d2yVal);
                workings.add(describeTurningPoint(t2, d2yVal, vars.get(0), lhs.toString(), nature2));
                workings.add(HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + t2 + ", ...", HtmlFormat.emphasisWrap));
                dup2.options.steps.remove(0);
                workings.addAll(ExpressionVariants.wrapEach("= ", dup2.options.steps, ""));
                workings.add(HtmlFormat.fillPlaceholder("So the turning points are ...", HtmlFormat.emphasisWrap));
                workings.add(NumberUtils.format("= ({0}, {1}) {2}, ({3}, {4}) {5}", t1, pt1, nature1, t2, pt2, nature2));
                pts.add(t1);
                pts.add(pt1);
                pts.add(t2);
                pts.add(pt2);
            }
        } else {
            // On this path solveFor rewrites eqForRoots. Its rhs must then be plain number text
            // for Double.valueOf, or NumberFormatException is thrown.
            workings.addAll(eqForRoots.solveFor(vars.get(0)));
            double val = Double.valueOf(eqForRoots.rhs.toString());
            ans.put(vars.get(0), val);
            Expression dup = new Expression(rhs.toString(), true);
            // Here d2yVal holds rhs at the root, the coordinate printed in the answer. dydx below
            // holds the value used to classify the point.
            double d2yVal = dup.evaluateAndLog(ans);

            workings.add(HtmlFormat.fillPlaceholder("Checking if the point at " + vars.get(0) + " = " + val + " is minimum, maximum or point of inflexion ...", HtmlFormat.emphasisWrap));
            workings.addAll(d2yVariants);
            equation.options.prefixes.add("= ");
            double dydx = equation.evaluateAndLog(ans);
            equation.options.steps.add(1, d2y_print);
            workings.addAll(equation.options.steps);

            String nature = turningPointName(dydx);
            workings.add(describeTurningPoint(val, dydx, vars.get(0), lhs.toString(), nature));
            workings.add(HtmlFormat.fillPlaceholder("At " + vars.get(0) + " = " + val + ", ...", HtmlFormat.emphasisWrap));
            dup.options.steps.remove(0);
            workings.addAll(ExpressionVariants.wrapEach(lhs.toString() + " = ", dup.options.steps, ""));
            workings.add(HtmlFormat.fillPlaceholder("So the " + nature + " is ...", HtmlFormat.emphasisWrap));
            workings.add(NumberUtils.format("= ({0}, {1}) {2}", val, d2yVal, nature));
            pts.add(val);
            pts.add(d2yVal);
        }

        result.steps = workings;
        // The final coordinate line, with the nature of each point, doubles as the answer.
        result.answer = workings.get(workings.size() - 1);
        return result;
    }

    /**
     * Advances one equation of a system. index is the step number of the previous equation, and
     * this one is labelled index + 1 whenever it writes lines.
     */
    public List<String> solveStep(List<String> solved, Map<String, Expression> substitutions, Map<String, Integer> indices, int index) {
        changed = false;
        List<String> workings = new ArrayList<>();
        List<String> unknowns = getUnknowns();
        List<String> intersection = NumberUtils.intersection(unknowns, solved);

        // When every unknown is already solved, nothing is written and only the isIdentity check
        // below runs.
        if (intersection.size() != unknowns.size()) {
            String stepLabel;
            if (intersection.size() > 0) {
                stepLabel = describeSubstitution(intersection, indices);
                workings.add(HtmlFormat.fillPlaceholder(stepLabel, HtmlFormat.emphasisWrap));
                // Walks solved in its own order, so substitutions are applied one variable at a
                // time and each is followed by the resulting equation.
                for (int j = 0; j < solved.size(); ++j) {
                    String sub = solved.get(j);
                    if (intersection.contains(sub)) {
                        lhs.substituteExpressions(substitutions, sub);
                        rhs.substituteExpressions(substitutions, sub);
                        workings.add(toString());
                    }
                }

                List<String> sides;

                // An equation whose subject was already chosen only needs simplifying, with the
                // text of lhs as the target. Otherwise a remaining unknown is made the subject.
                if (subjectSolved) {
                    workings.add(HtmlFormat.fillPlaceholder("Simplifying ...", HtmlFormat.emphasisWrap));
                    sides = solveFor(lhs.toString());
                } else {
                    sides = makeSubject(solved);
                }
                workings.addAll(sides);
                setStep(index + 1);
                // The Eqn. label is appended to the last working line, so later substitution notes
                // can cite this equation by number.
                stepLabel = workings.get(workings.size() - 1) + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(this.getStep(), HtmlFormat.equationLabel), HtmlFormat.emphasisWrap);
                workings.set(workings.size() - 1, stepLabel);
            } else if (!subjectSolved) {
                workings.addAll(makeSubject(solved));
                setStep(index + 1);
                stepLabel = workings.get(workings.size() - 1) + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(this.getStep(), HtmlFormat.equationLabel), HtmlFormat.emphasisWrap);
                workings.set(workings.size() - 1, stepLabel);
            }
        }
        // Called for its effect: it sets solved when the result has the form x = value.
        this.isIdentity();
        return workings;
    }

    public List<String> getUnknowns() {
        return NumberUtils.union(lhs.variables(), rhs.variables());
    }

    @Override
    public Equation clone() {
        // Copies by printing and parsing again. The copy shares no Expression objects with this
        // one, and step, changed, solved and subjectSolved start at their defaults.
        return new Equation(lhs.toString() + " " + operator + " " + rhs.toString());
    }

    public String shiftedCopy(int offset) {
        // applyIndex runs on a clone, so this equation keeps its sides and only the shifted text
        // is returned.
        Equation eqn = this.clone();
        eqn.lhs.applyIndex(offset);
        eqn.rhs.applyIndex(offset);
        return eqn.toString();
    }

    /**
     * Rewrites the sides to isolate the unknown and returns the lines shown along the way. First
     * it cross-multiplies for denominators that contain the unknown, then gathers the unknown's
     * terms on the left. Next it tries clearing square and cube terms by raising both sides to a
     * power. Any return from inside the quadratic or root branches passes the lines through
     * dedupeSigns; the plain return at the end does not.
     */
    public List<String> solveFor(String unknowns) {
        List<String> workings = new ArrayList<>();
        List<String> caseWorkings = workingsFor(unknowns);
        workings.addAll(caseWorkings);
        List<String> prevWorkings = collectTerms(TermSelection.ONE_UNKNOWN, unknowns);
        workings.addAll(prevWorkings);
        // len records the size before the power steps, so terms are gathered a second time only if
        // one of those steps wrote lines.
        int len = workings.size();
        caseWorkings = raisePowerBothSides(unknowns, Polynomial.TermType.SQR);
        workings.addAll(caseWorkings);
        caseWorkings = raisePowerBothSides(unknowns, Polynomial.TermType.SQR3);
        workings.addAll(caseWorkings);

        if (workings.size() > len) {
            caseWorkings = collectTerms(TermSelection.ONE_UNKNOWN, unknowns);
            workings.addAll(caseWorkings);
        }

        // True when the left side still contains the unknown but is not just the unknown, as with
        // x^2 + 4x for x. If false, the lines so far are returned as they are.
        boolean isComplexSquareRoot = !lhs.toString().equals(unknowns) && lhs.hasVariable(unknowns);

        if (isComplexSquareRoot) {
            List<Expression> coefficients = lhs.coefficientsOf(unknowns);
            Expression simplified = lhs.collectTerms(unknowns);
            List<Integer> powers = simplified.powersOf(unknowns);

            Collections.sort(powers);
            // Powers are sorted ascending. Three powers from 1 up to 3, with a single square term
            // on the right, lead to applying multiplyByTermAll with the unknown to both sides and
            // gathering terms again. The powers are then read anew before the quadratic test.
            boolean isExactSquare = powers.size() == 3 && (powers.get(0) == 1 && powers.get(2) == 3) && rhs.isSingleSquare();

            if (isExactSquare) {
                Expression multiplied = simplified.multiplyByTermAll(new Polynomial(unknowns));
                Expression rhsMultiplied = rhs.multiplyByTermAll(new Polynomial(unknowns));
                EquationSolver.addPairedSteps(workings, multiplied.extractVariants(), rhsMultiplied.extractVariants(), operator);
                lhs = multiplied;
                rhs = rhsMultiplied;
                prevWorkings = collectTerms(TermSelection.ONE_UNKNOWN, unknowns);
                workings.addAll(prevWorkings);
                simplified = lhs.collectTerms(unknowns);
                powers = simplified.powersOf(unknowns);
                Collections.sort(powers);
            }

            // Only the powers 1 and 2 exactly go through completing the square, which returns its
            // own lines.
            isComplexSquareRoot = powers.size() == 2 && (powers.get(0) == 1 && powers.get(1) == 2);
            if (isComplexSquareRoot) {
                lhs = simplified;
                workings.add(HtmlFormat.fillPlaceholder("Factorising the left side by ", HtmlFormat.emphasisWrap) + HtmlFormat.fillPlaceholder("Completing the Square Method ", HtmlFormat.paragraphWrap) + HtmlFormat.fillPlaceholder("...", HtmlFormat.emphasisWrap));
                List<Polynomial> parts = lhs.termsWithSubstitution(unknowns);
                Polynomial leadingTerm = parts.get(0), lastTerm;
                // A leading coefficient other than one is applied to both sides through
                // multiplyByTermAll. If both coefficients are plain numbers, the variants of the
                // sides are shown. Otherwise the left side is rebuilt as the unknown squared plus
                // (last / leading) times the unknown.
                if (!leadingTerm.isOne()) {
                    lastTerm = parts.get(1);
                    lhs = lhs.multiplyByTermAll(leadingTerm);
                    rhs = rhs.multiplyByTermAll(leadingTerm);
                    if (leadingTerm.isPlainNumber() && lastTerm.isPlainNumber()) {
                        EquationSolver.addPairedSteps(workings, lhs.extractVariants(), rhs.extractVariants(), operator);
                    } else {
                        List<String> sideSteps = new ArrayList<>();
                        sideSteps.add(lhs.toString());
                        lhs = new Expression(unknowns + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscriptWrap));
                        lastTerm = lastTerm.dividedBy(leadingTerm);
                        lastTerm.getSteps();
                        lastTerm = lastTerm.times(Polynomial.fromString(unknowns));
                        lhs.addTerm(lastTerm);
                        sideSteps.add(lhs.toString());
                        EquationSolver.addPairedSteps(workings, sideSteps, rhs.extractVariants(), operator);
                    }
                    parts = lhs.termsWithSubstitution(unknowns);
                    lastTerm = parts.get(1);
                } else {
                    lastTerm = parts.get(1);
                }

                // middle keeps the signed coefficient of the linear term for the bracket, while
                // lastTerm is forced positive before it is halved and squared. For x^2 + 6x = 7,
                // half is 3 and 9 is added to both sides. The bracket is then built from the
                // unknown followed by the text of half the signed coefficient.
                lastTerm.getSign();
                Polynomial middle = lastTerm.clone();
                lastTerm.setSign(MathText.plus);
                Polynomial half = lastTerm.clone();
                half = half.dividedBy(new Polynomial("2"));
                Expression halfExpr = Expression.fromTerm(half);
                halfExpr.extractVariants();
                halfExpr = halfExpr.power(2.0);
                lhs.add(halfExpr);
                rhs.add(halfExpr);
                EquationSolver.addPrefixedSteps(workings, lhs.toString(), rhs.extractVariants(), operator);
                Polynomial halfTerm = middle.dividedBy(new Polynomial("2"));
                halfTerm.getSteps();
                lhs = new Expression("(" + unknowns + halfTerm.toString() + ")^(2)");
                EquationSolver.addStep(workings, lhs.toString(), rhs.toString(), operator);
                lhs = new Expression(unknowns + halfTerm.toString());
                // A single-term right side gets a complex square root from Sqrt, so a negative
                // value still yields a result. A longer side is only wrapped in the square-root
                // display placeholder.
                if (rhs.isSingleTerm()) {
                    Sqrt sqrt = new Sqrt(rhs);
                    Complex sqrtRhs = sqrt.complexRoot();
                    rhs = new Expression(sqrtRhs.toString());
                } else {
                    String complexRhs = HtmlFormat.fillPlaceholder(rhs.toString(), HtmlFormat.squareWrap);
                    rhs = new Expression(complexRhs);
                }

                EquationSolver.addStep(workings, lhs.toString(), rhs.toString(), operator);
                // Subtracting half the coefficient on the right leaves the bare unknown on the
                // left.
                rhs.subtractTerm(halfTerm);
                lhs = Expression.fromRaw(unknowns);
                EquationSolver.addPrefixedSteps(workings, lhs.toString(), rhs.extractVariants(), operator);
                workings = ExpressionVariants.dedupeSigns(workings);
                return workings;
            }

            // Taken when the first and last entries from coefficientsOf are equal. The unknown
            // raised to that value is factored out. When the value is not a single unit, rhs is
            // raised to its inverse so that the bare unknown remains on the left. A right side
            // with no variables left is then evaluated to a number.
            int rsize = coefficients.size();
            if (coefficients.get(0).equals(coefficients.get(rsize - 1))) {
                Expression coefficient = coefficients.get(0);
                Expression cfLhs = new Expression(unknowns, true).powerExpr(coefficient);
                Expression cfRhs = lhs.substitute(unknowns);
                cfRhs.extractVariants();
                lhs = cfLhs.multiply(cfRhs);
                workings.add(toString());
                lhs = cfLhs;
                rhs = rhs.multiplyBy(cfRhs);
                EquationSolver.addPrefixedSteps(workings, lhs.toString(), rhs.extractVariants(), operator);

                if (!coefficient.isSingleUnit()) {
                    Expression inverse = coefficient.inv();
                    inverse.extractVariants();
                    lhs = new Expression(unknowns, true);
                    rhs = rhs.powerExpr(inverse);
                    EquationSolver.addPrefixedSteps(workings, lhs.toString(), rhs.extractVariants(), operator);
                }
                if (rhs.variables().size() == 0) {
                    rhs.evaluate(null);
                    workings.add(toString());
                }
                workings = ExpressionVariants.dedupeSigns(workings);

                return workings;
            }

            workings = ExpressionVariants.dedupeSigns(workings);
            return workings;
        }

        return workings;
    }

    public void simplifySides() {
        // Simplifies each side on its own; no term moves between sides.
        this.lhs.simplify();
        this.rhs.simplify();
    }

    /**
     * Only SQR and SQR3 are handled, mapping to powers 2 and 3. Any other type returns an empty
     * list without touching the equation.
     */
    public List<String> raisePowerBothSides(String unknown, Polynomial.TermType type) {
        List<String> workings = new ArrayList<>();
        double power;

        if (type == Polynomial.TermType.SQR) {
            power = 2;
        } else if (type == Polynomial.TermType.SQR3) {
            power = 3;
        } else return workings;

        // Gives the position of the first matching term, or a negative value when none matches.
        // With BOTH, left terms are counted before right ones.
        int index = countUnknowns(type, Equation.Side.BOTH, unknown);
        if (index < 0) return workings;
        Equation eq = this.clone();
        boolean cont = true;
        int count = 0;

        // At most three rounds run on the clone. Each round moves everything to the right, unless
        // the left side is a single square term. It then moves the first matching right term alone
        // back to the left and raises both sides to the power.
        while (cont && count < 3) {
            index = eq.countUnknowns(type, Equation.Side.BOTH, unknown);
            if (index < 0) {
                break;
            }

            eq.copySideTo(Equation.Side.RIGHT);
            eq.rhs.extractVariants();
            index = eq.countUnknowns(type, Equation.Side.RIGHT, unknown);
            if (index < 0) {
                cont = false;
                break;
            }
            ++count;
            eq.moveTerms(index, 1, Equation.Side.RIGHT, Equation.Side.LEFT);
            eq.lhs.extractVariants();
            eq.simplifySides();
            workings.add(eq.toString());
            workings.add(HtmlFormat.fillPlaceholder("Raising both sides to power " + power + " ...", HtmlFormat.emphasisWrap));
            eq.multiplyBothSides(power);
            workings.add(eq.toString());
            workings.addAll(eq.allWorkings());
        }

        // The clone's sides are taken over only if at least one round ran and no matching term
        // remains. Otherwise the lines are discarded and this equation keeps its sides.
        if (count > 0 && eq.countUnknowns(type, Equation.Side.BOTH, unknown) < 0) {
            lhs = eq.lhs;
            rhs = eq.rhs;
        } else {
            workings.clear();
        }
        return workings;
    }

    // Rebuilds both sides: selected terms are gathered on the left, the rest on the right.
    public List<String> collectTerms(TermSelection selection, String unknownVar) {
        // allWorkings runs first and may cross-multiply. The terms walked below therefore come
        // from the cross-multiplied sides, and its lines open the returned list.
        List<String> extraWorkings = new ArrayList<>();
        List<String> workings = this.allWorkings();
        // Both copies start from 0 and then drop that term, leaving empty sums to add into.
        Expression lhsCopy = new Expression("0", true), rhsCopy = new Expression("0", true);
        Polynomial term;
        lhsCopy.termList().remove(0);
        rhsCopy.termList().remove(0);
        int lc = lhs.termCount(), rc = rhs.termCount();
        int len = Math.max(lc, rc);
        // Terms are paired by position, so left term i and right term i are handled in the same
        // pass. A kept left term is added to lhsCopy; any other left term is subtracted into
        // rhsCopy. A right term to keep on the right is added there; any other reaches the
        // subtraction at the end of the pass. For 2x + 3 = x + 7 with ONE_UNKNOWN and x, this
        // gives 2x - x = -3 + 7.
        for (int i = 0; i < len; ++i) {
            Polynomial lhsUnknown = null;
            term = null;
            if (i < lc) {
                lhsUnknown = lhs.termList().get(i);
            }
            if (i < rc) {
                term = rhs.termList().get(i);
            }

            if (selection != TermSelection.ALL_TERMS) {
                if (selection == TermSelection.ALL_UNKNOWNS) {
                    if (lhsUnknown != null && lhsUnknown.hasUnknown()) {
                        lhsCopy.addTerm(lhsUnknown);
                    } else if (lhsUnknown != null) {
                        rhsCopy.subtractTerm(lhsUnknown.clone());
                    }

                    if (!(term != null && term.hasUnknown())) {
                        if (term != null) {
                            rhsCopy.addTerm(term);
                        }
                        continue;
                    }
                } else {
                    if (lhsUnknown != null && lhsUnknown.hasVariable(unknownVar)) {
                        lhsCopy.addTerm(lhsUnknown);
                    } else if (lhsUnknown != null) {
                        rhsCopy.subtractTerm(lhsUnknown.clone());
                    }

                    if (!(term != null && term.hasVariable(unknownVar))) {
                        if (term != null) {
                            rhsCopy.addTerm(term);
                        }
                        continue;
                    } else {
                        term = term.clone();
                    }
                }
            } else {
                // ALL_TERMS keeps every left term and subtracts every right term into the left,
                // leaving lhs - rhs on the left.
                if (lhsUnknown != null) lhsCopy.addTerm(lhsUnknown);
                if (term == null) {
                    continue;
                }
            }
            lhsCopy.subtractTerm(term);
        }

        // If no term was kept on the left, the sides stay as they were and only the lines from
        // allWorkings are returned.
        if (lhsCopy.termCount() == 0) {
            return workings;
        }

        // An empty right side is written as 0.
        if (rhsCopy.termCount() == 0) rhsCopy = new Expression("0", true);
        lhs = lhsCopy;
        rhs = rhsCopy;
        workings.add(toString());
        List<String> steps = this.steps(false);
        workings.addAll(steps);

        return workings;
    }

    /**
     * separateCoefficient is read as a numerator Expression at position 0 and a denominator
     * Polynomial at position 1. With fractions on both sides, a/b = c/d becomes a times d = c
     * times b. With one fraction, only that side's denominator multiplies the other side. A
     * non-empty unknown limits this to denominators containing it; in the two-fraction case one
     * such denominator is enough. With no fractions the list is empty.
     */
    public List<String> crossMultiply(String unknown) {
        List<String> workings = new ArrayList<>();
        if (lhs.hasDenominator() && rhs.hasDenominator()) {
            List lhsCoeffs = lhs.separateCoefficient();
            List rhsCoeffs = rhs.separateCoefficient();
            if (unknown.length() > 0 && !(Polynomial.from(lhsCoeffs.get(1)).hasVariable(unknown) || ((Polynomial) rhsCoeffs.get(1)).hasVariable(unknown))) {
                return workings;
            }
            String op1 = ExpressionVariants.joinSums(lhsCoeffs.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("", lhsCoeffs.get(1).toString(), false, true);
            String op2 = ExpressionVariants.joinSums(rhsCoeffs.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("", rhsCoeffs.get(1).toString(), false, true);
            EquationSolver.addStep(workings, op1, op2, operator);
            workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.emphasisWrap));
            lhs = ((Expression) lhsCoeffs.get(0)).multiplyByTerm((Polynomial) rhsCoeffs.get(1));
            rhs = ((Expression) rhsCoeffs.get(0)).multiplyByTerm((Polynomial) lhsCoeffs.get(1));
        } else if (!lhs.hasDenominator()) {
            if (!rhs.hasDenominator()) {
                return workings;
            }
            List rhsCoeffs = rhs.separateCoefficient();
            if (unknown.length() > 0 && !((Polynomial) rhsCoeffs.get(1)).hasVariable(unknown)) {
                return workings;
            }
            String op1 = ExpressionVariants.joinSums(rhsCoeffs.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("", rhsCoeffs.get(1).toString(), false, true);
            EquationSolver.addStep(workings, this.lhs.toString(), op1, operator);
            workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.emphasisWrap));
            lhs = lhs.multiplyByTerm((Polynomial) rhsCoeffs.get(1));
            rhs = (Expression) rhsCoeffs.get(0);
        } else {
            List lhsCoeffs = lhs.separateCoefficient();
            if (unknown.length() > 0 && !((Polynomial) lhsCoeffs.get(1)).hasVariable(unknown)) {
                return workings;
            }
            String op1 = ExpressionVariants.joinSums(lhsCoeffs.get(0).toString(), "", true, false) + "/" + ExpressionVariants.joinSums("", lhsCoeffs.get(1).toString(), false, true);
            EquationSolver.addStep(workings, op1, rhs.toString(), operator);
            workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.emphasisWrap));
            lhs = (Expression) lhsCoeffs.get(0);
            rhs = rhs.multiplyByTerm((Polynomial) lhsCoeffs.get(1));
        }
        EquationSolver.addStep(workings, lhs.toString(), rhs.toString(), operator);
        return workings;
    }

    public int maxDegree() {
        // Uses absolute powers, so a term in x^-3 counts as degree 3.
        return Math.max(Math.abs(this.lhs.maxPower()), Math.abs(this.rhs.maxPower()));
    }

    /**
     * Returns a map with workings, answer, independent_variable and dependent_variable. The
     * dependent variable is the text of lhs. The lines start with the equation and the fraction
     * label, then the variants of expandWith on a copy of rhs.
     */
    public Map<String, Object> evaluateAt(String var, Map<String, Expression> values) {
        String u = this.lhs.toString();
        List<String> workings = new ArrayList<>();
        Map<String, Object> ans = new LinkedHashMap<>();
        ans.put("workings", workings);
        ans.put("answer", "");
        ans.put("independent_variable", var);
        ans.put("dependent_variable", u);
        Expression eq = this.rhs.clone(), display;

        // An empty var means the first variable of rhs. A constant rhs returns the answer 0 with
        // that single line.
        if (var.equals("")) {
            List<String> vars = eq.variables();
            if (vars.size() == 0) {
                workings.add("0");
                ans.put("answer", "0");
                return ans;
            }
            var = vars.get(0);
        }
        ans.put("independent_variable", var);
        ans.put("dependent_variable", u);
        workings.add(this.toString());
        String dydx = HtmlFormat.formatFraction(u, var);
        workings.add(dydx);
        workings.addAll(ExpressionVariants.wrapEach("= ", eq.expandWith(var), ""));
        // With values given, a fresh parse is substituted. If no variables remain it is evaluated
        // and its logged steps are shown; otherwise its variants are shown. The substituted form
        // then becomes the answer.
        if (values != null && values.size() > 0) {
            display = new Expression(eq.toString(), true);
            workings.add(HtmlFormat.fillPlaceholder("At " + HtmlFormat.formatMap(values), HtmlFormat.emphasisWrap));
            display.substituteExpressions(values, "");
            List<String> steps = new ArrayList<>();
            if (display.variables().size() == 0) {
                display.evaluate(null);
                steps = display.options.steps;
            } else {
                steps = display.extractVariants();
            }
            workings.addAll(ExpressionVariants.wrapEach("= ", steps, ""));
            eq = display;
        }

        ans.put("answer", eq.toString());
        ans.put("workings", workings);
        return ans;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        // Only a positive value that differs from the current one counts as a change. With step 3,
        // setStep(3) and setStep(0) both leave it at 3 and set changed to false.
        if (step > 0 && step != this.step) {
            this.step = step;
            this.changed = true;
        } else this.changed = false;
    }

    /**
     * Evaluates rhs as a function of its one variable for each input, parsing rhs anew each time
     * so no state carries over. A constant rhs is evaluated with the key "", and more than one
     * variable returns null. A null entry in values throws NullPointerException when it is
     * unboxed.
     */
    public Double[] evaluateAll(Double[] values) {
        List<String> vars = this.rhs.variables();
        if (vars.size() > 1) {
            return null;
        }

        String u = vars.size() == 0 ? "" : vars.get(0);
        int sz = values.length;
        Double[] flipped = new Double[sz];
        Map<String, Double> lookup = new LinkedHashMap<>();

        Expression display;
        for (int i = 0; i < sz; ++i) {
            lookup.put(u, values[i].doubleValue());
            display = new Expression(this.rhs.toString(), true);
            flipped[i] = display.evaluate(lookup);
        }
        return flipped;
    }

    public int countUnknowns(Polynomial.TermType type, Side side, String unknown) {
        return countUnknownsIn(type, side, unknown, 0);
    }

    /**
     * Finds the first term at or after startIndex that matches the type for the unknown. With
     * BOTH, the left flags are followed by the right flags, so a result at or above the left term
     * count points into rhs.
     */
    public int countUnknownsIn(Polynomial.TermType type, Side side, String unknown, int startIndex) {
        List<Boolean> flags;
        if (side == Side.RIGHT) {
            flags = this.rhs.matchesEach(type, unknown);
            return AppUtils.indexOfFromList(flags, true, startIndex);
        } else if (side == Side.LEFT) {
            flags = this.lhs.matchesEach(type, unknown);
            return AppUtils.indexOfFromList(flags, true, startIndex);
        } else {
            flags = this.lhs.matchesEach(type, unknown);
            List<Boolean> second = this.rhs.matchesEach(type, unknown);
            flags.addAll(second);
            return AppUtils.indexOfFromList(flags, true, startIndex);
        }
    }

    public boolean isIdentity() {
        // A result of true is cached, so later calls skip the check.
        if (this.solved) {
            return this.solved;
        }

        List<String> unknowns = this.getUnknowns();
        // Counts as solved when there is at most one unknown and the left side is one UNKNOWN-type
        // term with numeric coefficient 1. x = 5 passes; 2x = 10 does not.
        if (unknowns.size() <= 1 && this.lhs.termCount() == 1) {
            boolean matchesTypes = this.lhs.matchesAll(Polynomial.TermType.UNKNOWN).get(0);
            if (matchesTypes && this.lhs.termList().get(0).numericCoefficient() == 1.0) {
                this.solved = true;
                return true;
            }
        }
        return false;
    }

    public List<String> makeSubject(List<String> solved) {
        List<String> workings = new ArrayList<>();
        if (subjectSolved) {
            return workings;
        }

        List<String> unknowns = getUnknowns();
        int unknownCount = unknowns.size();
        unknowns.removeAll(solved);
        // Throws IndexOutOfBoundsException if every unknown is in solved. solveStep calls this
        // only when at least one unknown is not solved.
        String s = unknowns.get(0);
        String msg;
        // With several unknowns, remaining unknown x and step 2, the message reads Making x in
        // Eqn.2 the subject; with x alone it reads Solving for x.
        if (unknownCount == 1) msg = NumberUtils.format("Solving for {0} ...", s);
        else msg = NumberUtils.format("Making {0} in {1}{2} the subject ...", s, "Eqn.", this.getStep() + "");
        msg = HtmlFormat.fillPlaceholder(msg, HtmlFormat.emphasisWrap);

        workings.add(msg);
        List<String> sub = this.solveFor(s);
        workings.addAll(sub);

        subjectSolved = true;
        this.toString();
        return workings;
    }

    /**
     * Moves every term of the source side to the other side with its sign flipped, leaving the
     * source side with no terms. a = b sent RIGHT leaves only b - a on the right. A single square
     * term on the source side stops the move, and BOTH does nothing.
     */
    public void copySideTo(Side side) {
        if (side == Side.RIGHT) {
            if (lhs.isSingleSquare()) return;
            rhs.subtract(lhs);
            lhs.removeRange(0, lhs.termCount());
        } else if (side == Side.LEFT) {
            if (rhs.isSingleSquare()) return;
            lhs.subtract(rhs);
            rhs.removeRange(0, rhs.termCount());
        }
    }

    /**
     * Takes count terms from position start on one side, subtracts them from the other side and
     * removes them. If rhs holds x and 3, moveTerms(0, 1, RIGHT, LEFT) gives lhs - x on the left
     * and 3 on the right. Any value other than LEFT is treated as RIGHT.
     */
    public void moveTerms(int start, int count, Side from, Side to) {
        if (from == Side.LEFT) {
            Expression moved = lhs.subExpression(start, count);
            rhs.subtract(moved);
            lhs.removeRange(start, count);
        } else {
            Expression moved = rhs.subExpression(start, count);
            lhs.subtract(moved);
            rhs.removeRange(start, count);
        }
    }

    @Override
    public String toString() {
        return lhs.toString() + " " + operator + " " + rhs.toString();
    }

    public List<String> multiplyBothSides(double factor) {
        // Passes the number to applyFactor, which applies powerExpr to both sides.
        // raisePowerBothSides relies on this to raise to 2 or 3.
        return applyFactor(Expression.fromDouble(factor));
    }

    public List<String> applyFactor(Expression factor) {
        List<String> workings = new ArrayList<>();
        lhs = lhs.powerExpr(factor);
        rhs = rhs.powerExpr(factor);
        workings.add(toString());
        return workings;
    }

    public List<String> allWorkings() {
        // Cross-multiplies for any denominator, then shows both sides' variants.
        return buildWorkings(true, "");
    }

    public List<String> workingsFor(String unknownVar) {
        // Like allWorkings, but only denominators containing unknownVar are crossed.
        return buildWorkings(true, unknownVar);
    }

    public List<String> steps(boolean includeCross) {
        return buildWorkings(includeCross, "");
    }

    /**
     * With includeCross, the list starts with crossMultiply's lines, and crossMultiply may rewrite
     * lhs and rhs. The variants of the possibly rewritten sides are then paired into lines joined
     * by the operator.
     */
    public List<String> buildWorkings(boolean includeCross, String unknownVar) {
        List<String> workings = new ArrayList<>();
        if (includeCross) {
            workings = crossMultiply(unknownVar);
        }

        List<String> lvar = lhs.extractVariants(), rvar = rhs.extractVariants();
        EquationSolver.addPairedSteps(workings, lvar, rvar, operator);
        return workings;
    }

    public enum RelationKind {
        EQUATION, INEQUALITY
    }

    /**
     * Chooses which terms collectTerms keeps on the left: every term, terms with any unknown, or
     * terms containing the named variable.
     */
    public enum TermSelection {
        ALL_TERMS, ALL_UNKNOWNS, ONE_UNKNOWN
    }

    /**
     * BOTH is read only by countUnknownsIn.
     */
    public enum Side {
        LEFT, RIGHT, BOTH
    }
}
