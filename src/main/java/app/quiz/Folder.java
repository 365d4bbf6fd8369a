/*
 * Represents one section of a content package, either objective or theory. It parses the section's
 * XML into Subjects and a parallel array of their names. createQuiz takes chosen question ids per
 * subject and loads each topic's file through the Subject. It puts the matching question elements
 * in the caller's order and renumbers their groups. It then wraps everything in a QuizSession
 * inside an ExamSession.
 */
package app.quiz;

import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.QuizSession;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Folder {
    String folderName;
    public String path="";
    public Subject[] subjects;
    public int subjectCount;
    public String[] subjectNames;
    public Content content=null;
    private boolean study;

    public Folder(String foldersXml, String base, Content content, boolean study, String mergeKey){
        this.content=content;
        this.study=study;
        Document doc=AppUtils.parseXml(foldersXml);
        // Both arrays are sized from subjectcount, so the XML must not hold more subject elements
        // than that count.
        subjectCount=Integer.valueOf(AppUtils.getDocumentChildText(doc,"subjectcount"));
        String tn=AppUtils.getDocumentChildText(doc,"tabname");
        folderName = AppUtils.getDocumentChildText(doc,"foldername");
        // path must be set before the loop, because each Subject builds its own directory from
        // folder.path.
        path = AppUtils.joinPath(base, folderName);

        subjects = new Subject[subjectCount];
        subjectNames = new String[subjectCount];
        Element root = doc.getDocumentElement();
        NodeList nodes = root.getElementsByTagName("subject");
        for (int i=0;i< nodes.getLength();i++){
            Element node = (Element) nodes.item(i);
            subjects[i]=new Subject(node,this);
            // Subjects are marked objective only when the folder is named obj.
            if (folderName.equals("obj"))
                subjects[i].objective = true;
            subjectNames[i]=subjects[i].name;
        }
    }

    /**
     * Renumbers each question's grp attribute into consecutive groups starting at 1. A new group
     * starts whenever the source grp or the second backslash-separated id part changes from the
     * previous question. For example, grp 3,3,5 with the same second id part gives 1,1,2 and
     * returns 2. Every element must be non-null, and every id needs at least two parts.
     */
    private int assignGroups(Element[] questions){
        int[] ngrp = {0};
        int nques = 0;
        int groups = 1;
        String ngpid = "";
        for (Element e : questions) {
            int groupIndex = Integer.valueOf(AppUtils.getAttribute(e,"grp").trim());
            String id = AppUtils.getAttribute(e,"id");
            String[] idFractions = id.split(Pattern.quote("\\"));
            String pgpid = "";
            pgpid = idFractions[1];

            // The first question opens group 1 without any comparison.
            if (nques != 0) {
                if (groupIndex != ngrp[0] || !ngpid.equals(pgpid)) {
                    groups += 1;
                }
            }
            e.setAttribute("grp", String.valueOf(groups));
            nques += 1;
            ngrp[0] = groupIndex;
            ngpid = pgpid;
        }
        return groups;
    }

    public Element getSubjectXml(String subjectName,String subsetName){
        int index = AppUtils.indexOf(subjectNames,subjectName);
        return subjects[index].loadDocument(subsetName);
    }

    public Subject getSubject(String name){
        int index = indexOfSubject(name);
        if (index<0)
            return null;
        return subjects[index];
    }

    public boolean hasSubject(String name){
        return  indexOfSubject(name)>=0;
    }

    public String[] getSubjectDirs(String[] subjectNames){
        List<String> dirs = new ArrayList<String>();
        for (String subjectName : subjectNames){
            // Every name must exist, because an unknown name gives index -1 and the array access
            // fails.
            String d=subjects[indexOfSubject(subjectName)].getImageDir();
            dirs.add(d);
        }
        String[] arr = new String[dirs.size()];
        arr = dirs.toArray(arr);
        return arr;
    }

    public boolean isStudy(){
        return study;
    }

    public ExamSession createQuiz(Map<String, List<String>> quizSet, String fakeContent, int fakeDuration,
                                  ExamSession.RecordListener salesListener, ExamConfig.ExamMode examMode){

        // ques and noque hold one slot per subject key in the map's iteration order.
        // getSubjectDirs below follows the same order.
        Element[] ques = new Element[quizSet.size()];
        Integer[] noque = new Integer[quizSet.size()];
        List topicFilters = new ArrayList();
        int count=0;
        for (String subjectItem : quizSet.keySet()){
            Map<String,List<String>> topicIds = new LinkedHashMap<String,List<String>>();
            List<String> idlist = quizSet.get(subjectItem);
            noque[count]=idlist.size();
            topicFilters.add(null);
            Element subject = AppUtils.buildElement("xml","");
            AppUtils.appendTextElement(subject,"subject", subjectItem);
            AppUtils.appendTextElement(subject,"season","rndc");
            AppUtils.appendTextElement(subject,"totalque", String.valueOf(idlist.size()));

            // Ids are grouped by their second backslash-separated part, which names the topic file
            // to load. For example, x\alg\7 goes under alg.
            for (String id : idlist){
                String[] idParts = id.split(Pattern.quote("\\"));
                String topic = idParts[1];
                if (!topicIds.containsKey(topic))
                    topicIds.put(topic,new ArrayList<String>());
                topicIds.get(topic).add(id);
            }

            Element[] qlist = new Element[idlist.size()];
            // Each loaded element goes to its id's position in the caller's list, so the quiz
            // keeps the caller's order whatever the file order. Every id must be found in its
            // file, because assignGroups reads every slot.
            for (String topicItem : topicIds.keySet()){
                List<String> topicIdlist = topicIds.get(topicItem);
                Element tpcXml = getSubjectXml(subjectItem,topicItem);
                List<Element> tPcList = AppUtils.filterByAttributeIn(tpcXml.getElementsByTagName("queset"),"id",topicIdlist);
                for (Element qele: tPcList)
                    qlist[idlist.indexOf(AppUtils.getAttribute(qele,"id").trim())]=qele;
            }

            int subtot = assignGroups(qlist);
            AppUtils.appendTextElement(subject,"totalgrp", String.valueOf(subtot));

            AppUtils.appendNodes(subject,qlist);

            ques[count] = subject;
            count+=1;
        }

        String[] dirs=getSubjectDirs(quizSet.keySet().toArray(new String[quizSet.keySet().size()]));
        // stu is true for every mode except Study and is passed for two QuizSession arguments.
        boolean stu = !examMode.equals(ExamConfig.ExamMode.Study);
        QuizSession session=new QuizSession(ques,noque,dirs,stu,stu,examMode,topicFilters,null);
        session.unlocked = AppConfig.isActivated();
        session.freeQuestions = 5;
        // The ExamSession is labelled with the owning content's name, so content must be set.
        ExamSession quiz = new ExamSession(fakeContent,fakeDuration,session,null, examMode,this.content.name);
        quiz.listener=salesListener;
        return quiz;
    }

    public int indexOfSubject(String name){
        name=name.toLowerCase().trim();
        for (int i=0;i<subjectNames.length;i++){
            if (subjectNames[i].toLowerCase().equals(name))
                return i;
        }
        return -1;
    }

}
