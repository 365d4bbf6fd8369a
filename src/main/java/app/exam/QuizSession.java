/*
 * Coordinates a multi-subject quiz. The constructor builds one Paper per question set, keyed by
 * subject name in insertion order, then selects the first subject. Navigation, answering and
 * timing go to the current paper, and while not unlocked a free-question gate caps the reachable
 * question number. finish recalculates every paper's totals, so the per-subject stat arrays, all
 * in subjects order, reflect answers only after it runs. Paper reports an empty selection by
 * setting aborted and message on this session.
 */
package app.exam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.AppController;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.MathSpeechConverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.exam.ExamConfig.ExamMode;

import org.w3c.dom.Element;

public class QuizSession{

    /**
     * aborted is set by a Paper when no question matches; construction then stops, leaving later
     * subjects unbuilt and no subject selected.
     */
    public boolean finished, aborted;
    public String message, subjects[];
    public boolean unlocked;
    /**
     * The gate allows question numbers up to min(freeQuestions, freeLimit). With freeQuestions
     * left at 0, a locked session blocks every number from 1; with 10 free and a limit of 7, only
     * questions 1 to 7 are reachable.
     */
    public int freeQuestions = 0;
    private int freeLimit = 7;
    /**
     * Keyed by subject name, so two sets with the same subject leave both subjects entries
     * pointing at the later paper.
     */
    private Map<String, Paper> papers;
    private String currentSubject;
    private Paper currentPaper;
    private int subjectCount;
    private static String[] EXPLANATIONS = {
            " Here is an explanation.", " Here is the reason.",
            " Let me walk you through the explanation",
            " Please pay attention as I explain the answer."
    };

    public String getCurrentQuestionId(){
        Paper paper = getCurrentPaper();
        return paper.getCurrentQuestion().questionId;
    }

    /**
     * sets, counts, folders and selected are read as parallel lists by index; orderRandom may be
     * null, which means no random ordering for any subject.
     */
    public QuizSession(Element[] sets, Integer[] counts, String[] folders, boolean groupAll, boolean acceptRandom,
                       ExamMode mode, List<String[]> selected, Boolean[] orderRandom){
        papers = new LinkedHashMap<>();
        this.mode = mode;
        subjectCount = sets.length;
        subjects = new String[subjectCount];
        for(int index=0; index<subjectCount; index++){
            boolean randomForSubject = orderRandom!=null ? orderRandom[index] : false;
            Paper paper = new Paper(sets[index], counts[index], folders[index], groupAll, acceptRandom, this, selected.get(index), randomForSubject);
            if(aborted){return;}
            papers.put(paper.subject, paper);
            subjects[index] = paper.subject;
        }
        // Assumes at least one set; an aborted construction returns before this line.
        selectSubject(subjects[0]);
    }

    public String getCurrentSubject(){
        return currentSubject;
    }

    public void selectSubjectAt(int rank){
        selectSubject(subjects[rank]);
    }

    /**
     * A subject not in the list is ignored and the previous selection stays.
     */
    private void selectSubject(String subject){
        if(AppUtils.contains(subjects, subject)){
            currentSubject = subject;
            currentPaper = papers.get(subject);
        }
    }

    public Paper getCurrentPaper(){
        return currentPaper;
    }

    public boolean isFirstQuestion() {
        return currentPaper.getCurrentIndex()==1;
    }

    public boolean isLastQuestion() {
        return currentPaper.getCurrentIndex()==currentPaper.getQuestionCount();
    }

    /**
     * Builds the spoken form of the current question. Options are labelled from 'A' because the
     * label starts one below it and is incremented first. Text and options are joined by <br> and
     * passed through MathSpeechConverter, while the "Question n." heading is not.
     */
    public String getQuestionText(){
        Paper paper = currentPaper;
        Question question = paper.getCurrentQuestion();
        String ques = "Question "+paper.getCurrentIndex()+". \n";
        String text = question.text;
        String[] options = question.options;
        String optValue = "";
        char optLabel = 'A'-1;
        for(String opt: options){
            optLabel++;
            optValue += "<br> Option "+Character.toString(optLabel)+". "+opt;
        }
        return ques+MathSpeechConverter.toSpeech(text+optValue);
    }

