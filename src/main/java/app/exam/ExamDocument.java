/*
 * Parses an XML description of exam subjects into ExamSection objects and answers questions about
 * the ones the user has selected. The constructor hands its string argument to load, which fills
 * the subject and name arrays. Each getSelected method walks subjects in the same order and keeps
 * only selected sections. As a result, the flags, counts, topics, paths and elements it returns
 * line up index by index, one entry per selected subject.
 */
package app.exam;

import android.content.Context;

import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents document for selecting question bank for the exam
 */
public class ExamDocument {
    protected static String SUBJECT_COUNT_TAG = "subjectcount";
    protected static String TAB_NAME_TAG = "tabname";
    protected static String FOLDER_NAME_TAG = "foldername";
    public int subjectCount;
    public ExamSection[] subjects;
    public String[] subjectNames;
    String folderName;

    public ExamDocument(Context context, String path){
        load(path);
    }

    /**
     * Stops at the first selected section; returns false when none is selected.
     */
    public boolean hasSelected() {
        boolean result = false;
        for(ExamSection subject : subjects){
            if(subject.selected){result = true; break; }
        }
        return result;
    }

    public Boolean[] getSelectedFlags(){
        List<Boolean> selected = new ArrayList<>();
        for(ExamSection subject : subjects){
            if(subject.selected){
                selected.add(subject.isRandom());
            }
        }
        return selected.toArray(new Boolean[selected.size()]);
    }

    public Integer[] getSelectedCounts(){
        List<Integer> selected = new ArrayList<>();
        for(ExamSection subject : subjects){
            if(subject.selected){
                selected.add(Integer.valueOf(subject.getSelectedCount()));
            }
        }
        return selected.toArray(new Integer[selected.size()]);
    }

    public List<String[]> getSelectedTopics(){
        List<String[]> selected = new ArrayList<>();
        for(ExamSection subject : subjects){
            if(subject.selected){
                selected.add(subject.getFilteredTopics());
            }
        }
        return selected;
    }

    /**
     * The folder name from the document is appended to root before each section builds its own
     * path from it.
     */
    public String[] getSelectedPaths(String root){
        root = AppUtils.joinPath(root, folderName);
        List<String> selected = new ArrayList<>();
        for(ExamSection subject : subjects){
            if(subject.selected){
                selected.add(subject.getImagePath(root));
            }
        }
        return selected.toArray(new String[selected.size()]);
    }

    /**
     * Each selected section loads its own element from the folder-qualified root using the given
     * key; the result array follows subject order.
     */
    public Element[] getSelectedElements(Context context, String root, String key){
        root = AppUtils.joinPath(root, folderName);
        List<Element> selected = new ArrayList<>();
        for(ExamSection subject : subjects){
            if(subject.selected){
                selected.add(subject.loadElement(context, root, key));
            }
        }
        return selected.toArray(new Element[selected.size()]);
    }

    private  void load(String content){
        Document document = AppUtils.parseXml(content);
        // Integer.valueOf throws NumberFormatException when the subject count text is not a
        // number. The arrays are sized by this count but filled by node position, so the count
        // must be at least the number of subject elements.
        subjectCount = Integer.valueOf(AppUtils.getDocumentChildText(document,SUBJECT_COUNT_TAG));
        AppUtils.getDocumentChildText(document, TAB_NAME_TAG);
        folderName = AppUtils.getDocumentChildText(document, FOLDER_NAME_TAG);
        subjects = new ExamSection[subjectCount];
        subjectNames = new String[subjectCount];
        // getElementsByTagName matches subject elements at any depth under the root, in document
        // order, so array index follows document order.
        NodeList subjectNodes = document.getDocumentElement().getElementsByTagName(ExamSection.SUBJECT_KEY);
        for(int index=0; index<subjectNodes.getLength(); index++){
            Element subjectNode = (Element) subjectNodes.item(index);
            subjects[index] = new ExamSection(subjectNode, this);
            // In the "obj" folder, sections are marked as already loaded when they are parsed.
            if(folderName.equals("obj")){subjects[index].isLoaded = true;}
            subjectNames[index] = subjects[index].name;
        }
    }
}
