/*
 * Shows one subject's examiner report for a chosen section, one question at a time in a WebView.
 * onCreate reads the subject and section from the intent, shows the progress bar and starts
 * ReportLoader. ReportLoader builds a Deck on a background thread and hands it back through
 * ReportCallback to showReport. showReport stores the deck, fills the question spinner with labels
 * in deck order and hides the progress bar. Each spinner selection then calls
 * showSelectedQuestion, which reads the stored deck. That means report must be assigned before the
 * spinner has an adapter.
 */
package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.quiz.ContentList;
import app.quiz.Deck;
import app.quiz.Question;
import app.quiz.Subject;

import com.google.android.material.appbar.AppBarLayout;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ExaminerContentActivity extends BaseActivity {
    /**
     * Deck being shown. It is null until showReport runs, and showSelectedQuestion dereferences it
     * on every spinner selection.
     */
    Deck report;
    WebView webView;
    Spinner questionSpinner;

    /**
     * Carries the finished Deck from ReportLoader.onPostExecute, which runs on the UI thread, back
     * to the activity.
     */
    private interface ReportCallback {
        void onResult(Deck report);
    }

    private void setupToolbar(String title, String subtitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();

        // Zero scroll flags keep the toolbar pinned rather than letting it scroll off with the
        // content.
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow closes this screen, the same as finishing the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Turns an HTML fragment into a complete document whose body sets the font family and a 16px
     * size.
     */
    private String wrapHtml(String question) {
        return "<html><head></head><body style='font-family:calibre;font-size:16px;'>" + question + "</body></html>";
    }

    /**
     * Picks the body for the selected question. A question with no explanation shows only its
     * text. With an explanation and an activated app, a QUESTION heading and rule come first, then
     * the text, then an OBSERVATION heading, rule and explanation. With an explanation but no
     * activation, a styled notice asking for activation replaces the question entirely.
     */
    void showSelectedQuestion() {
        // Spinner positions match deck indexes because showReport builds the labels by iterating
        // the same question list in order.
        Question q = report.getQuestions().get(questionSpinner.getSelectedItemPosition());
        String body;

        if (!q.hasExplanation()) {
            body = q.text;
        } else if(AppConfig.isActivated()) {
            body = "QUESTION".toUpperCase() + "<hr>" + q.text + "<br><br>" + "OBSERVATION".toUpperCase() +
                    "<hr>" + q.explanation;
        } else {
            body = "<div style='background:#ff6600;padding:10px;margin:20px;color:white;font-size:18px;font-family:calibre;'>Please activate this app to view question</div>";
        }
        AppUtils.loadHtml(webView, wrapHtml(body));
    }

    /**
     * AsyncTask that loads the report off the UI thread. It takes the subject first and the
     * section second, and delivers the Deck to its callback.
     */
    private static class ReportLoader extends AsyncTask<String, Void, Deck> {
        ReportCallback callback;

        public ReportLoader(ReportCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Deck doInBackground(String... args) {
            String subject = args[0];
            String section = args[1];
            // Reads the content list from the configured folder and exam name, then takes the
            // subject from the first entry's objective folder.
            ContentList list = new ContentList(AppConfig.repFolderPath, AppConfig.examName, true);
            Subject model = list.first().objectiveFolder.getSubject(subject);

            // The subject is marked active and narrowed to the requested section before the Deck
            // is built from it.
            model.active = true;
            model.setSelectedSubset(section);
            return new Deck(model, false, false, false);
        }

        @Override
        protected void onPostExecute(Deck deck) {
            callback.onResult(deck);
        }
    }

    /**
     * Stores the loaded deck and turns each question id into a spinner label.
     */
    void showReport(Deck report) {
        this.report = report;
        List<String> labels = new ArrayList();

        for(Question q : report.getQuestions()) {
            // Label is the id path without its first two segments
            List parts = NumberUtils.toList(q.id.split("\\\\|/"));

            // For an id "a/b/c\d", splitting on either slash gives a, b, c, d. subList(2) keeps c
            // and d, so the label becomes "c\d". An id with fewer than two segments makes subList
            // throw.
            labels.add(NumberUtils.join(parts.subList(2, parts.size()), "\\"));
        }
        // The adapter is set only after report is assigned, so any selection reported from now on
        // finds a deck to read.
        questionSpinner.setAdapter(AppUtils.createListAdapter(this, labels));
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    @Override
    public String getScreenName() {
        return "examiner_report";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examiner_content);

        questionSpinner = findViewById(R.id.questions);
        webView = findViewById(R.id.webview);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                showSelectedQuestion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        String subject = getIntent().getStringExtra("subject");
        String section = getIntent().getStringExtra("year");

        ReportCallback callback = new ReportCallback() {
            @Override
            public void onResult(Deck report) {
                showReport(report);
            }
        };

        // The progress bar stays visible until showReport hides it once loading finishes.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        new ReportLoader(callback).execute(new String[]{subject, section});
        // The toolbar title names the subject and the subtitle shows the section taken from the
        // "year" extra.
        setupToolbar(subject + " Examiner's Report", section);
    }
}
