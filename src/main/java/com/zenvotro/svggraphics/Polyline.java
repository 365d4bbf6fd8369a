/*
 * Draws an SVG polyline. The style's flat list of numbers is paired into points, and those points
 * become an open path of straight segments, which the shared fill-and-stroke drawing uses.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import org.w3c.dom.Element;

public class Polyline extends SvgElement  {
public Polyline(ElementRegistry document, Element element, SvgElement parent, int order) {
        super(document, element, parent, order);
        this.tagName = "polyline";
    }
@Override
public void drawContent(Canvas canvas, Paint stroke) {
    this.drawFillAndStroke(canvas, stroke);
}
public PointF[] getPoints() {
        // Integer division pairs x and y values, so an odd trailing value is dropped; five numbers
        // give two points.
        int count = style.points.length / 2;
        PointF[] result = new PointF[count];
        int resultIndex = 0;
        for (int i = 0, len = count * 2; i < len; i +=2) {
            result[resultIndex++] = new PointF(style.points[i], style.points[i + 1]);
        }
        return result;
    }

    @Override
    public Path getGeometry(){
        Path path = new Path();
        PointF[] points = getPoints();
        // No points gives an empty path, and the last point is never joined back to the first.
        if (points.length == 0) return path;
        PointF point = points[0];
        path.moveTo(point.x, point.y);
        for(int i = 1; i < points.length; i++) {
            point = points[i];
            path.lineTo(point.x, point.y);
        }
        return path;
    }

}
