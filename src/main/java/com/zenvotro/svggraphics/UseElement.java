package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.w3c.dom.Element;
import com.qualera.gen.AppUtils;

// <use>: draws the element named by href, moved by x/y and this element's transform.
public class UseElement extends SvgElement {

    public UseElement(ElementRegistry registry, Element node, SvgElement parent, int index) {
        super(registry, node, parent, index);
        tagName = "use";
    }

    public SvgElement getReferencedElement() {
        // Only references of the form "#id" are followed; anything else yields no target.
        if (AppUtils.isNullOrEmpty(style.href) || !style.href.startsWith("#")) {
            return null;
        }
        return document.getElementById(style.href.substring(1));
    }

    @Override
    public Path getGeometry() {
        SvgElement target = getReferencedElement();
        // With no target the geometry is an empty path moved by x/y.
        Path geometry = target == null ? new Path() : target.getTransformedPath();
        geometry.offset(style.xPos, style.yPos);
        return geometry;
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        SvgElement target = getReferencedElement();
        if (target == null) {
            return;
        }
        canvas.save();
        // The transform comes first, then the x/y shift, so x/y are in the transformed space.
        canvas.concat(computedStyle.getTransform());
        canvas.translate(style.xPos, style.yPos);
        // The target's drawContent is called, not its full render.
        target.drawContent(canvas, paint);
        canvas.restore();
    }
}
