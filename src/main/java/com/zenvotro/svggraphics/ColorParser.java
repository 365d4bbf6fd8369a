package com.zenvotro.svggraphics;

import android.graphics.Color;
import com.qualera.gen.AppUtils;

// Colours as written in SVG and in the app: "#RGB", "#RRGGBB", "#AARRGGBB" and colour names.
public class ColorParser {

    // Throws IllegalArgumentException for a colour it cannot read.
    public static int parseColor(String color) {
        String value = color.trim();
        // Expands shorthand, e.g. "#f80" becomes "#ff8800", as Color.parseColor reads only the
        // longer forms and names.
        if (value.length() == 4 && value.charAt(0) == '#') {
            char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
            value = "#" + r + r + g + g + b + b;
        }
        return Color.parseColor(value);
    }

    // Returns defaultColor for an empty or unreadable colour.
    public static int parseColor(String color, int defaultColor) {
        if (AppUtils.isNullOrEmpty(color)) {
            return defaultColor;
        }
        try {
            return parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static String toHex(int color) {
        // Alpha is dropped and six digits are always written, e.g. 0x80FF8800 gives "#FF8800".
        return String.format("#%06X", color & 0xFFFFFF);
    }

    // A lighter variant: each channel moves towards white by level (0 to 1).
    public static int adjust(String color, float level) {
        int rgb = parseColor(color);
        return Color.argb(Color.alpha(rgb),
                lighten(Color.red(rgb), level),
                lighten(Color.green(rgb), level),
                lighten(Color.blue(rgb), level));
    }

    // A darker variant: each channel is multiplied by factor (0 to 1).
    public static int shade(int color, float factor) {
        // Alpha is kept and channels are truncated, e.g. red 200 with factor 0.5 gives 100.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    private static int lighten(int channel, float level) {
        // Level 0 keeps the channel and 1 gives 255, e.g. 100 at 0.5 gives 177.
        return (int) (channel + (255 - channel) * level);
    }
}
