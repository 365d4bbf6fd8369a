/*
 * Produces step-by-step workings for arithmetic on numbers written in a given base: addition and
 * subtraction, multiplication, division, conversion between bases, and finding an unknown base.
 * solve is the entry point. It stores the chosen operation in the shared static fields and hands
 * the term to the matching method, which returns a Workings built from a list of display lines and
 * a final answer. Column arithmetic works on digit strings from the rightmost character and
 * recurses on the remaining prefix. Conversion and division go through decimal values. Helpers
 * return maps with an "answer" key and, for display, a "workings" list.
 */
package app.stats;

import com.qualera.gen.NumberUtils;
import com.qualera.gen.AppUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so every caller shares operation and operationHistory.
 */
public class BaseWorkings {

	/**
	 * Keeps the raw, uncleaned terms of the latest solve for each operation; since it is keyed by
	 * Operation, repeating an operation replaces its terms but keeps the entry's first insertion
	 * position.
	 */
	public static Map<Operation,String[]> operationHistory = new LinkedHashMap<Operation,String[]>();
	/**
	 * Set by setOperation and read by solve to choose the branch; NONE until the first call.
	 */
	public static Operation operation = Operation.NONE;


	//--------------------------------------------------//


	private static Map<String,Object> addInBase(String num1, String num2, int base){
		// Starts with no carry and a fresh pile, so the pile only holds entries for this one
		// addition.
		return addInBaseWithCarry(num1, num2, base, 0, null);
	}//end addInBase


	//--------------------------------------------------//


	private static Map<String,Object> addInBaseWithCarry(String num1, String num2, int base, int carry,
		List<String> pile){

		// Adds one column per call: the last digit of each string plus the incoming carry. It then
		// recurses on the shortened strings and appends this column's digit after the higher
		// digits. E.g. 17 + 5 in base 8: 7+5=12 gives digit 4 carry 1, then 1+1=2, so the answer
		// is 24.
		if(pile==null){ pile = new ArrayList<String>(); }
		// Every call, including the last one, records its incoming carry as "+n" or as an empty
		// string, so the pile lists carries from the rightmost column leftwards.
		if(carry>0){ pile.add("+"+carry); }else{ pile.add(""); }

		int len1 = num1.length();
		int len2 = num2.length();

		Map<String,Object> map = new LinkedHashMap<String,Object>();
		map.put("carryOverPile", pile);

		// Stops only once both strings are used up and no carry remains, so a final carry still
		// yields a leading digit; two empty strings give an empty answer.
		if(len1==0 && len2==0 && carry==0){
			map.put("answer","");
			return map;
		}

		// A string that has run out contributes 0, which lines up operands of different lengths on
		// the right.
		int digit1 = 0;
		int digit2 = 0;

		if(len1>0){
			digit1 = NumberUtils.toInt(""+num1.charAt(len1-1));
			if(len1==1){ num1 = ""; }else{ num1 = num1.substring(0,len1-1); }
		}//end if

		if(len2>0){
			digit2 = NumberUtils.toInt(""+num2.charAt(len2-1));
			if(len2==1){ num2 = ""; }else{ num2 = num2.substring(0,len2-1); }
		}//end if

		int sum = digit1 + digit2 + carry;
		carry = sum / base;
		int digitSum = sum % base;
		map = addInBaseWithCarry(num1, num2, base, carry, pile);
		// The recursion returns the more significant digits, so this column's digit goes on the
		// right.
		String answer = (String)map.get("answer") + digitSum;
		map.put("answer", answer);
		return map;
	}//end addInBaseWithCarry


	//--------------------------------------------------//


	private static String borrowInBase(String num, int base){ return subtractWithBorrow(num, base, 1); }


	//--------------------------------------------------//


	private static String subtractWithBorrow(String num, int base, int borrow){
		// Decrements a digit string by one. A nonzero last digit drops by one; otherwise the
		// prefix is decremented recursively and the last digit becomes base minus borrow, i.e.
		// base-1 for borrowInBase. E.g. 100 in base 2 gives 011, and the leading zero is kept. The
		// string must contain a nonzero digit, since substring on an empty string throws.
		int len = num.length();
		int digit = NumberUtils.toInt(num.substring(len-1, len));
		String remainder = "";
		if(len>1){ remainder = num.substring(0, len-1); }
		if(digit>0){ return remainder + (digit-1); }
		else{
			remainder = subtractWithBorrow(remainder, base, borrow) + (base-borrow);
			return remainder;
		}
	}//end subtractWithBorrow


