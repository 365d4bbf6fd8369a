/*
 * Loads every school of one category from an encrypted XML asset and answers course and school
 * lookups over them. The constructor picks the file by category, decrypts it and builds a School
 * for each "sch" element. Along the way it collects school names and a de-duplicated list of every
 * course name in allNames. Static helpers read other text assets from the same directory, load a
 * decrypted JSON subject map, map display labels to categories and sort requirement lists. When
 * decryption fails the constructor returns early, leaving schools, schoolNames and allNames null,
 * so instance lookups need a catalog that loaded.
 */
package app.career;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.NumberUtils;

import app.text.KeywordExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//collection of schools within a category
public class SchoolCatalog
{
    //school categories
    public enum SchoolCategory{Degree, OND, NCE, IEI};
    /**
     * Parallel to typeValues: the label at index i names the category at the same index.
     */
    public static String[] typeLabels = new String[]{"Universities", "Polytechnics", "Colleges of Education", "Innovation and Entrepreneurship Institutions"};
    public static SchoolCategory[] typeValues = new SchoolCategory[]{SchoolCategory.Degree, SchoolCategory.OND, SchoolCategory.NCE, SchoolCategory.IEI};
    
    public ArrayList<School> schools;
    public ArrayList<String> schoolNames;
    public static String DATA_DIR = "stat/";
    public ArrayList<String> allNames;

