/*
 * Holds static text tables for five levels of admission competitiveness, with formatters that fill
 * department and institution names into them.
 */
package app.career;

public class AdmissionChances {
    /**
     * colors, labels and descriptions are parallel by index: index 0 is level 1/5 and index 4 is
     * level 5/5.
     */
    public static String[] colors = {"#46fa76", "#C5CAE9", "#E1BEE7", "#FFECB3", "#FFCDD2"};
    public static String[] labels = {"Extremely Uncompetitive (1/5)", "Uncompetitive (2/5)", "Competitive (3/5)", "Very Competitive (4/5)", "Extremely Competitive (5/5)"};
    public static String[] descriptions = {
            "<b>Very few candidates typically apply for this course</b> in this institution. Top candidates who applied for this course typically have <b>very low JAMB score</b>. " +
                    "You have a very good chance of gaining admission into %1$s in %2$s even with a low JAMB score. This analysis is based on data from previous UTME seasons.",
            "Top candidates who applied for this course typically have <b>low to average JAMB score</b>. " +
                    "You have a good chance of gaining admission into %1$s in %2$s even with a low JAMB score. This analysis is based on data from previous UTME seasons.",
            "Top candidates who applied for this course typically have <b>average to high JAMB score</b>. " +
                    "You need a fairly high JAMB score to have a good chance of gaining admission into %1$s in %2$s. This analysis is based on data from previous UTME seasons.",
            "Top candidates who applied for this course typically have <b>high to very high JAMB score</b>. " +
                    "You need a high JAMB score to have a good chance of gaining admission into %1$s in %2$s. This analysis is based on data from previous UTME seasons.",
            "<b>The number of candidates that typically apply for this course in this institution is massive</b>. Top candidates who applied for this course typically have <b>very high JAMB score</b>. " +
                    "You need a very high JAMB score to have a good chance of gaining admission into %1$s in %2$s. This analysis is based on data from previous UTME seasons."
    };

    /**
     * yesNumber is a 1-based level. 0 yields an empty string, and 1 to 5 select
     * descriptions[yesNumber - 1]. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String describeChance(int yesNumber, String deptName, String instName) {
        if (yesNumber == 0)
            return "";
        // %1$s takes deptName and %2$s takes instName. For example, (3, "Law", "X") picks the
        // Competitive text, which reads "admission into Law in X".
        return String.format(descriptions[yesNumber - 1], deptName, instName);
    }

    /**
     * Uses the same positional slots as the descriptions and does not depend on any level.
     */
    public static String describeRange(String deptName, String instName) {
        return String.format("This range is based on data from previous UTME seasons for candidates who applied for %1$s in %2$s.", deptName, instName);
    }
}
