/*
 * Describes one subject from a folder's XML: its name, comma-separated subsets, allowed question
 * counts, defaults and directory, plus the user's chosen subset and count. Each subset is a file
 * named subset.tdx under the subject directory. It is decrypted with the content's merge key and
 * parsed into a DOM element. Selecting RANDOM or ALL makes getQuestionsElement merge every subset
 * file into one element.
 */
package app.quiz;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Subject {
    public String name;
    public String[] subsets;
    /**
     * The constructor replaces this with the parsed noque list.
     */
    public int[] noQuestions= {10,20,30,40,50};
    public boolean compulsory=false;
    public String folderName;
    public boolean objective;
    public String defaultSubset ="";
    public int defaultQuestionCount=0;
    public int defaultSubsetIndex=0;
    public int defaultQuestionIndex=0;
    private int selectedQuestionCount;
    private String selectedSubset;
    private List<String> selectedTopics = new ArrayList<String>();
    public Folder folder;
    public String subjectDir="";
    private String folderPath ="";
    public boolean active;
    private boolean hasQuiz = false;

    public Subject(Element subjectElement, Folder folder){
        this.folder = folder;
        folderPath = folder.content.mergeKey; //sets the encryption key to be used for reading this subject
        name = AppUtils.getElementText(subjectElement,"name").trim();
        String subset = AppUtils.getElementText(subjectElement,"subset").trim();
        subsets = subset.split(",");
        String noque = AppUtils.getElementText(subjectElement,"noque").trim();
        // noque is a comma list of counts. ds and dq index into subsets and noQuestions, so
        // subsets a,b with ds 1 give default b, and an out-of-range index throws.
        noQuestions = NumberUtils.parseInts(noque.split(","));
        compulsory = Boolean.valueOf(AppUtils.getElementText(subjectElement,"compulsary").trim());
        folderName= AppUtils.getElementText(subjectElement,"folder").trim();

        String ds = AppUtils.getChildAttribute(subjectElement,"default","ds").trim(); //index of subset in subsets
        String dq = AppUtils.getChildAttribute(subjectElement,"default","dq").trim(); //index of noQuestions
        defaultSubsetIndex = Integer.valueOf(ds);
        defaultQuestionIndex = Integer.valueOf(dq);
        defaultSubset = subsets[defaultSubsetIndex];
        defaultQuestionCount = noQuestions[defaultQuestionIndex];

        String subjectID = AppUtils.getElementText(subjectElement,"id").trim();
        String revision = AppUtils.getElementText(subjectElement,"revision").trim();
        String topics = AppUtils.getElementText(subjectElement,"topics").trim();
        String[] subtopics = null;
        if (topics!=null && topics.length()>0) {
            // Topics split on | when any is present, otherwise on commas.
            subtopics = topics.split(topics.contains("|") ? Pattern.quote("|") : ",");

        }
        // hasQuiz stays false unless a quiz element exists.
        if (subjectElement.getElementsByTagName("quiz").getLength()>0)
            hasQuiz = Boolean.valueOf(AppUtils.getElementText(subjectElement,"quiz"));

        // folder.path must already be set, which Folder does before creating subjects.
        subjectDir =AppUtils.joinPath(folder.path ,folderName);
    }

    /**
     * Any read or decryption failure returns null instead of throwing.
     */
    private String readXml(String path){
        String res=null;
        try {
            res= Crypto.decrypt(AssetFiles.readAssetEncoded(AppController.getInstance().getApplicationContext(), path,true),folderPath);
        } catch (Exception e) {
        }
        return res;
    }

    private String xmlPath(String material){
        return AppUtils.joinPath(subjectDir,material + ".tdx");
    }

    public Element loadDocument(String material){
        return AppUtils.parseXml(readXml(xmlPath(material))).getDocumentElement();
    }

    public String getImageDir(){
        return AppUtils.joinPath(subjectDir, "imgs");
    }

    public boolean isStudyMode(){
        return folder.isStudy();
    }

    public boolean isQuiz() {
        return hasQuiz;
    }

    public boolean isRandom() {
        return (getSelectedSubset().equals("RANDOM")) ? true : false;
    }


    public Element getQuestionsElement(){
        String xml= null;
        // For RANDOM or ALL, each subset file loses its first five characters, the length of
        // <xml>, and its last eleven. The pieces are then wrapped in one xml root, so every file
        // must keep that exact framing.
        if ("RANDOM".equals(getSelectedSubset()) || "ALL".equals(getSelectedSubset())){
            String xpart="";
            for (String partName : subsets){
                String part=readXml(xmlPath(partName));
                part=part.substring("<xml>".length(),part.length()-11);
                xpart+=part;
            }
            xml="<xml>"+xpart+"</xml>";
        } else
            xml = getSubsetXml();

        return AppUtils.parseXml(xml).getDocumentElement();
    }

    public String getSubsetXml(){
        return readXml(xmlPath(getSelectedSubset()));
    }

    /**
     * A count of 0 falls back to the default count.
     */
    public int getQuestionCount(){
        return selectedQuestionCount == 0 ? defaultQuestionCount: selectedQuestionCount;
    }

    public int setQuestionCount(int value){
        selectedQuestionCount=value;
        return value;
    }

    public String getSelectedSubset(){
        // A null or empty selection falls back to the default subset.
        return selectedSubset == null || selectedSubset.length()==0 ? defaultSubset : selectedSubset;
    }

    public String setSelectedSubset(String value){
        return selectedSubset = value;
    }

    public List<String> getSelectedTopics(){
        return selectedTopics;
    }

}
