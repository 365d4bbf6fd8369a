/*
 * Holds the parsed presentation attributes of one SVG element and the rules for combining them.
 * Attribute text flows through parseAttribute, either directly or through parseStyle for the style
 * attribute. parseAttribute stores typed values in the public fields and keeps the text in
 * rawAttributes, so applyAttributes and applyClassStyles can later replay it onto another style.
 * inheritFrom builds a computed style by copying this one and filling unset inheritable properties
 * from a parent. The getters turn the stored strings into Android Paint, Path, Shader and Typeface
 * values. An unset value is null or empty for strings, 0 for stroke width, miter limit and font
 * size, and -1 for opacities.
 */
package com.zenvotro.svggraphics;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import com.qualera.gen.AppUtils;

public class SvgStyle {
    public String display;

    public float width;
    public float height;
    public float radius;
    public float centerX;
    public float centerY;
    public float rx;
    public float ry;
    public float xPos;
    public float yPos;
    public float dx;
    public float dy;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public float fx;
    public float fy;

    public String fill;
    public String stroke;
    public float strokeWidth;
    public String href;
    /**
     * null stands for the identity matrix, as getTransform shows.
     */
    public Matrix transform;
    public Matrix gradientTransform;
    public ViewBox viewBox;
    public float offset;

    public String stopColor;
    /**
     * -1 marks the opacity as not given, and resolveColor then drops that factor.
     */
    public float stopOpacity = -1;

    public float[] points;
    public String fillRule;
    /**
     * A negative value counts as unset, so inheritFrom takes the parent's value; strokeOpacity and
     * opacity follow the same rule.
     */
    public float fillOpacity = -1;

    public String strokeLinecap;
    public String strokeLinejoin;
    public float strokeMiterlimit;
    public float[] strokeDasharray;
    public float[] strokeDashoffset;
    public float strokeOpacity = -1;

    public float opacity = -1;

    /**
     * Truncated to whole units, so 12.7px becomes 12; 0 counts as unset when inheriting.
     */
    public int fontSize;
    public String fontFamily;
    public String fontWeight;
    public float[] rotate;
    public String textDecoration;

    public String gradientUnits;
    public String spreadMethod;

    public String pathData;

    public String clipPathUrl;

    /**
     * Maps each attribute name to the unit suffix that parseLength split off, so width="50%"
     * records '%' under "width"; isPercent reads this map.
     */
    public Map<String, String> units = new HashMap<>();
    public int zindex = 0;
    public String src = "";

    /**
     * Clip references in '#id' form, taken from this element's clip-path attribute and, after
     * inheritFrom, from the parent chain.
     */
    public List<String> clipPathUrls = new ArrayList<>();

    public String className;
    public String id;
    public String name;

    /**
     * Holds each attribute name with the text it was given, except that transform values are
     * rewritten in matrix(...) form and replayed ids are not recorded; this is the source for
     * replaying attributes.
     */
    public Map<String, String> rawAttributes = new HashMap<>();

    public SvgStyle() {
    }

    /**
     * A null node leaves every field at its default. The style attribute is split into
     * declarations by parseStyle instead of being stored as one raw value. When a property appears
     * both as an attribute and inside style, whichever getAttributes() lists later wins.
     */
    public SvgStyle(Element node) {
        if (node == null) {
            return;
        }
        String attributeValue, attributeName;
        int len = node.getAttributes().getLength();
        for (int i = 0; i < len; i++) {
            Node attribute = node.getAttributes().item(i);
            attributeName = attribute.getNodeName();
            attributeValue = attribute.getNodeValue();
            if (attributeName.equals("style")) {
                parseStyle(attributeValue);
            } else {
                parseAttribute(attributeName, attributeValue, false);
            }
        }
    }

    /**
     * Keeps only digits, '-', '.' and an 'e' or 'E' that is followed by a digit, '-' or '+', so
     * '12.5px' gives 12.5 and '1em' gives 1. The removed text, trimmed, is recorded as the unit
     * ('px', 'em'). A value with no digits leaves an empty string, and Float.valueOf then throws
     * NumberFormatException.
     */
    private float parseLength(String attribute, String value) {
        String cleanStr = value.replaceAll("[^\\d\\-\\.eE]+|[eE](?![\\d\\-+])", "");
        String unit = value.replace(cleanStr, "").trim();
        units.put(attribute, unit);
        return Float.valueOf(cleanStr);
    }

