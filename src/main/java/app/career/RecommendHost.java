/*
 * Implemented by the host activity. It supplies the shared eligibility profile and a course map,
 * and receives recommendation results for display.
 */
package app.career;

import java.util.LinkedHashMap;
import java.util.List;

public interface RecommendHost {
    EligibilityRules getProfile();
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> getCourseMap();
    void showResults(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> items);
}
