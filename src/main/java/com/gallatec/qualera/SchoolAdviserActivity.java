/*
 * A two-page course adviser screen. Page 0 lets the user pick a degree category, optionally narrow
 * the courses by starting letter, and pick a course; page 1 lists the schools for that course.
 * Both pages are inflated once in onCreate and placed in a pager that cannot be swiped, and
 * showPage drives navigation by storing currentPage before loading what the page needs. The course
 * map is loaded once by a background task, whose result wires up the three spinners and the advice
 * button. That button disables itself and calls showPage(1); the catalog listener then fills the
 * list, re-enables the button and moves the pager.
 */
package com.gallatec.qualera;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.career.CourseRequirement;
import app.career.SchoolCatalog;
import app.exam.Dictionary;
import app.exam.Repository;
import app.exam.ui.SchoolAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.CustomViewPager;
import com.qualera.gen.ItemListener;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.PageTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class SchoolAdviserActivity extends BaseActivity {
    /**
     * Maps each degree label to its course names and is filled only by CourseLoadTask. Null means
     * not loaded yet, and loadCourses tests that to avoid reloading on a return to page 0.
     */
    LinkedHashMap<String, ArrayList<String>> coursesByDegree = null;
    private ProgressBar progressBar;
    /**
     * Assigned only in CourseLoadTask.onPostExecute, so both stay null until the course map has
     * loaded.
     */
    Spinner courseSpinner, degreeSpinner;
    private CustomViewPager viewPager;
    private CoursePagerAdapter pagerAdapter;
    /**
     * Inflated once in onCreate and returned by the pager adapter for positions 0 and 1 on every
     * call.
     */
    View firstPage, secondPage;

    /**
     * Index of the page being shown. It is set before any loading starts, so the catalog callback
     * and onBackPressed both see the target page.
     */
    int currentPage = 0;

    /**
     * The page number is stored first because both loaders move the pager to currentPage.
     * loadCourses does this at once, and the catalog listener does it only after results arrive.
     * Values other than 0 or 1 only update the field.
     */
    private void showPage(int pageNumber) {
        currentPage = pageNumber;
        if (pageNumber == 0) {
            loadCourses();
        } else if (pageNumber == 1) {
            showResultsPage();
        }
    }

    /**
     * Clears the subtitle that page 1 sets and switches the pager right away. The task runs only
     * while coursesByDegree is null, so a user coming back from page 1 keeps the spinner
     * selections.
     */
    private void loadCourses() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setSubtitle("");
        viewPager.setCurrentItem(currentPage);
        if (coursesByDegree != null) return;
        progressBar.setVisibility(View.VISIBLE);
        CourseLoadTask courseLoadTask = new CourseLoadTask();
        // Gives the task the context that its list adapters are built with.
        courseLoadTask.context = SchoolAdviserActivity.this;
        courseLoadTask.execute();
    }

    private void showResultsPage() {
        RecyclerView recyclerView = secondPage.findViewById(R.id.recyclerView);
        populateResults(recyclerView);
    }

    /**
     * Reads the selected degree and course up front and shows the progress bar. It then asks
     * Repository for that degree's catalog; the list, subtitle and page switch happen only in the
     * listener. Until the catalog arrives, page 0 stays visible under the progress bar.
     */
    private void populateResults(final RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String degree = degreeSpinner.getSelectedItem().toString();
        final String course = courseSpinner.getSelectedItem().toString();
        final Context activity = this;
        ItemListener catalogListener = new ItemListener() {
            @Override
            public void onSchoolCatalogLoaded(SchoolCatalog catalog) {

                List<CourseRequirement> records = catalog.findCourses(course, true);
                // Adds up candidates over the returned records; for example, records with 120 and
                // 80 candidates give 200.
                int totalApplicants = 0;
                for (CourseRequirement courseRequirement : records) {
                    totalApplicants += courseRequirement.candidates;
                }
                String message = String.format("Total number of applicants: %s", NumberUtils.formatNumber(totalApplicants));
                SchoolAdapter schoolAdapter = new SchoolAdapter(records, activity);

                recyclerView.setAdapter(schoolAdapter);
                progressBar.setVisibility(View.GONE);
                // Re-enables the button that the click handler disabled, so advice can be
                // requested again after going back.
                firstPage.findViewById(R.id.get_advice).setEnabled(true);
                Toolbar toolbar = findViewById(R.id.toolbar);
                toolbar.setSubtitle(courseSpinner.getSelectedItem().toString());
                // currentPage is 1 here, because showPage set it before the load began.
                viewPager.setCurrentItem(currentPage);
            }

            @Override
            public void onDictionaryLoaded(Dictionary dictionary) {

            }
        };

        progressBar.setVisibility(View.VISIBLE);

        // The selected degree label is turned into a catalog type before the load.
        Repository.loadSchoolCatalog(SchoolCatalog.typeFromLabel(degree), catalogListener);
    }

    @Override
    public String getScreenName() {
        return "school_finder";
    }

    /**
     * Clearing the scroll flags keeps the toolbar from scrolling away. The navigation icon is
     * routed to onBackPressed, so the toolbar arrow steps back page by page like the system back
     * key.
     */
    @Override
    protected void setupToolbar(String title) {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params =
                (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // On page 0 the activity closes; otherwise currentPage is decremented and page 0 is shown
        // again, which only moves the pager because the courses are already loaded.
        if (this.currentPage == 0) {
            finish();
        } else {
            showPage(--currentPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_adviser);
        progressBar = findViewById(R.id.progress_bar);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so full-size layout params are set explicitly.
        firstPage = inflater.inflate(R.layout.school_adviser_page1, null);
        firstPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        secondPage = inflater.inflate(R.layout.school_adviser_page2, null);
        secondPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setupToolbar(getString(R.string.school_adviser_name));

        viewPager = findViewById(R.id.viewpager);
        viewPager.setPageTransformer(true, new PageTransformer());
        pagerAdapter = new CoursePagerAdapter();
        // Pages change only through showPage, never by swiping.
        viewPager.setPagingEnabled(false);

        viewPager.setAdapter(pagerAdapter);
        // Triggers the first course load.
        showPage(0);

    }

    /**
     * Serves the two pre-inflated views. instantiateItem adds the chosen view to the container and
     * returns the view itself as the page key, and isViewFromObject matches by identity.
     */
    class CoursePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Page 0 selects the course, page 1 lists the schools.
            return 2;
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = firstPage;
                    break;
                case 1:
                    view = secondPage;
                    break;
            }

            collection.addView(view);
            return view;
        }


        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == ((View) object);
        }

    }

    /**
     * Loads the degree-to-courses map off the main thread. Any exception becomes null, and then
     * only the progress bar is hidden, so coursesByDegree stays null and a later loadCourses call
     * tries again.
     */
    private class CourseLoadTask extends AsyncTask<String, Void, LinkedHashMap<String, ArrayList<String>>> {

        public Context context;

        @Override
        protected LinkedHashMap<String, ArrayList<String>> doInBackground(String... params) {
            try {
                return SchoolCatalog.loadSubjectMap();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(LinkedHashMap<String, ArrayList<String>> result) {
            if (result == null) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Stored before the listeners are attached, because every listener reads it.
            coursesByDegree = result;
            degreeSpinner = firstPage.findViewById(R.id.degree_category_select);
            final TextView totalCourse = firstPage.findViewById(R.id.total_course);
            final Spinner filterSelect = firstPage.findViewById(R.id.filter_select);
            List<String> letters = NumberUtils.toList(getResources().getStringArray(R.array.letters_array));
            // A placeholder at position 0, so the filter listener treats pos 0 as no filter and
            // the real letters start at 1.
            letters.add(0, "-- Select Starting Letter --");
            filterSelect.setAdapter(AppUtils.createListAdapter(context, letters));
            courseSpinner = firstPage.findViewById(R.id.course_select);
            final View getAdviceButton = firstPage.findViewById(R.id.get_advice);
            // The degree entries are the map keys in the map's insertion order.
            ArrayAdapter<String> degreeAdapter = AppUtils.createListAdapter(context, NumberUtils.toList(coursesByDegree.keySet()));
            degreeSpinner.setAdapter(degreeAdapter);
            degreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String degree = degreeSpinner.getSelectedItem().toString();
                    ArrayList<String> courses = coursesByDegree.get(degree);
                    // Sorts the list inside the map in place, so the filter listener sees the same
                    // order.
                    Collections.sort(courses);
                    ArrayAdapter<String> adapter = AppUtils.createListAdapter(context, courses);
                    // Shows how many courses the degree has, e.g. "Total: " followed by the
                    // formatted count of the adapter's entries.
                    totalCourse.setText("Total: " + NumberUtils.formatNumber(adapter.getCount()));
                    courseSpinner.setAdapter(adapter);
                    // Puts the filter back on its placeholder so a letter chosen for the previous
                    // degree does not appear to apply.
                    filterSelect.setSelection(0);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            filterSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    String degree = degreeSpinner.getSelectedItem().toString();
                    ArrayList<String> courses = coursesByDegree.get(degree);
                    Collections.sort(courses);
                    ArrayAdapter<String> adapter;
                    if (pos == 0) {
                        adapter = AppUtils.createListAdapter(context, courses);
                    } else {
                        String letter = filterSelect.getSelectedItem().toString();
                        List<String> filteredList = new ArrayList<>();
                        for (String course : courses) {
                            // The course is upper-cased before the prefix test: with letter "B",
                            // "biochemistry" becomes "BIOCHEMISTRY" and matches.
                            if (course.toUpperCase().startsWith(letter)) {
                                filteredList.add(course);
                            }
                        }
                        // If nothing matches, the full list is kept and a snackbar explains why,
                        // so the course spinner never ends up empty.
                        if (filteredList.size() > 0) {
                            adapter = AppUtils.createListAdapter(context, filteredList);
                        } else {
                            adapter = AppUtils.createListAdapter(context, courses);
                            Snackbar.make(viewPager, "No course starts with " + letter, Snackbar.LENGTH_LONG).show();
                        }

                    }
                    courseSpinner.setAdapter(adapter);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            getAdviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays disabled until the catalog listener re-enables it, which blocks repeat
                    // taps while loading.
                    getAdviceButton.setEnabled(false);
                    showPage(1);
                }
            });

            // Selecting the first degree fires the degree listener, which fills the course
            // spinner.
            degreeSpinner.setSelection(0);
            progressBar.setVisibility(View.GONE);
        }
    }


}