	//--------------------------------------------------//


	public static void setOperation(String operationStr){
		// Accepts names in any case, e.g. "mult"; a name with no matching constant makes
		// Enum.valueOf throw IllegalArgumentException.
		operation = Operation.valueOf(operationStr.toUpperCase());
	}//end setOperation


	//==================================================//


	public static Workings convert(String term, String newBase){
		// Only the first number, base and sign found in the subscripted term are used.
		Map<String, List<String>> map = MathText.extractTermsWith(term, MathText.subscriptPattern);
		String number = map.get("numbers").get(0);
		int base = NumberUtils.toInt(map.get("bases").get(0));
		String sign = map.get("signs").get(0);

		// The target base is the first run of digits in newBase, so any surrounding text is
		// ignored.
		newBase = MathText.findAll(newBase, "\\d+").get(0);
		int finalBase = NumberUtils.toInt(newBase);

		Map<String,Object> resultMap = new LinkedHashMap<String,Object>();

		// Target 10 is checked first, so a conversion from base 10 to base 10 also runs through
		// convertToDecimal. Any other pair of bases goes through base 10 in two stages, and both
		// sets of workings are joined.
		if(finalBase==10){
			resultMap = convertToDecimal(number, base);
		}//end if
		else if(base==10){
			resultMap = convertFromDecimal(number, finalBase);
		}//end else if
		else{
			List<String> workings = new ArrayList<String>();
			String dispText = MathText.subscriptWithBase(number, base);

			workings.add(HtmlFormat.fillPlaceholder("First convert "+dispText+" to base 10  and then to base "+finalBase,
				HtmlFormat.emphasisWrap) + HtmlFormat.newlineMarker);

			workings.add(HtmlFormat.fillPlaceholder("Converting "+dispText+" to base 10 ...", HtmlFormat.emphasisWrap) +
				HtmlFormat.newlineMarker);

			Map<String,Object> map1 = convertToDecimal(number, base);
			// convertToDecimal returns a plain decimal string such as 5.0, which
			// convertFromDecimal splits on the point.
			String interNum = (String)map1.get("answer");
			workings.addAll((List<String>)map1.get("workings"));
			workings.add(HtmlFormat.newlineMarker +
				HtmlFormat.fillPlaceholder("Now "+MathText.subscript(interNum)+" to base "+finalBase+" ...",
				HtmlFormat.emphasisWrap) + HtmlFormat.newlineMarker);

			Map<String,Object> map2 = convertFromDecimal(interNum, finalBase);
			workings.addAll((List<String>)map2.get("workings"));

			String eq = MathText.equation(MathText.subscriptWithBase(number, base),
				MathText.subscriptWithBase(map2.get("answer"), finalBase));
			workings.add(eq);

			resultMap.put("answer", map2.get("answer"));
			resultMap.put("workings", workings);

		}//end else

		// The target-base subscript is added only here, after whichever branch ran.
		String answer_ = (String)resultMap.get("answer");
		answer_ = MathText.subscriptWithBase(answer_, finalBase);
		Workings wrks = new Workings((List<String>)resultMap.get("workings"), answer_);
		wrks.showSteps = false;
		wrks.align = "left";
		return wrks;
	}//end convert


	//--------------------------------------------------//


