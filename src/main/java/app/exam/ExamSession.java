/*
 * Runs one exam attempt over either an objective QuizSession or a theory QuizSession2, and
 * forwards navigation, titles, explanations and subject lists to whichever one is present. It
 * keeps the countdown fields, whose difference gives the elapsed time. On each tick it shows a
 * toast at fixed remaining-time marks and adds a second to the active sets. finish marks the
 * session done, finishes the objective set and recalculates the theory set; buildAttempt and
 * collectScores then turn the results into an Attempt record with comma-joined per-subject lists
 * and per-topic scores sorted by score.
 */
package app.exam;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import app.quiz.Content;
import com.google.gson.Gson;
import com.qualera.db.Attempt;
import com.qualera.db.Bookmark;
import com.qualera.db.User;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class  ExamSession {
    /**
     * Stored in the Attempt as its name string.
     */
    public final ExamConfig.ExamMode examMode;

    static String SEPARATOR = ",";

    public QuizSession objectiveSet;
    public QuizSession2 theorySet;
     public boolean finished;
    /**
     * Both start at the duration. tick and the other methods only read remainingSeconds, so
     * whatever counts it down also drives getElapsed.
     */
    public int totalSeconds, remainingSeconds;
    private String subject;

    /**
     * Remaining-time marks, in seconds, at which tick shows a reminder: 30 seconds, then 1, 5, 10
     * and 30 minutes.
     */
    public final Integer[] reminderSeconds = new Integer[]{30, 60, 300, 600, 1800};
    public String paperName = "";

    public ExamSession(String subjectName, int durationSeconds, QuizSession set1, QuizSession2 set2, ExamConfig.ExamMode mode, String name) {
        // The subject comes from the user id in ExamConfig.buildSession and is upper-cased here;
        // getPaperId returns it.
        subject = subjectName.toUpperCase();
        remainingSeconds = totalSeconds = durationSeconds;
        objectiveSet = set1;
        theorySet = set2;
        remainingSeconds = totalSeconds;
        examMode = mode;
        paperName = name;
    }

    /**
     * Fires only on an exact match, so a countdown that skips a mark shows no toast for it. At 300
     * seconds left, it shows the formatted time followed by "remaining".
     */
    private void showTimeReminder(Context ctx){
        if (AppUtils.contains(reminderSeconds, remainingSeconds)) {
            String time = NumberUtils.formatTime(remainingSeconds);
            Toast.makeText(ctx,  String.format("%s remaining", time), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Optional; notifyListener does nothing while it is null.
     */
    public RecordListener listener = null;

    /**
     * Orders entries by their first value, highest first, and breaks ties by the second value,
     * lowest first. For example, a=[5,10], b=[5,3] and c=[8,1] come out as c, b, a. Each value
     * array needs at least two elements.
     */
    private static LinkedHashMap<String, Double[]> sortByScore(LinkedHashMap<String, Double[]> list) {

        LinkedHashMap<String, Double[]> sortedList = new LinkedHashMap<>();
        List<Pair<String, Double[]>> tempList = new ArrayList<>();

        for (String key : list.keySet()) {
            tempList.add(new Pair<>(key, list.get(key)));
        }
        Collections.sort(tempList, new Comparator<Pair<String, Double[]>>() {
            @Override
            public int compare(Pair<String, Double[]> o1, Pair<String, Double[]> o2) {
                if (o1.second[0].equals(o2.second[0])) {
                    return Double.compare(o1.second[1], o2.second[1]);
                } else {
                    return -(Double.compare(o1.second[0], o2.second[0]));
                }
            }
        });

        for (Pair<String, Double[]> pair : tempList) {
            sortedList.put(pair.first, pair.second);
        }

        return sortedList;
    }

    public String getCurrentItem() {
        return isObjective() ? objectiveSet.getCurrentSubject() : theorySet.getCurrentSubject();
    }

    /**
     * The objective and theory sets name this method differently; the index is passed through
     * unchanged.
     */
    public void selectSubjectAt(int index) {
        if (isObjective()) {
            objectiveSet.selectSubjectAt(index);
        } else {
            theorySet.selectSubjectIndex(index);
        }
    }

    /**
     * Only sets that exist are touched: the objective set is finished and the theory set's scores
     * are recalculated.
     */
    public void finish() {
        finished = true;
        if (objectiveSet != null)
            objectiveSet.finish();

        if (theorySet != null)
            theorySet.recalculateAll();
    }

    public String getSpokenExplanation() {
        return isObjective() ? objectiveSet.getFeedback() : theorySet.getCurrentSolution();
    }

    /**
     * The question's folder or section name goes into season and its path into questionNo. The
     * hash is computed last so that it covers every field set above.
     */
    public Bookmark buildBookmark() {
        var record = new Bookmark();
        // entryDate is in whole seconds since the epoch.
        long unixTime = System.currentTimeMillis() / 1000L;

        record.entryDate = unixTime;
        record.contentName = paperName;

        if (isObjective()) {
            record.examType = Content.Section.Objective.toString();
            record.season = objectiveSet.getCurrentPaper().getCurrentQuestion().getFolder();
            record.questionId = objectiveSet.getCurrentQuestionId();
            record.questionNo = objectiveSet.getCurrentPaper().getCurrentQuestion().getRelativePath();

            record.subject = objectiveSet.getCurrentSubject();
        } else {
            record.examType = Content.Section.Theory.toString();
            record.season = theorySet.getCurrentTest().getCurrentQuestion().getSectionName();
            record.questionId = theorySet.getCurrentPath();
            record.questionNo = theorySet.getCurrentTest().getCurrentQuestion().getSubjectPath();
            record.subject = theorySet.getCurrentSubject();
        }

        record.hash = record.computeHash();
        return record;
    }

    public String getSubjectCode() {
        return isObjective() ? objectiveSet.getCurrentPaper().getCurrentQuestion().getRelativePath() : theorySet.getCurrentTest().getCurrentQuestion().getSubjectPath();
    }

    public String getTopicCode() {
        return isObjective() ? objectiveSet.getCurrentPaper().getCurrentQuestion().getFolder() : theorySet.getCurrentTest().getCurrentQuestion().getSectionName();
    }

    public String getModeName() {
        return isObjective() ? Content.Section.Objective.toString() : Content.Section.Theory.toString();
    }

    /**
     * Builds the stored result for the current user. Each total is a sum over a per-subject array,
     * and each array is also kept as a comma-joined string in subject order. Objective attempts
     * record correct counts, while theory attempts record gradable counts instead.
     */
    public Attempt buildAttempt() {
        var record = new Attempt();

        record.userId = (int) User.getCurrent().id;
        record.contentName = paperName;

        record.examType = isObjective() ? Content.Section.Objective.toString() : Content.Section.Theory.toString();
        record.examMode = examMode.toString();
        record.totalTimeSpent = getElapsed();
        record.timeProvided = this.totalSeconds;

        var gson = new Gson();

        if (isObjective()) {
            record.score = NumberUtils.sum(objectiveSet.getTotalScores());
            record.totalMark = NumberUtils.sum(objectiveSet.getMaxScores());
            record.totalAttempted = (int) NumberUtils.sum(objectiveSet.getAnsweredCounts());
            record.subjects = NumberUtils.join(objectiveSet.subjects, SEPARATOR);
            record.scores = NumberUtils.join(objectiveSet.getTotalScores(), SEPARATOR);
            record.marks = NumberUtils.join(objectiveSet.getMaxScores(), SEPARATOR);
            record.timeSpents = NumberUtils.join(objectiveSet.getSecondsSpent(), SEPARATOR);
            record.numberQuestions = NumberUtils.join(objectiveSet.getQuestionCounts(), SEPARATOR);
            record.views = NumberUtils.join(objectiveSet.getAttemptedCounts(), SEPARATOR);
            record.attempteds = NumberUtils.join(objectiveSet.getAnsweredCounts(), SEPARATOR);
            record.correctlyAttempteds = NumberUtils.join(objectiveSet.getCorrectCounts(), SEPARATOR);
        } else {
            record.score = NumberUtils.sum(theorySet.getScores());
            record.totalMark = NumberUtils.sum(theorySet.getPossibleScores());
            record.totalAttempted = (int) NumberUtils.sum(theorySet.getAnsweredCounts());
            record.subjects = NumberUtils.join(theorySet.subjectKeys, SEPARATOR);
            record.scores = NumberUtils.join(theorySet.getScores(), SEPARATOR);
            record.marks = NumberUtils.join(theorySet.getTotalMaxMarks(), SEPARATOR);
            record.timeSpents = NumberUtils.join(theorySet.getSecondsSpent(), SEPARATOR);
            record.numberQuestions = NumberUtils.join(theorySet.getQuestionCounts(), SEPARATOR);
            record.views = NumberUtils.join(theorySet.getAttemptedCounts(), SEPARATOR);
            record.attempteds = NumberUtils.join(theorySet.getAnsweredCounts(), SEPARATOR);
            record.gradableQuestions = NumberUtils.join(theorySet.getGradableCounts(), SEPARATOR);
        }

        // Per-topic scores are stored as JSON in the order collectScores sorts them.
        record.scoreByTopics = gson.toJson(collectScores());
        record.timestamp = System.currentTimeMillis() / 1000L;
        return record;
    }

    /**
     * The session type depends on which set is non-null; ExamConfig.buildSession builds at most
     * one of them.
     */
    public boolean isObjective() {
        return objectiveSet != null;
    }

    public boolean isTheory() {
        return theorySet != null;
    }

    public String getTitle() {
        return isObjective() ? objectiveSet.getQuestionText() : theorySet.getCurrentQuestionTitle();
    }

    public String[] getTopicsFor(String topic) {
        return isObjective() ? objectiveSet.getPaper(topic).getLabels() : theorySet.getTest(topic).getQuestionNumbers();
    }

    /**
     * Takes the active set's per-subject topic statistics and re-sorts each subject's map with
     * sortByScore. If both sets were present, the theory breakdown would replace the objective
     * one. Looping over a copied key array lets each subject's map be replaced during the loop.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> collectScores() {
        var results = new LinkedHashMap<String, LinkedHashMap<String, Double[]>>();

        if (objectiveSet != null) {
            results = objectiveSet.getAllStats();
        }

        if (theorySet != null) {
            results = this.theorySet.getTopicBreakdown();
        }

        for (var key : results.keySet().toArray()) {
            results.put(key.toString(), sortByScore(results.get(key.toString())));
        }

        return results;
    }

    /**
     * In objective sessions, opening a question goes through the set's answer method.
     */
    public void openQuestion(String topic, int index) {
        if (isObjective()) {
            objectiveSet.answer(topic, index);
        } else {
            theorySet.openQuestion(topic, index);
        }
    }

    public void advance(int offset, Context ctx) {
        if (isObjective()) {
            objectiveSet.advance(offset, ctx);
        } else {
            theorySet.navigate(offset, ctx);
        }
    }

    public String[] getSubjects() {
        return isObjective() ? objectiveSet.subjects : theorySet.subjectKeys;
    }

    /**
     * For example, 3600 seconds provided with 3000 left gives 600.
     */
    public int getElapsed() {
        return totalSeconds - remainingSeconds;
    }

    public String getPaperId(){
        return subject;
    }

    public void notifyListener(ScoreReport report, long time){
        if(listener != null)
            listener.onRecord(report, time);
    }

    /**
     * Each call first checks for a reminder, then adds one second to the time spent in every set
     * present. It does not change remainingSeconds.
     */
    public void tick(Context ctx) {
        showTimeReminder(ctx);
        if(objectiveSet != null)
            objectiveSet.addSecond();

        if(theorySet != null)
            theorySet.addSecond();
    }

    /**
     * Receives a ScoreReport and a time whenever notifyListener is called.
     */
    public interface RecordListener{
        public void onRecord(ScoreReport report, long time);
    }
}
