/*
 * Static helpers that build display strings: wrap templates and markers for the app's markup,
 * brace groups, bordered HTML tables, img tags pointing into the images folder, and literal
 * replacement maps. Templates carry a {0} slot filled by fillPlaceholder or NumberUtils.format;
 * tables and tags are built by concatenating strings.
 */
package app.stats;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HtmlFormat {
	public static String wrongImageName = "wrong.png",correctImageName = "correct.png";
	static String imageFolder = AppUtils.joinPath("app","images");
	/**
	 * Each wrap template has one {0} slot for the wrapped text, e.g. fillPlaceholder("x",
	 * boldWrap) gives "\:bx\:b"; the markers are inserted as they stand.
	 */
	public static String equationLabel="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;....... Eqn. {0}",
			boldWrap="\\:b{0}\\:b",paragraphWrap="\\:p{0}\\:p",whiteWrap="\\:w{0}\\:w",
			keyWrap="\\:k{0}\\:k",
			emphasisWrap = "\\:b{0}\\:b", bangBoldWrap = "\\!b{0}\\!b", bangOutlineWrap="\\!o{0}\\!o",
			superscriptWrap="^({0})",
			subscriptWrap="_({0})",squareWrap="sqr({0})",starSuperscriptWrap="*^{0}*^",starSubscriptWrap="*_{0}*_",
			starSemicolonWrap="*;{0}*;",starTildeWrap="*~{0}*~",starBacktickWrap="*`{0}*`",
			expressionWrap="{: {0} :}",bracketWrap="[{0}]",starBoldWrap="**{0}**",
			nonBreakingSpace="&nbsp;", newlineMarker="*nl*", horizontalLineMarker=" *hl* ",
			leftArrowMarker=" *larrow* ", rightArrowMarker = " *rarrow* ", plusMinusMarker=" *plusmn* ",
			greaterEqualEntity = "&ge;", lessEqualEntity = "&le;", sumMarker = " *sum* ",
			headerWrap="<big>{0}</big>", workingsLabelWrap="<u>{0}</u>";

	public static enum BraceKind{
		EXPRESSION,
		MATRIX,
		DATA
	}
	/**
	 * Joins entries as "key = value", separated by ", ", in the map's iteration order, e.g. {a=1,
	 * b=2} gives "a = 1, b = 2"; an empty map gives "", and a null value throws on toString.
	 */
	public static <T> String formatMap(Map<String, T> topicMap) {
		String formatted = "";
		for (String key : topicMap.keySet()) {
			String keyStr = key + " = " + topicMap.get(key).toString();
			formatted += (formatted.equals("") ? "" : ", ") +
					keyStr;
		}
		return formatted;
	}
	public static String imagePath(String image) {
		return AppUtils.joinPath(imageFolder,image);
	}
	public static Map<String,String> inequalitySymbols(){
		Map<String,String> replacements = new LinkedHashMap<>();
		// LinkedHashMap keeps insertion order, which is the order in which applyReplacements
		// applies the pairs.
		replacements.put("<=", "\u2264");
		replacements.put(">=", "\u2265");
		return replacements;
	}
	public static Map<String,String> comparisonWordMap(){
		Map<String,String> replacements = new LinkedHashMap<>();
		replacements.put("**gt**", ">");
		replacements.put("**lt**", "<");
		replacements.put("**ge**", ">=");
		replacements.put("**le**", "<=");
		return replacements;
	}
	/**
	 * Replacements are literal, not regex, and run one key after another, so a later key also sees
	 * text produced by an earlier one.
	 */
	public static String applyReplacements(String text,Map<String,String> mappings) {
		String transformedText = text;
		for (String key : mappings.keySet()) {
			transformedText = transformedText.replace(key, mappings.get(key));
		}
		return transformedText;
	}
	
	public static String joinBarSeparated(String ...keys) {
		String result = "";
		int n = keys.length;
		for (int i = 0; i < n; i++) {
			// For example, ("a", "b", "c") builds "a|b|c", which then fills the "[{0}]" template.
			result += (i==0 ? "" : "|")+keys[i];
		}
		return NumberUtils.format("[{0}]", result);
	}
	
	public static String wrapInBraces(BraceKind kind, String ...items) {
		String leftBrace = "{{",rightBrace = "}}";
		int n = items.length;
		// DATA keeps the default "{{" and "}}" pair; the items are joined with no separator.
		if (kind.equals(BraceKind.EXPRESSION)) {
			leftBrace = "{:";
			rightBrace = ":}";
		}else if (kind.equals(BraceKind.MATRIX)) {
			leftBrace = "{|";
			rightBrace = "|}";
		}
		return leftBrace + NumberUtils.join(items, "") + rightBrace;
	}
	
	public static String padSpaces(String value,int nSpaces) {
		// A zero or negative count appends nothing.
		for (int i = 0; i < nSpaces; i++) {
			value += nonBreakingSpace;
		}
		return value;
	}

	static String
	cellBorderBottomRight="style=\"border-bottom:1px solid black;border-right:1px solid black;\"",
	cellBorderBottom="style=\"border-bottom:1px solid black;\"",
	cellBorderRight="style=\"border-right:1px solid black;\"";

	public static String parenWrap = "({0})";
	public static String toHtmlTable(Map<String, List<String>> columns) {
		return toHtmlTableAligned(columns, "center", "center");
	}

	public static String toHtmlTableAligned(Map<String, List<String>> columns,
			String dir,
			String cellTextAlignment) {
		String tableWrap = "<div><table align=\"{0}\" cellpadding=\"4\" cellspacing=\"0\" style=\"border-collapse:collapse;text-align:{1};\" >";
		String html = NumberUtils.format(tableWrap,dir,cellTextAlignment);
		html += "<tr>";
		// nRows ends up as the size of the last column iterated, so every column needs at least
		// that many cells or get(row) throws.
		int colNo = 0, nCols = columns.keySet().size(),nRows=0;
		for (String columnHeader : columns.keySet()) {
			nRows = columns.get(columnHeader).size();
			// Every header gets a bottom border; all but the last column also get a right border.
			html += ("<th {0}>" + columnHeader + "</th>").replace("{0}", colNo < nCols - 1 ? cellBorderBottomRight : cellBorderBottom);
			colNo++;
		}
		html += "</tr>";
		for (int row = 0; row < nRows; row++) {
			html += "<tr>";
			colNo = 0;
			for (String columnHeader : columns.keySet()) {
				List<String> cells = columns.get(columnHeader);
				// Borders only separate cells: with 2 columns and 3 rows, rows 0 and 1 get a
				// bottom border (plus a right one in column 0), while the last row keeps only
				// column 0's right border and its last cell gets no style.
				html += ("<td {0}>" + cells.get(row) + "</td>").replace(
						"{0}",
						row < nRows - 1 ?
						(colNo < nCols - 1 ?
								cellBorderBottomRight : cellBorderBottom) :
									(colNo < nCols - 1 ? cellBorderRight : ""));
				colNo++;
			}
			html += "</tr>";
		}
		return html + ("</table></div>");
	}

	public static String fillPlaceholder(Object value, String formatSpec) {
		return formatSpec.replace("{0}",value.toString());
	}

	public static String formatFraction(String num, String denom) {
		return formatFractionWithResult(num, denom, "");
	}

	public static String formatFractionWithResult(String num, String denom, String value) {
		// For example, ("1", "2", "") gives "{:[d1<hr/>d2|=|]:}".
		return "{:[d{0}<hr/>d{1}|=|{2}]:}".replace("{0}", num)
				.replace("{1}", denom)
				.replace("{2}", value);
	}

	public static String imageTag(String imageName) {
		return imageTagSized(imageName, 0, 0);
	}

	/**
	 * A width or height of zero or less leaves that attribute's slot empty, e.g. (name, 40, 0)
	 * yields width="40px" and no height.
	 */
	public static String imageTagSized(String imageName, int width, int height) {
		String imgPath = imagePath(imageName);
		String imgTemplate = "<img {0} {1} src=\"{2}\" />";
		return NumberUtils.format(imgTemplate,
				width > 0 ? "width=\"" + width + "px\"" : "",
				height > 0 ? "height=\"" + height + "px\"" : "",
				imgPath);
	}

}