	public static Map<String,Object> convertFromDecimal(String num, int newBase){


		// Converts a decimal string to newBase. The integer part uses repeated division, reading
		// the remainders from last to first. The fractional part uses repeated multiplication,
		// taking each integer part as the next digit. E.g. 3.125 in base 2 gives 11 and .001, so
		// 11.001.
		List<String> solution = new ArrayList<String>();
		int intPart = 0;
		String decPart = "";

		/**
		 * e.g. 3.125
		 */
		String[] array = num.split("\\.+"); /* 3, 125 */
		String intStr = array[0]; /* 3 */
		intPart = NumberUtils.toInt(intStr);

		String expr = MathText.subscript(num);

		double dec1 = 0;
		if(array.length==2){

			decPart = array[1]; /* 125 */

			dec1 = NumberUtils.toDouble("0."+decPart); /* e.g. 0.125 */

			// A zero fraction, such as the .0 in 5.0, skips the split, so the number is handled as
			// an integer.
			if(dec1>0){
				solution.add(HtmlFormat.fillPlaceholder("First split up "+expr+" as follows:",
					HtmlFormat.emphasisWrap));
				String expr2 = MathText.sum(MathText.subscript(intStr), MathText.subscript(dec1));
				solution.add(MathText.equation(expr,expr2));

				expr = MathText.subscript(intStr);
				expr = HtmlFormat.fillPlaceholder("Converting "+expr+"  to base "+newBase,
					HtmlFormat.emphasisWrap);
				solution.add(expr);
			}//end if

		}//end if


		// The first division row shows the dividend; each loop pass adds a row with the new
		// quotient and its remainder.
		solution.add(newBase + " | " + intPart);
		int quotient = intPart;
		String intAnswer = "";
		// Zero never enters the loop, so its digit string is set directly.
		if(quotient==0){ intAnswer = "0"; }

		int remainder = 0;

		// E.g. 13 to base 2: 13/2=6 r1, 6/2=3 r0, 3/2=1 r1, 1/2=0 r1; prepending each remainder
		// gives 1101.
		while(quotient>0){
			quotient = intPart / newBase;
			remainder = intPart % newBase;
			intAnswer = remainder + intAnswer;
			intPart = quotient;
			solution.add(newBase + " | " + quotient + MathText.arrowEntity + remainder);
		}//end while

		double number = dec1;
		String result = "";
		Map<String,Object> map = new LinkedHashMap<String, Object>();

		if(number>0){
			String preEq = MathText.equation(MathText.subscript(intStr),
				MathText.subscriptWithBase(intAnswer,newBase));
			solution.add(preEq);

			expr = HtmlFormat.fillPlaceholder("Now convert the decimal part "+MathText.subscript(dec1)+" to base "+newBase,
				HtmlFormat.emphasisWrap);
			solution.add(expr);

			// Caps the fraction at eight digits, since fractions such as 0.1 in base 2 never reach
			// zero; the extra digits are cut off, not rounded.
			int safety = 0;

			expr = MathText.italic("0.") + decPart; /* e.g. 0.125 */
			solution.add(expr);
			String number_ = MathText.timesEntity + "  " + newBase;
			solution.add(number_);
			solution.add(ExpressionHtml.highlightMarker);
			number_ = "."; /* collects the digits after the point */

			while(number>0 && safety<8){
				safety ++;

				number = number * newBase; /* e.g. 1.0 */
				// toPlainString avoids the exponent form of Double.toString, so splitting on the
				// point gives the integer digit and the fraction digits; e.g. 0.5 × 2 = 1.0 splits
				// into 1 and 0, which ends the loop.
				String[] intFrac = BigDecimal.valueOf(number).toPlainString().split("\\.+"); /* e.g. 1, 0 */
				number_ += intFrac[0];
				String fraction;
				if(intFrac.length==2){
					fraction = intFrac[1];
					number = NumberUtils.toDouble("0." + fraction);
				}//end if
				else{
					// A result with no point has nothing left after it, so the loop stops.
					fraction = "0";
					number = 0;
				}//end else
				String tailEnd = MathText.italic(intFrac[0]); /* put italics on the part before the decimal */
				tailEnd = tailEnd + "." + fraction; /* show rest of number */
				solution.add(tailEnd);
				if(number>0){
					solution.add(MathText.timesEntity + "  " + newBase);
				}//end if
				solution.add(ExpressionHtml.highlightMarker);
			}//end while

			// number_ starts with the point, so prefixing 0 gives the fraction alone and prefixing
			// intAnswer gives the full result.
			String dec2Base = "0"+number_;
			result = intAnswer+number_;
			String dec1Base = "0" + MathText.subscriptWithBase(number_,newBase);

			String eqn = MathText.equation(MathText.subscript(dec1), dec1Base);
			solution.add(eqn);

			expr = HtmlFormat.fillPlaceholder("Adding them up ...", HtmlFormat.emphasisWrap);
			solution.add(expr);

			String eqn1 = MathText.sum(MathText.subscriptWithBase(intAnswer,newBase),
				MathText.subscriptWithBase(dec2Base,newBase));
			String eqn2 = MathText.equation(eqn1, MathText.subscriptWithBase(result, newBase));
			solution.add(eqn2);
		}//end if
		else{ result = intAnswer; }

		expr = MathText.equation(MathText.subscript(num),
			MathText.subscriptWithBase(result,newBase));
		solution.add(expr);

		map.put("answer",""+result);
		map.put("workings",solution);
		return map;

	}//end convertFromDecimal


