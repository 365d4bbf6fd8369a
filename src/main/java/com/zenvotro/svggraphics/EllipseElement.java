/*
 * Draws an SVG ellipse by building an oval path from the centre and radii in its style, then
 * painting it through the shared fill-and-stroke routine.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class EllipseElement extends SvgElement {

  public EllipseElement(
      ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    tagName = "ellipse";
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {
    drawFillAndStroke(canvas, paint);
  }

  /**
   * The oval's bounding box is the centre minus and plus each radius; with centerX 50 and rx 20
   * the box runs from x 30 to x 70.
   */
  @Override
  public Path getGeometry() {
    Path localPath = new Path();
    float eleft = style.centerX - style.rx;
    float etop = style.centerY - style.ry;
    float ewidth = 2 * style.rx;
    float eheight = 2 * style.ry;
    RectF boundary = new RectF(eleft, etop, eleft + ewidth, etop + eheight);
    localPath.addOval(boundary, Path.Direction.CCW);

    return localPath;
  }
}
