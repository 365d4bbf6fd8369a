/*
 * Robolectric tests for the study tools reached from the home screen: performance analysis,
 * question search, dictionary, score clustering, bookmarks, examiner's report and literature. Most
 * tests start from Launch.home and click a home card, then use Launch.follow to get the screen
 * that click started. practiceExam walks from the practice card to a running exam, which the
 * analysis and bookmark tests build on. Lists are measured and laid out by hand before rows are
 * read, and spinners are set through select so their posted callbacks run. Two tests call
 * Dictionary and ScoreStatistics directly with no screen.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;

import app.exam.Dictionary;
import app.exam.Repository;
import app.stats2.ScoreStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudyToolsTest {

    // home -> practice card -> the first paper -> default subjects -> start: the running exam
    private static ExamActivity practiceExam(StartActivity home) {
        // Each step clicks and then follows the screen the click started: paper list, subject
        // choice, then the exam itself.
        home.practiceCard.performClick();
        SelectExamActivity select = Launch.follow(home, SelectExamActivity.class);
        RecyclerView papers = select.findViewById(R.id.recyclerView);
        // A RecyclerView creates and binds its rows only during layout, so without measure and
        // layout getChildAt(0) would return null; measure(0, 0) passes unspecified specs and
        // layout gives a fixed 1000 by 2000 area.
        papers.measure(0, 0);
        papers.layout(0, 0, 1000, 2000);
        papers.getChildAt(0).performClick();
        SubjectActivity subjects = Launch.follow(select, SubjectActivity.class);
        subjects.findViewById(R.id.start_button).performClick();
        subjects.findViewById(R.id.start_button).performClick();
        return Launch.follow(subjects, ExamActivity.class);
    }

    private static void submit(ExamActivity exam) {
        // The submit button shows a confirmation dialog; the exam ends only when its positive
        // button is clicked.
        exam.findViewById(R.id.submit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void select(Spinner spinner, String item) {
        // Scans every item and selects each one whose text matches, so with duplicates the last
        // match wins and an unknown item leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        // Spinner selection listeners are posted, so the main looper is idled for the screen to
        // react to the new choice.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int countCharts(ViewGroup container, Class<?> type) {
        int n = 0;
        // Only direct children of the container are counted; a chart nested inside another view
        // group would be missed.
        for (int i = 0; i < container.getChildCount(); i++) if (type.isInstance(container.getChildAt(i))) n++;
        return n;
    }

    @Test
    public void performanceAnalysisSaysNoAttemptThenChartsTheSavedExams() {
        StartActivity home = Launch.home();
        home.analysisCard.performClick();
        AnalysisActivity empty = Launch.follow(home, AnalysisActivity.class);
        // With no saved exam the analysis screen must show its empty view and the no-attempt
        // message.
        Idle.until(() -> empty.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertTrue(Launch.texts(empty.findViewById(android.R.id.content)).contains("You have not taken any practice exam yet"));

        ExamActivity exam = practiceExam(home);
        submit(exam);
        // Submitting saves an exam record in the background; the test waits until the record table
        // holds exactly one row.
        Idle.until(() -> AppDB.getInstance().getRecordDao().getAllSnapshot().size() == 1);

        home.analysisCard.performClick();
        AnalysisActivity analysis = Launch.follow(home, AnalysisActivity.class);
        // Charts are added after the records load, so the test waits for the container to gain
        // children.
        Idle.until(() -> analysis.chartContainer.getChildCount() > 0);
        assertEquals(View.GONE, analysis.emptyView.getVisibility());
        // the exam had English only: one subject cluster and English's topic averages
        assertEquals("[Overall score] [Score (%) per exam] [Your subjects (%)] [English topics (%)] ",
                Launch.texts(analysis.chartContainer));
        // The container holds four titled sections; one line chart and two bar charts are expected
        // among its direct children.
        assertEquals(1, countCharts(analysis.chartContainer, LineChart.class));
        assertEquals(2, countCharts(analysis.chartContainer, BarChart.class));
    }

    @Test
    public void questionSearchListsMatchesAndKeepsTheActivationCheck() {
        StartActivity home = Launch.home();
        home.searchCard.performClick();
        QuestionSearchActivity search = Launch.follow(home, QuestionSearchActivity.class);
        // The subject must be chosen through select so the spinner's listener sees the change
        // before the search runs.
        select(search.subjectSpinner, "Mathematics");
        search.queryBox.setText("hypotenuse of triangles");
        search.findViewById(R.id.search_button).performClick();
        // The search runs in the background; the hidden progress bar marks its end.
        Idle.until(() -> search.progressBar.getVisibility() == View.GONE);
        // The query 'hypotenuse of triangles' matches two Mathematics questions.
        assertEquals("2 question(s) found", search.statusView.getText().toString());

        RecyclerView list = search.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // stemmed words: the hypotenuse question shares both, the interior-angles one only "triangle"
        assertEquals("[1] [Mathematics\\2019\\3] [Objective] [2] [Mathematics\\2019\\5] [Objective] ", Launch.texts(list));
        // The second row is the interior-angles question, and opening it while the app is not
        // activated shows the activation prompt instead of the question.
        View row = list.getChildAt(1);
        row.findViewById(R.id.click_layout).performClick();
        assertEquals("Please activate this app to view question",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void dictionaryLooksAWordUpInEveryBundledDictionary() {
        StartActivity home = Launch.home();
        home.dictionaryCard.performClick();
        DictionaryActivity dictionary = Launch.follow(home, DictionaryActivity.class);
        ((EditText) dictionary.findViewById(R.id.word_box)).setText("abate");
        dictionary.findViewById(R.id.search_button).performClick();
        // The search fills the title with the word in capitals and joins one entry per bundled
        // dictionary, each headed by its dictionary name and a CRLF.
        String meaning = dictionary.meaningBox.getText().toString();
        assertEquals("ABATE", dictionary.wordTitle.getText().toString());
        assertTrue(meaning, meaning.contains("General DICTIONARY\r\nTo become less intense")
                && meaning.contains("Literature DICTIONARY\r\nIn law, to put an end to a nuisance"));
        // The notice box is shown after a lookup.
        assertEquals(View.VISIBLE, dictionary.findViewById(R.id.notice_box).getVisibility());

        ((EditText) dictionary.findViewById(R.id.word_box)).setText("$5");
        dictionary.findViewById(R.id.search_button).performClick();
        meaning = dictionary.meaningBox.getText().toString();
        // A word found in no dictionary still gets a meaning text that quotes the input as typed,
        // here '$5'.
        assertTrue(meaning, meaning.contains("'$5'"));
    }

    @Test
    public void dictionarySuggestsNearMissesAndOpensOnlyAWordsWhileNotActivated() {
        Dictionary dictionary = Repository.getDictionary();
        StringBuilder found = new StringBuilder();
        // 'ADAMNT' is one letter short of 'ADAMANT'; the near match is written into the builder
        // and the meaning opens with a note naming both spellings.
        String meaning = dictionary.formatDictionaryMeaning("ADAMNT", true, found);
        assertEquals("ADAMANT", found.toString());
        assertTrue(meaning, meaning.startsWith("Note: 'ADAMNT' does not exist in my dictionary. It seems you intend to type 'ADAMANT'.")
                && meaning.contains("Refusing to be persuaded"));
        // With the second argument false the misspelling gets no suggestion and the result is
        // empty; 'ZEBRA' below is empty even with it true.
        assertEquals("", dictionary.formatDictionaryMeaning("ADAMNT", false, new StringBuilder()));
        assertEquals("", dictionary.formatDictionaryMeaning("ZEBRA", true, new StringBuilder()));

        // While not activated, a word outside the A words gets the activation message in place of
        // its definition.
        meaning = dictionary.formatDictionaryMeaning("CANDID", true, new StringBuilder());
        assertTrue(meaning, meaning.contains("You need to activate this app to view the meaning of 'CANDID'") && !meaning.contains("Truthful"));
    }

    @Test
    public void scoresClusterIntoStrongAverageAndWeak() {
        // LinkedHashMap keeps the input order Physics, English, Biology, Mathematics, so the
        // grouping cannot come from insertion order.
        Map<String, Double> scores = new LinkedHashMap<>();
        scores.put("Physics", 40d);
        scores.put("English", 92d);
        scores.put("Biology", 15d);
        scores.put("Mathematics", 88d);
        // 92 and 88 form the strong group, 40 stands alone as average and 15 alone as weak, each
        // group listed from highest score down.
        assertEquals("[[Pair{English 92.0}, Pair{Mathematics 88.0}], [Pair{Physics 40.0}], [Pair{Biology 15.0}]]",
                new ScoreStatistics("ada").clusterScores(scores).toString());
    }

    @Test
    public void bookmarksFromAnExamAreListedDeletedAndCleared() {
        StartActivity home = Launch.home();
        ExamActivity exam = practiceExam(home);
        // Bookmarks the first question, moves to the next and bookmarks that too, giving two
        // bookmarks from the same English 2019 paper.
        exam.findViewById(R.id.bookmark_button).performClick();
        exam.findViewById(R.id.next_button).performClick();
        exam.findViewById(R.id.bookmark_button).performClick();

        // The bookmarks screen is opened through the drawer menu item's identifier rather than a
        // home card.
        home.navigationView.getMenu().performIdentifierAction(R.id.bookmarksMenu, 0);
        BookmarkActivity bookmarks = Launch.follow(home, BookmarkActivity.class);
        RecyclerView list = bookmarks.findViewById(R.id.recyclerView);
        // Bookmarks load in the background, so the test waits for both before laying out the rows.
        Idle.until(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String texts = Launch.texts(list);
        assertTrue(texts, texts.contains("[UTME > Objective > English > 2019 > 1]") && texts.contains("[UTME > Objective > English > 2019 > 2]"));

        // delete the first row; deleting the last one left clears them all
        String deleted = Launch.texts(list.getChildAt(0).findViewById(R.id.bookmark_id));
        // The row's item menu opens a list dialog whose first entry deletes that bookmark.
        list.getChildAt(0).findViewById(R.id.item_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Idle.until(() -> list.getAdapter().getItemCount() == 1);
        // A fresh layout makes the list's children match the adapter after the deletion.
        list.layout(0, 0, 1000, 2000);
        assertFalse(Launch.texts(list).contains(deleted));
        // the row left opens its question
        View left = list.getChildAt(0);
        left.findViewById(R.id.upper_layer).performClick();
        String html = shadowOf((WebView) left.findViewById(R.id.bookmark_content)).getLastLoadDataWithBaseURL().data;
        // Which question stays depends on which row was deleted, so the expected HTML is chosen
        // from the remaining row's path: number 1 holds the rapid question, otherwise the generous
        // one.
        assertTrue(html, html.contains(Launch.texts(left).contains("> 1]") ? "nearest in meaning to <b>rapid</b>" : "opposite in meaning to <b>generous</b>"));

        // Deleting the remaining bookmark must leave the adapter with no items.
        list.getChildAt(0).findViewById(R.id.item_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Idle.until(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void examinersReportHidesTheObservationWhileNotActivated() {
        StartActivity home = Launch.home();
        home.examinerCard.performClick();
        ExaminerActivity examiner = Launch.follow(home, ExaminerActivity.class);
        // Subject and year are chosen before opening, and the report screen's title is derived
        // from the subject name.
        select(examiner.subjectSpinner, "English Language");
        select(examiner.yearSpinner, "2019");
        examiner.findViewById(R.id.open_button).performClick();
        ExaminerContentActivity report = Launch.follow(examiner, ExaminerContentActivity.class);
        Idle.until(() -> report.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("English Language Examiner's Report", report.getSupportActionBar().getTitle().toString());
        // The 2019 English report offers three questions in its spinner.
        assertEquals(3, report.questionSpinner.getCount());
        // Idling lets the report page load into the WebView before its last loaded HTML is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String html = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Please activate this app"));
        // Without activation the page shows the activation prompt and none of the observation
        // text.
        assertFalse(html, html.contains("OBSERVATION") || html.contains("lifted whole sentences"));
    }

    @Test
    public void literatureListsTheTextsAndOpensASummary() {
        StartActivity home = Launch.home();
        home.literatureCard.performClick();
        LiteratureActivity literature = Launch.follow(home, LiteratureActivity.class);
        RecyclerView list = literature.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        String texts = Launch.texts(list);
        // Rows show each text's title followed by its author.
        assertTrue(texts, texts.contains("[Things Fall Apart] [Chinua Achebe]") && texts.contains("[The Lion and the Jewel] [Wole Soyinka]"));

        list.getChildAt(0).performClick();
        // Clicking a row shows its summary in a dialog, read from the standard
        // android.R.id.message view.
        TextView summary = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(summary.getText().toString().startsWith("Okonkwo, a proud and hard-working wrestler"));
    }
}