	//--------------------------------------------------//


	public static Map<String,Object> convertToDecimal(String num, int curBase){
		// Expands the digits by place value into four display lines that grow term by term: digit
		// × base^power, digit × the value of that power, each product, and the total. E.g. 101.1
		// in base 2 gives 1×4 + 0×2 + 1×1 + 1×0.5 = 5.5.
		List<String> lines = new ArrayList<String>();
		String expr = MathText.subscriptWithBase(num,curBase)+" = ";
		lines.add(expr);
		expr = " = ";
		lines.add(expr);
		expr = " = ";
		lines.add(expr);
		expr = " = ";
		lines.add(expr);

		String expr1 = "";
		String expr2 = "";
		String expr3 = "";
		String expr4 = "";
		// The split keeps only the first fractional part; a number with no point skips the
		// fraction loop.
		String[] array = num.split("\\.+");
		num = array[0];
		String fraction = "";

		if(array.length==2){ fraction = array[1]; }

		double answer = 0;

		String sign = "";
		int len = num.length();
		for(int k=0; k<len; k++){
			// The leftmost digit gets the highest power, len-1.
			int power = (len-k-1);
			String temp = ""+num.charAt(k);
			int digit = NumberUtils.toInt(temp);
			// Integer place values are held as int, while the fractional ones below stay double.
			int newAnswer = digit * NumberUtils.toInt(Math.pow(curBase,power));
			answer = answer + newAnswer;
			expr2 = MathText.binary(digit, MathText.power(curBase,power), MathText.timesEntity);
			expr1 = MathText.binary(digit, NumberUtils.toInt(Math.pow(curBase,power)), MathText.timesEntity);
			expr2 = sign + expr2;
			expr1 = sign + expr1;
			expr = lines.get(0)+expr2;
			lines.set(0, expr);
			expr1 = lines.get(1)+expr1;
			lines.set(1, expr1);
			expr3 = lines.get(2)+sign+newAnswer;
			lines.set(2, expr3);

			// The first term has no plus; every later term gets one, including the first
			// fractional term.
			sign = " " + MathText.plus +" ";
		}//end for

		for(int i=0; i<fraction.length(); i++){
			// Fraction digits take the powers -1, -2, and so on, moving right from the point.
			int power = (((i*-1))-1);
			String tmp = ""+fraction.charAt(i);
			int dig = NumberUtils.toInt(tmp);
			double finalPart = dig * Math.pow(curBase,power);
			double finalPart1 = Math.pow(curBase, power);
			answer += finalPart;
			expr2 = MathText.binary(dig, MathText.power(curBase,power), MathText.timesEntity);
			expr2 = sign + expr2;
			expr1 = MathText.binary(dig, finalPart1, MathText.timesEntity);
			expr1 = lines.get(1)+sign+expr1;
			lines.set(0, (lines.get(0)+expr2));
			lines.set(1, expr1);
			expr3 = sign + finalPart;
			lines.set(2, (lines.get(2)+expr3));
		}//end for

		expr4 = lines.get(3) + MathText.subscript(answer);
		lines.set(3, expr4);

		Map<String,Object> map = new LinkedHashMap<String, Object>();
		// BigDecimal keeps the answer free of exponent notation; a whole number still ends in .0,
		// e.g. 5.0.
		map.put("answer", BigDecimal.valueOf(answer).toPlainString());
		map.put("workings", lines);
		return map;
	}//end convertToDecimal


	//--------------------------------------------------//


	private static Map<String,Object> multiplyDigitInBase(String num, int digit, int base){
		return multiplyWithCarry(num, digit, base, 0);
	}//end multiplyDigitInBase


	//--------------------------------------------------//


