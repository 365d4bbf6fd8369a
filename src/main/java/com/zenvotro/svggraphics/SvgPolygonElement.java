package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import org.w3c.dom.Element;

public class SvgPolygonElement extends SvgElement {


    public SvgPolygonElement(ElementRegistry entityMap,
                             Element element, SvgElement parent, int index) {
        super(entityMap, element, parent, index);
        tagName = "polygon";
    }

    /**
     * Draw the contents of this element.
     *
     * @param canvas the Canvas to draw on
     * @param paint  the Paint to use for drawing.
     */
    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawFillAndStroke(canvas, paint);
    }

    /**
     * Pairs consecutive values into points. An odd trailing coordinate is dropped, so 5 values
     * give 2 points.
     */
    public PointF[] getPoints() {
        PointF[] points = new PointF[style.points.length / 2];

        int j = 0;
        for (int i = 0; i < points.length * 2; i += 2) {
            points[j] = new PointF(style.points[i], style.points[i + 1]);
            j++;
        }

        return points;
    }

    /**
     * Gets a Path object representing the
     * geometry of this element.
     *
     * @return the Path representing the geometry of this element.
     */
    @Override
    public Path getGeometry() {
        Path path = new Path();
        PointF[] points = getPoints();
        // No points gives an empty path.
        if (points.length == 0) return path;

        path.moveTo(points[0].x, points[0].y);

        for (int i = 1; i < points.length; i++) {
            PointF p = points[i];
            path.lineTo(p.x, p.y);
        }

        // Adds the edge from the last point back to the first.
        path.close();

        return path;

    }

}
