/*
 * Base for elements that supply paint, such as gradients, rather than being drawn themselves. Its
 * constructor marks the element hidden and invisible, so render returns early, group path queries
 * skip it, and fill or stroke is refused. Its only use is createShader, which callers reach
 * through a url() fill or stroke.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import org.w3c.dom.Element;

public abstract class PaintServerElement extends SvgElement {

  public PaintServerElement(
      ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    hidden = true;
    visible = false;
  }

  public abstract Shader createShader(RectF boundaries, SvgElement caller);

  @Override
  public Path getGeometry() {
    return new Path();
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {

  }
}
