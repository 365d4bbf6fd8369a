package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;

// <defs>: holds elements that are only used by reference (gradients, clip paths, <use> targets).
public class DefsElement extends SvgElement {

    public DefsElement(ElementRegistry registry, Element node, SvgElement parent, int index) {
        super(registry, node, parent, index);
        tagName = "defs";
        // Not visible, and the hit test also skips defs by type.
        visible = false;
    }

    @Override
    public Path getGeometry() {
        // Contributes no shape of its own.
        return new Path();
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        // Definitions are not drawn directly
    }
}
