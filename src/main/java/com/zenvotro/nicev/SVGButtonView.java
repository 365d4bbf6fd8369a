/*
 * Shows a button backed by an SVG document. resetFlags turns off zoom, pan and fling on the
 * underlying SVGView. setText writes into the element with id textElementId and re-centers it on
 * the root. applyGradient swaps the element with id gradientId for a freshly built linearGradient
 * and points the background element's fill at it. Both setText and applyGradient need a loaded
 * document and matching element ids, and otherwise change nothing in the drawing.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvotro.svggraphics.Alignment;
import com.zenvotro.svggraphics.ColorParser;
import com.zenvotro.svggraphics.SVGView;
import com.zenvotro.svggraphics.SvgElement;
import com.zenvotro.svggraphics.TextElement;

public class SVGButtonView extends SVGView {

    /**
     * These ids must match element ids in the loaded SVG document.
     */
    public String textElementId = "text";
    public String backgroundElementId = "background";
    String text = "";
    private String gradientId = "btn_fill_grad_021";
    private float gradientLevel = 0.5f;

    public SVGButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetFlags();
    }

    private String buildGradientSvg(String color, float level) {
        String color1 = color;
        // The middle stop uses a color adjusted by level. The gradient runs top to bottom as
        // color, adjusted color, color. The doubled %% yields a literal percent sign in the format
        // string.
        String color2 = ColorParser.toHex(ColorParser.adjust(color1, level));
        String text = String.format(
                "<linearGradient id=\"%s\" gradientUnits=\"userSpaceOnUse\" x1=\"50%%\" y1=\"0%%\" x2=\"50%%\" y2=\"100%%\">\n" +
                        "\t\t<stop  offset=\"0\" stop-color=\"%s\"/>\n" +
                        "\t\t<stop  offset=\"0.5\" stop-color=\"%s\" />\n" +
                        "\t\t<stop  offset=\"1\" stop-color=\"%s\" />\n" +
                        "\t</linearGradient>", gradientId, color1, color2, color1);
        return text;
    }

    public void resetFlags() {
        zoomEnabled = false;
        panEnabled = false;
        defaultTouchHandling = true;
        flingEnabled = false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // The text is stored before the document check, so getText returns it even when no
        // document is loaded.
        this.text = text;
        if (document != null) {
            SvgElement elem = document.elements.get(textElementId);
            if (elem != null) {
                // The element with this id must be a TextElement or the cast throws.
                TextElement tf = (TextElement) elem;
                tf.text = text;
                tf.alignToRoot(Alignment.MiddleCenter);
                redraw();
            }
        }
    }

    public void setGradientFill(String color) {
        applyGradient(color, gradientLevel);
    }

    /** 设置渐变色
     * @param color 颜色值
     * @param level 颜色变化程度（0到1.0之间)
     */
    public void applyGradient(String color, float level) {
        if (document == null) {
            return;
        }
        SvgElement elem = document.elements.get(backgroundElementId);
        if (elem == null) {
            return;
        }
        SvgElement gradientElem = document.elements.get(gradientId);
        // The old gradient is removed first so only one element carries gradientId.
        if (gradientElem != null) {
            gradientElem.remove();
        }
        String gradientCode = buildGradientSvg(color, level);
        document.getRootElement().addChild(gradientCode);
        // The fill refers to the gradient by its id using the url(#id) form.
        elem.setAttribute("fill", String.format("url(#%s)", gradientId));
        redraw();
    }

}
