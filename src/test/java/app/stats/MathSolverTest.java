package app.stats;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.gallatec.qualera.Idle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.qualera.gen.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The solver behind the assistant's "mathsolver" form and its free-text auto-solve, called as app.activation.ActionRouter calls it
@RunWith(RobolectricTestRunner.class)
public class MathSolverTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A bare Activity is enough as the context for SolveTask.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // ActionRouter.mathSolver: SolveTask(context, listener).execute("<topic>: <subtopic>", question)
    private Workings solve(String topic, String question) {
        // One-element arrays because a lambda can't assign a local. done is kept apart from out
        // because a solve may deliver null.
        final Workings[] out = {null};
        final boolean[] done = {false};
        new MathSolver.SolveTask(activity, w -> { out[0] = w; done[0] = true; }).execute(topic, question);
        Idle.until(() -> done[0]);
        return out[0];
    }

    // The chat's workings HTML (Workings.getLines, as ActionRouter puts it in the hints)
    private static String html(Workings w) {
        return String.join("\n", w.getLines());
    }

    // The "Final Answer" shown at the top of the workings
    private static String shown(Workings w) {
        String h = html(w);
        // Takes the text between the "Final Answer" marker and the next "<hr/><big>"; the workings
        // must contain that marker.
        int from = h.indexOf("Final Answer: </b></big>") + "Final Answer: </b></big>".length();
        return h.substring(from, h.indexOf("<hr/><big>", from));
    }

    private String answer(String topic, String question) {
        return shown(solve(topic, question));
    }

    @Test
    public void calculator() {
        // Angles are in degrees and sqr is a square root: 0.5 + 4*2 = 8.5. A negative answer is
        // written " - 2", with spaces around the sign.
        assertEquals("8.5", answer("Arithmetic: Calculator", "sin(30)+sqr(16)*2"));
        assertEquals(" - 2", answer("Arithmetic: Calculator", "sqr3(-8)"));
    }

    @Test
    public void algebra() {
        // 2*1^2 + 3*2 = 8.
        assertEquals("8", answer("Algebra: Evaluation", "2x^2+3y; x=1; y=2"));
        assertEquals("6x + 6", answer("Algebra: Simplification", "2(x+3)+4x"));
        assertEquals("(x - 1)(x - 2)(x - 3)", answer("Algebra: Factorisation", "x^3-6x^2+11x-6"));
        assertEquals("x = 5", answer("Algebra: Linear Equations", "(x+1)/2=3"));
        assertEquals("x = 2 and x = 3", answer("Algebra: Quadratic Equations", "x^2-5x+6=0"));
        // Adding the two gives 3x = 9, so x = 3 and y = 1.
        assertEquals("x = 3, y = 1", answer("Algebra: Simultaneous Equations", "2x+y=7; x-y=2"));
        // t = v/a - u/a, shown as fractions
        assertThat(answer("Algebra: Change of Subject", "v=u+at; t"),
                containsString("<td>t </td><td>&#61;</td><td> v <hr/>a</td><td>-</td><td> u<hr/>a</td>"));
    }

    @Test
    public void polynomials() {
        // (x - 2)(x^2 + 4) = x^3 - 2x^2 + 4x - 8, so the remainder is 0.
        assertEquals("Quotient = x<sup>2</sup> + 4, Remainder = 0", answer("Polynomials: Long Division", "x^3-2x^2+4x-8; x-2"));
        // P(2) = 8 - 4 + 1 = 5.
        assertEquals("5", answer("Polynomials: Remainder Theorem", "P(x)=x^3-2x+1; x-2"));
    }

    @Test
    public void inequalities() {
        assertEquals("x > 2", answer("Inequalities: Linear Inequalities", "2x+3>7"));
        // Subtract 1 and halve: -4 < 2x <= 4 gives -2 < x <= 2.
        assertEquals(" - 2 < x <= 2", answer("Inequalities: Linear Inequalities", "-3<2x+1<=5"));
        // x < 2 or x > 3 is written "2 > x > 3"; between the roots "2 < x < 3"
        assertEquals("2 > x > 3", answer("Inequalities: Quadratic Inequalities", "x^2-5x+6>0").trim());
        assertEquals("2 < x < 3", answer("Inequalities: Quadratic Inequalities", "x^2-5x+6<0").trim());
        // a repeated root: (x - 2)^2 <= 0 only at x = 2
        assertEquals("x = 2", answer("Inequalities: Quadratic Inequalities", "x^2-4x+4<=0").trim());
    }

    @Test
    public void calculus() {
        // dy/dx = 6x + 2, which is 14 at x = 2.
        assertEquals("14", answer("Calculus: Differentiation", "y=3x^2+2x-5; x; x=2"));
        // 3x^2 - 6x = 0 at x = 0 and x = 2; y(0) = 2, y(2) = -2.
        assertEquals("= (0, 2) Maximum Point, (2,  - 2) Minimum point", answer("Calculus: Maximum and Minimum", "y=x^3-3x^2+2"));
        assertEquals("= (2,  - 1) Minimum point", answer("Calculus: Maximum and Minimum", "y=x^2-4x+3"));
    }

    @Test
    public void statistics() {
        // Raw values; value list; frequencies; class ranges; frequencies.
        String raw = "2,4,4,5,7", frequency = "1,2,3,4; 5,3,2,1", grouped = "1-10,11-20,21-30; 5,8,7";
        String[][] expected = {
                // measure, raw, frequency, grouped
                {"Mean", "4.4", "1.909", "16.5"},
                {"Median", "4", "2", "16.75"},
                {"Mode", "4", "1", "18"},
                {"Range", "5", "3", "20"},
                {"Mean Deviation", "1.28", "0.826", "6.3"},
                {"Variance", "2.64", "0.992", "59"},
                {"Standard Deviation", "1.625", "0.996", "7.681"},
                {"Coefficient of Variation", "0.369", "0.522", "0.466"}};
        for (String[] row : expected) {
            assertEquals(row[0], row[1], answer("Statistics: " + row[0], raw));
            assertEquals(row[0], row[2], answer("Statistics: " + row[0], frequency));
            assertEquals(row[0], row[3], answer("Statistics: " + row[0], grouped));
        }
        // a value given twice: its frequencies add up
        assertEquals("2", answer("Statistics: Median", "1,2,2,3; 1,1,1,1"));
        assertEquals("2", answer("Statistics: Mode", "1,2,2,3; 1,1,1,1"));
        // a chart is drawn by ChartFactory into the workings' view and shown as an image
        Workings chart = solve("Statistics: Bar Chart", "Maths,English,Physics; 30,45,25; title=Students; ylabel=Count");
        assertTrue(((ViewGroup) chart.view).getChildAt(0) instanceof BarChart);
        // The chart is embedded in the HTML as a base64 PNG.
        assertThat(html(chart), containsString("<img src=\"data:image/png;charset=utf-8;base64,"));
    }

    @Test
    public void graphs() {
        Workings plot = solve("Graphs: Function Plot", "y=x^2-4; from -5 to 5");
        assertTrue(((ViewGroup) plot.view).getChildAt(0) instanceof LineChart);
        Workings region = solve("Graphs: Inequality Plot", "y>=x+1; y<3; x<2; from -5 to 5");
        assertTrue(((ViewGroup) region.view).getChildAt(0) instanceof LineChart);
        // dy/dx = 2x = 4 at x = 2; the tangent through (2, 4) is y = 4x - 4.
        assertEquals("Slope = 4, slope equation: y = 4x - 4", answer("Graphs: Slope", "y=x^2; x=2"));
    }

    @Test
    public void numberBases() {
        // 11 + 7 = 18 = 10010 in base 2. Both _(2) and _2 forms are accepted.
        assertEquals("10010<sub>2</sub>", answer("Number Bases: Addition and Subtraction", "1011_(2)+111_(2)"));
        assertEquals("1111<sub>2</sub>", answer("Number Bases: Multiplication", "101_2*11_2"));
        assertEquals("100<sub>2</sub>", answer("Number Bases: Division", "1100_(2)/11_(2)"));
        // 2*64 + 4*8 + 5 = 165 = 128 + 32 + 4 + 1.
        assertEquals("10100101<sub>2</sub>", answer("Number Bases: Conversion", "245_(8); 2"));
        assertEquals("x = 3", answer("Number Bases: Unknown Base", "21_(x)=7"));
        // x^2 + 2x + 1 = 49 gives x = 6.
        assertEquals("x = 6", answer("Number Bases: Unknown Base", "121_(x)=49"));
    }

    // ActionRouter.loadSolution: free text typed in the chat goes to MathSolver.autoSolve
    @Test
    public void freeText() {
        // Multiplication binds first: 2 + 12 = 14.
        assertEquals("14", shown(MathSolver.autoSolve("2+3*4")));
        assertEquals("x = 5", shown(MathSolver.autoSolve("(x+1)/2=3")));
        assertEquals("x = 2 and x = 3", shown(MathSolver.autoSolve("x^2-5x+6=0")));
        assertEquals("x = 3, y = 1", shown(MathSolver.autoSolve("2x+y=7; x-y=2")));
        // Text that isn't a math problem gives null.
        assertNull(MathSolver.autoSolve("what is the capital of France"));
    }

    // Without activation the answer shows but only the first third of the workings (Workings.getWorkingsText)
    @Test
    public void notActivatedShowsFirstThird() {
        assertFalse(AppConfig.isActivated());
        Workings w = solve("Algebra: Quadratic Equations", "x^2-5x+6=0");
        String h = html(w);
        assertEquals("x = 2 and x = 3", shown(w));
        assertThat(h, containsString("Extract 2 numbers"));
        assertThat(h, containsString("Please activate to view the remaining workings"));
        // w.lines keeps the full workings, while the shown HTML stops before "Equating".
        assertThat(w.lines.toString(), containsString("Equating"));
        assertThat(h, not(containsString("Equating")));
    }
}
