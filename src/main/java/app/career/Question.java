/*
 * Builds one question from an XML element: the number comes from the "no" attribute, comments from
 * the comma-split text of the "coms" child, one SubjectGroup from each "or" descendant, and one
 * course list from each "muts" descendant. mutualGroupMap then indexes those course lists by
 * course.
 */
package app.career;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Question data with a list of options, and some comments
public class Question
{
    public int number = 0; //question number
    public List<String> comments = new ArrayList<>();
    public List<SubjectGroup> options = new ArrayList<>();
    public List<List<String>> mutualGroups = new ArrayList<>();

    public Question(Element element)
    {
        // getAttribute gives an empty string when "no" is absent, and Integer.valueOf throws
        // NumberFormatException on that or on any non-numeric value.
        number = Integer.valueOf(element.getAttribute("no"));
        String comText = AppUtils.getElementText(element, "coms");
        comments = NumberUtils.toList(comText.split(","));
        NodeList ol = element.getElementsByTagName("or");
        for (int i = 0, n = ol.getLength(); i < n; i++)
        {
            Element node = (Element)ol.item(i);
            options.add(new SubjectGroup(node));
        }

        ol = element.getElementsByTagName("muts");
        for (int i = 0, n = ol.getLength(); i < n; i++)
        {
            Element node = (Element)ol.item(i);
            mutualGroups.add(NumberUtils.toList(node.getTextContent().trim().split(",")));
        }
    }

    /**
     * Maps each course to the whole group it appears in, with keys in first-seen order; if a
     * course is in two groups, the later group replaces the earlier one.
     */
    public LinkedHashMap<String, List<String>> mutualGroupMap()
    {
        LinkedHashMap<String, List<String>> mutualMapping = new LinkedHashMap<>();
        for (List<String> mutualGroup : mutualGroups)
            for (String course : mutualGroup)
                mutualMapping.put(course, mutualGroup);
        return mutualMapping;
    }
}
