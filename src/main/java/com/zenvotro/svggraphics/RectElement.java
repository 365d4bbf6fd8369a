/*
 * Represents an SVG rect: its x, y, width and height become a rectangle, which is turned into a
 * rounded-rectangle path for the shared fill-and-stroke drawing.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.w3c.dom.Element;

public class RectElement extends SvgElement {
    public RectElement(ElementRegistry document, Element element, SvgElement parent, int order) {
        super(document, element, parent, order);
        this.tagName = "rect";
    }

    @Override
    public void drawContent(Canvas canvas, Paint stroke) {
        this.drawFillAndStroke(canvas, stroke);
    }

    public RectF getRect() {
        // Right and bottom are offsets from x and y, so x 10 with width 30 gives right 40.
        return new RectF(this.style.xPos, this.style.yPos,
                this.style.width + this.style.xPos,
                this.style.height + this.style.yPos);
    }

    @Override
    public Path getGeometry(){
        Path p = new Path();
        RectF rect = getRect();
        // Corner radii rx and ry of zero give square corners.
        p.addRoundRect(rect.left, rect.top, rect.right, rect.bottom,
                this.style.rx, this.style.ry, Path.Direction.CCW);
        return p;
    }

}
