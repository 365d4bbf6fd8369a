/*
 * Holds a clipPath definition: the element is hidden and draws nothing, and its geometry gathers
 * its children's outlines into one new Path on each request.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

public class ClipPathElement extends SvgElement {

    public ClipPathElement(ElementRegistry registry, Element node, SvgElement parent, int index) {
        super(registry, node, parent, index);
        tagName = "clipPath";
        visible = false;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        //For ClipPath, we don't draw any content
    }

    @Override
    public Path getGeometry() {
        Path geometry = new Path();
        // Children are appended in order, each with its own coordinates, and the result keeps the
        // new Path's default winding fill type.
        for (SvgElement element : children) {
            Path childGeometry = element.getGeometry();
            if (childGeometry.isEmpty()) {
                continue;
            }

            geometry.addPath(childGeometry);
        }
        return geometry;
    }
}