    /**
     * Returns the text inside the parentheses without its first character, so 'url(#grad1)' gives
     * 'grad1'. A string with no non-empty parenthesised part makes match.group throw
     * IllegalStateException.
     */
    public static String extractUrlId(String str) {
        Pattern p = Pattern.compile("\\((.+)\\)");
        Matcher match = p.matcher(str);
        match.find();
        return match.group(1).trim().substring(1);
    }

    /**
     * False when AppUtils.isNullOrEmpty accepts the value or the value is exactly 'none';
     * resolveColor then yields 0.
     */
    public static boolean isPaint(String value) {
        return !(AppUtils.isNullOrEmpty(value) || value.equals("none"));
    }

    /**
     * Checks only the 'url' prefix and needs a non-null value; extractUrlId reads the id itself.
     */
    public static boolean isUrl(String value) {
        return value.startsWith("url");
    }

    public SvgStyle copy() {
        SvgStyle attr = new SvgStyle();
        copyTo(attr);
        return attr;
    }

    /**
     * Returns a new style and changes neither input. Only paint, stroke, opacity, fill-rule, font
     * and text-decoration properties, clip references and the transform come from the parent, and
     * each one only when this style leaves it unset. Geometry fields such as x or r stay this
     * style's own. For example, a child with no fill and stroke-width 0 under a parent with fill
     * 'red' and stroke-width 2 gets 'red' and 2.
     */
    public SvgStyle inheritFrom(SvgStyle parentStyle) {
        SvgStyle newStyle = this.copy();

        if (AppUtils.isNullOrEmpty(fill) && !AppUtils.isNullOrEmpty(parentStyle.fill)) {
            newStyle.fill = parentStyle.fill;
        }
        if (AppUtils.isNullOrEmpty(stroke) && !AppUtils.isNullOrEmpty(parentStyle.stroke)) {
            newStyle.stroke = parentStyle.stroke;
        }
        if (strokeWidth == 0 && parentStyle.strokeWidth > 0) {
            newStyle.strokeWidth = parentStyle.strokeWidth;
        }
        if (AppUtils.isNullOrEmpty(fillRule) && !AppUtils.isNullOrEmpty(parentStyle.fillRule)) {
            newStyle.fillRule = parentStyle.fillRule;
        }
        if (fillOpacity < 0 && parentStyle.fillOpacity >= 0) {
            newStyle.fillOpacity = parentStyle.fillOpacity;
        }
        if (opacity < 0 && parentStyle.opacity >= 0) {
            newStyle.opacity = parentStyle.opacity;
        }
        if (AppUtils.isNullOrEmpty(strokeLinecap) && !AppUtils.isNullOrEmpty(parentStyle.strokeLinecap)) {
            newStyle.strokeLinecap = parentStyle.strokeLinecap;
        }
        if (AppUtils.isNullOrEmpty(strokeLinejoin) && !AppUtils.isNullOrEmpty(parentStyle.strokeLinejoin)) {
            newStyle.strokeLinejoin = parentStyle.strokeLinejoin;
        }
        if (strokeMiterlimit == 0 && parentStyle.strokeMiterlimit > 0) {
            newStyle.strokeMiterlimit = parentStyle.strokeMiterlimit;
        }
        if (strokeOpacity < 0 && parentStyle.strokeOpacity >= 0) {
            newStyle.strokeOpacity = parentStyle.strokeOpacity;
        }
        if (strokeDasharray == null && parentStyle.strokeDasharray != null) {
            newStyle.strokeDasharray = parentStyle.strokeDasharray;
        }
        if (strokeDashoffset == null && parentStyle.strokeDashoffset != null) {
            newStyle.strokeDashoffset = parentStyle.strokeDashoffset;
        }
        if (fontSize == 0 && parentStyle.fontSize > 0) {
            newStyle.fontSize = parentStyle.fontSize;
        }
        if (AppUtils.isNullOrEmpty(fontFamily) && !AppUtils.isNullOrEmpty(parentStyle.fontFamily)) {
            newStyle.fontFamily = parentStyle.fontFamily;
        }
        if (AppUtils.isNullOrEmpty(fontWeight) && !AppUtils.isNullOrEmpty(parentStyle.fontWeight)) {
            newStyle.fontWeight = parentStyle.fontWeight;
        }
        if (AppUtils.isNullOrEmpty(textDecoration) && !AppUtils.isNullOrEmpty(parentStyle.textDecoration)) {
            newStyle.textDecoration = parentStyle.textDecoration;
        }
        // Parent references are appended after this style's own references, skipping any already
        // present, so the list gathers references along the ancestor chain.
        if (parentStyle.clipPathUrls.size() > 0) {
            for (String url : parentStyle.clipPathUrls) {
                if (!newStyle.clipPathUrls.contains(url)) {
                    newStyle.clipPathUrls.add(url);
                }
            }
        }
        // postConcat gives parent × own: this element's transform acts on points first and the
        // parent's after. Own scale(2) under parent translate(10,0) maps (1,0) to (2,0) and then
        // to (12,0).
        if (parentStyle.transform != null) {
            Matrix transform;
            if (this.transform == null) {
                transform = new Matrix(parentStyle.transform);
            } else {
                transform = new Matrix(this.transform);
                transform.postConcat(parentStyle.transform);
            }
            newStyle.transform = transform;
        }
        return newStyle;
    }


