/*
 * Robolectric tests that drive the career section from the home screen through its three tools:
 * the course recommender, the school adviser and the career guide. The recommender helpers fill
 * the O-level dialog and then the UTME dialog, press the search button, and wait for it to be
 * enabled again before the result dialog or course map is read. Each step that changes a selection
 * or presses a dialog button idles the main looper, so queued callbacks run before the next
 * assertion. Launch and Idle are shared test helpers, used here to open screens and to wait on
 * conditions.
 */
package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CareerTest {

    /**
     * Text that each school's details page must show while the app is not activated, whichever tab
     * is showing.
     */
    private static final String LOCKED = "You need to activate this app to view requirement or competitiveness.";

    private static CareerInstitutionActivity careerScreen() {
        StartActivity home = Launch.home();
        home.careerCard.performClick();
        return Launch.follow(home, CareerInstitutionActivity.class);
    }

    /**
     * Collects spinners depth first in child order, so index i is the i-th spinner on screen. fill
     * relies on this to pair each subject spinner with the grade spinner after it.
     */
    private static List<Spinner> spinners(View view, List<Spinner> found) {
        if (view instanceof Spinner) found.add((Spinner) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) spinners(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /**
     * Ticks every checkbox whose label equals caption exactly. It never unticks, and a caption
     * with no match is silently ignored.
     */
    private static void check(View view, String caption) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(caption)) ((CheckBox) view).setChecked(true);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), caption);
    }

    /**
     * Sets the selection on each item whose text matches, then idles so the spinner's selection
     * listener runs. A missing item leaves the selection unchanged, so only a later assertion
     * catches a misspelt item.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void okay() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView binds rows only during layout, so the list is measured and laid out in a tall
     * box before its texts are read.
     */
    private static String laidOutTexts(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return Launch.texts(list);
    }

    // recommender: O-level grades form (subject, grade pairs) and UTME subjects picker
    private static void fill(CareerInstitutionActivity career, String[] oLevel, String... utme) {
        // Section 0 holds the O-level form and section 1 the UTME picker. Each opens a dialog, and
        // okay closes it before the next one opens.
        career.findViewById(R.id.recommend_button).performClick();
        LinearLayout sections = career.findViewById(R.id.item_container);
        sections.getChildAt(0).findViewById(R.id.select_btn).performClick();
        List<Spinner> rows = spinners(dialogView(), new ArrayList<Spinner>());
        // oLevel alternates subject and grade, so it must have an even length, and the dialog must
        // show at least that many spinners.
        for (int i = 0; i < oLevel.length; i += 2) {
            select(rows.get(i), oLevel[i]);
            select(rows.get(i + 1), oLevel[i + 1]);
        }
        okay();
        sections.getChildAt(1).findViewById(R.id.select_btn).performClick();
        for (String subject : utme) check(dialogView(), subject);
        okay();
    }

    private static void recommend(CareerInstitutionActivity career, String[] oLevel, String... utme) {
        fill(career, oLevel, utme);
        View button = career.findViewById(R.id.recommend_btn);
        button.performClick();
        // The button becoming enabled again is taken as the end of the search.
        Idle.until(button::isEnabled);
    }

    @Test
    public void recommenderListsTheSchoolsOfACourseTheCandidateQualifiesFor() {
        CareerInstitutionActivity career = careerScreen();
        recommend(career, new String[]{"English Language", "A", "Mathematics", "B", "Economics", "B", "Government", "C", "Commerce", "C"},
                "Mathematics", "Economics", "Government");
        // The results dialog has three spinners, narrowed in order: institution type, faculty,
        // then course.
        List<Spinner> choice = spinners(dialogView(), new ArrayList<Spinner>());
        select(choice.get(0), "Universities");
        select(choice.get(1), "Management Sciences");
        select(choice.get(2), "Accounting");
        assertEquals("Accounting", ((TextView) career.findViewById(R.id.current_course_box)).getText().toString());
        String schools = laidOutTexts(career.findViewById(R.id.recyclerView));
        assertTrue(schools, schools.contains("[1. University of Lagos (UNILAG)]"));
        assertTrue(schools, schools.contains("[2. Lagos State University (LASU)]"));
        assertTrue(schools, schools.contains("[3. Covenant University (CU)]"));
    }

    @Test
    public void recommenderNeedsFiveOLevelSubjectsAndLeavesOutCoursesMissingACompulsorySubject() {
        CareerInstitutionActivity career = careerScreen();
        // Searching before anything is filled in must show the five-subject message.
        career.findViewById(R.id.recommend_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.texts(career.getWindow().getDecorView()).contains("[You must provide at least 5 O-Level subjects]"));

        // UTME fits them all, but no O-level Mathematics: Accounting, Economics and Law need it; Mass Communication does not
        recommend(career, new String[]{"English Language", "A", "Literature in English", "B", "Government", "B", "Economics", "C", "Geography", "C"},
                "Mathematics", "Literature in English", "Government", "Economics");
        // getCourseMap nests institution type, then faculty, then course, so a dropped course, or
        // a faculty left with no course, is checked by key.
        Map<String, ?> socialSciences = career.getCourseMap().get("Universities").get("Social Sciences");
        assertTrue(socialSciences.containsKey("Mass Communication"));
        assertFalse(socialSciences.containsKey("Economics"));
        assertFalse(career.getCourseMap().get("Universities").containsKey("Management Sciences"));
        assertFalse(career.getCourseMap().get("Universities").containsKey("Law"));
    }

    @Test
    public void leavingWhileASearchThatFindsNoCourseRunsIsSafe() throws InterruptedException {
        StartActivity home = Launch.home();
        home.careerCard.performClick();
        ActivityController<CareerInstitutionActivity> screen =
                Robolectric.buildActivity(CareerInstitutionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CareerInstitutionActivity career = screen.get();
        fill(career, new String[]{"English Language", "E", "Mathematics", "E", "Economics", "E", "Government", "E", "Commerce", "E"});
        career.findViewById(R.id.recommend_btn).performClick();
        // the search's result is queued, then the user backs out before it is shown
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();   // the result arrives on the closed screen without a crash
    }

    private static RecyclerView advise(String course) {
        CareerInstitutionActivity career = careerScreen();
        career.findViewById(R.id.adviser_button).performClick();
        SchoolAdviserActivity adviser = Launch.follow(career, SchoolAdviserActivity.class);
        // The course spinner is created after the screen loads, so the selection waits until it
        // exists.
        Idle.until(() -> adviser.courseSpinner != null);
        select(adviser.degreeSpinner, "Universities");
        select(adviser.courseSpinner, course);
        adviser.findViewById(R.id.get_advice).performClick();
        // Results appear on a second page. The wait detects the adapter being set once the advice
        // is ready.
        RecyclerView list = adviser.secondPage.findViewById(R.id.recyclerView);
        Idle.until(() -> list.getAdapter() != null);
        assertEquals(course, ((Toolbar) adviser.findViewById(R.id.toolbar)).getSubtitle().toString());
        return list;
    }

    @Test
    public void adviserRanksTheSchoolsOfACourse() {
        String schools = laidOutTexts(advise("Accounting"));
        // Each school row is followed by its Show Requirements button, so startsWith also checks
        // the rank order.
        assertTrue(schools, schools.startsWith("[1. University of Lagos (UNILAG)] [Show Requirements] "
                + "[2. Lagos State University (LASU)] [Show Requirements] [3. Covenant University (CU)] [Show Requirements]"));
    }

    @Test
    public void schoolDetailsStayLockedWhileNotActivated() {
        // The test expects activation to be off here; the rest of the test depends on it.
        assertFalse(AppConfig.isActivated());
        RecyclerView list = advise("Computer Science");
        String schools = laidOutTexts(list);
        assertTrue(schools, schools.contains("[3. Lagos State University (LASU)]")); // lowest competitive level: ranked last
        // Only rows laid out as children are checked. Each must show the locked text both before
        // and after its toggle is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            WebView details = row.findViewById(R.id.school_details);
            assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains(LOCKED));
            row.findViewById(R.id.details_toggle).performClick();
            assertEquals("Show Competitiveness", ((TextView) row.findViewById(R.id.details_toggle)).getText().toString());
            assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains(LOCKED));
        }
    }

    @Test
    public void careerGuideShowsTheChosenCareer() {
        CareerInstitutionActivity career = careerScreen();
        career.findViewById(R.id.guide_button).performClick();
        select((Spinner) career.findViewById(R.id.career_select), "Lawyer");
        String summary = ((TextView) career.findViewById(R.id.career_summary)).getText().toString();
        assertTrue(summary, summary.startsWith("FACULTY: Law\n\nINTRODUCTION\n\nLawyers advise clients"));
        assertTrue(summary, summary.contains("ADDITIONAL QUALIFICATIONS\n\nLaw School and call to the Bar."));
        // The guide shows its text in place, with the fragment container hidden.
        assertEquals(View.GONE, career.findViewById(R.id.fragment_container).getVisibility());
    }
}
