/*
 * Mutable set of chart display settings held in public fields with defaults. Nothing here computes
 * anything, so callers read and set the fields directly.
 */
package app.exam;

import android.graphics.Color;

public class ChartStyle {
    public boolean showLabels = false;
    public boolean showGrid = false;
    public boolean showLegend =false;
    public boolean stacked = false;
    public boolean smooth = true;
    public boolean animate = false;
    public boolean dashed = false;
    /**
     * Only enabled is initialised to true here; hovered and visible keep the boolean default of
     * false.
     */
    public boolean hovered, visible, enabled = true;
    public int animationDuration = 500;
    public float
            strokeWidth = 2,
            pointRadius = 3,
            barWidth = 2,
            innerRadius,
            textSize = 14;
    public int primaryColor = Color.parseColor("#607D8B");
    public int accentColor = Color.parseColor("#FF5722");
    /**
     * This is a reference to the shared default palette array, not a copy.
     */
    public int[] colors = ChartFactory.DEFAULT_COLORS;
    public float opacity;
    public int alpha = 255;
    public ChartFactory.LineStyle fill = ChartFactory.LineStyle.Solid;
    public float offset = 0;

}