    /**
     * Matrices and the units and rawAttributes maps are copied, and clipPathUrls is refilled
     * inside the target's own list, but arrays such as points and strokeDasharray are shared. A
     * null matrix here leaves the target's matrix in place, and fields not assigned here, such as
     * pathData, viewBox, id, className and zindex, keep the target's values.
     */
    public void copyTo(SvgStyle newStyle) {
        newStyle.display = display;
        newStyle.width = width;
        newStyle.height = height;
        newStyle.radius = radius;
        newStyle.centerX = centerX;
        newStyle.centerY = centerY;
        newStyle.rx = rx;
        newStyle.ry = ry;
        newStyle.xPos = xPos;
        newStyle.yPos = yPos;
        newStyle.dx = dx;
        newStyle.dy = dy;
        newStyle.x1 = x1;
        newStyle.y1 = y1;
        newStyle.x2 = x2;
        newStyle.y2 = y2;
        newStyle.fx = fx;
        newStyle.fy = fy;
        newStyle.fill = fill;
        newStyle.stroke = stroke;
        newStyle.strokeWidth = strokeWidth;
        if (transform != null) {
            newStyle.transform = new Matrix(transform);
        }
        if (gradientTransform != null) {
            newStyle.gradientTransform = new Matrix(gradientTransform);
        }
        newStyle.href = href;
        newStyle.clipPathUrls.clear();
        newStyle.clipPathUrls.addAll(clipPathUrls);
        newStyle.offset = offset;

        newStyle.stopColor = stopColor;
        newStyle.stopOpacity = stopOpacity;
        newStyle.points = points;
        newStyle.fillRule = fillRule;
        newStyle.fillOpacity = fillOpacity;
        newStyle.strokeLinecap = strokeLinecap;
        newStyle.strokeLinejoin = strokeLinejoin;
        newStyle.strokeMiterlimit = strokeMiterlimit;
        newStyle.strokeDasharray = strokeDasharray;
        newStyle.strokeDashoffset = strokeDashoffset;
        newStyle.strokeOpacity = strokeOpacity;
        newStyle.opacity = opacity;
        newStyle.fontSize = fontSize;
        newStyle.fontFamily = fontFamily;
        newStyle.fontWeight = fontWeight;
        newStyle.rotate = rotate;
        newStyle.textDecoration = textDecoration;
        newStyle.gradientUnits = gradientUnits;
        newStyle.spreadMethod = spreadMethod;
        newStyle.units = new HashMap<>(units);
        newStyle.src = src;
        newStyle.rawAttributes = new HashMap<>(rawAttributes);
    }

    /**
     * Returns an ARGB int that is 0 when isPaint rejects the value. opacityScale is the property's
     * own opacity (fill, stroke or stop), and it is combined with this style's overall opacity.
     */
    public int resolveColor(String color, float opacityScale) {
        if (isPaint(color)) {
            int rgb = 0xFF00FF00;
            // Such values skip both colour parsing and the opacity handling below.
            if (color.contains("(")) {
                // color functions are not parsed; a fixed color is returned
            } else {
                try {
                    rgb = ColorParser.parseColor(color, 0);
                } catch (Exception e) {
                    // An unreadable colour becomes 0, so when an opacity is set the result is
                    // black at that alpha.
                    rgb = 0;
                }
                float mopavity = 1;
                // When either opacity is set, the alpha is replaced rather than multiplied:
                // fill-opacity 0.5 with opacity 0.8 gives (int)(0.4 × 255) = 102, whatever alpha
                // the colour had.
                if (opacityScale >= 0 && opacity >= 0) {
                    mopavity = opacityScale * opacity * 255;
                } else if (opacityScale >= 0) {
                    mopavity = opacityScale * 255;
                } else if (opacity >= 0) {
                    mopavity = opacity * 255;
                } else {
                    // With neither opacity set, the parsed colour keeps its own alpha.
                    return rgb;
                }
                int alpha = (int) mopavity;
                int red = Color.red(rgb);
                int green = Color.green(rgb);
                int blue = Color.blue(rgb);
                rgb = Color.argb(alpha, red, green, blue);
                return rgb;
            }
            return rgb;
        } else {
            return 0;
        }
    }

