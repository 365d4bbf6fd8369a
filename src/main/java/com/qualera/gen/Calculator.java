/*
 * Runs one calculator dialog whose state lives in static fields shared by every call. show
 * inflates the layout, keeps its text views and sends each button's label to onButtonPressed. That
 * method edits current (the lower line, with display symbols), lastInput and justEvaluated, then
 * redraws. On '=', updateExpression turns the symbols into '/' and '*' and drops a trailing
 * operator. evaluateExpression then reduces the string by repeated regex passes: all division,
 * then multiplication, addition and subtraction. Because the state is static, typed input survives
 * reopening the dialog, and operatorMap stays empty until show has run once.
 */
package com.qualera.gen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.scholarsinfojamb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calculator {

    static View gridLayout;
    
    /**
     * Set by show from the newest dialog. updateDisplay writes into these views, so nothing may
     * call it before show.
     */
    static TextView upperText;
    
    static TextView lowerText;

    static String divideSymbol = "÷";
    static String multiplySymbol = "×";
    static String plusSymbol = "+";
    static String minusSymbol = "-";
    static String clearSymbol = "C";
    static String deleteSymbol = "Del";
    static String equalsSymbol = "=";
    static String sqrtSymbol = "√";
    static String dotSymbol = ".";
    static String zero = "0";
    /**
     * current is the typed line with display symbols, and expression is its '/' and '*' form from
     * updateExpression. formula is the upper line, holding the last evaluated equation. lastInput
     * is the last key that changed the input.
     */
    static String current = "0";
    static String expression = "0";
    static String formula = "";
    static String lastInput = "0";

    static String[] operators = new String[]{ plusSymbol, minusSymbol, minusSymbol, multiplySymbol, divideSymbol };
    /**
     * Maps each operator key to its expression character. Filled once by initOperators;
     * onButtonPressed tests its keys to recognise operator presses.
     */
    static Map<String, String> operatorMap = new HashMap<>();

    static boolean initialized = false;
    static boolean justEvaluated = false;

    static String divisionPattern = "([\\d\\.]+)/([\\d\\.]+)";
    static String multiplyPattern = "([\\d\\.]+)\\*([\\d\\.]+)";
    /**
     * The left operand may carry a sign and a decimal point, so the '+' or '-' that an earlier
     * pass leaves in front of a result is folded into the next sum.
     */
    static String addPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\+([\\d\\.]+)";
    static String subtractPattern = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\-([\\d\\.]+)";
    static String trailingNumberPattern = "([\\d\\.]+$)";
    static int precision = 8;

    private static void clearAll(){
        current = zero;
        formula = "";
        lastInput = zero;
        updateDisplay();
    }

    /**
     * After an evaluation the result is dropped first, which leaves zero. A single character, or a
     * leading operator with one character after it, resets to zero instead of leaving a lone sign.
     * Otherwise one character is removed, and lastInput becomes the new last character.
     */
    private static void deleteLast(){
        if (current.equals(zero)){
            return;
        }

        if (justEvaluated){
            current = zero;
        }

        if (current.length() == 1 || (current.length() == 2 && AppUtils.contains(operators, String.valueOf(current.charAt(0))))){
            current = zero;
        } else {
            current = current.substring(0, current.length()-1);
        }

        lastInput = current.substring(current.length() - 1);
        updateDisplay();
    }

    private static void updateDisplay(){
        lowerText.setText(current);
        upperText.setText(formula);
    }

    private static void evaluate()
    {
        updateExpression();
        String result = evaluateExpression(Calculator.expression);
        // formula keeps the typed line, symbols included, beside the result. lastInput becomes
        // zero so an operator may follow the result directly.
        formula = current + "=" + result;
        current = result;
        justEvaluated = true;
        lastInput = zero;
    }

    private static String evaluateExpression(String exp)
    {
        String expression = exp;
        RegexReplacer divide = new RegexReplacer(divisionPattern){
            @Override
            public String getReplacement() {
                Double result = Double.valueOf(group(1))/Double.valueOf(group(2));
                result = NumberUtils.round(result, 8);
                return NumberUtils.formatNumber(result);
            }
        };

        RegexReplacer multiply = new RegexReplacer(multiplyPattern){
            @Override
            public String getReplacement() {
                Double result = Double.valueOf(group(1))*Double.valueOf(group(2));
                result = NumberUtils.round(result, precision);
                return NumberUtils.formatNumber(result);
            }
        };

        RegexReplacer add = new RegexReplacer(addPattern){
            @Override
            public String getReplacement() {
                Double result = Double.valueOf(group(1))+Double.valueOf(group(2));
                result = NumberUtils.round(result, precision);
                String r = NumberUtils.formatNumber(result);
                // A non-negative result keeps an explicit '+', so it still reads as a signed left
                // operand for the next add or subtract match. The leading '+' is stripped before
                // returning.
                return !r.startsWith("-")? "+" + r : r;
            }
        };

        RegexReplacer subtract = new RegexReplacer(subtractPattern){
            @Override
            public String getReplacement() {
                Double result = Double.valueOf(group(1))-Double.valueOf(group(2));
                result = NumberUtils.round(result, precision);
                String r = NumberUtils.formatNumber(result);
                return !r.startsWith("-") ? "+" + r : r;
            }
        };


        // Each loop re-runs its pass until the string stops changing, because one pass only
        // reduces pairs whose matches do not overlap. 8/2/2 first becomes the quotient of 8/2
        // followed by /2, and a second pass divides that. Operator order follows the loop order,
        // not the position in the text.
        while (!expression.equals(divide.replaceAll(expression))){
            expression = divide.replaceAll(expression);
        }

        while (!expression.equals(multiply.replaceAll(expression))){
            expression = multiply.replaceAll(expression);
        }

        while (!expression.equals(add.replaceAll(expression))){
            expression = add.replaceAll(expression);
        }

        while (!expression.equals(subtract.replaceAll(expression))){
            expression = subtract.replaceAll(expression);
        }

        expression = expression.startsWith("+") ? expression.substring(1, expression.length()) : expression;

        return expression;
    }

    private static String updateExpression(){
        String exp = current;
        // A trailing operator, as in "5×", is dropped to give "5", so evaluation only sees
        // complete operations.
        if (AppUtils.contains(operators, lastInput)){
            exp = exp.substring(0, exp.length()-1);
        }

        exp = exp.replace(divideSymbol, "/").replace(multiplySymbol, "*");

        return expression = exp;
    }

    /**
     * Returns the run of digits and dots at the end of the expression, or zero when it ends in an
     * operator. The dot key uses it to allow one decimal point per number.
     */
    private static String getLastNumber(){
        updateExpression();
        Pattern pattern = Pattern.compile(trailingNumberPattern);
        Matcher matcher = pattern.matcher(expression);
        if (matcher.find()){
            return matcher.group(0);
        } else {
            return zero;
        }
    }

    public static void initOperators(){
        operatorMap.put(plusSymbol, plusSymbol);
        operatorMap.put(minusSymbol, minusSymbol);
        operatorMap.put(multiplySymbol, "*");
        operatorMap.put(divideSymbol, "/");
    }

    private static boolean isDigit(String letter){
        char c = letter.charAt(0);
        return (c >= '0' && c <= '9');
    }


    private static void onButtonPressed(Button buttonPressed){

        String letter = buttonPressed.getText().toString();
        String lastNum;

        // A second '=' right after an evaluation is ignored. After an evaluation, a digit, dot,
        // delete or clear starts again from zero, while an operator or square root continues from
        // the result.
        if (justEvaluated && letter.equals(equalsSymbol)){
            return;
        }

        if (justEvaluated && !operatorMap.containsKey(letter) && !sqrtSymbol.equals(letter)){
            current = zero;
        }

        // Disable consecutive operations
        if (AppUtils.contains(operators, letter) && AppUtils.contains(operators, lastInput)){
            return;
        }

        // Disable multiple dots
        if (lastInput.equals(dotSymbol) && lastInput.equals(letter)){
            return;
        }

        justEvaluated = false;

        if (isDigit(letter)){
            // The starting "0" is replaced instead of extended, so pressing 5 shows "5" and not
            // "05".
            if (current.equals("0")){
                current = "";
            }
            current = current + letter;
            lastInput = letter;
        } else if (dotSymbol.equals(letter)) {
            // lastInput becomes the dot even when the number already has one and nothing is
            // appended.
            lastInput = letter;
            lastNum = getLastNumber();
            if (!lastNum.contains(dotSymbol)){
                current = current + letter;
            }
        } else if (operatorMap.containsKey(letter)) {
            current = current + letter;
            lastInput = letter;
        } else if (sqrtSymbol.equals(letter)) {
            // Only the trailing number of current is replaced by its square root, so in "9+16"
            // only 16 changes. lastInput is left as it was.
            current = computeSqrt();
        } else if (letter.equals(deleteSymbol)) {
            deleteLast();
        } else if (letter.equals(clearSymbol)) {
            clearAll();
        } else if (letter.equals(equalsSymbol)){
            evaluate();
        }

        updateDisplay();

    }

    private static void setButtonListeners(View view){
        ViewGroup gridLayout = (ViewGroup) view;
        // Each child of the grid is cast to Button on click, so any other view type placed there
        // throws when tapped.
        for(int i=0; i<gridLayout.getChildCount(); i++) {
            gridLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = (Button)view;
                    onButtonPressed(button);
                }
            });
        }
    }

    public static void show(Context context) {

        // operatorMap is filled only once across dialogs, while the view fields are rebound on
        // every call.
        if (!initialized){
            initOperators();
            initialized = true;
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View calculatorView = inflater.inflate(R.layout.calculator, null);
        gridLayout = calculatorView.findViewById(R.id.grid_layout);
        upperText = calculatorView.findViewById(R.id.upper_textview);
        lowerText = calculatorView.findViewById(R.id.lower_textview);
        dialogBuilder.setView(calculatorView);

        setButtonListeners(gridLayout);

        dialogBuilder.show();
        updateDisplay();
    }

    private static String computeSqrt(){
        return new RegexReplacer(trailingNumberPattern){
            @Override
            public String getReplacement() {
                Double result = Math.sqrt(Double.valueOf(group(1)));
                result = NumberUtils.round(result, precision);
                return NumberUtils.formatNumber(result);
            }
        }.replaceAll(current);
    }

}
