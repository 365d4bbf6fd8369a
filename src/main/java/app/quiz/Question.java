/*
 * Holds one question read from an XML queset element: text, options, a 1-based answer number kept
 * as a string, the explanation and the topic. Image paths are rewritten against a base path.
 * Objective questions read their options, which are optionally shuffled with the answer remapped.
 * Theory questions stop after reading the group name. Later calls render HTML, test length limits,
 * cut the option count while keeping the right answer, and strip markup.
 */
package app.quiz;

import com.google.common.primitives.Ints;
import com.qualera.gen.AppUtils;
import com.qualera.gen.MathSpeechConverter;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.RegexReplacer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Question {

    private boolean objective =true;
    public String id ="";
    public String text ="";
    public String topic ="";
    public String[] options = new String[0];
    public int optionCount=0;
    public String answer="";
    public String explanation="";
    /**
     * One Random is created on first use and shared by every instance.
     */
    static private Random r=null;
    private static Random random(){
        if (r==null)
            r=new Random();
        return r;
    }
    public String groupName="";

    public Question(Element srcQue, boolean objective, boolean shuffle, String basePath, String patternPrefix){
        this.objective =objective;
        id = AppUtils.getAttribute(srcQue,"id").trim();

        String que=AppUtils.getElementText(srcQue,"que");
        this.text =resolveImages(que,basePath);
        answer=AppUtils.getElementText(srcQue,"ans");
        explanation=AppUtils.getElementText(srcQue,"sol").trim();
        explanation=resolveImages(explanation,basePath);
        double marks = Double.valueOf(AppUtils.getElementText(srcQue,"mrk").trim());
        topic =AppUtils.getElementText(srcQue,"top").trim();

        // Theory questions return here, so options stays empty and optionCount stays 0, and the
        // HTML methods then render no options.
        if (!this.objective){
            this.groupName=AppUtils.getElementText(srcQue,"gpn");
            if (!this.groupName.equals("FINAL"))
                this.groupName.equals("CLOSENESS");
            String title=AppUtils.getAttribute(srcQue,"ntxt").trim();
            return;
        }

        optionCount = Integer.valueOf(AppUtils.getAttribute(srcQue,"nopt").trim());
        int groupIndex=Integer.valueOf(AppUtils.getAttribute(srcQue,"grp").trim());

        options = new String[optionCount];
        // srcOptCountArr starts as 1..optionCount. After shuffling, optOrder[k] is the source
        // number of the option shown at position k, and the answer becomes the new 1-based
        // position of the source answer. For example, order [3,1,2] with answer 1 gives answer 2.
        Integer[] srcOptCountArr = NumberUtils.toIntegerArray(AppUtils.rangeFromTo(1, optionCount));
        int[] optOrder = null;
        if (shuffle && optionCount>1) {
            AppUtils.shuffleArray(srcOptCountArr,0);
            optOrder=NumberUtils.toIntArray(srcOptCountArr);
            answer = "" + (Ints.indexOf(optOrder, Integer.valueOf(answer)) + 1);
        } else
            optOrder=NumberUtils.toIntArray(srcOptCountArr);

        NodeList nodes=srcQue.getElementsByTagName("opt");
        // A single-option question stores the option text itself as the answer and puts it in
        // front of the explanation.
        if (optionCount==1){
            options[0] = nodes.item(0).getTextContent();
            answer=options[0];
            explanation="Answer: "+answer+"<br>"+explanation;
        } else {
            for (int i = 0; i < optionCount; i++) {
                String optText=nodes.item(i).getTextContent();
                optText=resolveImages(optText,basePath);
                // Source option i+1 is written where it now appears, so with order [3,1,2] the
                // first source option lands at index 1.
                options[Ints.indexOf(optOrder,i+1)]=optText;
            }
        }
    }

    /**
     * Compares the inner text of the first div with an inline style against its HTML-stripped
     * form, and a length difference means it holds markup. Input with no such div also yields
     * true.
     */
    private boolean hasStyledDiv(String html){
        Pattern pattern=Pattern.compile("<div\\s+style\\=\".+\"\\s*>(.+)</div>");
        Matcher matcher=pattern.matcher(html);
        if (!matcher.find()) return true;
        String s=matcher.group(1);
        String s2=MathSpeechConverter.stripHtml(s);
        return s.trim().length()==s2.trim().length()? false:true;
    }

    /**
     * Rewrites each src value made of word characters, slashes, backslashes and spaces that ends
     * in an extension. Backslashes become slashes, and the value is joined to basePath, so
     * imgs\a.png is joined as imgs/a.png. Other src values stay as they are.
     */
    public static String resolveImages(String html, final String basePath){
        return new RegexReplacer("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")") {
            @Override
            public String getReplacement() {
                String img=group(1).replace("\\", "/");
                return AppUtils.joinPath(basePath, img);
            }
        }.replaceAll(html);
    }

    public String toHtml(){
        String html="QUESTION <hr/>"+text;
        html+="<br>";
        int index=0;
        for (String opt : options){
            html+="<h3>"+((char)('A'+index))+"</h3>";
            html+=opt;
            index+=1;
        }
        // Maps the answer number to a letter counting from A, so answer 3 shows C. Theory
        // questions omit this line.
        html+=isTheory()?"":"<br>ANSWER: "+((char)('A'+(NumberUtils.parseInt(answer)-1)))+"<br>";
        html+="<br>EXPLANATION <hr/>"+explanation;
        if (topic!=null && topic.length()>0)
            html+="<br>TOPIC: "+topic;
        return html;
    }

    public boolean hasExplanation(){
        String s=MathSpeechConverter.stripHtml(explanation).trim();
        // An explanation counts only if its stripped text is non-empty and lacks the stock
        // no-explanation phrase.
        return s.length()>0 && !s.contains("No explanation is provided");
    }

    public int getAnswerIndex(){
        return NumberUtils.parseInt(this.answer);
    }

    /**
     * Rejects introduction topics, fewer than four options, any text or option for which
     * hasStyledDiv is true, and any stripped text or option longer than its limit.
     */
    public boolean fitsLimit(int maxQLength, int maxOLength){
        if (topic.toLowerCase().equals("introduction")) return false;
        if (hasStyledDiv(text)) return false;
        if (options.length<4) return false;
        if (MathSpeechConverter.stripHtml(text).length()>maxQLength) return false;
        for (String opt : options) {
            if (hasStyledDiv(opt)) return false;
            if (MathSpeechConverter.stripHtml(opt).length()>maxOLength) return false;
        }
        return true;
    }

    public boolean isTheory() {
        return !objective;
    }

    public List<String> getOptionLabels(){
        List<String> labels=new ArrayList<String>();
        int index=0;
        for (String opt : options) {
            labels.add(String.valueOf((char)('A' + index)));
            index += 1;
        }
        return labels;
    }

    public String  toHtmlNumbered(int number) {
        String html="QUESTION "+number+"<hr/>"+text;
        html+="<hr/>";
        int index=0;
        for (String opt : options){
            html+="<h3>"+String.valueOf((char)('A'+index))+"</h3>";
            html+=opt;
            index+=1;
        }
        html+="<hr/> Provide your answer by typing any of "+ NumberUtils.join(getOptionLabels(),", ");
        return html;
    }

    /**
     * Keeps optCount options. The correct one goes at a random position, the others fill the rest
     * in source order, and answer becomes the new 1-based position. It returns false with no
     * change unless optCount is below the current count. For example, A,B,C,D with answer 2,
     * optCount 3 and random position 0 give B,A,C with answer 1.
     */
    public boolean reduceOptions(int optCount){
        if (optCount>=options.length) return false;
        String[] opts = new String[optCount];
        int corrRealIndex=getAnswerIndex()-1;
        String correct=options[corrRealIndex];
        //1. place the correct option at a random position
        int corrFakeIndex = random().nextInt(optCount);
        opts[corrFakeIndex]=correct;
        corrFakeIndex+=1;

        int framePos=-1;
        int ansPos=getAnswerIndex()-1;
        for (int i = 0; i < options.length; i++) {
            // The correct option is skipped, and meeting it when its index equals optCount-1 ends
            // the loop.
            if (i==ansPos){
                if (i==optCount-1)  break;
                else continue; //skip the correct option
            }
            framePos +=1;
            // corrFakeIndex is 1-based here, so this skips the slot that already holds the correct
            // option.
            if (framePos==corrFakeIndex-1)
                framePos +=1; //skip an index since correct option should not be replaced
            if (framePos>=optCount) break;
            opts[framePos] = options[i];
        }
        options=opts;
        answer=""+corrFakeIndex;
        return true;
    }

    /**
     * Also replaces the stored text with the stripped text, so later HTML rendering works on plain
     * text.
     */
    public void stripTags(boolean includeExplanation){
        text= MathSpeechConverter.stripHtml(text);
        for (int i = 0; i < options.length; i++) {
            options[i]= MathSpeechConverter.stripHtml(options[i]);
        }
        if (includeExplanation){
            explanation=MathSpeechConverter.stripHtml(explanation);
        }

    }
}