    public int getFillColor() {
        return resolveColor(fill, fillOpacity);
    }

    /**
     * The value is trimmed and matched case-insensitively; only 'evenodd' selects EVEN_ODD, and
     * anything else, including unset, gives WINDING.
     */
    public Path.FillType getFillType() {
        String fillRule = AppUtils.isNullOrEmpty(this.fillRule) ? "" : this.fillRule.trim().toLowerCase();
        switch (fillRule) {
            case "evenodd":
                return Path.FillType.EVEN_ODD;
            case "nonzero":
            default:
                return Path.FillType.WINDING;
        }
    }

    /**
     * Only a font-weight equal to 'bold' in any case gives style 1 (Typeface.BOLD). Numeric
     * weights such as 700 and the font family have no effect.
     */
    public Typeface getTypeface() {
        int fontStyle = 0;
        if (!AppUtils.isNullOrEmpty(fontWeight) && fontWeight.toLowerCase().equals("bold")) {
            fontStyle = 1;
        }

        return Typeface.defaultFromStyle(fontStyle);
    }

    public int getStopColor() {
        return resolveColor(stopColor, stopOpacity);
    }

    public int getStrokeColor() {
        return resolveColor(stroke, strokeOpacity);
    }

    /**
     * An unset or unknown value gives BUTT.
     */
    public Paint.Cap getStrokeCap() {
        String strokeLinecap = AppUtils.isNullOrEmpty(this.strokeLinecap) ? "" : this.strokeLinecap.trim().toLowerCase();
        switch (strokeLinecap) {
            case "butt":
            default:
                return Paint.Cap.BUTT;
            case "round":
                return Paint.Cap.ROUND;
            case "square":
                return Paint.Cap.SQUARE;
        }
    }

    /**
     * Only 'bevel' and 'round' pick another join; every other value, including unset, gives MITER.
     */
    public Paint.Join getStrokeJoin() {
        String strokeJoin = AppUtils.isNullOrEmpty(strokeLinejoin) ? "" : strokeLinejoin.trim().toLowerCase();
        switch (strokeJoin) {
            default:
            case "milter":
                return Paint.Join.MITER;
            case "bevel":
                return Paint.Join.BEVEL;
            case "round":
                return Paint.Join.ROUND;
        }
    }

    /**
     * An unset or unknown spreadMethod gives CLAMP, the same as 'pad'.
     */
    public Shader.TileMode getTileMode() {
        String tileMode = AppUtils.isNullOrEmpty(spreadMethod) ? "" : spreadMethod.trim().toLowerCase();
        switch (tileMode) {
            case "reflect":
                return Shader.TileMode.MIRROR;
            case "repeat":
                return Shader.TileMode.REPEAT;
            default:
            case "pad":
                return Shader.TileMode.CLAMP;
        }
    }

    /**
     * Returns the stored matrix itself, so changing the result changes this style; when no matrix
     * is set, a fresh identity matrix is returned.
     */
    public Matrix getTransform() {
        return transform == null ? new Matrix() : transform;
    }

    public boolean hasFillRule() {
        return !AppUtils.isNullOrEmpty(fillRule) && !fillRule.toLowerCase().equals("none");
    }

    /**
     * Reads the unit that parseLength recorded: '50%' makes this true, while '50' or an attribute
     * never parsed makes it false.
     */
    public boolean isPercent(String attribute) {
        if (!units.containsKey(attribute)) {
            return false;
        }
        return units.get(attribute).equals("%");
    }

    /**
     * The caller's matrix is copied and left unchanged. The result is given × own, so this style's
     * existing transform acts first, the same order inheritFrom uses.
     */
    public void applyTransform(Matrix transform) {
        Matrix newTransform = new Matrix(transform);
        if (this.transform != null) {
            newTransform.preConcat(this.transform);
        }
        this.transform = newTransform;
    }

