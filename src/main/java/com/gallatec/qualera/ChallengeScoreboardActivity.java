package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenge.ScoreboardViewModel;
import app.exam.Repository;
import app.exam.ui.LeaderboardAdapter;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.List;

// A challenge round's ranked scoreboard (extra "round"): the aggregate or one subject
public class ChallengeScoreboardActivity extends BaseActivity
{
    RecyclerView recyclerView;
    TextView rankView, messageView;
    ProgressBar progressBar;
    Spinner subjectSpinner;
    LeaderboardAdapter adapter;
    ScoreboardViewModel viewModel;
    int round;

    @Override
    public String getScreenName() {
        return "challenge_scoreboard";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_scoreboard);
        // Defaults to round 1 when the extra is missing.
        round = getIntent().getIntExtra("round", 1);
        setupToolbar(getString(R.string.scoreboard_name) + ": Round " + round);
        recyclerView = findViewById(R.id.recyclerView);
        rankView = findViewById(R.id.rank_view);
        messageView = findViewById(R.id.message_view);
        progressBar = findViewById(R.id.progress_bar);
        subjectSpinner = findViewById(R.id.subject);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaderboardAdapter(new ArrayList<>(), this, () -> 0, true);
        recyclerView.setAdapter(adapter);

        viewModel = ViewModelProviders.of(this).get(ScoreboardViewModel.class);
        viewModel.getScores().observe(this, scores -> {
            // Rank 0 means the user has no rank, and it shows as "--".
            rankView.setText(viewModel.getRank() == 0 ? "Your Rank: --" : "Your Rank: " + viewModel.getRank());
            adapter.replaceItems(scores);
        });
        viewModel.getLoading().observe(this, loading -> {progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);});
        viewModel.getError().observe(this, error -> {
            messageView.setText(viewModel.getMessage());
            // The message is shown only while the error flag is true.
            messageView.setVisibility(error ? View.VISIBLE : View.GONE);
        });

        // This is a copy, so adding "Aggregate" leaves the mock exam's subject list untouched.
        List<String> subjects = new ArrayList<>(Repository.getMockExam().subjects);
        // "Aggregate" takes position 0 and shifts the subjects by one, and load() gets "__ALL__"
        // for it.
        subjects.add(0, "Aggregate");
        subjectSpinner.setAdapter(AppUtils.createListAdapter(this, subjects));
        // A Spinner reports its initial selection too, so this listener makes the first load.
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.load(round, position == 0 ? "__ALL__" : subjectSpinner.getSelectedItem().toString(), "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
