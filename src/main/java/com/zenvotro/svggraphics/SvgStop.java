/*
 * Holds a single gradient stop. It is never drawn and has no geometry; its only job is to supply
 * the stop color, with its alpha scaled by the fill-opacity and opacity of a given style.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

// ============================================================
// SvgStop
// ============================================================
//
// Una singola "stop" di un gradiente SVG.
//
public class SvgStop extends SvgElement {

	public SvgStop(ElementRegistry registry, Element svgEl, SvgElement parent, int zindex){
		super(registry, svgEl, parent, zindex);
		this.tagName = "stop";
		this.visible = false; // gli stop non si renderizzano direttamente
	}

	@Override
	public Path getGeometry(){
		return new Path();
	}

	@Override
	public void drawContent(Canvas canvas, Paint p){
		// stop: nulla da disegnare direttamente
	}

	// Colore finale dello stop (stopColore + opacità dello stile dato)
	public int resolveStopColor(SvgStyle localStyle){
		SvgStyle s = this.style;
		int color  = s.getStopColor();
		// Without a style, the raw stop color is returned.
		if(localStyle != null){
			// Opacities become 0-255 alphas; a negative value drops that factor from the product.
			int finalAlpha = (int)(localStyle.fillOpacity * 255);
			int opacityAlpha = (int)(localStyle.opacity * 255);
			if(finalAlpha >= 0 && opacityAlpha >= 0){
				// Both factors scale the stop's alpha: 255 with fill-opacity 0.5 (127) and opacity
				// 1 (255) gives 255*127*255/65025 = 127.
				int a = Color.alpha(color) * finalAlpha * opacityAlpha / (255 * 255);
				color = Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
			}
			else if(finalAlpha >= 0){
				color = Color.argb(Color.alpha(color) * finalAlpha / 255, Color.red(color), Color.green(color), Color.blue(color));
			}
			else if(opacityAlpha >= 0){
				color = Color.argb(Color.alpha(color) * opacityAlpha / 255, Color.red(color), Color.green(color), Color.blue(color));
			}
		}
		return color;
	}
}
