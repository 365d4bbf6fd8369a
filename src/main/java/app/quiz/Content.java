/*
 * Builds one content package from a JSON descriptor string. It takes the icon, the package path
 * and a key from the descriptor, reads and decrypts the package's settings file with that key, and
 * keeps the name and the exam and shuffle defaults. It then builds an objective Folder and a
 * theory Folder from the XML strings in the settings, passing the same key on. The other methods
 * report which folders exist, pick one by section name and merge their subject names into one
 * topic list.
 */
package app.quiz;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.AssetFiles;
import com.qualera.gen.Crypto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Content {
    public String name;
    public Folder objectiveFolder;
    public Folder theoryFolder;
    private String objectiveData;
    private String theoryData;
    private String defaultExamMode;
    private String defaultExamTime;
    private boolean shuffleQuestions;
    private boolean shuffleOptions;
    public String basePath;
    public String iconPath="";
    public String mergeKey;

    public Content(String info, String basePath){
        objectiveFolder=null; theoryFolder=null;
        Context context = AppController.getInstance().getApplicationContext();
        Map<String,String> obj = new LinkedHashMap<String,String>();
        // Parses the descriptor into a string map. The keys questioncount,
        // objective_questioncount, theory_questioncount and path must be present, because the next
        // lines pass their values straight to Integer.valueOf and replace.
        Map<String,String> parts = AppConfig.gson.fromJson(info, obj.getClass());
        // iconPath is assigned inside the call's argument, so it stays empty unless the descriptor
        // names a non-empty icon. The bitmap comes from the misc folder under the outer base path,
        // not the package path.
        if (parts.containsKey("icon") && !"".equals(parts.get("icon")))
            AssetFiles.loadAssetBitmap(context,iconPath=AppUtils.joinPath(basePath,AppConfig.miscFolder,parts.get("icon")));
        int quesCount=Integer.valueOf(parts.get("questioncount"));
        int quesPartCount=Integer.valueOf(parts.get("objective_questioncount"));
        int theoryCount=Integer.valueOf(parts.get("theory_questioncount"));
        // Backslashes in the descriptor path become forward slashes before joining, so a\b is
        // joined as a/b.
        this.basePath=AppUtils.joinPath(basePath,parts.get("path").replace("\\", "/"));
        String path=AppUtils.joinPath(this.basePath,AppConfig.settingsFile);
        // The first eight characters of the digest of mergeinfo are the key for the settings file.
        // Each Subject later reads the same key through its folder to decrypt its own files.
        mergeKey=Crypto.digest(parts.get("mergeinfo")).substring(0, 8);
        info=AssetFiles.readAssetEncoded(context, path,true);
        try {
            info=Crypto.decrypt(info, mergeKey);
        } catch (Exception e) {
            info="";
        }
        Map<String,String> cInfo=AppConfig.gson.fromJson(info,parts.getClass());
        name=cInfo.get("contentname");
        String contentVersion=cInfo.get("contentversion");
        String contentId=cInfo.get("contentid");
        String company=cInfo.get("companyname");
        String authorId=cInfo.get("authorid");
        String revision=cInfo.get("revision");
        boolean enableMode=Boolean.getBoolean(cInfo.get("enableexammode"));
        boolean enableTime=Boolean.getBoolean(cInfo.get("enableexamtime"));
        boolean enableShuffleQuestion=Boolean.getBoolean(cInfo.get("enableshufflequestion"));
        boolean enableShuffleOption=Boolean.getBoolean(cInfo.get("enableshuffleoption"));
        defaultExamMode=cInfo.get("defaultexammode");
        defaultExamTime=cInfo.get("defaultexamtime");
        shuffleQuestions=Boolean.valueOf(cInfo.get("defaultshufflequestion"));
        shuffleOptions=Boolean.valueOf(cInfo.get("defaultshuffleoption"));
        String demouser=cInfo.get("defaultexampleusername");
        String seasonName="";
        if (cInfo.containsKey("seasonname"))
            seasonName = cInfo.get("seasonname");
        // The objective and theory values are XML strings for Folder, and both keys must be
        // present because length() is called on them. An empty string leaves that folder null,
        // which hasObjective and hasTheory report.
        objectiveData=cInfo.get("objective");
        theoryData=cInfo.get("theory");
        if (objectiveData.length()>0)
            objectiveFolder=new Folder(objectiveData,this.basePath,this,true,mergeKey);
        if (theoryData.length()>0)
            theoryFolder=new Folder(theoryData,this.basePath,this,false,mergeKey);
    }

    /**
     * Only Objective, ignoring case, selects the objective folder. Any other name returns the
     * theory folder, which may be null.
     */
    public Folder getFolder(String partName){
        return (partName.equalsIgnoreCase(Section.Objective.toString()))?objectiveFolder:theoryFolder;
    }

    public boolean hasObjective(){
        return objectiveFolder!=null;
    }

    public boolean hasBoth(){
        return hasObjective() && hasTheory();
    }

    public boolean hasTheory(){
        return theoryFolder!=null;
    }

    /**
     * Returns objective subject names first, then theory ones, each kept once in first-seen order.
     * For example, objective [Math, English] and theory [English, Physics] give [Math, English,
     * Physics].
     */
    public List<String> getTopics(){
        List<String> topics=new ArrayList<String>();
        Folder part=objectiveFolder;
        if (part!=null) {
            for (String subject : part.subjectNames) {
                if (!topics.contains(subject))
                    topics.add(subject);
            }
        }
        part=theoryFolder;
        if (part!=null) {
            for (String subject : part.subjectNames) {
                if (!topics.contains(subject))
                    topics.add(subject);
            }
        }
        return topics;
    }

    /**
     * getFolder compares a part name against these constant names.
     */
    public enum Section {
        Objective, Theory
    }
}
