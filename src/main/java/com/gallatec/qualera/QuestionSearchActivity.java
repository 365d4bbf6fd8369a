package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quiz.Question;
import app.search.QuestionSearchAdapter;
import app.search.QuestionSearcher;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HeaderOffset;

import java.util.ArrayList;
import java.util.List;

public class QuestionSearchActivity extends BaseActivity
{
    QuestionSearcher searcher;
    QuestionSearchAdapter adapter;
    Spinner subjectSpinner, scopeSpinner;
    EditText queryBox;
    TextView statusView;
    View headerContainer, progressBar;

    /**
     * Arguments go in the order subject, scope, query; results are read back from
     * searcher.results.
     */
    void search() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText("");
        new QuestionSearcher.SearchTask(searcher, new QuestionSearcher.SearchListener() {
            @Override
            public void onComplete(boolean found) {
                // Runs when the task completes; the whole list is replaced, never appended to.
                progressBar.setVisibility(View.GONE);
                // row 0 is the adapter's header spacer
                List<Question> items = new ArrayList<>();
                items.add(null);
                items.addAll(searcher.results);
                adapter.updateItems(items);
                // The count excludes the header row, so it matches the questions actually listed.
                statusView.setText(found ? searcher.results.size() + " question(s) found" : "No question found");
            }
        }).execute(subjectSpinner.getSelectedItem().toString(), scopeSpinner.getSelectedItem().toString(),
                queryBox.getText().toString());
    }

    @Override
    public String getScreenName() {
        return "question_search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_search);
        setupToolbar(getString(R.string.search_title));
        headerContainer = findViewById(R.id.header_container);
        progressBar = findViewById(R.id.progress_bar);
        subjectSpinner = findViewById(R.id.subjects);
        scopeSpinner = findViewById(R.id.scopes);
        queryBox = findViewById(R.id.query_box);
        statusView = findViewById(R.id.status_view);

        searcher = new QuestionSearcher();
        subjectSpinner.setAdapter(AppUtils.createListAdapter(this, searcher.getSubjects()));
        scopeSpinner.setAdapter(AppUtils.createListAdapter(this, searcher.getScopes()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The offset is read at call time, so it follows the header's current measured height.
        adapter = new QuestionSearchAdapter(new ArrayList<Question>(), new HeaderOffset() {
            @Override
            public float getOffset() {
                return headerContainer.getHeight();
            }
        });
        recyclerView.setAdapter(adapter);

        // Each tap starts a new search; nothing stops an earlier one, and its own completion
        // callback still replaces the list.
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }
}
