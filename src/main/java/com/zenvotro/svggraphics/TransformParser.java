/*
 * Turns an SVG transform string into an Android Matrix. The constructor notes where each transform
 * kind first appears, parses the arguments of that first occurrence into the public fields, and
 * calls buildMatrix. buildMatrix combines the kinds in source order, and getAffineValues reads the
 * result back as the six SVG matrix values that SvgStyle stores.
 */
package com.zenvotro.svggraphics;

import android.graphics.Matrix;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransformParser {

    public float translateX;
    public float translateY;
    public float rotateCx;
    public float rotateCy;
    public float rotateAngle;
    public float scaleX;
    public float scaleY;
    public float skewYTan;
    public float skewXTan;
    public Matrix matrix;
    private Matrix parsedMatrix;

    /**
     * Pairs each kind with its first index in the string, or -1 when the kind is absent.
     */
    List<Pair<String, Integer>> transformOrder = new ArrayList<>();

    public TransformParser(String transform) {
        transformOrder.add(new Pair<>("translate", transform.indexOf("translate")));
        transformOrder.add(new Pair<>("rotate", transform.indexOf("rotate")));
        transformOrder.add(new Pair<>("scale", transform.indexOf("scale")));
        transformOrder.add(new Pair<>("skewx", transform.indexOf("skewX")));
        transformOrder.add(new Pair<>("skewy", transform.indexOf("skewY")));
        transformOrder.add(new Pair<>("matrix", transform.indexOf("matrix")));

        // Absent kinds sort to the front and buildMatrix skips them; for 'scale(2) translate(5)',
        // scale at index 0 comes before translate at index 9.
        Collections.sort(transformOrder, (a, b) -> a.second.compareTo(b.second));

        // Only the first match of each kind is read, so a repeated kind counts once. A keyword
        // without a matching argument list makes match.group throw IllegalStateException.
        if (transform.contains("matrix")) {
            Pattern p = Pattern.compile("matrix\\s*\\(\\s*([\\d\\.\\-,\\se]+)\\)", Pattern.CASE_INSENSITIVE);
            Matcher match = p.matcher(transform);
            match.find();
            float[] values = XmlUtils.toFloatArray(match.group(1).split("[\\s,]+"));
            parsedMatrix = new Matrix();
            // matrix(a,b,c,d,e,f) becomes the row-major rows [a c e], [b d f] and [0 0 1].
            parsedMatrix.setValues(new float[]{values[0], values[2], values[4], values[1], values[3], values[5], 0, 0, 1});
        }
        if (transform.contains("translate")) {
            Pattern p = Pattern.compile("translate\\s*\\(\\s*([\\d\\.\\-]+)(?:[,\\s]+([\\d\\.\\-]+))?\\s*\\)");
            Matcher match = p.matcher(transform);
            match.find();
            translateX = Float.valueOf(match.group(1));
            // translate(5) means (5, 0).
            translateY = match.group(2) != null ? Float.valueOf(match.group(2)) : 0f;
        }
        if (transform.contains("rotate")) {
            Pattern p = Pattern.compile("rotate\\s*\\(\\s*([\\d\\.\\-,\\s]+)\\s*\\)");
            Matcher match = p.matcher(transform);
            match.find();
            String[] values = match.group(1).split("[\\s,]+");
            rotateAngle = Float.valueOf(values[0]);
            // rotate(45 10 20) turns about (10, 20); with only an angle, the centre stays at the
            // origin.
            if (values.length > 1) {
                rotateCx = Float.valueOf(values[1]);
                rotateCy = Float.valueOf(values[2]);
            }
        }
        if (transform.contains("scale")) {
            Pattern p = Pattern.compile("scale\\s*\\(\\s*([\\d\\.\\-,\\s]+)\\)");
            Matcher match = p.matcher(transform);
            match.find();
            String[] values = match.group(1).split("[\\s,]+");
            scaleX = scaleY = Float.valueOf(values[0]);
            if (values.length > 1) {
                scaleY = Float.valueOf(values[1]);
            }
        }
        if (transform.contains("skewX")) {
            Pattern p = Pattern.compile("skewX\\s*\\(\\s*([\\d\\.\\-]+)\\s*\\)");
            Matcher match = p.matcher(transform);
            match.find();
            String[] values = match.group(1).split("[\\s,]+");
            float angle = Float.valueOf(values[0]);
            // The angle in degrees becomes its tangent, which preSkew takes as the shear factor,
            // so skewX(45) gives 1.
            skewXTan = (float) Math.tan(Math.toRadians(angle));
        }
        if (transform.contains("skewY")) {
            Pattern p = Pattern.compile("skewY\\s*\\(\\s*([\\d\\.\\-]+)\\s*\\)");
            Matcher match = p.matcher(transform);
            match.find();
            String[] values = match.group(1).split("[\\s,]+");
            float angle = Float.valueOf(values[0]);
            skewYTan = (float) Math.tan(Math.toRadians(angle));
        }
        matrix = buildMatrix();
    }

    public Matrix buildMatrix() {
        Matrix matrix = new Matrix();
        boolean skipped = false; // skewX and skewY are applied together, only once.
        // Each pre-call multiplies on the right, which makes the first-listed transform the
        // outermost. For 'translate(10,0) scale(2)', the point (1,0) is scaled to (2,0) and then
        // moved to (12,0).
        for (Pair<String, Integer> pair : transformOrder) {
            if (pair.second < 0) {
                continue;
            }
            if (pair.first.equals("translate")) {
                matrix.preTranslate(translateX, translateY);
            } else if (pair.first.equals("rotate")) {
                matrix.preRotate(rotateAngle, rotateCx, rotateCy);
            } else if (pair.first.equals("scale")) {
                matrix.preScale(scaleX, scaleY);
            } else if (pair.first.equals("matrix")) {
                matrix.preConcat(parsedMatrix);
            } else if (pair.first.equals("skewx") || pair.first.equals("skewy")) {
                // The combined skew takes the position of whichever skew kind appears first, and
                // an absent kind contributes a tangent of 0.
                if (!skipped) {
                    skipped = true;
                    matrix.preSkew(skewXTan, skewYTan);
                } else continue;
            }
        }
        this.matrix = matrix;
        return matrix;
    }

    public float[] getAffineValues() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reorders Android's [scaleX, skewX, transX, skewY, scaleY, transY] into SVG order a, b,
        // c, d, e, f, the reverse of the matrix() mapping.
        return new float[]{values[0], values[3], values[1], values[4], values[2], values[5]};
    }
}
