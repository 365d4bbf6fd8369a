/*
 * Robolectric tests that take an exam end to end. Each opens a paper from the home screen, sets
 * year, count, time or mode, answers or skips questions, and submits. It then checks the report
 * dialog, the remark shown and what is stored in the app database. The helpers share one pattern:
 * act on a view, then idle the main looper so the screen updates before it is read. The database
 * outlives each test, so results are found as the newest attempt or as a score row, not by
 * counting from zero. Some tests also check that an unactivated user going past the free questions
 * is sent to the activation screen.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.db.Bookmark;
import com.qualera.db.Score;
import com.qualera.gen.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.exam.ExamConfig;
import app.exam.Question;

@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {

    // Home -> Practice card -> the paper's entry in the exam list (0 Objective, 1 Theory) -> subject screen
    private static SubjectActivity openPaper(int entry) {
        StartActivity home = Launch.home();
        home.practiceCard.performClick();
        SelectExamActivity list = Launch.follow(home, SelectExamActivity.class);
        // The row must already be laid out for findViewHolderForAdapterPosition to return a
        // holder.
        list.examList.findViewHolderForAdapterPosition(entry).itemView.performClick();
        return Launch.follow(list, SubjectActivity.class);
    }

    // Start: the first tap turns to the "Time & Options" page, the second starts the exam
    private static ExamActivity start(SubjectActivity subjects) {
        subjects.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        subjects.findViewById(R.id.start_button).performClick();
        return Launch.follow(subjects, ExamActivity.class);
    }

    /**
     * Compares the item object itself using equals, so the spinner is expected to hold String
     * items. No match leaves the selection as it was.
     */
    private static void choose(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String questionNo(ExamActivity exam) {
        return ((TextView) exam.findViewById(R.id.question_no)).getText().toString();
    }

    private static View option(ExamActivity exam, int index) {
        return ((ViewGroup) exam.findViewById(R.id.option_layout)).getChildAt(index);
    }

    private static View gridCell(ExamActivity exam, int index) {
        // The quick-view grid is laid out in rows of ten: index 3 is row 0, cell 3 (question 4),
        // and index 7 is question 8.
        return ((ViewGroup) ((ViewGroup) exam.findViewById(R.id.quick_view_layout)).getChildAt(index / 10)).getChildAt(index % 10);
    }

    private static String html(ExamActivity exam, int id) {
        return shadowOf((WebView) exam.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Submit, confirm; returns the result dialog once the attempt is stored
    private static AlertDialog submit(ExamActivity exam) {
        tap(exam.findViewById(R.id.submit_button));
        AlertDialog confirm = dialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits for a new dialog to replace the confirmation, which is the result dialog shown
        // once the attempt is saved.
        Idle.until(() -> dialog() != confirm);
        return dialog();
    }

    // the attempt stored last (the database lives on across the tests of this class)
    private static Attempt lastAttempt() {
        Attempt last = null;
        // The newest attempt is the one with the highest id, since every test in this class adds
        // to the same table.
        for (Attempt a : AppDB.getInstance().getRecordDao().getAllSnapshot()) if (last == null || a.id > last.id) last = a;
        return last;
    }

    private static String reportSummary(AlertDialog report) {
        return shadowOf((WebView) report.findViewById(R.id.summary_box)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void objectiveExamAnsweredAndSubmittedScoresAndStores() {
        SubjectActivity subjects = openPaper(0);
        choose(subjects.findViewById(R.id.year_spinner), "2019");
        choose(subjects.findViewById(R.id.count_spinner), "5");
        ExamActivity exam = start(subjects);
        assertEquals("1/5", questionNo(exam));

        tap(option(exam, 0));                       // Q1 rapid: A "quick", right
        tap(exam.findViewById(R.id.next_button));
        assertEquals("2/5", questionNo(exam));
        tap(option(exam, 0));                       // Q2 generous: A "kind", wrong (C)
        tap(exam.findViewById(R.id.prev_button));
        assertEquals("1/5", questionNo(exam));
        tap(gridCell(exam, 3));                     // jump to Q4
        assertEquals("4/5", questionNo(exam));
        tap(option(exam, 2));                       // Q4 child: C "children", right
        // Answered counts questions 1, 2 and 4, whether or not each choice was right.
        assertEquals("Answered: 3/5", ((TextView) exam.findViewById(R.id.attempted_no_box)).getText().toString());
        tap(exam.findViewById(R.id.question_speech_box));  // read aloud

        tap(exam.findViewById(R.id.bookmark_button));
        final List<Bookmark> bookmarks = new ArrayList<>();
        AppDB.getInstance().getBookmarkDao().getAll().observeForever(list -> { bookmarks.clear(); bookmarks.addAll(list); });
        Idle.until(() -> !bookmarks.isEmpty());
        // The bookmark id is subject, year and question number joined by backslashes.
        assertEquals("English\\2019\\4", bookmarks.get(0).questionId);
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AlertDialog report = submit(exam);
        // Q1 and Q4 are right, Q2 is wrong, and Q3 and Q5 are unanswered, giving 2 of 5. The
        // remark box still belongs to Q4, the question on screen.
        assertTrue(reportSummary(report), reportSummary(report).contains(">2/5"));
        assertTrue(html(exam, R.id.remark_box).contains("<b>Score:</b> 1/1 "));   // Q4's mark

        Attempt attempt = lastAttempt();
        assertEquals(2.0, attempt.score, 0);
        assertEquals("English", attempt.subjects);
        // The per-subject score is saved separately, so the wait polls until it holds this
        // attempt's 2.0.
        Idle.until(() -> AppDB.getInstance().getScoreDao().findByTagAndSubject("Exam Practice", "English") != null
                && AppDB.getInstance().getScoreDao().findByTagAndSubject("Exam Practice", "English").score == 2.0);
    }

    @Test
    public void mockExamPickedUnderTimeAndOptionsKeepsItsScore() {
        SubjectActivity subjects = openPaper(0);
        choose(subjects.findViewById(R.id.year_spinner), "2020");
        choose(subjects.findViewById(R.id.count_spinner), "5");
        subjects.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mode spinner is on the Time & Options page, so the first Start tap must come before
        // Mock is chosen.
        choose(subjects.findViewById(R.id.mode_spinner), "Mock");
        subjects.findViewById(R.id.start_button).performClick();
        ExamActivity exam = Launch.follow(subjects, ExamActivity.class);
        assertEquals(ExamConfig.ExamMode.Mock, AppState.session.examMode);

        tap(option(exam, 1));                       // Q1 huge: B "large", right
        submit(exam);
        Idle.until(() -> AppDB.getInstance().getScoreDao().findByTagAndSubject("Exam Practice", "English") != null
                && AppDB.getInstance().getScoreDao().findByTagAndSubject("Exam Practice", "English").score == 1.0);
    }

    @Test
    public void timeRunningOutUnderTheSubmitDialogStoresOneAttempt() {
        SubjectActivity subjects = openPaper(0);
        choose(subjects.findViewById(R.id.count_spinner), "5");
        subjects.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Ten minutes, so idling eleven minutes below runs the clock out.
        choose(subjects.findViewById(R.id.time_spinner), "00:10:00");
        subjects.findViewById(R.id.start_button).performClick();
        ExamActivity exam = Launch.follow(subjects, ExamActivity.class);
        int before = AppDB.getInstance().getRecordDao().getAllSnapshot().size();

        tap(exam.findViewById(R.id.submit_button));
        AlertDialog confirm = dialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));   // the clock runs out and submits the exam
        Idle.until(() -> dialog() != confirm);
        // Tapping the stale confirmation must not store a second attempt.
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));           // then the user confirms
        // Gives a duplicate save two seconds to appear, so it is caught before the count is
        // checked.
        long settled = System.currentTimeMillis() + 2000;
        Idle.until(() -> AppDB.getInstance().getRecordDao().getAllSnapshot().size() > before + 1 || System.currentTimeMillis() > settled);
        assertEquals(before + 1, AppDB.getInstance().getRecordDao().getAllSnapshot().size());
    }

    @Test
    public void randomDrawsFromEveryYearAndTheFreeLimitLeadsToActivation() {
        SubjectActivity subjects = openPaper(0);
        choose(subjects.findViewById(R.id.year_spinner), "RANDOM");
        choose(subjects.findViewById(R.id.count_spinner), "10");
        ExamActivity exam = start(subjects);
        assertEquals("1/10", questionNo(exam));
        List<String> years = new ArrayList<>();
        // Splitting a question id on the backslash gives the year at index 1; years are listed in
        // first-seen order.
        for (Question q : AppState.session.objectiveSet.getPaper("English").getQuestions())
            if (!years.contains(q.questionId.split("\\\\")[1])) years.add(q.questionId.split("\\\\")[1]);
        assertEquals("[2019, 2020]", years.toString());

        tap(gridCell(exam, 7));                     // past the free questions: the grid does not jump
        assertEquals("1/10", questionNo(exam));
        // Next works up to question 5. The sixth tap stays on 5 and shows the activation prompt
        // instead.
        for (int i = 0; i < 4; i++) tap(exam.findViewById(R.id.next_button));
        assertEquals("5/10", questionNo(exam));
        tap(exam.findViewById(R.id.next_button));
        assertEquals("5/10", questionNo(exam));
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the prompt starts the activation screen.
        assertEquals(ProActActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
        AlertDialog report = submit(exam);          // nothing answered
        assertTrue(reportSummary(report), reportSummary(report).contains(">0/10"));
        assertEquals(0.0, lastAttempt().score, 0);
    }

    @Test
    public void theoryAnswerIsMarkedAgainstTheModelAnswer() {
        ExamActivity exam = start(openPaper(1));
        assertEquals("Provide Your Answer", ((TextView) exam.findViewById(R.id.user_answer_title)).getText().toString());
        ((EditText) exam.findViewById(R.id.user_answer_box)).setText("A noun is a word used to name a person");

        tap(exam.findViewById(R.id.next_button));   // a first-time, not activated user has no further free theory question
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ProActActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());

        // 5 of the model answer's 8 words (the stop word "A" dropped), 3 of them missing (weight 2): cosine sqrt(5/17), times 2 marks
        AlertDialog report = submit(exam);
        // sqrt(5/17) is about 0.542, and times 2 marks that is about 1.085, shown as 1.08. The
        // report shows it against the paper's total of 9.
        assertTrue(html(exam, R.id.remark_box).contains("Score: 1.08/2.0"));
        assertTrue(reportSummary(report), reportSummary(report).contains(">1.08/9"));
        assertEquals(1.08, lastAttempt().score, 0);
    }

    @Test
    public void speechErrorOnTheEnginesThreadTurnsTheSpeakerOff() throws InterruptedException {
        ExamActivity exam = start(openPaper(0));
        ImageButton speaker = exam.findViewById(R.id.question_speech_box);
        // Taken from the most recent engine instance, which the exam screen shares with the home
        // screen.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);   // the engine the home screen opened is ready
        tap(speaker);
        assertTrue(engine.getLastSpokenText().startsWith("Question 1. "));
        // the engine's thread reports the start and then an error
        Thread thread = new Thread(() -> {
            engine.getUtteranceProgressListener().onStart("qualera");
            engine.getUtteranceProgressListener().onError("qualera");
        });
        thread.start();
        thread.join();
        // The listener runs on another thread, so the test expects the speaker change to be posted
        // to the main looper. Idling runs it before the tag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A null tag marks the speaker as turned off.
        assertEquals(null, speaker.getTag());
    }
}
