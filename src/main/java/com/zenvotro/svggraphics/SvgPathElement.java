/*
 * Parses an SVG path's "d" data into a list of command letters with their numeric arguments, and
 * turns that list into an Android Path for drawing. Construction calls parsePath, so commands is
 * filled before any caller can ask for geometry. parse rewrites exponent notation, tokenizes
 * commands with a regex, splits packed numbers with splitNumbers and cuts each run of numbers into
 * one entry per repeat with toSegments. getGeometry then replays the entries in order, tracking
 * the current point, the subpath start and the last control point. Elliptical arcs go through
 * addArc, which gets center form from convertArcToCenter and vectorAngle.
 */
package com.zenvotro.svggraphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;
import com.google.common.primitives.Floats;
import com.qualera.gen.AppUtils;
import com.qualera.gen.RegexReplacer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Represents an SVG Path element.
 * 
 * This class provides functionality
 * to manage, style, and parse an SVG Path element.
 */
public class SvgPathElement extends SvgElement {

    /**
     * Each entry pairs a command letter with either an empty array (a command written without
     * numbers) or one group of that command's arguments. parse replaces the list, and getGeometry
     * reads it in order.
     */
    List<Pair<String, Float[]>> commands;

    /**
     * Constructs a new SvgPathElement
     */
    public SvgPathElement(ElementRegistry entityMap,
                          Element element, SvgElement parent, int index) {
        super(entityMap, element, parent, index);
        PointF currentPoint = new PointF();
        tagName = "path";

        // Parsing here reads the "d" data already present on the element.
        parsePath();
    }

    /**
     * Cuts a flat run of numbers into one entry per repeat, so "l 1 2 3 4" becomes ("l",[1,2]) and
     * ("l",[3,4]). Integer division drops a trailing partial group: five numbers after "l" give
     * two entries, and the fifth number is ignored.
     */
    private List<Pair<String, Float[]>> toSegments(String command, List<Float> values) {
        List<Pair<String, Float[]>> segments = new ArrayList<>();
        int requiredCount = getArgCount(command);
        int count = values.size();
        // Letter case decides whether the implicit line commands after a move are "L" or "l".
        boolean isAbsolute = !Character.isLowerCase(command.charAt(0));

        // move to (uses first 2 numbers, rest are treated as value pairs)
        if (command.equalsIgnoreCase("m") && count > requiredCount) {
            segments.add(Pair.create(command, values.subList(0, requiredCount).toArray(new Float[0])));
            values = values.subList(requiredCount, count);
            command = isAbsolute ? "L" : "l";
            count = values.size();
            requiredCount = 2; // set as pairs from now on
        }

        for (int i = 0; i < (count / requiredCount); i++) {
            Float[] segmentValues = values.subList(i * requiredCount, (i * requiredCount) + requiredCount).toArray(new Float[0]);
            segments.add(Pair.create(command, segmentValues));
        }
        return segments;
    }

    /**
     * Signed angle in radians from u to v. The sign comes from the cross product and the size from
     * acos of the normalized dot product, clamped to [-1,1] so that rounding just past 1 cannot
     * produce NaN. Example: u=(1,0), v=(0,1) gives cross 1, dot 0, result +π/2.
     */
    private static double vectorAngle(double[] u, double[] v) {
        double ux = u[0], uy = u[1];
        double vx = v[0], vy = v[1];
        double uLen = Math.sqrt(ux * ux + uy * uy);
        double vLen = Math.sqrt(vx * vx + vy * vy);
        double dot = ux * vx + uy * vy;
        return Math.signum(ux * vy - uy * vx) * Math.acos(Math.max(-1.0, Math.min(1.0, dot / (uLen * vLen))));
    }

    /**
     * Converts an arc given by its endpoints, radii and flags into center form. Returns {cx, cy,
     * start angle in degrees, sweep in degrees, rx, ry}, where the radii may have been enlarged to
     * fit.
     */
    private static float[] convertArcToCenter(float x1, float y1, float x2, float y2, float rx, float ry, float xAxisRotation, float largeArcFlag, float sweepFlag) {
        // Convert degrees to radians
        double cosAngle = Math.cos(xAxisRotation * Math.PI / 180.0f);
        double sinAngle = Math.sin(xAxisRotation * Math.PI / 180.0f);

        // Half of the chord from the end point to the start point, rotated by minus the x-axis
        // rotation into the ellipse's own axes.
        double x1p = cosAngle * 0.5f * (x1 - x2) + sinAngle * 0.5f * (y1 - y2);
        double y1p = -sinAngle * 0.5f * (x1 - x2) + cosAngle * 0.5f * (y1 - y2);

        // Correct radii
        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        if (lambda > 1.0f) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }

