/*
 * Parses a JSON object of subject groups with Gson, sorts each group's list in place and merges
 * the groups into one alphabetically sorted list. getOptionalSubjects returns a copy of that list
 * without "English Language".
 */
package app.career;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

//class to parse a map of school subjects
public class SubjectList
{
    LinkedHashMap<String, List<String>> subjectMap = new LinkedHashMap<>();
    List<String> subjects;

    public SubjectList(String data)
    {
        // A parse failure keeps the empty map, so subjects ends up empty.
        try {subjectMap = new Gson().fromJson(data, subjectMap.getClass());}
        catch (Exception e) {}

        subjects = new ArrayList<>();
        for (String key : subjectMap.keySet())
        {
            Collections.sort(subjectMap.get(key));
            subjects.addAll(subjectMap.get(key));
        }
        // A subject listed in more than one group appears more than once here.
        Collections.sort(subjects);
    }

    public List<String> getSubjects()
    {
        return subjects;
    }

    //optional subjects excludes English from the collection
    public List<String> getOptionalSubjects()
    {
        List<String> exclude = new ArrayList<>(subjects);
        // remove(Object) drops only the first occurrence, so a duplicate "English Language" would
        // remain.
        exclude.remove("English Language");
        return exclude;
    }
}
