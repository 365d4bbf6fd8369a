/*
 * Container element for svg and g tags: at construction it fills missing size and position from
 * the viewBox, then treats its children as its content. Geometry queries merge the children's
 * paths, skipping null, defs, style, clip-path and hidden children and any empty path. Drawing
 * renders every non-null child in z-index order. Its bounds are its width and height placed at the
 * origin.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

import org.w3c.dom.Element;

// ============================================================
// SvgGroup - <svg> and <g> elements
// ============================================================
//
//   - They render children in zindex order
//   - Missing width/height/position are taken from the viewBox
//
public class SvgGroup extends SvgElement {

	public SvgGroup(ElementRegistry registry, Element svgEl, SvgElement parent, int zindex){
		super(registry, svgEl, parent, zindex);
		this.applyDefaults();
	}

	private void applyDefaults(){
		// Pull width/height/position from viewBox if not specified
		if(this.style.viewBox == null) return;
		// A zero counts as missing, so an explicit 0 is replaced too; width 0 with a viewBox 24
		// wide becomes 24.
		if(this.style.width == 0){
			this.style.width = this.style.viewBox.width;
		}
		if(this.style.height == 0){
			this.style.height = this.style.viewBox.height;
		}
		if(this.style.xPos == 0){
			this.style.xPos = this.style.viewBox.minX;
		}
		if(this.style.yPos == 0){
			this.style.yPos = this.style.viewBox.minY;
		}
	}

	@Override
	public Path getTransformedPath(){
		Path group_path = new Path();
		for(SvgElement ele : children){
			if(ele == null || ele.isDefs() || ele.isStyle() || ele.isClipPath()) continue;
			if(ele.isHidden()) continue;
			Path ele_p = ele.getTransformedPath();
			if(!ele_p.isEmpty()){
				group_path.addPath(ele_p);
			}
		}
		return group_path;
	}

	@Override
	public void drawContent(Canvas c, Paint p){
		// Sort children by zindex
		ArrayList<SvgElement> sorted = new ArrayList<>(this.children);
		// Sorts a copy so the child list keeps document order; the stable list sort keeps children
		// with equal z-index in that order.
		sorted.sort((a, b) -> a.style.zindex - b.style.zindex);
		for(SvgElement ele : sorted){
			if(ele == null) continue;
			ele.render(c, p);
		}
	}

	@Override
	public RectF getGeometryBounds(){
		// Uses only width and height; xPos and yPos are not applied.
		return new RectF(0, 0, this.style.width, this.style.height);
	}

	@Override
	public Path getGeometry(){
		Path group_p = new Path();
		for(SvgElement ele : children){
			if(ele == null || ele.isDefs() || ele.isStyle() || ele.isClipPath()) continue;
			if(ele.isHidden()) continue;
			Path p = ele.getGeometry();
			if(!p.isEmpty()){
				group_p.addPath(p);
			}
		}
		return group_p;
	}
}