	private static Map<String,Object> multiplyWithCarry(String num,
		int digit, int base, int carry){
		// Multiplies a digit string by a single digit, column by column from the right. It
		// recurses on the prefix and appends this column's digit, continuing past the last digit
		// while a carry remains. E.g. 27 × 3 in base 8: 7×3=21 gives 5 carry 2, 2×3+2=8 gives 0
		// carry 1, then the carry gives 1, so 105. Leading zeros stay, so 12 × 0 gives 00.
		int len1 = num.length();

		Map<String,Object> map = new LinkedHashMap<String,Object>();
		if(len1==0 && carry==0){
			map.put("answer","");
			return map;
		}

		int digit1 = 0;

		if(len1>0){
			digit1 = NumberUtils.toInt(""+num.charAt(len1-1));
			if(len1==1){ num = ""; }else{ num = num.substring(0,len1-1); }
		}//end if

		int product = digit1 * digit + carry;
		carry = product / base;
		int digitProduct = product % base;
		map = multiplyWithCarry(num, digit, base, carry);
		String answer = (String)map.get("answer") + digitProduct;
		map.put("answer", answer);
		return map;
	}//end multiplyWithCarry


	//--------------------------------------------------//


	/**
	 * Show addition / subtraction workings
	 */
	public static Workings addSubtractSteps(String expression){

		// Applies the terms left to right, each result becoming the left operand of the next pair;
		// each pair is shown stacked above a highlight marker.
		Map<String,List<String>> map = MathText.extractTerms(expression);
		List<String> numberStrings = map.get("numbers");
		List<String> bases = map.get("bases");
		List<String> signs = map.get("signs");
		String baseStr = bases.get(0);
		int size = numberStrings.size();

		List<String> steps = new ArrayList<String>();
		String prevValue = numberStrings.get(0);
		int base = NumberUtils.toInt(bases.get(0));

		for(int i=1; i<size; i++){
			String currValue = numberStrings.get(i);
			// The base is read from each term in turn, so the final answer carries the last term's
			// base.
			base = NumberUtils.toInt(bases.get(i));
			String sign = signs.get(i);
			steps.add(MathText.subscriptWithBase(prevValue, base));
			String eq = sign + "  "+MathText.subscriptWithBase(currValue, base);
			steps.add(eq);
			String answerStr = "";
			steps.add(ExpressionHtml.highlightMarker);

			// Any sign other than plus is treated as subtraction.
			if(sign.equals(MathText.plus)){
				Map<String,Object> sumMap = addInBase(prevValue, currValue, base);
				answerStr = (String)sumMap.get("answer");
			}//end if
			else{
				answerStr = subtractInBase(prevValue, currValue, base);
			}//end else
			prevValue = answerStr;
		}//end for

		// With a single term the loop is skipped, and that term is returned unchanged.
		String eq = MathText.subscriptWithBase(prevValue, base);
		steps.add(eq);
		steps.add(ExpressionHtml.highlightMarker);
		Workings wrks = new Workings(steps, eq);
		wrks.showSteps = false;
		return wrks;
	}//end addSubtractSteps


	//--------------------------------------------------//


	/**
	 * Show multiplication workings
	 */
	public static Workings multiplySteps(String expression){

		// Multiplies the terms left to right in the first term's base, feeding each product in as
		// the next multiplicand.
		Map<String,List<String>> map = MathText.extractTerms(expression);
		List<String> numberStrings = map.get("numbers");
		List<String> bases = map.get("bases");
		List<String> signs = map.get("signs");
		String baseStr = bases.get(0);
		int size = numberStrings.size();

		String prevNumberStr = numberStrings.get(0);
		List<String> steps = new ArrayList<String>();

		// Only the first product shows its multiplicand row; later ones continue from the result
		// already shown.
		boolean first = true;
		for(int i=1; i<size; i++){
			String currNumberStr = numberStrings.get(i);

			Map<String,Object> productMap = multiplyByDigits(prevNumberStr, currNumberStr, NumberUtils.toInt(baseStr), first);
			prevNumberStr = (String)productMap.get("answer");
			steps.addAll((List<String>)productMap.get("workings"));
			first = false;
		}//end for

		String answerStr = MathText.subscriptWithBase(prevNumberStr,baseStr);
		steps.add(ExpressionHtml.highlightMarker);
		Workings wrks = new Workings(steps, answerStr);
		wrks.showSteps = false;
		return wrks;
	}//end multiplySteps


	//--------------------------------------------------//


