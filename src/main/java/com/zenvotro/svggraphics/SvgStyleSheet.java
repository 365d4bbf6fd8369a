/*
 * Parses the text of a style element into rules keyed by selector, each holding an SvgStyle parsed
 * from the declarations inside the braces. It is never drawn and has no geometry, and lookups
 * match the selector string exactly.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

// ============================================================
// SvgStyleSheet - elemento <style> contenente regole CSS
// Parsing base: .classe { proprietà: valore; }
// #id { ... }
// ============================================================
public class SvgStyleSheet extends SvgElement {

	Map<String, SvgStyle> rules;

	public SvgStyleSheet(ElementRegistry registry, Element svgEl, SvgElement parent, int zindex){
		super(registry, svgEl, parent, zindex);
		this.tagName = "style";
		this.visible = false;
		this.rules   = new HashMap<>();

		String css = svgEl.getTextContent();
		// Each match is the text before an opening brace plus the text up to the closing one, and
		// nested braces do not match. A grouped selector such as ".a, .b" is stored as one key.
		Pattern p  = Pattern.compile("([^\\{\\}]+)\\{([^\\{\\}]+)\\}");
		Matcher m  = p.matcher(css);
		while(m.find()){
			String selector  = m.group(1).trim();
			String propBlock = m.group(2).trim();
			this.addRule(selector, propBlock);
		}
	}

	private void addRule(String selector, String propBlock){
		SvgStyle s = new SvgStyle();
		s.parseStyle(propBlock.trim());
		// A repeated selector replaces the earlier rule rather than merging with it.
		rules.put(selector.trim(), s);
	}

	public SvgStyle getRule(String selector){
		// Returns null for an unknown selector.
		return this.rules.get(selector);
	}

	public boolean hasRule(String selector){
		return this.rules.containsKey(selector);
	}

	@Override
	public Path getGeometry(){
		return new Path();
	}

	@Override
	public void drawContent(Canvas canvas, Paint p){
	}
}