        // Compute the center coordinates in the prime system
        double factor = Math.sqrt(Math.max(0.0000001, (rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p) /
                (rx * rx * y1p * y1p + ry * ry * x1p * x1p)));
        double cxp = factor * rx * y1p / ry;
        double cyp = -factor * ry * x1p / rx;

        // Equal flags put the center on the opposite side of the chord, which picks which of the
        // two candidate ellipses is used.
        if (largeArcFlag == sweepFlag) {
            cxp = -cxp;
            cyp = -cyp;
        }

        // Compute the center in the original coordinates
        double cx = cosAngle * cxp - sinAngle * cyp + 0.5f * (x1 + x2);
        double cy = sinAngle * cxp + cosAngle * cyp + 0.5f * (y1 + y2);

        // Compute the starting and ending angles
        double startAngle = vectorAngle(new double[]{1, 0}, new double[]{(x1p - cxp) / rx, (y1p - cyp) / ry});
        double deltaAngle = vectorAngle(new double[]{(x1p - cxp) / rx, (y1p - cyp) / ry},
                new double[]{(-x1p - cxp) / rx, (-y1p - cyp) / ry});

        // The angles stay on the unit circle, arcTo scales them onto the oval

        if (sweepFlag == 0 && deltaAngle > 0) {
            deltaAngle -= 2 * Math.PI;
        } else if (sweepFlag == 1 && deltaAngle < 0) {
            deltaAngle += 2 * Math.PI;
        }

