/*
 * Turns an SVG linear gradient into an Android shader for the element being painted. Any gradient
 * referenced by href lends its stops first and its attributes as defaults under this element's
 * own. The end points are resolved against the painted element's geometry bounds, or against the
 * supplied boundary for userSpaceOnUse. The shader is then mapped by the element's computed
 * transform and the gradient's own transform.
 */
package com.zenvotro.svggraphics;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import com.qualera.gen.AppUtils;

public class LinearGradientElement extends PaintServerElement {

  public LinearGradientElement(
      ElementRegistry renderer, Element element, SvgElement parent, int zindex) {

    super(renderer, element, parent, zindex);
    tagName = "linearGradient";
  }

  @Override
  public Shader createShader(RectF boundary, SvgElement contextElement) {

    RectF objectBoundary = contextElement.getGeometryBounds();

    SvgStyle attr = this.style;
    List<SvgElement> stopNodes = new ArrayList<>();
    // href holds a "#id" reference, so its first character is dropped before the lookup.
    if (!AppUtils.isNullOrEmpty(attr.href)) {

      SvgElement parent = document.getElementById(attr.href.substring(1));
      // The referenced gradient's stops come before this element's own stops in the stop list.
      stopNodes.addAll(parent.children);
      stopNodes.addAll(children);
      attr = parent.style.copy();
      attr.applyAttributesFrom(this.style);
      // Merged attributes are written back over this element's style, so later calls start from
      // the merged values.
      this.style = attr;
    } else {

      stopNodes = children;
    }

    if (!AppUtils.isNullOrEmpty(attr.gradientUnits)
        && attr.gradientUnits.equals("userSpaceOnUse")) {
      objectBoundary = boundary;
    }

    // A percentage is a fraction of the bounds size, while a plain number is an offset from the
    // bounds' left or top edge. With a left edge of 10 and a width of 200, x1 = 50% gives 10 + 100
    // = 110, and x1 = 50 gives 60.
    float x1 =
        (objectBoundary.left
            + (attr.isPercent("x1") ? objectBoundary.width() * attr.x1 / 100 : attr.x1));

    float y1 =
        (objectBoundary.top
            + (attr.isPercent("y1") ? objectBoundary.height() * attr.y1 / 100 : attr.y1));
    float x2 =
        (objectBoundary.left
            + (attr.isPercent("x2") ? objectBoundary.width() * attr.x2 / 100 : attr.x2));
    float y2 =
        (objectBoundary.top
            + (attr.isPercent("y2") ? objectBoundary.height() * attr.y2 / 100 : attr.y2));

    int nstops = stopNodes.size();

    int[] colors = new int[nstops];
    float[] positions = new float[nstops];

    // Every stop child is cast to SvgStop, and its colour is resolved against the painted
    // element's computed style. A percentage offset is divided by 100, so 25% becomes position
    // 0.25.
    for (int i = 0; i < nstops; i++) {
      SvgStop stop = (SvgStop) stopNodes.get(i);
      int stopColor = stop.resolveStopColor(contextElement.computedStyle);

      colors[i] = stopColor;

      float offset = stop.style.offset;
      if (stop.style.isPercent("offset")) {
        offset = offset / 100f;
      }

      positions[i] = offset;
    }

    Shader.TileMode tileMode = attr.getTileMode();

    LinearGradient result =
        new LinearGradient(x1, y1, x2, y2, colors, positions, tileMode);
    Matrix elementTransform = new Matrix();
    Matrix elementTransformMatrix = contextElement.computedStyle.transform;
    if (elementTransformMatrix != null) {
      elementTransform.postConcat(elementTransformMatrix);
    }

    // preConcat applies the gradient transform before the element transform, so the gradient is
    // laid out in its own space and then carried along with the element.
    Matrix gradientMatrix = attr.gradientTransform;
    if (gradientMatrix != null) {
      elementTransform.preConcat(gradientMatrix);
    }

    result.setLocalMatrix(elementTransform);
    return result;
  }
}
