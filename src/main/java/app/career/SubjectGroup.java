/*
 * Holds one option group of a requirement: count subjects must be chosen from a list read from an
 * element's comma-separated text, with count taken from its no attribute.
 */
package app.career;

import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class SubjectGroup {


    public SubjectGroup() {

    }

    public int count = 1;
    public List<String> subjects = new ArrayList<>();

    public SubjectGroup(Element element) {
        this.count = Integer.valueOf(element.getAttribute("no"));
        String text = element.getTextContent().trim();
        this.subjects = NumberUtils.toList(text.split(","));
    }
}