        // Angles leave in degrees because Path.arcTo takes degrees.
        return new float[]{
                (float) cx,
                (float) cy,
                (float) (startAngle * 180.0f / Math.PI),
                (float) (deltaAngle * 180.0f / Math.PI),
                rx,
                ry
        };
    }

    /**
     * Number of floats in one segment of each command, matched on the lower-case letter. Close
     * path and unknown letters give 0.
     */
    private int getArgCount(String command) {
        switch (command.toLowerCase()) {
            case "m":
                return 2; // move to
            case "l":
                return 2; // line to
            case "h":
                return 1; // horizontal line to
            case "v":
                return 1; // vertical line to
            case "c":
                return 6; // curve to
            case "s":
                return 4; // smooth curve to
            case "q":
                return 4; // quadratic Bézier curve to
            case "t":
                return 2; // smooth quadratic curve to
            case "a":
                return 7; // eliptical arc
            case "z":
                return 0; // close path
            default:
                return 0;
        }
    }


    private void addArc(Path path, float x1, float y1, float x2, float y2, float rx, float ry, float xAxisRotation, float largeArcFlag, float sweepFlag) {
        // When start and end coincide, nothing is added.
        if (x1 == x2 && y1 == y2) {
            return;
        }
        // A zero radius makes the arc a straight line to the end point.
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        float[] arcParams = convertArcToCenter(x1, y1, x2, y2, rx, ry, xAxisRotation, largeArcFlag, sweepFlag);
        float cx = arcParams[0];
        float cy = arcParams[1];
        float startAngle = arcParams[2];
        float deltaAngle = arcParams[3];
        rx = arcParams[4];
        ry = arcParams[5];

        // Bounding box of the axis-aligned ellipse, as arcTo expects.
        RectF oval = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);

        if (xAxisRotation == 0) {
            path.arcTo(oval, startAngle, deltaAngle);
        } else {
            // arcTo only draws axis-aligned ovals. The whole path so far is rotated by minus the
            // rotation about the center, the arc is appended, and everything is rotated back. This
            // returns the earlier segments to their places and leaves the new arc rotated, at a
            // cost that grows with the path length.
            Matrix matrix = new Matrix();
            matrix.setRotate(-xAxisRotation, cx, cy);
            path.transform(matrix);
            path.arcTo(oval, startAngle, deltaAngle);

            matrix.setRotate(xAxisRotation, cx, cy);
            path.transform(matrix);
        }
    }


    /**
     * Splits the arguments on commas and whitespace, then breaks apart tokens that pack several
     * decimals. "1.5.3" splits on dots into ["1","5","3"] and becomes "1.5" and ".3". ".2.4"
     * splits into ["","2","4"] and becomes ".2" and ".4".
     */
    private String[] splitNumbers(String input) {
        String[] rawSegments = input.split("[,\\s]+"); // Split by spaces and commas
        List<String> numberSegments = new ArrayList<>();

        Pattern pattern = Pattern.compile("\\.\\d+\\.\\d+"); // Pattern to find numbers like .2.4

        for (String segment : rawSegments) {
            // A leading comma makes split return an empty first token, which is skipped here.
            if (segment.length() == 0) continue;
            Matcher matcher = pattern.matcher(segment);
            if (matcher.find()) {
                // split
                String[] parts = segment.split("\\.");
                for (int i = 1; i < parts.length; i++) {
                    numberSegments.add(i == 1 ? parts[0] + "." + parts[1] : "." + parts[i]);
                }
            } else {
                // leave it as is
                numberSegments.add(segment);
            }
        }

        return numberSegments.toArray(new String[0]);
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
     * Gets the commands contained in this path element.
     *
     * @return the list of path commands contained in this
     * path as key-value pairs, where the key is the command
     * and the value is its argument list.
     */
    public List<Pair<String, Float[]>> getCommands() {
        // The live list is returned, so changes to it show up in later getGeometry calls.
        return commands;
    }

    /**
     * Parses the path string into point commands
     * for easier manipulation.
     */
    public void parsePath() {
        parse(null);
    }

    /**
     * Sets the path data, when given, and parses
     * the path data into point commands.
     *
     * @param pathData the new path data, or null to keep the current one.
     */
    public void parse(String pathData) {
        // Only this check decides whether "d" is replaced; parsing below always reads
        // style.pathData.
        if (!AppUtils.isNullOrEmpty(pathData)) {
            setAttribute("d", pathData);
        }

        // Write numbers in scientific notation as plain decimals
        RegexReplacer replacer = new RegexReplacer("[\\d\\.]+E[\\-\\+]?\\d+", Pattern.CASE_INSENSITIVE) {
            @Override
            public String getReplacement() {
                return String.format(Locale.ROOT, "%.5f", Float.valueOf(group(0)));
            }
        };
        style.pathData = replacer.replaceAll(style.pathData);

        commands = new ArrayList<>();
        // A letter followed by a run of digits, dots, signs, commas and spaces makes one command.
        // Putting a space before every sign separates packed numbers, so "10-5" becomes "10 -5".
        Matcher matcher = Pattern.compile("([a-z])([\\d\\.\\-,\\+\\s]*)", Pattern.CASE_INSENSITIVE)
                .matcher(style.pathData.replace("-", " -").replace("+", " +"));
        while (matcher.find()) {
            String command = matcher.group(1);
            String arguments = matcher.group(2).trim();
            // Commands such as "z" carry no numbers and are stored with an empty array.
            if (arguments.length() == 0) {
                commands.add(new Pair<>(command, new Float[0]));
                continue;
            }
            List<Float> values = new ArrayList<>();
            try {
                values = Floats.asList(XmlUtils.toFloatArray(splitNumbers(arguments)));
            } catch (Exception e) {
                // malformed numbers leave the command without arguments
            }
            commands.addAll(toSegments(command, values));
        }
    }


    /**
     * Gets a Path object representing the
     * geometry of this element.
     *
     * @return the Path representing the geometry of this element.
     */
    @Override
    public Path getGeometry() {
        // A new Path is built from commands on every call.
        Path path = new Path();
        String lastCommand = "";

        // startX/startY hold the start of the current subpath, where a close path returns to
        float currentX = 0, currentY = 0, startX = 0, startY = 0;
        // controlX/controlY hold the last cubic second control point or quadratic control point in
        // absolute coordinates, for reflection by S, s, T and t.
        float controlX = 0, controlY = 0, controlX1, controlY1;

        for (Pair<String, Float[]> cmd : commands) {
            String type = cmd.first;
            Float[] values = cmd.second;
            PointF startPoint = new PointF(currentX, currentY);

            switch (type) {
                case "M":
                    path.moveTo(values[0], values[1]);
                    startX = values[0];
                    startY = values[1];
                    currentX = startX;
                    currentY = startY;
                    break;
                case "m":
                    path.rMoveTo(values[0], values[1]);
                    startX = currentX + values[0];
                    startY = currentY + values[1];
                    currentX = startX;
                    currentY = startY;
                    break;
                case "L":
                    path.lineTo(values[0], values[1]);
                    currentX = values[0];
                    currentY = values[1];
                    break;
                case "l":
                    path.rLineTo(values[0], values[1]);
                    currentX += values[0];
                    currentY += values[1];
                    break;
                case "H":
                    path.lineTo(values[0], currentY);
                    currentX = values[0];
                    break;
                case "h":
                    path.rLineTo(values[0], 0);
                    currentX += values[0];
                    break;
                case "V":
                    path.lineTo(currentX, values[0]);
                    currentY = values[0];
                    break;
                case "v":
                    path.rLineTo(0, values[0]);
                    currentY += values[0];
                    break;
                case "Q": // absolute quadratic curve to
                    controlX = values[0];
                    controlY = values[1];
                    currentX = values[2];
                    currentY = values[3];
                    path.quadTo(values[0], values[1], values[2], values[3]);
                    break;
                case "q": // relative quadratic curve to
                    controlX = currentX + values[0];
                    controlY = currentY + values[1];
                    currentX += values[2];
                    currentY += values[3];
                    path.rQuadTo(values[0], values[1], values[2], values[3]);
                    break;
                case "C":
                    controlX1 = values[0];
                    controlY1 = values[1];
                    controlX = values[2];
                    controlY = values[3];
                    currentX = values[4];
                    currentY = values[5];
                    path.cubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                    break;
                case "c":
                    controlX1 = values[0];
                    controlY1 = values[1];
                    controlX = currentX + values[2];
                    controlY = currentY + values[3];
                    currentX += values[4];
                    currentY += values[5];
                    path.rCubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                    break;
                case "S": // absolute smooth cubic curve to
                    // After a cubic, the first control point is the previous second control point
                    // reflected about the current point, 2*current - control. With the current
                    // point at (10,10) and the previous control at (8,6), that gives (12,14).
                    // After any other command it is the current point.
                    controlX1 = lastCommand.matches("[CcSs]") ? 2 * currentX - controlX : currentX;
                    controlY1 = lastCommand.matches("[CcSs]") ? 2 * currentY - controlY : currentY;

                    controlX = values[0];
                    controlY = values[1];
                    currentX = values[2];
                    currentY = values[3];
                    path.cubicTo(controlX1, controlY1, values[0], values[1], values[2], values[3]);
                    break;
                case "s":
                    // rCubicTo takes offsets, so the reflected point is made relative by
                    // subtracting the current point. The current point must therefore be updated
                    // only after the call.
                    controlX1 = lastCommand.matches("[CcSs]") ? 2 * currentX - controlX : currentX;
                    controlY1 = lastCommand.matches("[CcSs]") ? 2 * currentY - controlY : currentY;

                    // The absolute second control point is stored so the next S or s can reflect
                    // it.
                    controlX = currentX + values[0];
                    controlY = currentY + values[1];
                    path.rCubicTo(controlX1 - currentX, controlY1 - currentY, values[0], values[1], values[2], values[3]);
                    currentX += values[2];
                    currentY += values[3];
                    break;
                case "T": // absolute smooth quadratic curve to
                    // The inferred control point is written back to controlX/controlY, so a chain
                    // of T commands keeps reflecting the most recent one.
                    controlX = lastCommand.matches("[QqTt]") ? 2 * currentX - controlX : currentX;
                    controlY = lastCommand.matches("[QqTt]") ? 2 * currentY - controlY : currentY;

                    currentX = values[0];
                    currentY = values[1];
                    path.quadTo(controlX, controlY, values[0], values[1]);
                    break;
                case "t":
                    controlX = lastCommand.matches("[QqTt]") ? 2 * currentX - controlX : currentX;
                    controlY = lastCommand.matches("[QqTt]") ? 2 * currentY - controlY : currentY;
                    // The offset uses the current point before it moves, which is why the update
                    // comes after the call.
                    path.rQuadTo(controlX - currentX, controlY - currentY, values[0], values[1]);
                    currentX += values[0];
                    currentY += values[1];
                    break;
                case "A":
                    // Arc arguments come in the order rx, ry, x-axis rotation, large-arc flag,
                    // sweep flag, end x, end y. The flags stay floats and are compared with 0 and
                    // 1 during conversion.
                    float rx = values[0], ry = values[1];
                    float xAxisRotation = values[2];
                    float largeArcFlag = values[3];
                    float sweepFlag = values[4];
                    float x2 = values[5], y2 = values[6];

                    addArc(path, currentX, currentY, x2, y2, rx, ry, xAxisRotation, largeArcFlag, sweepFlag);

                    currentX = x2;
                    currentY = y2;
                    break;
                case "a":
                    rx = values[0];
                    ry = values[1];
                    xAxisRotation = values[2];
                    largeArcFlag = values[3];
                    sweepFlag = values[4];
                    // addArc works in absolute coordinates, so the relative end point is resolved
                    // first.
                    x2 = currentX + values[5];
                    y2 = currentY + values[6];

                    addArc(path, currentX, currentY, x2, y2, rx, ry, xAxisRotation, largeArcFlag, sweepFlag);

                    currentX = x2;
                    currentY = y2;
                    break;
                case "Z":
                case "z": // close path (same either way)
                    // Closing returns the current point to the subpath start, so the relative
                    // commands that follow are measured from there.
                    path.close();
                    currentX = startX;
                    currentY = startY;
                    break;
            }

            // Reflection in S, s, T and t depends on which command came just before.
            lastCommand = type;
        }

        if (!lastCommand.equalsIgnoreCase("z")) {
            PointF endPoint = new PointF(currentX, currentY);
        }

        // Without a fill rule the Path keeps its default winding fill type.
        if (style.hasFillRule()) {
            path.setFillType(style.getFillType());
        }

        return path;
    }

}
