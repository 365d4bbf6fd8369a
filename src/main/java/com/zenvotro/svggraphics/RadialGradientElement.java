/*
 * Builds an Android RadialGradient shader for an SVG radial gradient when an element uses it as
 * paint. If the gradient references another element, that element's stops come first and its style
 * is merged under this one's. The centre is then resolved against the caller's bounds or the given
 * box, and stop colours and offsets are collected. Finally the caller's transform combined with
 * the gradient transform becomes the shader's local matrix.
 */
package com.zenvotro.svggraphics;

import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import com.qualera.gen.AppUtils;

public class RadialGradientElement extends PaintServerElement {
    public RadialGradientElement(ElementRegistry document, Element element, SvgElement parent, int order) {
        super(document, element, parent, order);
        this.tagName = "radialGradient";
    }

    @Override
    public Shader createShader(RectF boundingBox, SvgElement caller) {
        RectF elementBox = caller.getGeometryBounds();
        List<SvgElement> theStops = new ArrayList<>();
        if(!AppUtils.isNullOrEmpty(this.style.href)) {
            // Drops the first character, the '#' of an in-document reference, to get the id.
            String href = this.style.href.substring(1);
            SvgElement elem = this.document.getElementById(href);
            theStops.addAll(elem.children);
            theStops.addAll(this.children);
           SvgStyle s0 = elem.style.copy();
            s0.applyAttributesFrom(this.style);
            // The merged style replaces this element's style, so later calls start from it.
            this.style = s0;
        } else {
            theStops = this.children;
        }

// Any value other than userSpaceOnUse, including none, resolves coordinates against the caller's
// geometry bounds instead of the box passed in.
if(AppUtils.isNullOrEmpty(this.style.gradientUnits) ||
        !this.style.gradientUnits.equals("userSpaceOnUse")){
    boundingBox = elementBox;
}


        // A percent centre is a fraction of the box. With left 10, width 200 and cx 50%, cx is 10
        // + 100 = 110, while a plain cx of 30 gives 40.
        float cx = boundingBox.left + (this.style.isPercent("cx") ?
                boundingBox.width() * this.style.centerX / 100f : this.style.centerX);
        float cy = boundingBox.top + (this.style.isPercent("cy") ?
                boundingBox.height() * this.style.centerY / 100f : this.style.centerY);

        float fx = boundingBox.left +
                (this.style.isPercent("fx") ? boundingBox.width() : this.style.fx);
        float fy = boundingBox.top +
                (this.style.isPercent("fy") ? boundingBox.height() : this.style.fy);

        float r = this.style.radius;
        int count = theStops.size();
        int [] colors = new int[count];
        float [] offsets = new float[count];
        for(int i =0; i < count; i ++) {
            // Every stop child must be an SvgStop, or the cast fails.
            SvgStop stop = (SvgStop) theStops.get(i);
            colors[i] = stop.resolveStopColor(caller.computedStyle);
            boolean isPc = stop.style.isPercent("offset");
            float d = stop.style.offset;
            // An offset of "50%" gives 0.5, and plain offsets are used as they are.
            if(isPc) d = d / 100;
            offsets[i] = d;
        }
        RadialGradient gradient = new RadialGradient(cx, cy, r, colors,
                offsets, this.style.getTileMode());
        Matrix matrix = new Matrix();
        Matrix m1 = caller.computedStyle.transform;
        if(m1 != null) {
            matrix.postConcat(m1);
        }
        Matrix m2 = this.style.gradientTransform;
        if(m2 != null){
            // Pre-concatenating applies the gradient transform to points first and the caller's
            // transform after it.
            matrix.preConcat(m2);
        }
        gradient.setLocalMatrix(matrix);
        return gradient;
    }
}