    /**
     * Must run before reading scores or correct counts, since those are only computed by
     * recalculate.
     */
    public void finish(){
        finished = true;
        for (String subject : subjects) {
            papers.get(subject).recalculate();
        }
    }

    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getAllStats(){
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> multiMap = new LinkedHashMap<>();
        for (String subject : subjects){
            multiMap.put(subject, papers.get(subject).getTopicStats());
        }
        return multiMap;
    }

    /**
     * This and the following getters return one Double per subject, aligned with subjects,
     * converting int counts where needed.
     */
    public Double[] getSecondsSpent(){
        Double[] secondsSpent = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            secondsSpent[index] = (double) papers.get(subject).getSecondsSpent();
            index++;
        }
        return secondsSpent;
    }

    public Double[] getCorrectCounts(){
        Double[] counts = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            counts[index] = (double) papers.get(subject).getCorrectCount();
            index++;
        }
        return counts;
    }

    public Double[] getAnsweredCounts(){
        Double[] counts = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            counts[index] = (double) papers.get(subject).getAnsweredCount();
            index++;
        }
        return counts;
    }

    public Double[] getAttemptedCounts(){
        Double[] counts = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            counts[index] = (double) papers.get(subject).getAttemptedCount();
            index++;
        }
        return counts;
    }

    public Double[] getMaxScores(){
        Double[] scores = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            scores[index] = papers.get(subject).getTotalMax();
            index++;
        }
        return scores;
    }

    public Double[] getTotalScores(){
        Double[] scores = new Double[subjects.length];
        int index = 0;
        for(String subject : subjects){
            scores[index] = papers.get(subject).getTotalScore();
            index++;
        }
        return scores;
    }

    public Double[] getQuestionCounts(){
        Double[] counts = new Double[subjects.length];
        int index = 0;

        for (String subject : subjects) {
            counts[index] = (double) papers.get(subject).getQuestionCount();
            index++;
        }
        return counts;
    }

    public Paper getPaper(String subject){
        return papers.get(subject);
    }

    /**
     * Jumps to question number in the named subject; when the gate blocks it the paper is returned
     * with its position unchanged.
     */
    public Paper answer(String subject, int number){
        Paper paper = papers.get(subject);
        if(!unlocked && Math.min(freeQuestions, freeLimit)<number){return paper; }
        paper.setCurrentIndex(number);
        return paper;
    }

    /**
     * The gate is checked before the range, so a blocked move shows the activation prompt. It
     * opens the activation activity on the positive button and only closes on cancel. Returns
     * false when blocked or out of range, true after moving.
     */
    public boolean advance(int offset, final Context context){
        Paper paper = currentPaper;
        int number = paper.getCurrentIndex()+offset;
        if(!unlocked && Math.min(freeQuestions, freeLimit)<number){
            AlertDialog.Builder prompt = new AlertDialog.Builder(context);
            prompt.setTitle(context.getString(R.string.hmm));
            prompt.setMessage(AppConfig.notActivatedPractice);
            prompt.setCancelable(false);
            prompt.setPositiveButton(context.getString(R.string.activate_name),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, ProActActivity.class);
                            context.startActivity(intent);
                        }
                    });
            prompt.setNegativeButton(R.string.cancel, null);
            prompt.show();
            return false;
        }
        if(number<=0 || number>paper.getQuestionCount()){return false;}
        paper.setCurrentIndex(number);
        return true;
    }

    /**
     * Passing 0 makes the paper act on its current question.
     */
    public void answerCurrent(int choice){
        currentPaper.answer(0, choice);
    }

    public void addSecond(){
        currentPaper.addSecond(0);
    }

    public ExamMode mode;

    /**
     * Appends a random lead-in and the spoken explanation unless the explanation is empty or
     * matches the no_explanation string. Only the explanation is lowercased for that comparison,
     * so it matches only a lowercase resource string.
     */
    public String getFeedback() {
        Question question = currentPaper.getCurrentQuestion();
        String compliment = question.getFeedback();
        String explanation = MathSpeechConverter.toSpeech(question.explanation);
        Random random = new Random();
        if(explanation.length()>0 && !explanation.toLowerCase()
                .equals(AppController.getInstance().getString(R.string.no_explanation))){
            compliment+= EXPLANATIONS[random.nextInt(EXPLANATIONS.length)]+" \n"+explanation;
        }
        return compliment;
    }
}