    public void applyAttributesFrom(SvgStyle style) {
        applyAttributes(style.rawAttributes);
    }

    /**
     * Each entry is parsed again through setAttribute and overwrites the current value; an 'id'
     * entry sets the id field but is not written to rawAttributes.
     */
    public void applyAttributes(Map<String, String> attributes) {
        for (String key : attributes.keySet()) {
            setAttribute(key, attributes.get(key));
        }
    }

    public void setAttribute(String attributeName, String attributeValue) {
        parseAttribute(attributeName, attributeValue, true);
    }

    /**
     * isMeta marks a replayed value, and for such a value an 'id' is left out of rawAttributes.
     * Every other name, known or not, is kept raw before the switch, while an unknown name sets no
     * field.
     */
    public void parseAttribute(String attributeName, String attributeValue, boolean isMeta) {
        if (!isMeta || !attributeName.equals("id")) {
            rawAttributes.put(attributeName, attributeValue);
        }
        switch (attributeName) {
            case "id":
                id = attributeValue;
                return;
            case "class":
                className = attributeValue;
                return;
            case "display":
                display = attributeValue;
                return;
            case "name":
                name = attributeValue;
                return;
            case "width":
                width = parseLength(attributeName, attributeValue);
                return;
            case "height":
                height = parseLength(attributeName, attributeValue);
                return;
            case "cx":
                centerX = parseLength(attributeName, attributeValue);
                return;
            case "r":
                radius = parseLength(attributeName, attributeValue);
                return;
            case "cy":
                centerY = parseLength(attributeName, attributeValue);
                return;
            case "rx":
                rx = parseLength(attributeName, attributeValue);
                return;
            case "ry":
                ry = parseLength(attributeName, attributeValue);
                return;
            case "x":
                xPos = parseLength(attributeName, attributeValue);
                return;
            case "y":
                yPos = parseLength(attributeName, attributeValue);
                return;
            case "x1":
                x1 = parseLength(attributeName, attributeValue);
                return;
            case "y1":
                y1 = parseLength(attributeName, attributeValue);
                return;
            case "x2":
                x2 = parseLength(attributeName, attributeValue);
                return;
            case "y2":
                y2 = parseLength(attributeName, attributeValue);
                return;
            case "dx":
                dx = parseLength(attributeName, attributeValue);
                return;
            case "dy":
                dy = parseLength(attributeName, attributeValue);
                return;
            case "fx":
                fx = parseLength(attributeName, attributeValue);
                return;
            case "fy":
                fy = parseLength(attributeName, attributeValue);
                return;
            case "fill":
                fill = attributeValue;
                return;
            case "stroke":
                stroke = attributeValue;
                return;
            case "stroke-width":
                strokeWidth = parseLength(attributeName, attributeValue);
                return;
            case "offset":
                offset = parseLength(attributeName, attributeValue);
                return;
            case "href":
                href = attributeValue;
                return;
            case "xlink:href":
                href = attributeValue;
                return;
            case "d":
                pathData = attributeValue.trim();
                return;
            case "stop-color":
                stopColor = attributeValue;
                return;
            case "stop-opacity":
                stopOpacity = parseLength(attributeName, attributeValue);
                return;
            case "points":
                // Split on commas and whitespace, so '0,0 10,0' yields the pieces 0, 0, 10 and 0
                // for XmlUtils.toFloatArray.
                points = XmlUtils.toFloatArray(attributeValue.split("[,\\s]+"));
                return;
            case "fill-rule":
                fillRule = attributeValue;
                return;
            case "fill-opacity":
                fillOpacity = parseLength(attributeName, attributeValue);
                return;
            case "stroke-linecap":
                strokeLinecap = attributeValue;
                return;
            case "stroke-linejoin":
                strokeLinejoin = attributeValue;
                return;
            case "stroke-miterlimit":
                strokeMiterlimit = parseLength(attributeName, attributeValue);
                return;
            case "stroke-dasharray":
                // A value of 'none' assigns nothing, so an earlier dash array stays.
                if (!attributeValue.trim().equals("none"))
                    strokeDasharray = XmlUtils.toFloatArray(attributeValue.split("[\\s,]+"));
                return;
            case "stroke-dashoffset":
                strokeDashoffset = XmlUtils.toFloatArray(attributeValue.trim().split("[\\s,]+"));
                return;
            case "stroke-opacity":
                strokeOpacity = parseLength(attributeName, attributeValue);
                return;
            case "opacity":
                opacity = parseLength(attributeName, attributeValue);
                return;
            case "font-size":
                // Truncated toward zero, so '12.7px' becomes 12.
                fontSize = (int) parseLength(attributeName, attributeValue);
                return;
            case "font-family":
                fontFamily = attributeValue;
                return;
            case "font-weight":
                fontWeight = attributeValue;
                return;
            case "rotate":
                rotate = XmlUtils.toFloatArray(attributeValue.split("[\\s,]+"));
                return;
            case "text\u2011decoration":
                textDecoration = attributeValue;
                return;
            case "gradientUnits":
                gradientUnits = attributeValue;
                return;
            case "spreadMethod":
                spreadMethod = attributeValue;
                return;
            case "clip-path":
                // Takes the first '#name' token and keeps the '#', so 'url(#clip1)' gives
                // '#clip1'; a value with no such token, such as 'none', changes nothing. Each
                // successful parse appends to clipPathUrls, and clipPathUrl holds the latest
                // token.
                Pattern p = Pattern.compile("#[\\w\\-]+");
                Matcher match = p.matcher(attributeValue);
                if (!match.find()) return;
                clipPathUrl = match.group(0);
                clipPathUrls.add(clipPathUrl);
                return;
            case "src":
                src = attributeValue.trim();
                return;
            case "zindex":
                zindex = (int) parseLength(attributeName, attributeValue);
                return;
            case "transform":
                // The parser's matrix is stored as is, and the raw value is replaced by its
                // matrix(...) form: translate(10,20) is stored with the values 1, 0, 0, 1, 10, 20,
                // so replaying it rebuilds the same matrix.
                TransformParser parser = new TransformParser(attributeValue);
                transform = parser.matrix;
                rawAttributes.put(attributeName, "matrix(" + XmlUtils.join(",", parser.getAffineValues()) + ")");
                return;
            case "gradientTransform":
                // Same normalisation as transform, applied to the gradient's own matrix.
                TransformParser parser2 = new TransformParser(attributeValue);
                gradientTransform = parser2.matrix;
                rawAttributes.put(attributeName, "matrix(" + XmlUtils.join(",", parser2.getAffineValues()) + ")");
                return;
            case "viewBox":
                viewBox = new ViewBox(attributeValue);
                return;
            case "preserveAspectRatio":
                new PaintValue(attributeValue);

        }
    }

