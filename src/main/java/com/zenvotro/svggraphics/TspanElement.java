/*
 * Represents a tspan, a run of text whose outline is its own text content placed at its own x and
 * y, drawn through the inherited fill-and-stroke routine. The private Paint receives the computed
 * typeface on each update, so an update must come before getGeometry.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import org.w3c.dom.Element;
import com.qualera.gen.AppUtils;

public class TspanElement extends SvgElement {

    public String text;
    private Paint paint;

    public TspanElement(ElementRegistry registry, Element node, SvgElement parent, int index) {
        super(registry, node, parent, index);
        tagName = "tspan";
        // node must be non-null here; its whole text content, including the text of any nested
        // elements, becomes this span's text.
        text = node.getTextContent();
        paint = new Paint();
    }

    @Override
    public void updateAll() {
        computedStyle = style.inheritFrom(parent.computedStyle);
        updatePaint();
        for (SvgElement element : children) {
            element.updateAll();
        }
    }

    @Override
    public void updateComputedState() {
        computedStyle = style.inheritFrom(parent.computedStyle);
        updatePaint();
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        drawFillAndStroke(canvas, paint);
    }

    public Typeface getTypeface() {
        // Before the first update computedStyle is null, so the element's own style decides the
        // typeface.
        SvgStyle attr = computedStyle == null ? style : computedStyle;
        return attr.getTypeface();
    }

    public PointF getTextOrigin() {
        return new PointF(style.xPos, style.yPos);
    }

    public void updatePaint() {
        paint.reset();
        paint.setTypeface(getTypeface());
    }

    @Override
    public Path getGeometry() {
        Path textPath = new Path();
        if (AppUtils.isNullOrEmpty(text)) {
            return textPath;
        }
        PointF origin = getTextOrigin();
        paint.getTextPath(text, 0, text.length(), origin.x, origin.y, textPath);
        return textPath;
    }
}
