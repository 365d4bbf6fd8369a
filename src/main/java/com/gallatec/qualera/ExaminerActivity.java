package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.quiz.ContentList;
import app.quiz.Folder;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

// Picks a subject and a year of the examiners' report, shown by ExaminerContentActivity
public class ExaminerActivity extends BaseActivity
{
    /**
     * The first item's objective folder; subject positions index both subjectNames and subjects.
     */
    Folder reports;
    Spinner subjectSpinner, yearSpinner;

    @Override
    public String getScreenName() {
        return "examiner";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner);
        setupToolbar(AppConfig.replaceTokens("Examiners' Report"));
        subjectSpinner = findViewById(R.id.subjects);
        yearSpinner = findViewById(R.id.years);

        reports = new ContentList(AppConfig.repFolderPath, AppConfig.examName, true).first().objectiveFolder;
        // Attached before the subject adapter is set, so the first subject selection already fills
        // the year list.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Years are rebuilt from the chosen subject's subsets on every change, replacing
                // the previous list.
                yearSpinner.setAdapter(AppUtils.createListAdapter(ExaminerActivity.this,
                        NumberUtils.toList(reports.subjects[position].subsets)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        subjectSpinner.setAdapter(AppUtils.createListAdapter(this, NumberUtils.toList(reports.subjectNames)));

        findViewById(R.id.open_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExaminerActivity.this, ExaminerContentActivity.class);
                // Both spinners must hold a selection here; an empty list leaves getSelectedItem
                // null and this call throws.
                intent.putExtra("subject", subjectSpinner.getSelectedItem().toString());
                intent.putExtra("year", yearSpinner.getSelectedItem().toString());
                startActivity(intent);
            }
        });
    }
}