	/**
	 * Show division workings
	 */
	public static Workings divideSteps(String expression){

		// Converts every term to a decimal double, showing the conversion when its base is not 10.
		// It divides left to right, then converts the quotient back to the first term's base with
		// at most eight fraction digits. E.g. 12 in base 3 divided by 2 in base 3: 5 / 2 = 2.5,
		// which becomes 2.11111111 in base 3.
		Map<String,List<String>> map = MathText.extractTermsWith(expression, MathText.subscriptPattern);
		List<String> numberStrings = map.get("numbers");
		List<String> bases = map.get("bases");
		List<String> signs = map.get("signs");
		String baseStr = bases.get(0);
		int size = numberStrings.size();

		String prevNumberStr = numberStrings.get(0);
		List<String> steps = new ArrayList<String>();

		double finalAnswer = 1;

		for(int i=0; i<size; i++){
			String numberStr = numberStrings.get(i);

			String numberBaseStr = bases.get(i);
			int numberBase = NumberUtils.toInt(numberBaseStr);

			if(i>0){
				double numberDbl = NumberUtils.toDouble(numberStr);
				// Any zero divisor makes the whole call return null instead of workings.
				if(numberDbl==0){ return null; }
			}//end if

			double baseTenNumber = 0;

			if(numberBase!=10){
				String dispText = MathText.subscriptWithBase(numberStr,numberBase);
				dispText = HtmlFormat.newlineMarker +
					"Converting "+dispText+" to base 10";

				dispText = HtmlFormat.fillPlaceholder(dispText,HtmlFormat.emphasisWrap);
				steps.add(dispText);

				Map<String,Object> convMap = convertToDecimal(numberStr, numberBase);
				String answer = (String)convMap.get("answer");
				List<String> dlg = (List<String>)convMap.get("workings");
				steps.addAll(dlg);
				baseTenNumber = NumberUtils.toDouble(answer);
			}//end if
			else{
				baseTenNumber = NumberUtils.toDouble(numberStr);
			}//end else

			if(i>0){
				numberStr = HtmlFormat.newlineMarker +
					"Dividing "+MathText.subscript(finalAnswer)+" by "+MathText.subscript(baseTenNumber)+" ";
				numberStr += "...";
				String dispText = HtmlFormat.fillPlaceholder(numberStr,HtmlFormat.emphasisWrap);
				steps.add(dispText);

				numberStr = MathText.binary(MathText.subscript(finalAnswer),
					MathText.subscript(baseTenNumber),MathText.slash);

				finalAnswer = finalAnswer / baseTenNumber;
				numberStr = MathText.equation(numberStr,MathText.subscript(finalAnswer));
				steps.add(numberStr);
			}//end if
			else{
				// The first term seeds the running quotient, so the initial 1 is never divided.
				finalAnswer = baseTenNumber;
			}//end else
		}//end for

		// In base 10 the answer is Double.toString of the quotient, e.g. 2.5 or 4.0.
		String numberStr = ""+finalAnswer;

		if(!bases.get(0).equals("10")){
			numberStr = "Converting back to base "+bases.get(0);
			numberStr = HtmlFormat.newlineMarker + numberStr;
			String dispText = HtmlFormat.fillPlaceholder(numberStr,HtmlFormat.emphasisWrap);
			steps.add(dispText);
	
			// BigDecimal.valueOf gives a plain string that convertFromDecimal can split on the
			// point.
			Map<String,Object> convMap = convertFromDecimal(BigDecimal.valueOf(finalAnswer).toPlainString(), NumberUtils.toInt(bases.get(0)));
			numberStr = (String)convMap.get("answer");

			List<String> dlg = (List<String>)convMap.get("workings");
			steps.addAll(dlg);
		}//end if

		String answerStr = MathText.subscriptWithBase(numberStr,bases.get(0));
		Workings wrks = new Workings(steps, answerStr);
		wrks.align = "left";
		wrks.showSteps = false;
		return wrks;
	}//end divideSteps


	//--------------------------------------------------//


