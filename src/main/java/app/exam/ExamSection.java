/*
 * Holds one selectable section of an exam set, parsed from an XML element: its name, the list of
 * mode files, the allowed question counts, its topics and its folder. The user's mode and count
 * choices fall back to the element's defaults while unset, and a mode index one past the last real
 * mode stands for "RANDOM". loadElement reads the chosen mode's encrypted .tdx file, or in RANDOM
 * mode merges every mode's file into one document, then decrypts it with the caller's key and
 * parses it. Compulsory sections start selected, and unselected sections yield an empty image path
 * and empty mode XML.
 */
package app.exam;

import android.content.Context;

import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class ExamSection {
    public String name, folder;
    public String[] modes, topics;
    /**
     * Replaced in the constructor by the element's comma-separated noque list; getCountLabels
     * turns it into the strings offered for selection.
     */
    public int[] questionCounts = new int[]{10, 20, 30, 40, 50};
    public boolean isLoaded = false, compulsory = false;
    public String defaultMode = "", defaultCount = "";
    public int modeIndex = 0, sectionIndex = 0;

    /**
     * Also names the default element's attribute that holds the index into questionCounts, while
     * DS_KEY names the one that holds the index into modes.
     */
    static String DQ_FOLDER = "dq";
    static String TOPICS_KEY = "topics";
    static String FILE_EXTENSION = ".tdx";
    static String IMAGES_FOLDER = "imgs";

    public static String SUBJECT_KEY = "subject";
    static String NAME_KEY = "name";
    static String SUBSET_KEY = "subset";
    static String FOLDER_KEY = "folder";
    static String NO_QUESTIONS_KEY = "noque";
    static String ID_KEY = "id";
    static String COMPULSORY_KEY = "compulsary";
    static String REVISION_KEY = "revision";
    static String DEFAULT_KEY = "default";
    static String DS_KEY = "ds";
    
    /**
     * Null or empty means no choice has been made yet, so getMode and getSelectedCount return the
     * defaults.
     */
    private String mode;
    /**
     * Built on first use from questionCounts and cached after that.
     */
    private String[] countLabels;
    private String selectedCount;
    public boolean selected = false;
    /**
     * Topics the user has chosen. The constructor fills it with all topics, so every topic starts
     * chosen.
     */
    private List<String> topicList = new ArrayList<String>();

    private String buildPath(String basePath, String currentMode){
        return AppUtils.joinPath(basePath, folder, currentMode + FILE_EXTENSION);
    }

    /**
     * A decryption failure is caught and gives an empty string.
     */
    public String readXmlText(Context ctx, String path, String key){
        String encText = AssetFiles.readAssetEncoded(ctx, path, true);
        String text = "";
        try{
           text = Crypto.decrypt(encText, key);
        }catch(Exception e){}
        return text;
    }
    public String[] getTopics(){
        return topics;
    }
    /**
     * Returns null when there is no filter to apply: no topics, none chosen, or all chosen. With
     * five topics and two chosen, it returns those two.
     */
    public String[] getFilteredTopics(){
        if(topics == null 
                || topics.length == 0 
                || topics.length == topicList.size() 
                || topicList.size() == 0)
            return null;
        return NumberUtils.toStringArray(topicList);
    }
    public boolean hasMultipleModes(){
        return modes != null && modes.length > 1;
    }
    /**
     * Unselected sections give an empty path; selected ones give the imgs folder inside the
     * section's folder.
     */
    public String getImagePath(String basePath){
        if(!selected)
            return "";
        return AppUtils.joinPath(basePath, folder, IMAGES_FOLDER);
    }
    public Boolean isRandom(){
        return "RANDOM".equals(getMode());
    }

    public String[] getCountLabels(){
        if(countLabels == null)
            countLabels = NumberUtils.toStringArray(questionCounts);
        return countLabels;
    }
    /**
     * In RANDOM mode, every mode file is read in the order of modes and their contents are joined
     * under one <xml> root, so the parser sees a single document. Otherwise only the chosen mode's
     * file is read.
     */
    public Element loadElement(Context ctx, String basePath, String key){
        String xml = "";
        if("RANDOM".equals(getMode())){
            String text = "";
            for(String currentMode : modes){
                String modeText = readXmlText(ctx, buildPath(basePath, currentMode), key).trim();
                // strip the wrapping tags of each file before merging
                text += modeText.substring(5, modeText.length() - 11);
            }
            xml = "<xml>" + text + "</xml>";
        }else{
            xml = loadModeXml(ctx, basePath, key);
        }
        return AppUtils.parseXml(xml).getDocumentElement();
    }
    public String loadModeXml(Context ctx, String basePath, String key){
        if(!selected)
            return "";
        var modePath = AppUtils.joinPath(basePath, folder, getMode() + FILE_EXTENSION);
        return readXmlText(ctx, modePath, key);
    }
    /**
     * Position of the current count label among the offered labels, using defaultCount when
     * nothing is chosen.
     */
    public int getCountIndex(){
        return AppUtils.indexOf(getCountLabels(), getSelectedCount());
    }
    public String getSelectedCount(){
        if(selectedCount == null || selectedCount.length() == 0)
            return defaultCount;
        return selectedCount;
    }
    /**
     * An index past the last count is ignored, which leaves the current choice unchanged.
     */
    public void selectCount(int index){
        if(index >= questionCounts.length)
            return;
        selectedCount = getCountLabels()[index];
    }
    public String getMode(){
        if(mode == null || mode.length() == 0)
            return defaultMode;
        return mode;
    }
    /**
     * Any index at or past modes.length chooses RANDOM. With modes {"A", "B"}, index 2 gives
     * RANDOM, and getModeIndex then returns 2.
     */
    public void selectMode(int index){
        mode = index >= modes.length ? "RANDOM" : modes[index];
    }
    public int getModeIndex(){
        var mode = getMode();
        if(mode.equals("RANDOM"))
            return modes.length;
        return AppUtils.indexOf(modes, mode);
    }
    public List<String> getTopicList(){
        return topicList;
    }
    public void setTopicList(List<String> topicList){
        this.topicList = topicList;
    }

    /**
     * The default element's ds attribute indexes modes and its dq attribute indexes
     * questionCounts; both must be in range or the array lookups below throw. For example, subset
     * "A,B", noque "10,20,30", ds 1 and dq 2 give defaultMode "B" and defaultCount "30".
     */
    public ExamSection(Element element, ExamDocument doc) {
        name = AppUtils.getElementText(element, NAME_KEY);
        modes = AppUtils.getElementText(element, SUBSET_KEY).split(",");
        var sections = AppUtils.getElementText(element, NO_QUESTIONS_KEY).trim();
        questionCounts = NumberUtils.parseInts(sections.split(","));
        compulsory = Boolean.valueOf(AppUtils.getElementText(element, COMPULSORY_KEY));
        folder = AppUtils.getElementText(element, FOLDER_KEY).trim();
        var i = AppUtils.getChildAttribute(element, DEFAULT_KEY, DS_KEY);
        modeIndex = Integer.valueOf(i);
        i = AppUtils.getChildAttribute(element, DEFAULT_KEY, DQ_FOLDER);
        sectionIndex = Integer.valueOf(i);
        defaultMode = modes[modeIndex];
        defaultCount = String.valueOf(questionCounts[sectionIndex]);
        var id = AppUtils.getElementText(element, ID_KEY);
        var revision = AppUtils.getElementText(element, REVISION_KEY);
        // Compulsory sections start selected; all others start unselected.
        selected = compulsory;
        var t = AppUtils.getElementText(element, TOPICS_KEY);
        // A "|" anywhere makes it the only separator, so commas then stay inside topic names:
        // "a|b,c" gives "a" and "b,c".
        if(t != null && t.length() > 0){
           if(t.contains("|"))
              topics = t.split(Pattern.quote("|"));
            else
              topics = t.split(",");
            topicList = NumberUtils.toList(topics);
        }
    }

}
