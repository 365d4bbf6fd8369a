/*
 * Parses an arithmetic expression string into a list of signed Polynomial terms and offers algebra
 * on that list: term-wise multiplication and division, combining like terms, sorting and
 * collecting by power, factorizing and numeric evaluation. Raw input can first be normalized by
 * prepare, which removes spaces, replaces PI and inserts multiplication signs. Parsing then
 * replaces powers, subscripts, function calls and innermost parentheses with numbered
 * placeholders, parses each inner text as its own Expression, and splits what remains at plus and
 * minus signs. The placeholder mappings live in six static maps shared by every instance: the
 * constructors taking a restriction flag and clone() clear them, while the plain String and
 * String-with-recorder constructors add to them, so nested parses continue numbering from the
 * current map sizes. Many operations return a rebuilt copy, but some, such as evaluate, negateAll,
 * sortDescending and combineLikeTerms, change this instance's terms directly.
 */
package app.stats;

import com.qualera.gen.NumberUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression {
	/**
	 * substitutedTexts and placeholderTexts map a matched power, subscript or function text to its
	 * placeholder and back; groupPlaceholders and placeholderGroups do the same for plain
	 * parenthesized groups; subExpressions and groupExpressions hold the parsed inner Expression
	 * under each placeholder. Being static, they are shared by all instances until clearCaches
	 * runs, and new placeholder numbers are derived from their current sizes.
	 */
	public static Map<String, String> substitutedTexts = new LinkedHashMap<String, String>(); 
	public static Map<String, String> groupPlaceholders = new LinkedHashMap<String, String>();
	public static Map<String, String> placeholderTexts = new LinkedHashMap<String, String>();
	public static Map<String, String> placeholderGroups = new LinkedHashMap<String, String>();
	public static Map<String, Expression> subExpressions = new LinkedHashMap<String, Expression>();
	public static Map<String, Expression> groupExpressions = new LinkedHashMap<String, Expression>();

	/**
	 * Single-letter tags used inside placeholders and markers; plusTag marks power placeholders
	 * and bracketTag subscript placeholders. Each function regex is its name followed by
	 * symbolRegex, which begins with a lookahead for '(', so the name must be followed directly by
	 * a parenthesis and 'sina(' is not taken as 'sin' plus a group.
	 */
	public static String
	plusTag = "P",
	bracketTag = "B",
	endTag = "E",
	sumTag = "S",
	symbolTag = "C",
	indProbTag = "T",
	qTag = "Q",
	rTag = "R",
	lbdTag = "L",
	fTag = "F",
	gTag = "G",
	hTag = "H",
	symbolRegex = 
		"(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)"
		, 
	symbolXRegex = 
		"\\^"+symbolRegex
		, 
	indProbRegex =
		"_"+symbolRegex
		, 
	expRegex =
		"exp"+symbolRegex
		, 
	sinRegex =
		"sin"+symbolRegex
		, 
	cosRegex =
		"cos"+symbolRegex
		, 
	tanRegex =
		"tan"+symbolRegex
		, 
	sqrRegex =
		"sqr"+symbolRegex
		, 
	cubeSqrRegex =
		"sqr3"+symbolRegex
		, 
	tokenLogRegex =
		"log"+symbolRegex
		, 
	tokenSinaRegex =
		"sina"+symbolRegex
		, 
	tokenCosaRegex =
		"cosa"+symbolRegex
		, 
	tokenTanaRegex =
			"tana"+symbolRegex
		,	
	indProbPrefix = "_("
		, 
	symbolXPrefix = "^("
		, 
	expPrefix = "exp("
		, 
	sinPrefix = "sin("
		, 
	cosPrefix = "cos("
		, 
	tanPrefix = "tan("
		, 
	sqrPrefix = "sqr("
		, 
	cubeSqrPrefix = "sqr3("
		, 
	tokenLogPrefix = "log("
		, 
	tokenSinaPrefix = "sina("
		, 
	tokenCosaPrefix = "cosa("
		, 
	tokenTanaPrefix = "tana("
		;
	/**
	 * tags, expressions and brackets are parallel arrays: index i of each belongs to the same
	 * function, e.g. index 1 pairs sinRegex, 'sin(' and tag S. Reordering one without the others
	 * breaks encodeFunctions, decodeFunctions and extractSpecials.
	 */
	public static String[] tags = {
		endTag, sumTag, symbolTag,
		indProbTag, qTag, rTag, 
		lbdTag, fTag, gTag, hTag
	};
	public static String[] expressions = { 
		expRegex, sinRegex, cosRegex,
		tanRegex, sqrRegex, cubeSqrRegex,
		tokenLogRegex, 
		tokenSinaRegex, tokenCosaRegex, tokenTanaRegex
	};
	public static String[] brackets = {
		expPrefix, sinPrefix, cosPrefix,
		tanPrefix, sqrPrefix, cubeSqrPrefix, 
		tokenLogPrefix, tokenSinaPrefix, 
		tokenCosaPrefix, tokenTanaPrefix
	};
	/**
	 * Loop bound for all three parallel arrays, which each hold 10 entries, and also for
	 * tagAlternation, which indexes tags with it.
	 */
	public static int bracketsLen = brackets.length;

	public static String hashRegex = "#",
		placeholderPrefix = "~",
		funcPlaceHolder = "@",
		groupPrefix = "|",
		xNotation = "X",
		bracketRegex = "\\([^\\(\\)]+\\)",
		bracketedFunctionRegex = "[a-zA-Z0-9]*" + symbolRegex + "|\\d+(?:\\.\\d+)?|[a-zA-Z]",
		piRegex = 
			"(?<![a-zA-Z0-9])PI(?![a-zA-Z0-9])"
			;
	
	/**
	 * Recorder for this instance's steps; set by parseInto, replaced in fromTerm by the term's
	 * listener, and handed on to clones and to each parsed term.
	 */
	public StepRecorder options;
	/**
	 * Signed terms in order; each Polynomial carries its own sign, and termList hands out this
	 * live list, so callers can change it directly.
	 */
	public List<Polynomial> terms = new ArrayList<Polynomial>();
	
	/**
	 * Parses expr as given, without clearing the shared caches or running prepare, using a default
	 * unrestricted recorder with '*' as multiplication symbol.
	 */
	public Expression(String expr) {
		StepRecorder opt = new StepRecorder(this, false, null, null, 
			false, false, false, "*");
		parseInto(expr, opt);
	}
	
	/**
	 * Clears the shared caches first and normalizes the text with prepare before parsing; fromRaw,
	 * powerExpr and inv go through here.
	 */
	public Expression(String expr, boolean restricted) {
		clearCaches();
		StepRecorder opt = new StepRecorder(this, restricted, null, 
				null, false, false, false, "*");
		parseInto(prepare(expr), opt);
	}

	/**
	 * Like the restricted constructor, additionally handing restrictStrings to the recorder.
	 */
	public Expression(String expr, boolean restricted, 
			List<String> restrictStrings) {
		clearCaches();
		StepRecorder opt = new StepRecorder(this, restricted, restrictStrings, 
				null, false, false, false, "*");
		parseInto(prepare(expr), opt);
	}
	
	/**
	 * Used by clone and for nested parses in extractSpecials and extractParentheses: keeps the
	 * caches and skips prepare; a null recorder is replaced by a default one.
	 */
	public Expression(String expr, StepRecorder opt) {
		if (opt == null) {
			opt = new StepRecorder(this, false, null, null, 
					false, false, false, "*");
		}
		parseInto(expr, opt);
	}
	
	/**
	 * Clears the caches, builds a recorder from every flag and the multiplication symbol, then
	 * parses the prepared text.
	 */
	public Expression(String expr, boolean restricted, 
			List<String> restrictStrings, List<String> indParams,
			boolean allowImplicitTerms, boolean allowExponents, 
			boolean allowExponentTerms, String multiplySymbol) {
		clearCaches();
		StepRecorder opt = new StepRecorder(this, restricted, 
			restrictStrings, indParams, allowImplicitTerms, 
			allowExponents, allowExponentTerms, multiplySymbol);
		parseInto(prepare(expr), opt);
	}

	/**
	 * Pattern for a letter, digit, ')' or hash character directly followed by one of the #tag#
	 * function markers, with hashRegex and the tag alternation placed into its slots; prepare uses
	 * it to put a multiplication sign before a function call such as 2sin(x).
	 */
	private static String buildGroup() {
		return NumberUtils.format("[a-zA-Z0-9\\){0}]({1})", hashRegex, tagAlternation());
	}

	/**
	 * Joins the tags into alternatives, giving '#E#|#S#|#C#|...|#H#' with no separator after the
	 * last one.
	 */
	private static String tagAlternation() {
		String out = "", tag;
		int i = 0;
		while (i < bracketsLen) {
			tag = tags[i];
			out += hashRegex + tag + hashRegex;
			if (i < bracketsLen - 1) {
				out += "|";
			}
			i++;
		}
		return out;
	}

	// replace each function prefix with its #tag# marker
	private static String encodeFunctions(String expr) {
		int len = bracketsLen;
		String bracket, tag;
		int i = 0;
		while (i < len) {
			bracket = brackets[i];
			tag = tags[i];
			// String.replace swaps every literal occurrence, so 'sin(' becomes '#S#'; hiding the
			// name this way keeps prepare's letter-adjacency rules from inserting signs between
			// its letters.
			expr = expr.replace(bracket, hashRegex + tag + hashRegex);
			i++;
		}
		return expr;
	}

	/**
	 * Null-tolerant equality: true when both are null, false when exactly one is, otherwise
	 * e1.equals(e2).
	 */
	public static boolean safeEquals(Object e1, Object e2) {
		return (e1 == null && e2 == null) || ((e1 != null || e2 == null) && (e1 == null || e2 != null) && e1.equals(e2)); 
	}	
	
	public void parseInto(String epr, StepRecorder opt) {
		options = opt;
		// Groups and special forms become placeholders first so that signs inside them do not
		// split terms.
		epr = extractParentheses(epr, opt);
		// A space goes before every plus and minus sign so whitespace splitting yields one signed
		// token per term, e.g. '2x-3+y' gives '2x', '-3', '+y'. An empty or blank input leaves one
		// empty token, and its charAt(0) throws.
		String arr[] = epr
			.replace(MathText.plus, " "+MathText.plus)
			.replace(MathText.minus, " "+MathText.minus)
			.trim().split("\\s+");
		Polynomial p;
		String firstStr;
		for (String str : arr) {
			p = new Polynomial(str, options);
			terms.add(p);
			firstStr = str.charAt(0) + "";
		}
		
	}	

	public static String prepare(String epr) {
		// Drops all spaces, replaces each standalone PI with its decimal value (the lookarounds
		// leave a name such as PIX alone), then hides function names behind #tag# markers.
		String expr = encodeFunctions(epr.replace(" ", "").replaceAll(
				piRegex, "3.141592653589793"));
		String regex, matched;
		boolean matchFound;
		Matcher matcher;
		// insert asterisks wherever needed
		regex = buildGroup();
		// Inserts MathText.times after the first character of the first match; replace changes
		// every copy of that text, and a fresh search runs until none is found, e.g. '2#S#x)'
		// becomes '2', the times sign, '#S#x)', which decodes to 2 times sin(x).
		do {
			matcher = Pattern.compile(regex).matcher(expr);
			matchFound = matcher.find();
			if (matchFound) {
				matched = matcher.group(0);
				expr = expr.replace(matched, matched.substring(0, 1) + MathText.times
						+ matched.substring(1));
			}
		} while (matchFound);
		// Same loop for implicit products between ordinary characters: 3x, x( and )( get a times
		// sign in the middle, and a letter or ')' before two or more digits, as in x2.5, is split
		// too; a single digit after a letter, as in x2, stays, since the second alternative needs
		// at least two digits.
		regex = buildTerm();
		do {
			matcher = Pattern.compile(regex).matcher(expr);
			matchFound = matcher.find();
			if (matchFound) {
				matched = matcher.group(0);
				expr = expr.replace(matched, matched.substring(0, 1) + MathText.times
						+ matched.substring(1));
			}
		} while (matchFound);
		// Markers return to their names only after both loops; afterwards a '*' directly after '('
		// is removed.
		expr = decodeFunctions(expr);
		expr = expr.replaceAll("\\(\\*", "(");
		return expr;
	}	
	
	public static String extractParentheses(String epr, StepRecorder opt) {
		// Specials are extracted first; then each round replaces innermost groups, e.g. '(a+(b))'
		// becomes '(a+|X1|)' and then '|X2|', with Expressions for 'b' and 'a+|X1|' stored under
		// those keys. Rounds repeat until one finds no group.
		String expr = extractAll(epr);
		boolean matchFound = true;
		String bracket, placeholder, substr;
		Matcher matcher;
		int i;
		while (matchFound) {
			matcher = Pattern.compile(bracketRegex).matcher(expr);
			// Numbering continues from the number of groups already recorded, including those
			// stored by nested parses sharing the static maps.
			i = placeholderGroups.size();
			matchFound = false;
			while (matcher.find()) {
				bracket = matcher.group(0);
				placeholder = groupPrefix + xNotation + (++i) + groupPrefix;
				// Keyed by the group text, so two identical groups in one round leave
				// groupPlaceholders pointing at the later placeholder while placeholderGroups
				// keeps both.
				groupPlaceholders.put(bracket, placeholder);
				placeholderGroups.put(placeholder, bracket);
				// An innermost match holds exactly one '(' and ends in ')', so removing '(' and
				// the last character leaves the inner text.
				substr = bracket.replace("(", "");
				substr = substr.substring(0, substr.length() - 1);
				groupExpressions.put(placeholder, new Expression(substr, opt));
				// replaceFirst on the quoted text replaces the leftmost remaining copy; the
				// matcher keeps scanning the text as it was when the round began.
				expr = expr.replaceFirst(Pattern.quote(bracket), placeholder);
				matchFound = true;
			}
		}
		return expr;
	}
	

	public static String extractAll(String expr) {
		// Passes no recorder, so nested Expressions built here get the default one.
		return extractSpecials(expr, null);		
	}
	
	// replace powers, subscripts and function calls with placeholders
	// and keep their inner expressions
	public static String extractSpecials(String epr, StepRecorder opt) {
		boolean matchFound = true;
		String tag, prefix, regex, placeholder;
		String expr = epr, bracket, substr;
		Matcher matcher;
		int i, count;
		// Each round replaces powers, then subscripts, then function calls; another round follows
		// whenever any of the three replaced something, so the loop ends after a round with no
		// match.
		while (matchFound) {
			matcher = Pattern.compile(symbolXRegex).matcher(expr);
			count = placeholderTexts.size();
			matchFound = false;
			while (matcher.find()) {
				bracket = matcher.group(0);
				// e.g. 'x^(2)' becomes 'x~P1~' on empty caches, and '~P1~' maps to an Expression
				// for '2'; only the exponent group is replaced, the base stays in the text.
				placeholder = placeholderPrefix + plusTag + (++count) + placeholderPrefix;
				substitutedTexts.put(bracket, placeholder);
				placeholderTexts.put(placeholder, bracket);
				// Strips the '^(' prefix and the last character, the closing parenthesis of the
				// match.
				substr = bracket.replaceFirst(Pattern.quote(symbolXPrefix), "");
				substr = substr.substring(0, substr.length() - 1);
				subExpressions.put(placeholder, new Expression(substr, opt));
				expr = expr.replaceFirst(Pattern.quote(bracket), placeholder);
				matchFound = true;
			}
			matcher = Pattern.compile(indProbRegex).matcher(expr);
			// Numbering is read from the map size again; the function pass below continues from
			// this counter instead of re-reading it.
			count = placeholderTexts.size();
			while (matcher.find()) {
				bracket = matcher.group(0);
				placeholder = funcPlaceHolder + bracketTag + (++count) + funcPlaceHolder;
				substitutedTexts.put(bracket, placeholder);
				placeholderTexts.put(placeholder, bracket);
				substr = bracket.replaceFirst(Pattern.quote(indProbPrefix), "");
				substr = substr.substring(0, substr.length() - 1);
				subExpressions.put(placeholder, new Expression(substr, opt));
				expr = expr.replaceFirst(Pattern.quote(bracket), placeholder);
				matchFound = true;
			}
			// Walks the parallel arrays so each function regex strips its own prefix and uses its
			// own tag, e.g. 'sin(x)' with a count of 0 becomes '#S1#'.
			for (i = 0; i < bracketsLen; i++) {
				prefix = brackets[i];
				regex = expressions[i];
				tag = tags[i];
				matcher = Pattern.compile(regex).matcher(expr);
				while (matcher.find()) {
					bracket = matcher.group(0);
					placeholder = hashRegex + tag + (++count) + hashRegex;
					substitutedTexts.put(bracket, placeholder);
					placeholderTexts.put(placeholder, bracket);
					substr = bracket.replaceFirst(Pattern.quote(prefix), "");
					substr = substr.substring(0, substr.length() - 1);
					subExpressions.put(placeholder, new Expression(substr, opt));
					expr = expr.replaceFirst(Pattern.quote(bracket), placeholder);
					matchFound = true;
				}
			}
		}
		return expr;
	}

	// resets the static sub expression caches
	public static void clearCaches() {
		// Must run before a top-level parse; the restricting constructors and clone call it, which
		// also discards the mappings any other live Expression recorded.
		groupPlaceholders.clear();
		substitutedTexts.clear();
		subExpressions.clear();
		placeholderTexts.clear();
		groupExpressions.clear();
		placeholderGroups.clear();
	}

	// replace each #tag# marker with its function prefix
	private static String decodeFunctions(String expr) {
		String bracket, tag;
		for (int i = 0; i < bracketsLen; i++) {
			bracket = brackets[i];
			tag = tags[i];
			// Reverses encodeFunctions; numbered placeholders such as '#S1#' are left alone
			// because they differ from the bare marker.
			expr = expr.replace(hashRegex + tag + hashRegex, bracket);
		}
		return expr;
	}

	private static String buildTerm() {
		return "(([a-zA-Z0-9\\)][a-zA-Z\\(])|([a-zA-Z\\)]\\d+\\.?\\d+))";
	}
	
	public static final Expression fromTerm(Polynomial poly) {
		// Starts from a parsed '1' so the list has exactly one slot, then puts a clone of poly
		// there and takes the term's listener as recorder.
		Expression expr = new Expression("1");
		expr.options = poly.listener;
		expr.termList().set(0, poly.clone());
		return expr;
	}

	public static final Expression fromDouble(Double value) {
		// Parses Double.toString output, so 2 becomes '2.0'; the caches are kept and prepare is
		// not run.
		return new Expression(value.toString());
	}

	public static final Expression fromRaw(String text) {
		// Clears the caches and runs prepare, unlike fromDouble.
		return new Expression(text, true);
	}

	public List<Boolean> matchesAll(Polynomial.TermType type) {
		return matchesEach(type, "");
	}

	public String toDisplayString() {
		// A single term is shown as is; more terms are filled into the parenthesis template.
		if (termCount() == 1) {
			return toString();
		}
		return HtmlFormat.fillPlaceholder(toString(), HtmlFormat.parenWrap);
	}

	// check for each term whether it matches the given term type
	public List<Boolean> matchesEach(Polynomial.TermType type, String token) {
		List<Boolean> result = new ArrayList<Boolean>();
		for (Polynomial poly : terms) {
			result.add(poly.containsTypeOf(type, token));
		}
		return result;
	}

	public String toSimpleDisplayString() {
		// Left unwrapped only for one term holding one inner term, with a plus sign and no power
		// on its first factor; anything else, including a single negative term, gets the
		// parenthesis template.
		if (termCount() != 1 || termList().get(0).termCount() != 1
				|| !termList().get(0).getSign().equals(MathText.plus)
				|| termList().get(0).getPowers().get(0) != null) {
			return HtmlFormat.fillPlaceholder(toString(), HtmlFormat.parenWrap);
		}
		return toString();
	}

	public boolean hasVariable(String var) {
		return variables().contains(var);
	}

	// split terms into those with and without unknowns
	public List<Expression> splitBySign() {
		List<Expression> result = new ArrayList<Expression>();
		Polynomial term;
		Expression has = null, doesNotHave = null;
		for (Polynomial p : clone().termList()) {
			term = p;
			if (term.hasUnknown()) {
				if (has == null) {
					has = Expression.fromTerm(term);
				} else {
					has.addTerm(term);
				}
			} else {
				if (doesNotHave == null) {
					doesNotHave = Expression.fromTerm(term);
				} else {
					doesNotHave.addTerm(term);
				}
			}
		}
		result.add(has);
		result.add(doesNotHave);
		return result;
	}

	public Expression inv() {
		Expression result = clone();
		// multiplyBy divides each term of its receiver by the argument, so this yields 1 divided
		// by a copy of this expression.
		return new Expression("1", true).multiplyBy(result);
	}
	
	public void simplify() {
		for (Polynomial t : terms) {
			t.simplify();
		}
	}
	
	/**
	 * Replaces the term list in place with each term's toTermList pieces, keeping their order.
	 */
	public Expression flattenTerms() {
		List<Polynomial> polyList = new ArrayList<Polynomial>();
		Polynomial p;
		for (Polynomial poly : terms) {
			p = poly;
			for (Polynomial pol : p.toTermList()) {
				polyList.add(pol);
			}
		}
		terms = polyList;
		return this;
	}
	
	public boolean hasNoPlusSign() {
		// termStrings returns the term signs, so this is true when no term has a plus sign.
		List<String> list = termStrings();
		String firstStr = MathText.plus;
		return !list.contains(firstStr);
	}

	
	/**
	 * Adds each term's getValue and records one step.
	 */
	public double sumTerms() {
		double result = 0;
		for (Polynomial p : terms) {
			result += p.getValue();
		}
		notifyChange();
		return result;
	}
	
	public boolean isSingleTerm() {
		// True only for one term that isPlainNumber accepts.
		return termCount() == 1 && terms.get(0).isPlainNumber();
	}

	/**
	 * Reparses toString with the same recorder after clearing the shared caches, so the copy
	 * shares no Polynomial objects with this one.
	 */
	@Override
	public Expression clone() {
		clearCaches();
		return new Expression(toString(), options);
	}
	
	public boolean isSingleUnit() {
		return termCount() == 1 && terms.get(0).isOne();
	}

	/*
	 * string form of a copy with the root index applied to each term
	 */
	public String toStringAtIndex(int idx) {
		Expression expr = clone();
		expr.applyIndex(idx);
		return expr.toString();
	}
	
	public boolean isSingleSquare() {
		// True only for one term that isZero accepts.
		return termCount() == 1 && terms.get(0).isZero();
	}
	
	/*
	 * check if this expression is equal to the given term
	 */
	public boolean isSingleTermEqualTo(Expression expr) {
		// False unless this has exactly one term; the answer then comes from that term's
		// multiplyPowers check against expr.
		if (termCount() != 1) {
			return false;
		}
		Polynomial term = termList().get(0);
		return term.multiplyPowers(expr);
	}

	public Expression multiply(Expression e) {
		// Index -1 matches no term, and divide true selects the per-term path, so every term is
		// multiplied by expr.
		return multiplyExcept(e, -1, true);
	}

	public Expression multiplyExcept(Expression expr, int index, boolean divide) {
		
		Expression result = clone();
		// With divide false, the copy and expr are each folded into one Polynomial and multiplied
		// into a single-term result; otherwise each term except the one at index is multiplied by
		// expr as a Polynomial and that one is copied unchanged.
		if (!divide) {
			return Expression.fromTerm(Polynomial.fromExpression(result).times(Polynomial.fromExpression(expr)));
		}
		List<Polynomial> termList = new ArrayList<Polynomial>();
		Polynomial p;
		for (int i = 0, j = termCount(); i < j; i++) {
			p = terms.get(i);
			if (i == index) {
				termList.add(p.clone());
			} else {
				termList.add(p.times(Polynomial.fromExpression(expr)));
			}
		}
		result.setTerms(termList);
		return result;
	}


	public Expression multiplyByTerm(Polynomial term) {
		return this.multiplyByTermExcept(term, -1);
	}
	
	/**
	 * Pass -1 to multiply every term. Terms are read from this, so the clone only serves as holder
	 * for the new list.
	 */
	public Expression multiplyByTermExcept(Polynomial term, int index) {
		
		Expression result = clone();
		List<Polynomial> termList = new ArrayList<Polynomial>();
		Polynomial p;
		for (int i = 0, j = termCount(); i < j; i++) {
			p = terms.get(i);
			if (i == index) {
				termList.add(p.clone());
			} else {
				termList.add(p.times(term));
			}
		}
		result.setTerms(termList);
		return result;
	}


	/**
	 * Mutates this: a single term has its sign toggled; several terms are folded into one
	 * Polynomial from a copy and negated, so 'a+b' becomes one term holding -(a+b).
	 */
	public Expression negateSign() {
		if (termCount() == 1) {
			negateAll();
		} else {
			Polynomial term = Polynomial.fromExpression(clone());
			term.toggleSign();
			terms = new ArrayList<Polynomial>();
			terms.add(term);
		}
		return this;
	}

	/*
	 * separate the coefficient from the expression
	 */
	public List<Object> separateCoefficient() {
		int terms = termCount();
		Expression expr = clone();
		Polynomial coefficient = null;
		List<Polynomial> separated = new ArrayList<Polynomial>();
		List<Object> result = new ArrayList<Object>();
		Polynomial term;
		List<Polynomial> set;
		// Each term's splitFraction gives [remaining part, factor]; the copy keeps the remaining
		// part and the factors are multiplied into one coefficient, returned as [Expression,
		// Polynomial]. With no terms the coefficient stays null and normalize throws.
		for (int i = 0, j = terms; i < j; i++) {
			term = expr.termList().get(i);
			set = term.splitFraction();
			expr.termList().set(i, set.get(0));
			separated.add(set.get(1));
			if (coefficient == null) {
				coefficient = set.get(1);
			} else {
				coefficient = coefficient.times(set.get(1));
			}
		}
		// separate multipliers
		for (int i = 0, j = terms; i < j; i++) {
			Polynomial p = separated.get(i);
			if ((p.isPlainNumber() && p.firstValue() != 1) || !p.isPlainNumber()) {
				expr = expr.multiplyByTermExcept(p, i);
			}
		}
		coefficient.normalize();
		result.add(expr);
		result.add(coefficient);
		return result;
	}

	public int maxPower() {
		// Returns -1 when there are no terms.
		int power, result = -1;
		for (Polynomial p : terms) {
			power = p.maxExponent();
			result = Math.max(result, power);
		}
		return result;
	}

	public List<Integer> powers() {
		List<Integer> result = new ArrayList<Integer>();
		for (Polynomial p : terms) {
			result.add(p.maxExponent());
		}
		return result;
	}

	public List<Integer> powersOf(Object unknown) {
		int terms = termCount();
		List<Integer> p = new ArrayList<Integer>();
		for (int i = 0; i < terms; i++) {
			p.add(this.terms.get(i).exponentOf(unknown));
		}
		return p;
	}

	public List<Integer> powersOfVariable(String unknown) {
		List<Integer> p = new ArrayList<Integer>();
		for (int i = 0, j = termCount(); i < j; i++) {
			p.add(this.terms.get(i).exponentOfVariable(unknown));
		}
		return p;
	}

	/*
	 * coefficient of the given unknown in each term
	 */
	public List<Expression> coefficientsOf(String unknown) {
		List<Expression> result = new ArrayList<Expression>();
		for (int i = 0, j = termCount(); i < j; i++) {
			result.add(terms.get(i).coefficientOf(unknown));
		}
		return result;
	}

	public Expression add(Expression expr) {
		// expr is folded into one Polynomial and appended as a single term; null leaves this
		// unchanged.
		if (expr == null) {
			return this;
		}
		addTerm(Polynomial.fromExpression(expr));
		return this;
	}

	public Expression power(double value) {
		// e.g. 2 becomes the exponent text '2.0'.
		return powerExpr(fromDouble(value));
	}

	public Expression addTerm(Polynomial term) {
		if (term == null) {
			return this;
		}
		// Appends a clone, so later changes to term do not reach this list.
		termList().add(term.clone());
		return this;
	}

	public Expression powerExpr(Expression expr) {
		// An exponent that isSingleUnit accepts returns a copy; otherwise the text is rebuilt and
		// parsed through prepare, with the base in parentheses unless it is one plain-number term,
		// e.g. x+1 with exponent 2 gives '(x+1)^(2)'.
		if (expr.isSingleUnit()) {
			return clone();
		}
		// compute power of a sub expression
		if (isSingleTerm()) {
			return new Expression(toString() + "^(" + expr.toString() + ")", true);
		}
		return new Expression("(" + toString() + ")^(" + expr.toString() + ")", true);
	}

	// merge each term with the first later term of the same base until nothing changes
	public void combineLikeTerms() {
		List<Polynomial> newTerms;
		List<Integer> currentTerms;
		boolean added;
		int i, k, cnt;
		// Each pass merges term i with the first later term of the same base and marks that
		// partner as used; a pass that keeps the term count ends the loop, e.g. like terms a, b, c
		// become [a+b, c], then [a+b+c], and the next pass merges nothing.
		while (true) {
			newTerms = new ArrayList<Polynomial>();
			currentTerms = new ArrayList<Integer>();
			cnt = termCount();
			for (i = 0; i < cnt; i++) {
				if (currentTerms.contains(i))
					continue;
				k = i + 1;
				added = false;
				while (k < cnt) {
					if (terms.get(i).sameBaseAs(terms.get(k))) {
						newTerms.add(terms.get(i).add(terms.get(k)));
						currentTerms.add(k);
						added = true;
						break;
					}
					k++;
				}
				if (!added) {
					newTerms.add(terms.get(i));
				}

			}
			if (newTerms.size() == cnt) {
				break;
			}
			setTerms(newTerms);
		}
	}

	public void notifyChange() {
		StepRecorder opt = options;
		// Records a step only when a recorder is set.
		if (opt != null) {
			opt.record();
		}
	}

	public List<String> termStrings() {
		List<String> result = new ArrayList<String>();
		int terCnt = termCount();
		for (int i = 0; i < terCnt; i++) {
			result.add(termList().get(i).getSign());
		}
		return result;
	}

	public void removeRange(int from, int count) {
		// Removes count terms starting at from; the range must lie inside the list or subList
		// throws. An emptied list gets a '0' term built without a recorder.
		termList().subList(from, count + from).clear();
		if (termList().size() == 0) {
			terms.add(new Polynomial("0"));
		}
	}

	public List<String> variables() {
		// Union over the terms, then duplicates removed.
		List<String> result = new ArrayList<String>();
		for (Polynomial p : terms) {
			result = NumberUtils.union(result, p.getVariables());
		}
		return NumberUtils.distinct(result);
	}

	@Override
	public boolean equals(Object obj) {
		// Order-insensitive: each side must find a distinct equal partner for each of its terms.
		if (obj == null) {
			return false;
		}
		if (!Expression.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		final Expression other = (Expression) obj;
		return sameTermsAs(other) && other.sameTermsAs(this);
	}
	
	public boolean hasNonZeroTerm() {
		Polynomial term;
		int terms = termCount();
		boolean result = false;
		for (int i = 0; i < terms; i++) {
			term = this.terms.get(i);
			// Because of the short-circuit, reducePowers is called only up to the first term for
			// which it returns true.
			if (!result && (term.reducePowers())) {
				result = true;
			}
		}
		return result;
	}
	

	public void removeZeroTerms() {
		Polynomial term;
		List<Polynomial> newTerms = new ArrayList<Polynomial>();
		// Normalizes each term in place and keeps those whose numeric coefficient is not 0; if
		// none remain a single '0' term is left, so the list is never empty afterwards.
		for (Polynomial t : terms) {
			term = t;
			term.normalize();
			if (term.numericCoefficient() != 0) {
				newTerms.add(term);
			}
		}
		if (newTerms.size() == 0) {
			newTerms.add(new Polynomial("0", options));
		}
		terms = newTerms;
	}
	
	public void applyIndex(int index) {
		int terms = termCount();
		for (int i = 0, j = terms; i < j; i++) {
			// Mutates each term through applyRoot.
			termList().get(i).applyRoot(index);
		}
	}
	
	public List<Polynomial> termsWithSubstitution(String unknown) {
		// Works on a copy, so this expression keeps its terms.
		return clone().substitute(unknown).terms;
		
	}
	
	public List<String> listWithSelf() {
		// Variants are taken before sortTerms reorders this expression in place; the sorted form
		// is added if missing, then the recorder's affixes are applied, so a recorder must be set.
		List<String> result = extractVariants();
		sortTerms();
		String firstString = toString();
		if (!result.contains(firstString)) {
			result.add(firstString);
		}
		return options.applyAffixes(result);
	}

	public List<Double> coefficients() {
		int cnt = termCount();
		List<Double> result = new ArrayList<Double>();
		for (int i = 0; i < cnt; i++) {
			result.add(this.terms.get(i).numericCoefficient());
		}
		return result;
	}

	public List<String> extractVariants() {
		return stringsUsing(null, null);
	}

	/*
	 * collect terms with the same power of the given unknown
	 */

	public Expression collectTerms(Object unknown) {
		
		int idx = 0;
		Polynomial pow;
		Expression coeff;
		Expression result = clone(),
				exprCoeff;
		Polynomial p;
		String powerString;
		Map<Integer, List<Integer>> result2 = new LinkedHashMap<Integer, List<Integer>>();
		List<Integer> powerList;
		int expArr = 0;
		// Groups term indices by exponent of unknown, e.g. exponents [2, 0, 2, 1] give {2: [0, 2],
		// 0: [1], 1: [3]}; exponents are then handled in ascending order.
		for (int exp : result.powersOf(unknown)) {
			expArr = exp;
			if (result2.containsKey(expArr)) {
				result2.get(expArr).add(idx++);
			} else {
				powerList = new ArrayList<Integer>();
				powerList.add(idx++);
				result2.put(expArr, powerList);
			}
		}
		List<Integer> list;
		List<Polynomial> termList = new ArrayList<Polynomial>();
		list = NumberUtils.toList(result2.keySet());
		Collections.sort(list);
		for (int power : list) {
			powerList = result2.get(power);
			powerString = unknown.toString();
			// Powers above 1 write the unknown with a superscript, in parentheses when its name
			// has more than one character; power 1 uses the bare unknown; zero or negative powers
			// keep their terms unchanged.
			if (power > 1) {
				pow = (powerString.length() == 1 ? 
						new Expression(powerString + HtmlFormat.fillPlaceholder(Integer.valueOf(power), HtmlFormat.superscriptWrap)) : 
					new Expression("(" + powerString + ")" + HtmlFormat.fillPlaceholder(Integer.valueOf(power), HtmlFormat.superscriptWrap)))
							.termList().get(0);
				coeff = new Expression("" + power);
			} else if (power == 1) {
				pow = new Polynomial(powerString);
				coeff = null;
			} else {
				coeff = null;
				pow = null;
			}
			exprCoeff = null;
			for (int p1 : powerList) {
				p = result.termList().get(p1);
				if (power <= 0) {
					termList.add(p);
					continue;
				}
				// Takes the unknown out of each term and gathers what is left into exprCoeff.
				p = p.removeTerm(unknown, Polynomial.Connector.TIMES, coeff);
				if (exprCoeff == null) {
					exprCoeff = Expression.fromTerm(p);
				} else {
					exprCoeff.addTerm(p);
				}
			}
			if (power > 0) {
				boolean inverted = false;
				// A remaining factor of one leaves just the power; a lone number becomes that
				// number times the power.
				if (exprCoeff.isSingleUnit()) {
					termList.add(pow);
					continue;
				}
				if (exprCoeff.isSingleTerm()) {
					p = Polynomial.fromDouble(exprCoeff.singleCoefficient()).times(pow);
				} else {
					Expression ex = exprCoeff;
					// If the first factor term is negative, the sign moves onto the power and the
					// factor terms are negated, so the grouped factor starts with a plus sign.
					inverted = ex.termList().get(0).getSign().equals(MathText.minus);
					if (inverted) {
						pow.toggleSign();
						ex.negateAll();
					}
					p = Polynomial.fromExpression(ex).times(pow);
					p.normalize();
				}
				termList.add(p);
			}
		}
		// Reversal turns the ascending build order into highest power first; flattenTerms then
		// replaces each grouped product with its toTermList pieces.
		Collections.reverse(termList);
		result.setTerms(termList);
		result.flattenTerms();
		return result;
	}

	public List<String> stringsUsing(ExpressionVariants.VariantSource source, Object expr) {
		// A null source falls back to ExpressionVariants.variantsOf; the chosen source gets this
		// expression and expr.
		return (source == null ? new ExpressionVariants.VariantSource() {
			@Override
			public List<String> variants(Object expression, Object unknown) {
				return ExpressionVariants.variantsOf(expression, unknown);
			}
		} : source).variants(this, expr);
	}
	
	public int termCount() {
		return terms.size();
	}	
	
	public Expression sortTerms() {
		// Sorts in place with a null unknown.
		sortDescending(null);
		return this;
	}
	
	public Expression substitute(String unknown) {
		Polynomial r;
		Expression result;
		List<Polynomial> termList;
		int terms = termCount();
		// Built on a parsed '1' with the same recorder, then given each term's removeVariable
		// result; this expression is unchanged.
		result = new Expression("1", options);
		termList = new ArrayList<Polynomial>();
		for (int i = 0, j = terms; i < j; i++) {
			r = this.terms.get(i).removeVariable(unknown);
			termList.add(r);
		}
		result.setTerms(termList);
		return result;
	}
	
	public Expression sortDescending(Object unknown) {
		Polynomial term;
		int terms = termCount();
		if (terms < 2) {
			return this;
		}
		// Bubble sort in place, highest exponent first; equal exponents keep their order since
		// only a strictly smaller left one swaps. Each pass pushes the smallest to the end, so the
		// range shrinks by one, and a pass with no swap ends it, e.g. [0, 2, 1] becomes [2, 1, 0]
		// in the first pass.
		while (true) {
			boolean modified = false;
			for (int i = 0, j = terms - 1; i < j; i++) {
				if (this.terms.get(i).exponentOf(unknown) < this.terms.get(i + 1)
						.exponentOf(unknown)) {
					term = this.terms.get(i);
					this.terms.set(i, this.terms.get(i + 1));
					this.terms.set(i + 1, term);
					modified = true;
				}
			}
			if (!modified) {
				break;
			}
			terms--;
		}
		return this;
	}

	public int gcdPower() {
		// gcd of every term's integerDegree.
		return NumberUtils.gcd(exponents()).intValue();
	}	

	public Expression subExpression(int i, int expressionLength) {
		// Copies expressionLength terms from i on; if the range runs past the end, the plain '0'
		// expression is returned instead of the part found, e.g. 3 terms with i 2 and length 2
		// give '0'. Length 0 gives an expression with no terms.
		Expression result = new Expression("0"); 
		List<Polynomial> termList = new ArrayList<Polynomial>();
		for (int j = 0; j < expressionLength; j++) {
			int k = j + i;
			if (k >= termCount()) {
				return result;
			}
			termList.add(termList().get(k).clone());
		}
		result.setTerms(termList);
		return result;
	}

	public List<Integer> exponents() {
		int cnt = termCount();
		List<Integer> power = new ArrayList<Integer>();
		for (int j = 0; j < cnt; j++) {
			power.add(this.terms.get(j).integerDegree());
		}
		return power;
	}
	

	public void substituteValues(Map<String, Double> values) {
		for (Polynomial p : terms) {
			p.substituteValues(values);
		}
	}
	
	public List<String> expandWith(String unknown) {
		int cnt = termCount();
		List<String> result = new ArrayList<String>(),
			termResult;
		Polynomial term;
		// Starts from one empty string and combines it with each term's solveFor results in turn,
		// then adds the plain variants and removes sign duplicates.
		result.add("");
		for (int i = 0; i < cnt; i++) {
			term = this.terms.get(i);
			termResult = term.solveFor(unknown);
			terms.set(i, term);
			result = ExpressionVariants.combineLists(result, termResult, Expression.class, false, false);
		}
		result.addAll(extractVariants());
		result = ExpressionVariants.dedupeSigns(result);
		return result;
	}
	
	public void substituteExpressions(Map<String, Expression> map, String token) {
		if (map == null) return;
		for (Polynomial p : terms) {
			p.substituteExpressions(map, token);
		}
	}
	
	public Expression multiplyBy(Expression expr) {
		// Each term's dividedByExpression result goes into the copy; inv relies on this to form 1
		// over an expression.
		Expression result = clone();
		List<Polynomial> termList = new ArrayList<Polynomial>();
		for (Polynomial p : terms) {
			termList.add(p.dividedByExpression(expr));
		}
		result.setTerms(termList);
		return result;
	}
	
	public Expression subtract(Expression expr) {
		if (expr == null) {
			return this;
		}
		// expr is folded into one term, negated and appended; null does nothing.
		Polynomial term = Polynomial.fromExpression(expr);
		subtractTerm(term);
		return this;
	}

	public Expression multiplyByTermAll(Polynomial term) {
		// Each term of a copy is divided by term; factorize uses this to take out a common factor.
		Expression result = clone();
		List<Polynomial> termList = new ArrayList<Polynomial>();
		for (Polynomial aTerm : result.terms) {
			termList.add(aTerm.dividedBy(term));
		}
		result.setTerms(termList);
		return result;
	}
	
	public Expression subtractTerm(Polynomial p) {
		if (p == null) {
			return this;
		}
		// Negates a clone so p keeps its sign; addTerm clones again on append.
		Polynomial term = p.clone();
		term.toggleSign();
		addTerm(term);
		return this;
	}
	
	/*
	 * check if two expressions match the same terms. 
	 * Call both a.sameTermsAs(b) and b.sameTermsAs(a) 
	 * because matches will be false if both these are 
	 * not true
	 */
	public boolean sameTermsAs(Expression expr) {
		
		if (termCount() != expr.termCount()) {
			return false;
		}
		int found, placeholderIdx;
		List<Integer> list0 = new ArrayList<Integer>();
		// Greedy matching: each term takes the first equal, not yet used term of expr, so repeated
		// terms must occur equally often, e.g. [a, a] against [a, b] fails on the second a.
		for (Polynomial p : terms) {
			placeholderIdx = 0;
			found = 0;
			for (Polynomial p1 : expr.termList()) {
				if (p.equals(p1) && !list0.contains(placeholderIdx)) {
					list0.add(placeholderIdx);
					found = 1;
					break;
				}
				placeholderIdx++;
			}
			if (found == 0) {
				return false;
			}
		}
		return true;
	}
	
	public Expression negateAll() {
		// Toggles every term's sign in place.
		for (Polynomial term : terms) {
			term.toggleSign();
		}
		return this;
	}

	public double evaluate(Map<String, Double> variables) {
		double result = 0,
					plainNumber;
		// Records a step after each term; the sum is snapped to 0 below MathText.smallTolerance in
		// magnitude, rounded to MathText.precision, and then replaces all terms, so this
		// expression becomes a constant.
		for (Polynomial term : terms) {
			result += term.evaluate(variables);
			notifyChange();
		}
		plainNumber = result;
		if (Math.abs(plainNumber) < MathText.smallTolerance) {
			plainNumber = 0;
		}
		plainNumber = NumberUtils.round(plainNumber, MathText.precision);
		terms.clear();
		terms.add(new Polynomial(plainNumber+"", options));
		notifyChange();
		return plainNumber;
	}

	@Override
	public String toString() {
		if (termCount() == 0) {
			return "";
		}
		String result = "";
		// Each term string carries its own sign, and a leading plus is dropped, e.g. '+2x' and
		// '-3' give '2x-3'.
		for (Polynomial poly : terms) {
			poly.getSign();
			result += poly.toString();
		}
		if (result.equals("")) {
			return "";
		}
		result = result.substring(0, 1).equals(MathText.plus) ? result.substring(1) : result;
		return result;
	}

	public double evaluateAndLog(Map<String, Double> var) {
		double result;
		String sb = "";
		
		// Builds the log text first, e.g. keys a, b, c give 'Substituting a by 1.0 , b by 2.0  and
		// c by 3.0 ', with ' and ' before the last key and ', ' between the others; one key gets
		// neither.
		if (var != null && var.size() > 0) {
			sb += "Substituting ";
			int size = var.size();
			int idx = 0;
			for (String str : var.keySet()) {
				sb += str + " by " + var.get(str) + " ";
				if (idx == size - 2 && size >= 2) {
					sb += " and ";
				} else if (idx < size - 1) {
					sb += ", ";
				}
				idx++;
			}
			substituteValues(var);
			toString();
			notifyChange();
		} else {
			// Without values an empty map is evaluated and the text stays empty, yet an
			// emphasis-wrapped entry is still inserted.
			var = new LinkedHashMap<String, Double>();
		}
		// evaluate records its steps first; the substitution text then goes in at position 0 so it
		// reads before them, which needs a recorder.
		result = evaluate(var);
		// log the substitutions made
		options.steps.add(0, HtmlFormat.fillPlaceholder(sb, HtmlFormat.emphasisWrap));
		return result;
	}
	
	public List<Polynomial> termList() {
		// The live list, not a copy.
		return terms;
	}

	/**
	 * True when no term reports -1 as its highest exponent and at least one reaches 1 or more.
	 */
	public boolean isIntegerPolynomial() {
		// polynomial expressions with integer powers
		return !powers().contains(-1) && maxPower() >= 1;
	}

	public void setTerms(List<Polynomial> terms) {
		// Stores the given list itself, so later changes to it show here.
		this.terms = terms;
	}

	public Map<String, Object> solutionMap() {
		
		List<String> result2 = new ArrayList<String>();
		Map<String, Object> result3 = new LinkedHashMap<String, Object>();
		// Reports factorize's joint term as the answer with one working line ' = answer';
		// factorize must produce a joint term, since fromTerm reads its listener.
		Map<String, Object> result = factorize();
		Expression obj = Expression.fromTerm((Polynomial) result.get("jointerm"));
		String firstString = obj.toString();
		result2.add(" = " + firstString);
		result.put("answer", firstString);
		result.put("workings", result2);
		return result; 
	}
	
	public Map<String, Object> factorize() {
		// Keys: 'jointerm' (product of the factors found, or null), 'factors', 'hcf',
		// 'exprWithoutHCF', and 'unknownTerm' only when no shared variable is found.
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		int hcfWithoutUnknown, terms;
		List<Integer> list;
		Polynomial unknownTerm;
		Polynomial jointTerm = null;
		List<Expression> factors = new ArrayList<Expression>();
		result.put("jointerm", null);
		result.put("factors", factors);
		Expression expr = clone();
		terms = termCount();
		// obtain hcf of coefficients
		hcfWithoutUnknown = MathText.commonFactor(coefficients());
		result.put("hcf", hcfWithoutUnknown);
		// A common numeric factor above 1 is divided out of every term and recorded as the first
		// factor.
		if (hcfWithoutUnknown > 1) {
			unknownTerm = new Polynomial(hcfWithoutUnknown+"", options);
			expr = expr.multiplyByTermAll(unknownTerm);
			expr.extractVariants();
			jointTerm = new Polynomial(hcfWithoutUnknown+"", options);
			factors.add(Expression.fromRaw(hcfWithoutUnknown+""));
		}
		result.put("exprWithoutHCF", expr.clone());
		// obtain powers of variables
		List<String> vars = expr.variables();
		String str = "";
		final int varSz = vars.size();
		int hcf;
		// Exponents come from this expression, not from the divided copy; a variable absent from a
		// term (exponent 0) or reported as -1 is skipped, and the rest form a product text such as
		// 'x*y^(2)', with an exponent written only when the common factor exceeds 1.
		for (int i = 0; i < varSz; i++) {
			list = powersOfVariable(vars.get(i));
			if (list.contains(0) || list.contains(-1)) {
				continue;
			}
			hcf = MathText.commonFactor(list);
			str += str.equals("") ? "" : "*";
			str += vars.get(i);
			if (hcf > 1) {
				str += "^(" + hcf + ")";
			}
		}
		if (str.equals("")) {
			result.put("unknownTerm", null);
		} else {
			unknownTerm = new Polynomial(str, options);
			expr = expr.multiplyByTermAll(unknownTerm);
			expr.extractVariants();
			expr.removeZeroTerms();
			jointTerm = jointTerm == null ? unknownTerm.clone()
					: jointTerm.times(unknownTerm);
			factors.add(Expression.fromTerm(unknownTerm));
		}
		// The rest goes to Factorizer unless it is one plain-number term; its joint term is
		// multiplied in and its factors follow those found here.
		if (!expr.isSingleTerm()) {
			Map<String, Object> temp = Factorizer.factorise(expr);
			Polynomial factorJointTerm = (Polynomial) temp.get("jointerm");
			jointTerm = jointTerm != null ? jointTerm.times(factorJointTerm)
				: factorJointTerm;
			result.put("jointerm", jointTerm);
			factors.addAll((List<Expression>) temp.get("factors"));
		}
		result.put("jointerm", jointTerm);
		return result;
	}

	

	public double singleCoefficient() {
		// Returns 0 for anything but one plain-number term.
		if (isSingleTerm()) {
			return terms.get(0).firstValue();
		}
		return 0;
	}
	
	public boolean hasDenominator() {
		Polynomial poly = (Polynomial) separateCoefficient().get(1);
		// True unless the combined coefficient from separateCoefficient is the plain number one.
		if (!poly.isPlainNumber() || (poly.isPlainNumber() && !poly.isOne())) {
			return true;
		}
		return false;
	}
	
	
}
