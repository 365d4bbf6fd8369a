package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.career.CareerGuide;
import app.career.CourseRequirement;
import app.career.EligibilityRules;
import app.career.RecommendCourseFragment;
import app.career.RecommendCoursesFragment;
import app.career.RecommendHost;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;

import java.util.LinkedHashMap;
import java.util.List;

// career hub: course recommender, school adviser and career guide
public class CareerInstitutionActivity extends BaseActivity implements RecommendHost {
    /**
     * The profile and courseMap are shared with the fragments through RecommendHost. courseMap has
     * three levels of keys above each requirement list, and LinkedHashMap keeps the order the keys
     * were added.
     */
    EligibilityRules profile = new EligibilityRules();
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> courseMap = new LinkedHashMap<>();
    CareerGuide careerGuide;
    View guideBox, fragmentContainer;

    @Override
    public String getScreenName() {
        return "career_institution";
    }

    @Override
    public EligibilityRules getProfile() {
        return profile;
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> getCourseMap() {
        return courseMap;
    }

    @Override
    public void showResults(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> items) {
        // Stored before the new fragment is created, so it finds these results through
        // getCourseMap().
        courseMap = items;
        // Because this is on the back stack, Back returns to the previous fragment instead of
        // closing the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new RecommendCourseFragment())
                .addToBackStack(null)
                .commit();
    }

    private void showRecommender() {
        // The recommender and the guide share the screen, and exactly one of them is visible.
        guideBox.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    private void showCareerGuide() {
        fragmentContainer.setVisibility(View.GONE);
        guideBox.setVisibility(View.VISIBLE);
        // The guide and its spinner are set up once, and later calls only switch visibility.
        if (careerGuide != null) return;
        careerGuide = new CareerGuide();
        final Spinner careerSpinner = findViewById(R.id.career_select);
        final TextView summaryView = findViewById(R.id.career_summary);
        careerSpinner.setAdapter(AppUtils.createListAdapter(this, careerGuide.getNames()));
        careerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The summary is looked up by the selected name, not by position.
                summaryView.setText(careerGuide.buildSummary(careerSpinner.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_institution);
        setupToolbar(getString(R.string.career_and_institutions));
        guideBox = findViewById(R.id.career_guide_box);
        fragmentContainer = findViewById(R.id.fragment_container);

        findViewById(R.id.recommend_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecommender();
            }
        });
        findViewById(R.id.adviser_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CareerInstitutionActivity.this, SchoolAdviserActivity.class));
            }
        });
        findViewById(R.id.guide_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCareerGuide();
            }
        });

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new RecommendCoursesFragment())
                    .commit();
        }
    }
}