    public SchoolCatalog(SchoolCategory schoolCategory)
    {
        String path = DATA_DIR;
        // Any category other than the first three, IEI included, reads s4.xml.
        if (schoolCategory.equals(SchoolCategory.Degree)) path += "s1.xml";
        else if (schoolCategory.equals(SchoolCategory.OND)) path += "s2.xml";
        else if (schoolCategory.equals(SchoolCategory.NCE)) path += "s3.xml";
        else path += "s4.xml";

        String xml = AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), path, true);
        try {
            xml = Crypto.decrypt(xml);
        }catch (Exception e) {
            // On a decryption failure the three lists stay null.
            return;
        }

        Document document = AppUtils.parseXml(xml);
        Element root = document.getDocumentElement();

        schools = new ArrayList<>();
        schoolNames = new ArrayList<>();
        allNames = new ArrayList<>();
        NodeList cl = root.getElementsByTagName("sch");
        for (int i = 0, n = cl.getLength(); i < n; i++)
        {
            Element node = (Element) cl.item(i);
            School school = new School(node);
            schools.add(school);
            schoolNames.add(school.name);
            allNames.addAll(school.courseNames());
        }

        // LinkedHashSet drops exact, case-sensitive duplicates and keeps first-seen order, so
        // "Law" and "law" both stay.
        allNames = NumberUtils.toList(new LinkedHashSet<String>(allNames));
    }

    //check if the data files are available
    public static boolean isDataAvailable()
    {
        // Only the first category's file is checked.
        return AssetFiles.assetExists(DATA_DIR + "s1.xml");
    }

    public static SchoolCategory typeFromLabel(String label)
    {
        // The label's position in typeLabels selects the enum at that position in typeValues.
        return typeValues[AppUtils.indexOf(typeLabels, label)];
    }

    public static String getCourseChoiceText()
    {
        return AssetFiles.readAssetText(AppController.getInstance(), DATA_DIR + "course_choice_text.txt");
    }

    public static LinkedHashMap<String, ArrayList<String>> loadSubjectMap()
    {
        LinkedHashMap<String, ArrayList<String>> subjectMap = new LinkedHashMap<>();
        try {
            String blob = AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), DATA_DIR + "s.txt", true);
            String json = Crypto.decrypt(blob);
            // Any failure in reading, decrypting or parsing is swallowed, and the caller gets an
            // empty map.
            subjectMap = (LinkedHashMap<String, ArrayList<String>>) AppConfig.gson.fromJson(json, subjectMap.getClass());
        }catch (Exception e) {}
        return subjectMap;
    }

    public static String getFacultiesText()
    {
        return AssetFiles.readAssetText(AppController.getInstance(), DATA_DIR + "faculties.txt");
    }

    public static String getJambSubjectsText()
    {
        return AssetFiles.readAssetText(AppController.getInstance(), DATA_DIR + "jamb_subjects.txt");
    }

    public static String getWaecSubjectsText()
    {
        return AssetFiles.readAssetText(AppController.getInstance(), DATA_DIR + "waec_subjects.txt");
    }

    //sort a list of courses by competitive level, then minimum score, then candidates, highest first
    public static void sortCourses(List<CourseRequirement> courses)
    {
        // Orders by competitiveLevel, then minimumScore, then candidates, each descending; levels
        // 3 and 2 give -(3-2) = -1, which puts level 3 first.
        Collections.sort(courses, new Comparator<CourseRequirement>() {
            @Override public int compare(CourseRequirement lhs, CourseRequirement rhs) {
                if (lhs.competitiveLevel == rhs.competitiveLevel)
                {
                    int lhsMin = lhs.minimumScore(), rhsMin = rhs.minimumScore();
                    return lhsMin == rhsMin? (lhs.candidates - rhs.candidates) * -1 : (lhsMin - rhsMin) * -1;
                }
                else return -(lhs.competitiveLevel - rhs.competitiveLevel);
            }
        });
    }

    public String resolveSchoolName(String schoolName)
    {
        String brand = schoolName;
        // A case-insensitive exact match in allNames returns the input unchanged.
        if (isKnownName(schoolName)) return brand;

        // Strips non-word characters, so "Computer-Science " becomes "computerscience" once
        // lowercased.
        Pattern p = Pattern.compile("\\W+");
        String normalized = p.matcher(schoolName.toLowerCase()).replaceAll("");
        int minDist = 100;
        String minName = "";
        String ns = minName;
        for (String name : allNames)
        {
            String nn = p.matcher(name.toLowerCase()).replaceAll("");
            // A match after normalising returns the stored spelling rather than the input.
            if (nn.equals(normalized)) return name;
            int dist = KeywordExtractor.editDistance(normalized, nn);
            // The strict comparison keeps the earliest candidate among ties.
            if (dist < minDist)
            {
                minName = name;
                ns = nn;
                minDist = dist;
            }
        }

        // A candidate is accepted only when its distance is below half its own normalised length,
        // using integer division; for "biology" (7 letters) that limit is 3, so distances 1 and 2
        // pass.
        if (minDist < ns.length()/2)
            return minName;

        return brand;
    }

    public CourseRequirement findCourse(String courseName)
    {
        // Returns the match from the first school in file order that offers the course, or null
        // when no school does.
        for (School school : schools)
            if (school.hasCourse(courseName))
                return school.findCourse(courseName);
        return null;
    }

    public ArrayList<CourseRequirement> findCourses(String courseName, boolean sort)
    {
        ArrayList<CourseRequirement> courses = new ArrayList<>();
        for (School s : schools)
        {
            // Each school contributes at most its first case-insensitive match.
            CourseRequirement cr = s.findCourse(courseName);
            if (cr != null) courses.add(cr);
        }

        // Sorting happens in place on the new list, so the schools' own course lists are not
        // reordered.
        if (sort) sortCourses(courses);
        return courses;
    }

    public School findSchool(String schoolName)
    {
        String sn = schoolName.toLowerCase();
        for (School s : schools)
        {
            // Matches either the full name or the abbreviation, ignoring case, and the first
            // school that matches wins.
            if (s.name.toLowerCase().equals(sn) || s.abbreviation.toLowerCase().equals(sn)) return s;
        }
        return null;
    }

    public ArrayList<School> findSchoolsOffering(String courseName)
    {
        ArrayList<School> cList = new ArrayList<>();
        for (School s : schools)
            if (s.hasCourse(courseName))
                cList.add(s);
        return cList;
    }

    //if this is the name of a course in the data
    public boolean isKnownName(String name)
    {
        // Checks the input against course names, ignoring case.
        String nn = name.toLowerCase();
        for (String kn : allNames)
            if (kn.toLowerCase().equals(nn))
                return true;
        return false;
    }
}
