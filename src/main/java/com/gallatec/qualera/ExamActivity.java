package com.gallatec.qualera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.ScoreReport;
import app.exam.ui.ExamFragment;

import com.google.android.material.tabs.TabLayout;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.AppDB;
import com.qualera.db.Attempt;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ExamActivity extends BaseActivity {

    private ExamSession session;
    private ViewPager viewPager;
    private Button submitButton;
    private final List<ExamFragment> pages = new ArrayList<>();
    /**
     * Bound to the main looper, so the ticker can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // the exam clock: one tick a second
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The clock stops for good once the session is finished.
            if (session.finished) return;
            session.remainingSeconds--;
            session.tick(ExamActivity.this);
            showTime();
            // When time runs out the exam is submitted without confirmation, and the tick is not
            // posted again.
            if (session.remainingSeconds <= 0) {
                submit();
                return;
            }
            // Each tick is scheduled a second after the previous one's work, not on a fixed beat.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public String getScreenName() {
        return "exam";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = AppState.session;
        // Without a session in AppState there is nothing to show, so the screen closes before any
        // layout is set.
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_exam);
        setupToolbar(session.paperName);

        AppState.prevButton = findViewById(R.id.prev_button);
        AppState.nextButton = findViewById(R.id.next_button);
        AppState.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        AppState.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });

        Button explanationButton = findViewById(R.id.explanation_button);
        // The explanation toggle exists only in Study mode.
        explanationButton.setVisibility(session.examMode == ExamConfig.ExamMode.Study ? View.VISIBLE : View.GONE);
        explanationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage().toggleExplanation();
            }
        });

        findViewById(R.id.bookmark_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.showBookmarkDialog(ExamActivity.this, session.buildBookmark());
            }
        });

        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSubmit();
            }
        });

        String[] subjects = session.getSubjects();
        // One page is made per subject, in the session's order, and getPageTitle reads the same
        // array.
        for (int i = 0; i < subjects.length; i++) {
            pages.add(ExamFragment.newInstance(i, subjects[i]));
        }
        viewPager = findViewById(R.id.viewpager);
        // Keeping every subject page alive lets submit() refresh them all; pages whose view is
        // gone are skipped there.
        viewPager.setOffscreenPageLimit(subjects.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return session.getSubjects()[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The session switches subject before the page redraws, so the page shows that
                // subject's current question.
                session.selectSubjectAt(position);
                currentPage().showQuestion();
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        showTime();
        // a Study session (a correction replay) has no clock to run down
        if (session.examMode != ExamConfig.ExamMode.Study) handler.postDelayed(ticker, 1000);
    }

    private ExamFragment currentPage() {
        return pages.get(viewPager.getCurrentItem());
    }

    private void move(int offset) {
        // The session moves first, and the page then redraws from it.
        session.advance(offset, this);
        currentPage().showQuestion();
    }

    private void showTime() {
        // Clamped so the clock never shows a negative time.
        getSupportActionBar().setSubtitle(NumberUtils.formatTime(Math.max(session.remainingSeconds, 0)));
    }

    private void confirmSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.submit_exam);
        builder.setMessage(R.string.submit_exam_confirm);
        builder.setPositiveButton(R.string.submit_exam, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void submit() {
        // Guards against a second submit, since both the timer and the button can call this.
        if (session.finished) return;
        // The ticker stops before finishing so that no tick runs afterwards.
        handler.removeCallbacks(ticker);
        session.finish();
        submitButton.setVisibility(View.GONE);
        final Attempt attempt = session.buildAttempt();
        for (ExamFragment page : pages) {
            if (page.getView() != null) page.refreshOptionStates();
        }
        // The report and the listener wait for the insert callback.
        Attempt.insert(attempt, new AppDB.Callback() {
            @Override
            public void onResult(Object result) {
                ScoreReport report = new ScoreReport(attempt);
                // Results are saved under "Exam Practice" only for plain practice, meaning no
                // listener and not Study mode.
                if (session.listener == null && session.examMode != ExamConfig.ExamMode.Study) report.saveResults("Exam Practice");
                session.notifyListener(report, attempt.id);
                // The screen may have closed while the insert ran, and then no dialog is shown.
                if (!isFinishing()) showReport(report);
            }
        });
    }

    private void showReport(final ScoreReport report) {
        View view = LayoutInflater.from(this).inflate(R.layout.exam_report, null);
        AppUtils.loadHtml(view.findViewById(R.id.summary_box), report.buildSummaryHtml());
        AppUtils.loadHtml(view.findViewById(R.id.topic_box), report.buildTopicHtml());
        final LinearLayout reportArea = view.findViewById(R.id.report_area);
        Spinner typeSpinner = view.findViewById(R.id.chart_type);
        List<String> types = new ArrayList<>();
        for (ScoreReport.ChartType type : ScoreReport.ChartType.values()) {
            types.add(type.toString().replace("_", " "));
        }
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, types));
        // Spinner positions match ChartType ordinals because the names come from values() in
        // order, and Table is preselected.
        typeSpinner.setSelection(ScoreReport.ChartType.Table.ordinal());
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                reportArea.removeAllViews();
                reportArea.addView(report.createView(ExamActivity.this, ScoreReport.ChartType.values()[position]));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exam_result);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok, null);
        builder.setNeutralButton(R.string.listen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NumberUtils.speak(report.buildFeedback(), null);
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Stops the clock and any speech started from the report dialog so neither outlives the
        // screen.
        handler.removeCallbacks(ticker);
        NumberUtils.stopSpeech();
        super.onDestroy();
    }
}
