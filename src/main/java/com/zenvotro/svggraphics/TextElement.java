/*
 * Represents a text element that draws its own text content or, when it has child elements,
 * renders those instead. A private Paint holding the computed typeface and font size turns the
 * string into an outline. For that reason, updateAll or updateComputedState must run before
 * getGeometry.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import org.w3c.dom.Element;
import com.qualera.gen.AppUtils;

public class TextElement extends SvgElement {

    public String text = "";
    private Paint paint;

    public TextElement(ElementRegistry registry, Element node, SvgElement parent, int elementIndex) {
        super(registry, node, parent, elementIndex);
        tagName = "text";
        // Text content is read only when no child elements were built.
        if (children.size() == 0 && node != null) {
            text = node.getTextContent();
        }
        paint = new Paint();
    }

    @Override
    public void updateAll() {
        // parent must be non-null with its computedStyle already set, so updates run from the root
        // downward.
        computedStyle = style.inheritFrom(parent.computedStyle);
        updatePaint();
        for (SvgElement element : children) {
            if (element == null) continue;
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
        if (children.size() > 0) {
            for (SvgElement element : children) {
                element.render(canvas, paint);
            }
        } else {
            if (AppUtils.isNullOrEmpty(text)) {
                return;
            }
            // An exception while drawing is caught and dropped, so this text is skipped without
            // stopping the render.
            try {
                drawFillAndStroke(canvas, paint);
            } catch (Exception e) {
            }
        }
    }

    public Typeface getTypeface() {
        return computedStyle.getTypeface();
    }

    public PointF getTextOrigin() {
        return new PointF(style.xPos, style.yPos);
    }

    public void updatePaint() {
        paint.reset();
        paint.setTypeface(getTypeface());
        paint.setTextSize(computedStyle.fontSize);
    }

    @Override
    public Path getGeometry() {
        Path textPath = new Path();
        if (children.size() == 0) {
            if (AppUtils.isNullOrEmpty(text)) {
                return textPath;
            }
            PointF origin = getTextOrigin();
            // The origin uses this element's own x and y, and getTextPath treats y as the
            // baseline.
            paint.getTextPath(text, 0, text.length(), origin.x, origin.y, textPath);
        } else {
            for (SvgElement element : children) {
                textPath.addPath(element.getGeometry());
            }
        }
        return textPath;
    }
}
