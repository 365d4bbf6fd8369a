/*
 * Lists the exams the user can choose from. The config is loaded once in onCreate, and the list is
 * rebuilt there and on each onResume from AppConfig.holdValues, with one entry per value or two
 * when that exam has both sets. If holdValues is null, the activity closes.
 */
package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exam.ExamConfig;
import app.exam.ui.ExamListAdapter;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SelectExamActivity extends BaseActivity {
    private ExamListAdapter examAdapter;
    RecyclerView examList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_exam);
        AppConfig.loadConfig();
        populateExams();
        // The title depends on the short product name ignoring case: "PUTME" or "putme" gives
        // select_institution, and anything else gives select_exam.
        setupToolbar(getString(AppConfig.productShortName.toLowerCase().equals("putme") ? R.string.select_institution : R.string.select_exam));

    }

    @Override
    public void onResume() {
        super.onResume();
        populateExams();
    }

    @Override
    public String getScreenName() {
        return "select_exam";
    }

    private void populateExams() {
        examList = findViewById(R.id.recyclerView);
        examList.setLayoutManager(new LinearLayoutManager(this));

        // With no values to list, the screen finishes instead of showing an empty list.
        if (AppConfig.holdValues == null) {
            finish();
            return;
        }
        List<ExamConfig> dispExams = new ArrayList<>();
        for (String s : AppConfig.holdValues) {
            final ExamConfig configs = (new ExamConfig(this, s));
            if (configs.hasBothSets()) {
                // Both paper types get their own entry.
                configs.paperType = 1;
                dispExams.add(configs);
                // A separate instance is needed so the two entries do not share one paperType
                // field.
                ExamConfig objective = new ExamConfig(this, s);
                objective.paperType = 2;
                dispExams.add(objective);
            } else {
                // With a single set, the paper type is 1 when an objective set exists and 2
                // otherwise.
                if (configs.hasObjective()) {
                    configs.paperType = 1;
                } else {
                    configs.paperType = 2;
                }
                dispExams.add(configs);
            }

        }

        examAdapter = new ExamListAdapter(dispExams, this);
        examList.setAdapter(examAdapter);


    }

}
