/*
 * Builds a school from an XML element by copying its contact and ownership attributes and
 * splitting the "ca" attribute into categoryList. It also creates a CourseRequirement for each
 * "cs" descendant and gives each one a reference back to this school. Course lookups compare
 * lowercased names, so matching ignores case.
 */
package app.career;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//a school read from xml, with its contact details and courses
public class School
{
    public String name = "";
    public String abbreviation = "";
    public String email = "";
    public String phone = "";
    public String state = "";
    public String website = "";
    public String ownership = "";
    public String categories = "";
    public List<String> categoryList = new ArrayList<>();
    public ArrayList<CourseRequirement> courses;
    
    /**
     * Splits on commas together with any surrounding whitespace, so "A , B" gives "A" and "B".
     */
    public static Pattern commaPattern = Pattern.compile("\\s*,\\s*");
    public static String[] OWNERSHIP_TYPES = new String[]{"FEDERAL", "STATE", "PRIVATE"};

    public School(Element e)
    {
        name = e.getAttribute("n");
        ownership = e.getAttribute("own");
        email = e.getAttribute("em");
        phone = e.getAttribute("pn");
        state = e.getAttribute("st");
        website = e.getAttribute("ws");
        // The abbreviation is stored in upper case whatever case the XML uses.
        abbreviation = e.getAttribute("ab").toUpperCase();
        categories = e.getAttribute("ca");
        // A missing or empty "ca" keeps categoryList as the empty list rather than a list holding
        // one empty string.
        if (!AppUtils.isNullOrEmpty(categories)) categoryList = NumberUtils.toList(commaPattern.split(categories));
        courses = new ArrayList<>();

        NodeList csl = e.getElementsByTagName("cs");
        for (int i = 0, n = csl.getLength(); i < n; i++)
        {
            Element node = (Element)csl.item(i);
            courses.add(new CourseRequirement(node, this));
        }
    }

    /**
     * Returns the first course in document order whose name matches ignoring case, or null when
     * none does.
     */
    public CourseRequirement findCourse(String courseName)
    {
        String cn = courseName.toLowerCase();
        for (CourseRequirement cr : courses)
            if (cr.courseName.toLowerCase().equals(cn))
                return cr;
        return null;
    }

    public ArrayList<String> courseNames()
    {
        ArrayList<String> taken = new ArrayList<>();
        for (CourseRequirement cr : courses) taken.add(cr.courseName);
        return taken;
    }

    /**
     * Gives the same answer as checking findCourse for a non-null result.
     */
    public boolean hasCourse(String courseName)
    {
        String cn = courseName.toLowerCase();
        for (CourseRequirement cr : courses)
            if (cr.courseName.toLowerCase().equals(cn))
                return true;
        return false;
    }
}
