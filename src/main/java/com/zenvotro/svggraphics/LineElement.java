/*
 * Draws an SVG line as an open two-point path. canFill rejects the "line" tag, so only a stroke is
 * ever painted.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class LineElement extends SvgElement {

  public LineElement(ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    tagName = "line";
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {

    drawFillAndStroke(canvas, paint);
  }

  @Override
  public Path getGeometry() {

    Path result = new Path();

    result.moveTo(style.x1, style.y1);

    result.lineTo(style.x2, style.y2);

    return result;
  }
}
