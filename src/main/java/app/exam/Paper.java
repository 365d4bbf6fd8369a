/*
 * Builds one subject's question list from an XML test set and tracks progress through it. The
 * constructor keeps the questions whose topic is allowed and caps their number. It then orders
 * them at random, by shuffled group, or in document order. Navigation uses a 1-based currentIndex.
 * answer, addSecond and visit update per-question and paper counters, and treat a number below 1
 * as the current question. Total score, total max and correct count change only in computeTotals,
 * so their getters return stale values until recalculate runs.
 */
package app.exam;

import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Paper {

    public static String SUBJECT_TAG = "subject";
    public static String SEASON_TAG = "season";
    public static String TOTAL_GROUP_TAG = "totalgrp";

    public String subject;
    public String season;

    /**
     * answeredCount and attemptedCount count distinct questions answered or visited, not repeated
     * actions.
     */
    private int answeredCount, correctCount, questionCount, attemptedCount;
    private double totalScore, totalMax;
    private int secondsSpent, currentIndex;
    private String[] labels = null;
    private QuizSession quiz;
    private Question[] questions;

    public Paper(Element testSet, int subSelect, String subjectRPath, boolean arrangeGroups,
                 boolean acceptRandom, QuizSession quiz, String[] availableTopics, boolean orderRandomly){
        answeredCount = correctCount = attemptedCount = 0;
        totalScore = totalMax = 0;
        secondsSpent = 0;
        // Question numbers are 1-based; question 1 starts current but is not counted as visited
        // until visit runs for it.
        currentIndex = 1;
        this.quiz = quiz;
        subject = AppUtils.getElementText(testSet, SUBJECT_TAG);
        season = AppUtils.getElementText(testSet, SEASON_TAG);
        AppUtils.joinPath(subject, season);
        int totalGroups = Integer.valueOf(AppUtils.getElementText(testSet, TOTAL_GROUP_TAG));
        NodeList questionElems = testSet.getElementsByTagName(Question.QUESTION_SET_TAG);
        int qCount = questionElems.getLength();
        List<Node> choices = new ArrayList<>();
        // A null or empty topic list disables filtering, so every question element is kept.
        boolean shouldFilter = availableTopics!=null && availableTopics.length>0;
        for(int qSeq=0;qSeq<qCount;qSeq++){
            if(!shouldFilter || AppUtils.contains(availableTopics, AppUtils.getElementText((Element) questionElems.item(qSeq), Question.TOPIC_TAG))){
                choices.add(questionElems.item(qSeq));
            }
        }
        // For example, asking for 40 questions when 25 match yields 25.
        questionCount = Math.min(subSelect, choices.size());
        // With no matching question the session is flagged aborted with a message and questions
        // stays null. QuizSession checks aborted right after building each paper.
        if(questionCount==0){ this.quiz.aborted = true; this.quiz.message =  String.format(
                "No question was found in \n%s %s\n" +
                        "that match selected topics.\n\n" +
                        "Please consider changing the \n" +
                        "subject topics", subject, season); return;}

        questions = new Question[questionCount];
        // Random order wins when both flags are set; question numbers always follow output
        // position, not source position.
        if(arrangeGroups || orderRandomly){
            int index = 0;
            if(orderRandomly){
                // Shuffles the choice indices and takes the first questionCount, so each chosen
                // element appears at most once.
                Integer[] choiceIndices = NumberUtils.toIntegerArray(AppUtils.rangeFromTo(0, choices.size()-1));
                AppUtils.shuffleArray(choiceIndices, 0);
                for (Integer choice : choiceIndices) {
                    questions[index] = new Question(index + 1, (Element) choices.get(choice), acceptRandom, subjectRPath);
                    index++;
                    if (index == questionCount) {
                        break;
                    }
                }
            }else{
                // Group ids are visited in shuffled order, while questions within a group keep
                // their choice order. Each id is matched as a string against the grp attribute.
                Integer[] groupIds = NumberUtils.toIntegerArray(AppUtils.rangeFromTo(0, totalGroups));
                AppUtils.shuffleArray(groupIds, 0);
                for (Integer grp: groupIds) {
                    String strId;
                    strId = String.valueOf(grp.intValue());
                    for (Element choice : AppUtils.filterByAttribute(choices, Question.GROUP_TAG, strId)) {
                        questions[index] = new Question(index + 1, choice, acceptRandom, subjectRPath);
                        index++;
                        if (index == questionCount) {
                            break;
                        }
                    }
                    // The inner break only leaves the per-group loop, so this one is needed to
                    // stop visiting further groups once the array is full.
                    if(index==questionCount){break;}
                }
            }
        }else{
            // Without reordering, the first questionCount matching elements are used in document
            // order.
            for(int index=0; index<questionCount; index++){
                questions[index] = new Question(index + 1, (Element) choices.get(index), acceptRandom, subjectRPath);
            }
        }
    }

    /**
     * Any question with a positive score counts as correct; the correct count is reset so repeated
     * calls don't accumulate.
     */
    private void computeTotals(){
        correctCount = 0;
        double cumScore = 0.0, cumMax = 0.0;
        for (Question question : questions) {
            cumScore+=question.score;
            cumMax+=question.maxScore;
            if (question.score > 0) {
                correctCount++;
            }
        }
        totalScore = cumScore; totalMax = cumMax;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Moving to a different question records a visit on it; re-setting the same index is ignored
     * so visits aren't inflated.
     */
    public void setCurrentIndex(int index){
        if(index!=currentIndex){
            currentIndex = index;
            visit(0);
        }
    }

    public Question getCurrentQuestion(){
        return questions[currentIndex-1];
    }

    public void recalculate(){
        computeTotals();
    }

    public Question[] getQuestions() {
        return questions;
    }

    /**
     * Built lazily once as "1" to "n"; the same array is returned on later calls.
     */
    public String[] getLabels(){
        if(labels==null){
            labels = new String[questions.length];
            for(int index=0;index<questions.length;index++){
                labels[index] = String.valueOf(index+1);
            }
        }
        return labels;
    }

    /**
     * Maps each topic to [score sum, max sum, question count], in order of first appearance. For
     * example, two Algebra questions scoring 1 and 0 out of 1 each give [1.0, 2.0, 2.0].
     */
    public LinkedHashMap<String, Double[]> getTopicStats(){
        LinkedHashMap<String, Double[]> specMap = new LinkedHashMap<>();
        for (Question question : questions) {
            Double[] record;
            if (specMap.containsKey(question.topic)) {
                record = specMap.get(question.topic);
                record[0] += question.score;
                record[1] += question.maxScore;
                record[2] += 1;
                specMap.put(question.topic, record);
            } else {
                specMap.put(question.topic, new Double[]{question.score, question.maxScore, 1.0});
            }
        }
        return specMap;
    }

    public int getAnsweredCount(){
        return answeredCount;
    }

    public int getCorrectCount(){
        return correctCount;
    }

    public double getTotalMax() {
        return totalMax;
    }

    public int getQuestionCount(){
        return questionCount;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public int getSecondsSpent() {
        return secondsSpent;
    }

    public int getAttemptedCount(){
        return attemptedCount;
    }

    /**
     * Every call counts an attempt and re-scores the question, but answeredCount rises only on its
     * first answer, so changing an answer is not double counted.
     */
    public void answer(int questionNo, int choice){
        if(questionNo<1){questionNo = currentIndex;}
        questions[questionNo-1].attempts++;
        questions[questionNo-1].choose(choice);
        if(!questions[questionNo-1].answered){
            answeredCount++;
            questions[questionNo-1].answered = true;
        }
    }

    /**
     * Adds one second both to the question and to the paper total.
     */
    public void addSecond(int questionNo){
        if(questionNo<1){questionNo = currentIndex;}
        questions[questionNo-1].secondsSpent++;
        secondsSpent++;
    }

    /**
     * attemptedCount rises only on a question's first visit.
     */
    public void visit(int questionNo){
        if(questionNo<1){questionNo = currentIndex;}
        if(questions[questionNo-1].visits==0){
            attemptedCount++;
        }
        questions[questionNo-1].visits++;
    }
}
