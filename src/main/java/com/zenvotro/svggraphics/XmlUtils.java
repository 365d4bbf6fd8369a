package com.zenvotro.svggraphics;

public class XmlUtils {

    // Empty pieces (e.g. from leading blanks) are skipped.
    public static float[] toFloatArray(String[] values) {
        float[] result = new float[values.length];
        int count = 0;
        for (String value : values) {
            // split leaves empty pieces, e.g. " 1 2" on blanks gives "", "1", "2".
            if (value.trim().length() == 0) {
                continue;
            }
            result[count++] = Float.parseFloat(value.trim());
        }
        // Copies only when something was skipped; otherwise the filled array is returned as is.
        if (count == values.length) {
            return result;
        }
        float[] trimmed = new float[count];
        System.arraycopy(result, 0, trimmed, 0, count);
        return trimmed;
    }

    public static String join(String separator, float[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // Java's float formatting, e.g. 1 is written as 1.0.
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
