/*
 * Represents a circle whose outline is built from the style's cx, cy and r values, and whose
 * drawing is left entirely to the inherited drawFillAndStroke.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class CircleElement extends SvgElement {

    public CircleElement(ElementRegistry registry, Element node, SvgElement parent, int index) {
        super(registry, node, parent, index);
        tagName = "circle";
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawFillAndStroke(canvas, paint);
    }

    @Override
    public Path getGeometry() {
        // Each call builds a new Path, so changing the result leaves the element untouched.
        Path circlePath = new Path();
        circlePath.addCircle(style.centerX, style.centerY, style.radius, Path.Direction.CCW);
        return circlePath;
    }
}
