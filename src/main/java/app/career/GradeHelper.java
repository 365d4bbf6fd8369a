package app.career;

public class GradeHelper {


    public GradeHelper() {

    }


    public static String[] grades = {"A", "B", "C", "D", "E"};

    public static String gradeCategory(String grade) {
        String result = "Credit";
        final String gg = grade.toUpperCase();
        if (gg.equals("F")) {
            result = "Fail";
        } else if (gg.equals("E") || gg.equals("D")) {
            result = "Pass";
        }
        return result;
    }

}
