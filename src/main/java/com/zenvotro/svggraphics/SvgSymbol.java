/*
 * Represents a symbol element: hidden and without geometry of its own, it still draws its children
 * when its content is drawn.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

// ============================================================
// <symbol> - like <g> ma non si renderizza direttamente
// ============================================================
public class SvgSymbol extends SvgElement {

	public SvgSymbol(ElementRegistry registry, Element svgEl, SvgElement parent, int zindex){
		super(registry, svgEl, parent, zindex);
		this.tagName = "symbol";
		this.visible = false;
	}

	@Override
	public Path getGeometry(){
		return new Path();
	}

	@Override
	public void drawContent(Canvas c, Paint p){
		// Children draw in list order, without the z-index sort that SvgGroup applies.
		for(SvgElement ele : this.children) ele.render(c, p);
	}
}