	/**
	 * multiply num1 by num2 one digit of num2 at a time
	 */
	private static Map<String,Object> multiplyByDigits(String num1, String num2, int base, boolean digits){

		// Does long multiplication. Each digit of num2, from the right, multiplies num1 to give a
		// partial product row. The running total adds each row shifted left by one zero per place.
		// E.g. 12 × 34 in base 10: 48, then 36 shifted to 360, for a total of 408. The digits flag
		// decides whether num1 is shown above the multiplier.
		Map<String,Object> map = new LinkedHashMap<String,Object>();
		List<String> solution = new ArrayList<String>();

		if(digits){
			solution.add(MathText.subscriptWithBase(num1,base));
		}//end if
		solution.add(MathText.subscriptWithBase(MathText.timesEntity + "  "+num2,base));

		solution.add(ExpressionHtml.highlightMarker);
		int len2 = num2.length();
		String lastMultiplier = "";

		String total = "0";
		String padding = "";
		String zeros = "";

		for(int i=1; i<=len2; i++){
			int val = len2 - i;
			String numberCharStr = ""+num2.charAt(val);
			int number2 = NumberUtils.toInt(numberCharStr);
			Map<String,Object> subMap = multiplyDigitInBase(num1, number2, base);
			lastMultiplier = (String)subMap.get("answer");
			String row = lastMultiplier + padding;

			// The last row gets a plus sign only when there are several rows to add.
			if(i==len2 && len2>1){
				solution.add(MathText.plus+"  "+row);
			}//end if
			else{ solution.add(row); }

			/* shift the partial product and add it to the running total */
			subMap = addInBase(total, lastMultiplier + zeros, base);
			total = (String)subMap.get("answer");
			zeros += "0";
			// Padding only indents the displayed rows; zeros does the actual shift in the sum.
			padding = padding + MathText.spaceEntity + MathText.spaceEntity;
		}//end for

		// A single-digit multiplier gives one row, which is already the total, so no sum line is
		// shown.
		if(len2>1){
			solution.add(ExpressionHtml.highlightMarker);
			solution.add(MathText.subscriptWithBase(total,base));
		}//end if

		map.put("answer",total);
		map.put("workings",solution);
		return map;
	}//end multiplyByDigits


	//--------------------------------------------------//


	/**
	 * subtract num2 from num1 in the given base
	 */
	private static String subtractInBase(String num1, String num2, int base){

		// Subtracts column by column from the right, recursing on the prefixes and appending each
		// difference. When the top digit is smaller, it borrows one from the remaining left digits
		// through borrowInBase and adds base to itself. E.g. 21 - 7 in base 8: 1 < 7 borrows, 9 -
		// 7 = 2, leaving 1, so the result is 12. Leading zeros stay, so 10 - 1 in base 10 gives
		// 09.
		int len1 = num1.length();
		int len2 = num2.length();

		// Once num2 runs out, the remaining num1 digits are the higher digits of the result.
		if(len2==0){ return num1; }

		int digit1 = 0;
		int digit2 = 0;

		if(len2>0){
			digit2 = NumberUtils.toInt(""+num2.charAt(len2-1));
			if(len2==1){ num2 = ""; }else{ num2 = num2.substring(0,len2-1); }
		}//end if

		if(len1>0){
			digit1 = NumberUtils.toInt(""+num1.charAt(len1-1));
			if(len1==1){ num1 = ""; }else{
				num1 = num1.substring(0,len1-1);
				// A borrow needs digits left in num1, so it is attempted only when the prefix is
				// nonempty.
				if(digit1 < digit2){
					num1 = borrowInBase(num1, base);
					digit1 = digit1 + base;
				}//end if
			}//end else
		}//end if

		int difference = digit1 - digit2;
		String answer = subtractInBase(num1, num2, base);
		answer += difference;
		return answer;
	}//end subtractInBase


	//--------------------------------------------------//


	public static Workings solve(String operationString, String[] terms){
		// The operation must be set before recording history, since the map is keyed by it.
		setOperation(operationString);
		operationHistory.put(operation,terms);
		terms = MathText.cleanTokens(terms);
		int size = terms.length;

		// NONE falls through and returns null; the conversion branch reads the target base from a
		// second term.
		if(operation.equals(Operation.ADD_SUB)){
			return addSubtractSteps(terms[0]);
		}//end if
		else if(operation.equals(Operation.MULT)){
			return multiplySteps(terms[0]);
		}//end if
		else if(operation.equals(Operation.DIV)){
			return divideSteps(terms[0]);
		}//end if
		else if(operation.equals(Operation.CONVERSION)){
			return convert(terms[0],terms[1]);
		}//end if
		else if(operation.equals(Operation.UNKNOWN_BASE)){
			return solveUnknownBase(terms[0]);
		}//end if

		return null;
	}//end solve


	//--------------------------------------------------//