    /**
     * Turns 'fill:red; stroke-width:2' into setAttribute calls with trimmed names and values. A
     * piece without exactly one colon is skipped, including a value that itself contains ':' and
     * the empty piece after a trailing ';'.
     */
    public void parseStyle(String style) {
        String[] styleAttributes = style.split(";");

        for (String attr : styleAttributes) {
            String[] attributeFields = attr.split(":");
            if (attributeFields.length == 2) {
                String attributeName = attributeFields[0].trim();
                String attributeValue = attributeFields[1].trim();
                setAttribute(attributeName, attributeValue);
            }
        }
    }

    /**
     * Uses registry.lastNode as the style sheet, so the cast throws ClassCastException unless that
     * node is an SvgStyleSheet or null; with null, no class rules apply. Class rules are applied
     * in the order the classes are listed, and the element's own attributes are then replayed so
     * they win. With class="a b", rules .a{fill:red} and .b{fill:blue}, and fill="green" on the
     * element, fill ends as green; without that fill it would be blue.
     */
    public void applyClassStyles(ElementRegistry registry) {
        if (AppUtils.isNullOrEmpty(className)) {
            return;
        }
        String classes[] = className.split("\\s+");
        SvgStyleSheet styleSheet = (SvgStyleSheet) registry.lastNode;
        // The snapshot must come before the class rules run, because each replay also records its
        // values into rawAttributes.
        Map<String, String> attributes = new HashMap<>(rawAttributes);
        String id = this.id;
        for (String className : classes) {
            if (className.length() == 0) continue;
            String classSelector = "." + className;
            if (styleSheet != null && styleSheet.hasRule(classSelector)) {
                SvgStyle classStyle = styleSheet.getRule(classSelector);
                applyAttributes(classStyle.rawAttributes);
            }
        }
        applyAttributes(attributes);
        // Restores the earlier id, which matters when a class rule carries an 'id' entry and the
        // element had none.
        this.id = id;
    }
}
