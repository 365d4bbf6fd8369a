package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class FrameElement extends SvgElement {

  private Renderable decoration = null;

  public FrameElement(
      ElementRegistry renderer, Element node, SvgElement parent, int zindex) {

    super(renderer, node, parent, zindex);
    tagName = "frame";
  }

  @Override
  public void drawContent(Canvas canvas, Paint paint) {

    paint.reset();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

    // Nothing is drawn unless a decoration has been set.
    if (decoration != null) {
      canvas.save();
      Matrix transform = computedStyle.getTransform();
      // setMatrix replaces the canvas matrix outright rather than concatenating onto it, so the
      // save/restore pair is what puts the caller's matrix back afterwards.
      canvas.setMatrix(transform);
      RectF frameRect = this.getFrameRect();
      this.decoration.draw(canvas, paint, frameRect);
      canvas.restore();
    }
  }

  public RectF getFrameRect() {
    return new RectF(
        style.xPos, style.yPos, style.xPos + style.width, style.yPos + style.height);
  }

  @Override
  public Path getGeometry() {
    Path frameGeometry = new Path();
    RectF frameRect = this.getFrameRect();

    frameGeometry.addRect(frameRect, Path.Direction.CCW);
    return frameGeometry;
  }
}