	/**
	 * Find the unknown base in an equation such as 21 in base x = 7
	 */
	public static Workings solveUnknownBase(String equation){
		// Finds the base x for which the left-hand digits equal the right-hand value. It writes
		// the digits as a polynomial in x and solves it as a linear or quadratic equation for two-
		// or three-digit numbers. E.g. 21 in base x = 7 becomes 2*x^(1)+1 = 7, so x = 3.
		String[] sides = equation.split(Pattern.quote("="));
		Matcher letterMatcher = Pattern.compile("[a-zA-Z]").matcher(sides[0]);
		letterMatcher.find();
		// The first letter on the left side is taken as the unknown, and the first run of digits
		// as the number.
		String unknown = letterMatcher.group(0);
		Matcher digitMatcher = Pattern.compile("[0-9]+").matcher(sides[0]);
		digitMatcher.find();
		int number = NumberUtils.toInt(digitMatcher.group(0));
		String answer = "";
		// Round-tripping through int drops leading zeros, so len counts only significant digits.
		String digitsStr = ""+number;
		int len = digitsStr.length();

		/* expand the number as a polynomial in the unknown base */
		String polynomial = "";
		for(int i=0; i<len; i++){
			if(i==0){
				polynomial = digitsStr.charAt(i) + "*" + unknown + "^(" + (len-i-1) + ")";
			}//end if
			else{
				// The units digit gets no x term, so 21 gives 2*x^(1)+1 and 123 gives
				// 1*x^(2)+2*x^(1)+3.
				polynomial = polynomial + "+" + digitsStr.charAt(i) + (len-i-1 > 0 ? "*" + unknown + "^(" + (len-i-1) + ")" : "");
			}//end else
		}//end for
		new Expression(polynomial, true);

		List<String> steps = new ArrayList<String>();
		steps.add(equation);
		String rightSide = sides[1];
		// The value is the first run of digits on the right side, and its base, if given, is the
		// number inside _( ).
		Matcher baseMatcher = Pattern.compile("(?<=_\\()[0-9]+(?=\\))").matcher(rightSide);
		Matcher valueMatcher = Pattern.compile("[0-9]+(?=\\()|[0-9]+").matcher(rightSide);
		valueMatcher.find();
		String value = valueMatcher.group(0);

		if(baseMatcher.find()){
			String baseStr = baseMatcher.group(0);
			// A right-hand value in another base is converted to base 10 first.
			if(!baseStr.equals("") && NumberUtils.toInt(baseStr)!=10){
				Map<String,Object> convMap = convertToDecimal(value, NumberUtils.toInt(baseStr));
				steps.add(HtmlFormat.fillPlaceholder("Converting "+rightSide+" to base 10 ...", HtmlFormat.emphasisWrap));
				steps.addAll((List<String>)convMap.get("workings"));
				value = convMap.get("answer").toString();
			}//end if
		}//end if

		steps.add(sides[0] + " = " + polynomial + " = " + value);

		// Numbers of any other length get only the expansion step and an empty answer.
		if(len==2){
			Map<String,Object> solMap = EquationSolver.solveLinearEquation(polynomial, value, "=");
			steps.addAll((List<String>)solMap.get("workings"));
			answer = (String)solMap.get("answer");
		}//end if
		else if(len==3){
			Map<String,Object> solMap = EquationSolver.solveQuadratic(polynomial + "=" + value);
			steps.addAll((List<String>)solMap.get("workings"));
			// The roots are tested in order: the first root if it is a positive integer, otherwise
			// the second if it is one, otherwise no answer. E.g. x^2+2x+1 = 16 has roots 3 and -5,
			// and only 3 qualifies.
			steps.add(HtmlFormat.fillPlaceholder("Since a base must be a positive integer, ", HtmlFormat.emphasisWrap));
			String root1 = NumberUtils.format(solMap.get("value1").toString());
			String root2 = NumberUtils.format(solMap.get("value2").toString());

			if(AppUtils.isInteger(root1) && NumberUtils.toInt(root1)>0){
				answer = unknown + " = " + root1;
				steps.add(unknown + " = " + root1);
			}//end if
			else if(!AppUtils.isInteger(root2) || NumberUtils.toInt(root2)<=0){
				steps.add(unknown + HtmlFormat.fillPlaceholder(" has no correct answer", HtmlFormat.emphasisWrap));
				answer = "No correct answer";
			}//end else if
			else{
				answer = unknown + " = " + root2;
				steps.add(unknown + " = " + root2);
			}//end else
		}//end else if

		return new Workings(steps, answer, true);
	}//end solveUnknownBase


	//==================================================//


	public static enum Operation{ NONE, ADD_SUB, MULT, DIV, CONVERSION, UNKNOWN_BASE; }

}//end BaseWorkings
