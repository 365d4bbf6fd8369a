package com.zenvotro.svggraphics;

// The viewBox attribute: "minX minY width height", separated by blanks or commas.
public class ViewBox {

    public float minX;
    public float minY;
    public float width;
    public float height;

    public ViewBox(String value) {
        // Fewer than four numbers throws an index error and a bad number throws
        // NumberFormatException; "0,0 100 50" gives width 100, height 50.
        float[] values = XmlUtils.toFloatArray(value.trim().split("[\\s,]+"));
        minX = values[0];
        minY = values[1];
        width = values[2];
        height = values[3];
    }
}
