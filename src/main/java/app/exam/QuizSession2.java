/*
 * Holds a multi-subject quiz session. The constructor builds one QuestionSet per XML node, stores
 * them by subject name in insertion order and selects the first. Navigation, responses, timing and
 * solution text all go through the current subject's current question. The array getters return
 * one Double per subject in subjectKeys order; the score, marks and answered values are refreshed
 * by recalculateAll. Unless unlocked is set, moving past min(usageCount, freeQuota) is blocked.
 */
package app.exam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.scholarsinfojamb.R;
import com.gallatec.qualera.ProActActivity;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.MathSpeechConverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class QuizSession2 {
    public int usageCount = 0;
    public ExamConfig.ExamMode mode;
    /**
     * Subject names in construction order, where index s matches the s-th node. If two nodes share
     * a subject name, the map keeps the later set while the name appears here twice.
     */
    public String[] subjectKeys;
    public boolean hasError;
    public String errorMessage;
    public boolean unlocked;
    private String currentSubject;
    private Map<String, QuestionSet> tests = new LinkedHashMap<>();
    private int subjectCount;
    private QuestionSet currentTest;
    /**
     * Caps the reachable question index while locked, together with usageCount.
     */
    private int freeQuota = 3;

    /**
     * quizNodes, maxQuestions, questionPaths and sectionTopics are all read at the same index s,
     * so each needs at least quizNodes.length entries. The constructor returns on the first set
     * that sets hasError, leaving later subjectKeys entries null and no subject selected. A null
     * sectionTopics entry turns off topic filtering for that subject.
     */
    public QuizSession2(Element[] quizNodes, Integer[] maxQuestions, String[] questionPaths, ExamConfig.ExamMode mode, List<String[]> sectionTopics) {
        this.mode = mode;
        subjectCount = quizNodes.length;
        subjectKeys = new String[subjectCount];

        for (int s = 0; s < subjectCount; s++) {
            QuestionSet questionSet = new QuestionSet(quizNodes[s], maxQuestions[s], questionPaths[s], this, sectionTopics.get(s));

            if (hasError) {
                return;
            }

            this.tests.put(questionSet.subject, questionSet);
            subjectKeys[s] = questionSet.subject;
        }

        selectSubject(subjectKeys[0]);
    }

    /**
     * A name not in subjectKeys is ignored, and the current subject stays as it was.
     */
    private void selectSubject(String subject) {
        if (AppUtils.contains(subjectKeys, subject)) {
            currentSubject = subject;
            currentTest = tests.get(currentSubject);
        }
    }

    public String getCurrentSubject() {
        return currentSubject;
    }

    public void selectSubjectIndex(int i) {
        String key = subjectKeys[i];
        selectSubject(key);
    }

    public QuestionSet getCurrentTest() {
        return this.currentTest;
    }

    public void recalculateAll() {
        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            test.recalculateTotals();
        }
    }

    /**
     * Converts the current question's solution HTML into speakable text.
     */
    public String getCurrentSolution() {
        return MathSpeechConverter.toSpeech(currentTest.getCurrentQuestion().solution);
    }

    /**
     * Reads the answered counts that recalculateAll refreshes through
     * QuestionSet.recalculateTotals.
     */
    public Double[] getAnsweredCounts() {
        Double[] rem = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = (double) test.getAnsweredCount();
        }

        return rem;
    }

    public String getCurrentPath() {
        return getCurrentTest().getCurrentQuestion().path;
    }

    public Double[] getTotalMaxMarks() {
        Double rem[] = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = test.getTotalMaxMarks();
        }

        return rem;
    }

    /**
     * The array is sized by subjectCount, which the constructor sets to the same value as
     * subjectKeys.length.
     */
    public Double[] getPossibleScores() {
        Double[] rem = new Double[subjectCount];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = test.getTotalPossibleScore();
        }

        return rem;
    }

    public Double[] getGradableCounts() {
        Double rem[] = new Double[subjectCount];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = test.getGradableCount() * 1.0;
        }

        return rem;
    }

    public Double[] getQuestionCounts() {
        Double rem[] = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = (double) test.getQuestionCount();
        }

        return rem;
    }

    public Double[] getScores() {
        Double rem[] = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = test.getTotalScore();
        }

        return rem;
    }

    public QuestionSet getTest(String key) {
        return tests.get(key);
    }

    public Double[] getSecondsSpent() {
        Double rem[] = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = (double) test.getSecondsSpent();
        }

        return rem;
    }

    public Double[] getAttemptedCounts() {
        Double rem[] = new Double[subjectKeys.length];
        int j = 0;

        for (String ke : subjectKeys) {
            QuestionSet test = tests.get(ke);
            rem[j++] = (double) test.getAttemptedCount();
        }

        return rem;
    }

    public boolean isFirstQuestion() {
        return currentTest.getCurrentIndex() == 1;
    }

    public boolean isLastQuestion() {
        return currentTest.getCurrentIndex() == currentTest.getQuestionCount();
    }

    /**
     * Slashes in the key become spaces, so key "Section A/3" gives a title starting "Section A 3.
     * ".
     */
    public String getCurrentQuestionTitle() {
        Question2 question = currentTest.getCurrentQuestion();
        String pronounced = MathSpeechConverter.toSpeech(question.question);
        return question.key.replace("/", " ") + ". " + pronounced;
    }

    /**
     * The outer map is keyed by subject in subjectKeys order, and each inner map holds
     * QuestionSet.groupByTopic's [score, max marks, count] per topic.
     */
    public LinkedHashMap<String, LinkedHashMap<String, Double[]>> getTopicBreakdown() {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> rem = new LinkedHashMap<>();

        for (String subject : subjectKeys) {
            QuestionSet test = tests.get(subject);
            rem.put(subject, test.groupByTopic());
        }

        return rem;
    }

    /**
     * A locked index above min(usageCount, freeQuota) leaves the set on its current question and
     * shows no message. With usageCount 5 and freeQuota 3, index 4 is refused and index 3 is
     * allowed. The current subject is not changed.
     */
    public QuestionSet openQuestion(final String subject, final int index) {
        QuestionSet test = tests.get(subject);

        if (!unlocked && Math.min(usageCount, freeQuota) < index) {
            return test;
        }

        test.setCurrentIndex(index);
        return test;
    }

    public void setResponse(String answer) {
        getCurrentTest().getCurrentQuestion().response = answer;
    }

    /**
     * direction is added to the current index, for example 1 to move forward. The lock check runs
     * before the range check, so a locked step past the quota shows the activation dialog even
     * beyond the last question. Returns true only when the index moved to a value within
     * 1..getQuestionCount().
     */
    public boolean navigate(int direction, final Context context) {
        QuestionSet test = currentTest;
        int index = test.getCurrentIndex() + direction;

        if (!unlocked && Math.min(usageCount, freeQuota) < index) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.hmm));
            builder.setMessage(AppConfig.notActivatedPractice);
            builder.setCancelable(false);
            // The positive button opens ProActActivity from the given context; the negative button
            // only dismisses the dialog.
            builder.setPositiveButton(context.getString(R.string.activate_name), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, ProActActivity.class);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();

            return false;
        }

        if (index > 0 && index <= test.getQuestionCount()) {
            test.setCurrentIndex(index);
            return true;
        }

        return false;
    }

    /**
     * Each call counts one second against the current subject's current question and its set
     * total.
     */
    public void addSecond() {
        currentTest.addSecond(0);
    }

}
