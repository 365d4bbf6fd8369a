package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.exam.ChartFactory;
import app.exam.ChartStyle;
import app.exam.HistoryViewModel;
import app.stats2.ScoreStatistics;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.User;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends BaseActivity
{
    LinearLayout chartContainer;
    TextView emptyView;
    View progressBar;

    private interface StatisticsCallback {
        void onResult(ScoreStatistics statistics);
    }

    // ScoreStatistics reads the saved attempts from the database, so it is built off the main thread
    private static class StatisticsLoader extends AsyncTask<Void, Void, ScoreStatistics> {
        StatisticsCallback callback;

        /**
         * A static nested class keeps no reference to the activity, so results reach it only
         * through the callback.
         */
        public StatisticsLoader(StatisticsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected ScoreStatistics doInBackground(Void... voids) {
            return new ScoreStatistics(User.getCurrent().username);
        }

        @Override
        protected void onPostExecute(ScoreStatistics statistics) {
            // onPostExecute runs on the main thread, so the callback may update views.
            callback.onResult(statistics);
        }
    }

    private void addChart(String title, View chart) {
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setPadding(0, 24, 0, 8);
        chartContainer.addView(titleView);
        // This is 250 dp in pixels, so at density 2.0 the chart is 500 px high.
        int height = (int) (250 * getResources().getDisplayMetrics().density);
        chartContainer.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    private View createBarChart(ChartFactory factory, List<Pair<String, Double>> scores, String title) {
        List<String> labels = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for(Pair<String, Double> score : scores) {
            // topic keys may carry their parents before ":"
            String[] parts = score.first.split(":");
            // "Physics:Optics" is labelled "Optics", and a key without ":" is kept whole.
            labels.add(parts[parts.length - 1]);
            values.add(score.second);
        }
        return factory.createBarChart(NumberUtils.toDoubleArray(values), NumberUtils.toStringArray(labels), title);
    }

    void showStatistics(ScoreStatistics statistics) {
        progressBar.setVisibility(View.GONE);
        // This runs again on every history change, so the old charts are cleared first.
        chartContainer.removeAllViews();
        // With no saved attempts only the empty view shows.
        if(!statistics.hasRecords()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        ChartFactory factory = new ChartFactory(this);

        // score of every practice exam, in percent
        Pair<List<Double>, List<Double>> series = statistics.getSessionSeries(2);
        addChart("Overall score", factory.createProgressChart(statistics.getScorePercent(), statistics.formatPercent()));
        addChart("Score (%) per exam", factory.createLineChartSingle(NumberUtils.toDoubleArray(series.second),
                NumberUtils.toDoubleArray(series.first), "Score (%)", null, "", new ChartStyle()));

        // subject averages clustered from the strongest to the weakest
        List<List<Pair<String, Double>>> clusters = statistics.getAverageScores(2);
        // There is one name per cluster: three clusters read Strong, Average and Weak, two read
        // Strong and Weak, and otherwise a single "Your" is used.
        String[] names = clusters.size() == 3 ? new String[]{"Strong", "Average", "Weak"}
                : clusters.size() == 2 ? new String[]{"Strong", "Weak"} : new String[]{"Your"};
        for(int i = 0; i < clusters.size(); i++) {
            addChart(names[i] + " subjects (%)", createBarChart(factory, clusters.get(i), "Average score (%)"));
        }

        // topic averages of each subject
        for(String subject : statistics.getTopics()) {
            List<Pair<String, Double>> topics = new ArrayList<>();
            // A subject's topic clusters are merged into one chart.
            for(List<Pair<String, Double>> cluster : statistics.getTopicAverages(subject, 2)) {
                topics.addAll(cluster);
            }
            // Subjects with no topic averages get no chart.
            if(topics.size() > 0) {
                addChart(subject + " topics (%)", createBarChart(factory, topics, "Average score (%)"));
            }
        }
    }

    @Override
    public String getScreenName() {
        return "performance_analysis";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        setupToolbar(getString(R.string.performance_analysis_title));
        chartContainer = findViewById(R.id.chart_container);
        emptyView = findViewById(R.id.empty_view);
        progressBar = findViewById(R.id.progress_bar);

        final StatisticsCallback callback = new StatisticsCallback() {
            @Override
            public void onResult(ScoreStatistics statistics) {
                showStatistics(statistics);
            }
        };
        // reload whenever the saved attempts change
        HistoryViewModel viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);
        // Each change of the saved attempts starts a new loader, and the spinner shows until
        // showStatistics hides it.
        viewModel.getHistory().observe(this, attempts -> {
            progressBar.setVisibility(View.VISIBLE);
            new StatisticsLoader(callback).execute();
        });
    }
}
