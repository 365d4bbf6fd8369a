/*
 * Maps a letter grade to Credit, Pass or Fail, ignoring case: F is Fail, D or E is Pass, and any
 * other string is Credit.
 */
package app.career;

public class GradeHelper {


    public GradeHelper() {

    }


    public static String[] grades = {"A", "B", "C", "D", "E"};

    public static String gradeCategory(String grade) {
        String result = "Credit";
        final String upperGrade = grade.toUpperCase();
        if (upperGrade.equals("F")) {
            result = "Fail";
        } else if (upperGrade.equals("E") || upperGrade.equals("D")) {
            result = "Pass";
        }
        return result;
    }

}
