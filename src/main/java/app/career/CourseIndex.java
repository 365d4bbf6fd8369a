/*
 * Builds a nested index of the courses a candidate may apply for: subject label, then faculty,
 * then course name, then the matching CourseRequirement entries. buildIndex walks the keys of a
 * lazily cached subject map and asks coursesFor about each one. coursesFor loads that subject's
 * school catalog and keeps the requirements that have both rules and pass matches. matches
 * consults the EligibilityRules given to the constructor, and coursesFor then sorts and groups the
 * survivors. LinkedHashMap keeps insertion order at every level of the result.
 */
package app.career;

import app.exam.Repository;

import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CourseIndex {


    /**
     * Keeps a reference to the rules rather than a copy, so any change to their lists after
     * construction affects later calls to matches.
     */
    public CourseIndex(EligibilityRules cs) {
        this.rules = cs;
    }


    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> buildIndex() {
        LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> result = new LinkedHashMap<>();
        // The first call fills the static cache, and later calls and other instances reuse the
        // same map.
        LinkedHashMap<String, ArrayList<String>> map = loadSubjects();
        // Only the keys of the subject map are used here. They are visited in the order
        // NumberUtils.sortedCopy returns, which becomes the insertion order of result.
        for (String key : NumberUtils.sortedCopy(map.keySet())) {
            LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> map2 = coursesFor(key);
            // A subject whose catalog yields no matching course is left out, so result never holds
            // an empty faculty map.
            if (map2.size() > 0) {
                result.put(key, map2);
            }
        }
        return result;
    }

    public LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> coursesFor(String subject) {
        LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> result = new LinkedHashMap<>();
        // The subject label chooses a catalog category, and Repository supplies the catalog for
        // that category.
        SchoolCatalog.SchoolCategory tag = SchoolCatalog.typeFromLabel(subject);
        SchoolCatalog catalog = Repository.getSchoolCatalog(tag);
        List<CourseRequirement> list_a = new ArrayList<>();
        for (School s : catalog.schools) {
            for (CourseRequirement r : s.courses) {
                // Requirements missing either Question are skipped before matching, so matches is
                // reached from here only with both utmeRule and directRule set.
                if (r.utmeRule == null || r.directRule == null) {
                    continue;
                }
                if (matches(r)) {
                    list_a.add(r);
                }
            }
        }
        // Sorting before grouping means each course list follows the order
        // SchoolCatalog.sortCourses gives. The first-seen order of faculties and course names
        // follows it too.
        SchoolCatalog.sortCourses(list_a);
        for (CourseRequirement a : list_a) {
            // Requirements with faculty Science and course Physics at two schools both land in
            // result.get("Science").get("Physics"). A requirement without a fac attribute is
            // grouped under the empty faculty "".
            if (!result.containsKey(a.faculty)) {
                result.put(a.faculty, new LinkedHashMap<String, List<CourseRequirement>>());
            }
            if (!result.get(a.faculty).containsKey(a.courseName)) {
                result.get(a.faculty).put(a.courseName, new ArrayList<CourseRequirement>());
            }
            result.get(a.faculty).get(a.courseName).add(a);
        }
        return result;
    }

    /**
     * Applies seven rules in a fixed order and returns false at the first one that fails, so true
     * means every check passed. The requirement's institution must be non-null, because three of
     * the checks read its fields.
     */
    public boolean matches(CourseRequirement courseRequirement) {
        if (!rules.facultyAllowed(courseRequirement.faculty)) {
            return false;
        }
        if (!rules.stateAllowed(courseRequirement.institution.state)) {
            return false;
        }
        if (!rules.matchesRequiredSubject(courseRequirement.institution.categoryList)) {
            return false;
        }
        if (!rules.levelAllowed(courseRequirement.competitiveLevel)) {
            return false;
        }
        if (!rules.utmeSubjectsMet(courseRequirement.utmeRule)) {
            return false;
        }
        if (!rules.oLevelMet(courseRequirement.directRule, courseRequirement.passSubjects)) {
            return false;
        }
        if (!rules.ownershipAllowed(courseRequirement.institution.ownership)) {
            return false;
        }

        return true;
    }

    /**
     * Shared by all instances. It is filled on the first loadSubjects call and never refreshed
     * afterwards.
     */
    static LinkedHashMap<String, ArrayList<String>> subjectCache;

    private static LinkedHashMap<String, ArrayList<String>> loadSubjects() {
        if (subjectCache == null) {
            subjectCache = SchoolCatalog.loadSubjectMap();
        }
        return subjectCache;
    }


    EligibilityRules rules;
}
