/*
 * Holds a candidate's O-level grades, UTME subjects and search filters, and decides whether a
 * course requirement passes them. The faculty, state and ownership lists and requiredSubject
 * accept everything while they are empty. oLevelMet and utmeSubjectsMet turn the candidate's data
 * into a subject list and pass it, together with a Question, to meetsRequirement. meetsRequirement
 * checks mandatory subjects, option groups and mutual exclusions.
 */
package app.career;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EligibilityRules {


    /**
     * Maps each subject to its grade letter in entry order. oLevelMet walks the map in this order,
     * so the earliest eligible pass-grade subject is the one that counts.
     */
    public LinkedHashMap<String, String> oLevelGrades = new LinkedHashMap<>();

    public List<String> utmeSubjects = new ArrayList<>();

    public List<String> faculties = new ArrayList<>();
    public List<String> states = new ArrayList<>();
    public List<String> ownerships = new ArrayList<>();

    public String requiredSubject = "";
    /**
     * With the default of 5, a course at level 6 is rejected, while levels up to 5, including 0,
     * pass.
     */
    public int maxLevel = 5;

    public EligibilityRules() {
    }

    /**
     * Runs the same checks as isValid and returns the message for the first check that fails, or
     * an empty string. For example, 5 grades with 2 UTME subjects gives the UTME message, while 0
     * UTME subjects passes.
     */
    public String validationError() {
        if (oLevelGrades.size() < 5) {// at least 5 O-Level grades are needed
            return "You must provide at least 5 O-Level subjects";
        }
        if (utmeSubjects.size() > 0 && utmeSubjects.size() < 3) {// UTME subjects, if given, must be at least 3
            return "You must provide at least 3 UTME subjects";
        }
        return "";
    }


    public boolean isValid() {
        if (oLevelGrades.size() < 5) {// at least 5 O-Level grades are needed
            return false;
        }
        if (utmeSubjects.size() > 0 && utmeSubjects.size() < 3) {// UTME subjects, if given, must be at least 3
            return false;
        }
        return true;
    }


    public boolean matchesRequiredSubject(List<String> subjects) {
        if (AppUtils.isNullOrEmpty(requiredSubject)) {
            return true;
        }
        return AppUtils.containsString(subjects, requiredSubject, true);
    }

    public boolean levelAllowed(int comp_level) {
        return this.maxLevel >= comp_level;
    }


    public boolean facultyAllowed(String faculty) {
        if (this.faculties.size() == 0) {
            return true;
        }
        return AppUtils.containsString(this.faculties, faculty, true);
    }

    public boolean stateAllowed(String state) {
        if (this.states.size() == 0) {
            return true;
        }
        return AppUtils.containsString(this.states, state, true);
    }

    /**
     * An empty UTME list skips this test. English Language is added in front because the
     * candidate's list holds only the other subjects.
     */
    public boolean utmeSubjectsMet(Question requirement) {
        if (utmeSubjects.size() == 0) {
            return true;
        }
        List<String> subjects = new ArrayList<String>();
        subjects.add("English Language");
        subjects.addAll(this.utmeSubjects);
        return meetsRequirement(subjects, requirement);
    }


    /**
     * Credit grades always count, and Fail grades never do. Maths A, Physics D and Chemistry E
     * with passSubjects Physics and Chemistry gives Maths and Physics; Chemistry is dropped
     * because the one pass is already used.
     */
    public boolean oLevelMet(Question requirement, List<String> passSubjects) {

        List<String> subjects = new ArrayList<String>();
        boolean canUsePass = false;

        if (passSubjects != null) {
            if (passSubjects.size() > 0) {
                canUsePass = true;
            }
        }

        for (String key : oLevelGrades.keySet()) {
            String val = oLevelGrades.get(key);
            String gradeCategory = GradeHelper.gradeCategory(val);
            if (gradeCategory.equals("Credit")) {
                subjects.add(key);
                continue;
            }

            if (!canUsePass) {
                continue;
            }

            // at most one pass-grade subject may count
            if (passSubjects.contains(key) && gradeCategory.equals("Pass")) {
                subjects.add(key);
                canUsePass = false;
            }

        }

        return meetsRequirement(subjects, requirement);
    }

    public boolean ownershipAllowed(String ownership) {
        if (ownerships.size() == 0) {
            return true;
        }
        // A school that lists no ownership is kept whatever the filter holds.
        if (AppUtils.isNullOrEmpty(ownership)) {
            return true;
        }
        return AppUtils.containsString(this.ownerships, ownership, true);
    }



    /**
     * Every subject in requirement.comments must be present; if those alone reach
     * requirement.number, the result is true. Otherwise each option group must supply exactly its
     * count, taking subjects in list order, and the total must reach number. Example: number 4,
     * comments English and Maths, groups 1 of Physics or Chemistry and 1 of Biology or Chemistry;
     * a candidate with English, Maths, Chemistry and Biology picks Chemistry then Biology, reaches
     * 4, and passes.
     */
    public boolean meetsRequirement(List<String> user_subjects, Question requirement) {

        boolean satisfies = false;

        if (requirement == null) {
            return satisfies;
        }

        // A list shorter than number can never reach it, so it is rejected before any matching.
        if (user_subjects.size() < requirement.number) {
            return satisfies;
        }

        List<String> full = new ArrayList<>();

        for (String comp : requirement.comments) {
            if (user_subjects.contains(comp)) {
                full.add(comp);
            } else {
                return satisfies;
            }
        }

        if (full.size() >= requirement.number) {
            satisfies = true;
            return true;
        }

        LinkedHashMap<String, List<String>> mutualGroups = requirement.mutualGroupMap();

        List<String> excludedSubjects = new ArrayList<String>();

        for (SubjectGroup el : requirement.options) {
            int found = 0;
            for (String s : el.subjects) {
                if (excludedSubjects.contains(s)) {
                    continue;
                }
                if (user_subjects.contains(s)) {
                    found++;
                    full.add(s);
                    // A picked subject that has an entry in mutualGroups puts that group's
                    // subjects out of reach for the rest of this group and for all later groups.
                    if (mutualGroups.containsKey(s)) {
                        excludedSubjects.addAll(mutualGroups.get(s));
                    }
                }
                if (found == el.count) {
                    break;
                }
            }
            if (found != el.count) {
                return satisfies;
            }
        }

        satisfies = false;
        if (full.size() >= requirement.number) {
            satisfies = true;
        }

        return satisfies;
    }

}
