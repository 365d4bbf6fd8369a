/*
 * Shows leaderboard ranks for a chosen category and subject. Category names come from the keys of
 * Repository.getGameGroups(). Choosing a category refills the subject spinner with that category's
 * list. Choosing a subject calls LeaderboardViewModel.load. The view model's entries, loading and
 * error LiveData drive the list, the progress bar and a retry dialog. Scrolling the list slides
 * the header out of view and back within fixed bounds. The refresh menu item reloads the current
 * selection, and onDestroy cancels any request still pending.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exam.LeaderboardEntry;
import app.exam.LeaderboardViewModel;
import app.exam.Repository;
import app.exam.ui.LeaderboardAdapter;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HeaderOffset;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaderboardActivity extends BaseActivity
{
    RecyclerView recyclerView;
    TextView rankView;
    LeaderboardAdapter leaderboardAdapter;
    LeaderboardViewModel viewModel;
    ProgressBar progressBar;
    LinearLayout headerContainer;
    Spinner categorySpinner;
    Spinner subjectSpinner;
    /**
     * Category name mapped to its subject names; its key set fills the category spinner.
     */
    Map<String, List<String>> subjectsByCategory;
    /**
     * Header's layout top margin, read at the end of onCreate. Both the slide bound and the
     * adapter offset add it to the header height.
     */
    int headerMargin = 0;
    /**
     * Current selection passed to every load, including retries from the error dialog and the
     * refresh menu item.
     */
    String category = "";
    String subject = "";

    // Slides the header with the list, keeping it between fully hidden and fully shown
    private boolean moveHeader(float deltaY) {
        RelativeLayout.LayoutParams lytp = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        int margin = lytp.topMargin;
        float nextY = headerContainer.getTranslationY() + deltaY;

        // Clamps the translation between minus (height + margin) and 0. With height 120 and margin
        // 16, the range is -136 to 0, so a header at -130 moved by -20 stops at -136.
        nextY = Math.max(-headerContainer.getHeight() - headerMargin, Math.min(0f, nextY));
        headerContainer.setTranslationY(nextY);

        return nextY != 0f;
    }

    private void showRanks(List<LeaderboardEntry> ranks) {
        // A rank of 0 means no rank, so the view shows "--" instead of a number.
        rankView.setText(viewModel.getUserRank() == 0 ? "Your Rank: --" : "Your Rank: " + viewModel.getUserRank());
        leaderboardAdapter.replaceItems(ranks);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Close dismisses it, and Try again
     * repeats the load for the current category and subject.
     */
    private void showError(boolean error) {
        if(error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.leaderboard_name);
            builder.setMessage(viewModel.getErrorMessage());
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.close, null);
            builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    viewModel.load(category, subject);
                }
            });
            builder.show();
        }
    }

    private void setLoading(boolean value) {
        progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        HeaderOffset adapterProvider = new HeaderOffset() {
            @Override
            public float getOffset() {
                // Computed on every call, so the adapter sees the header's current height and the
                // margin set at the end of onCreate.
                return headerContainer.getHeight() + headerMargin;
            }
        };

        leaderboardAdapter = new LeaderboardAdapter(new ArrayList<>(), LeaderboardActivity.this, adapterProvider, false);
        recyclerView.setAdapter(leaderboardAdapter);
    }

    @Override
    public String getScreenName() {
        return "leaderboard";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        setupToolbar(getString(R.string.leaderboard_name));
        headerContainer = findViewById(R.id.header_container);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progress_bar);
        categorySpinner = findViewById(R.id.category);
        subjectSpinner = findViewById(R.id.subject);
        subjectsByCategory = Repository.getGameGroups();
        rankView = findViewById(R.id.rank_view);

        setupRecycler();
        viewModel = ViewModelProviders.of(this).get(LeaderboardViewModel.class);
        // Each LiveData observer is tied to this activity's lifecycle and forwards values to the
        // matching view update.
        viewModel.getEntries().observe(this, entries -> {showRanks(entries);});
        viewModel.getLoading().observe(this, loading -> {setLoading(loading);});
        viewModel.getError().observe(this, detected -> {showError(detected);});

        ArrayList<String> categories = NumberUtils.toList(subjectsByCategory.keySet());

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The subject list depends on the category, so it is rebuilt whenever a category
                // is picked. The new category is stored after the subject adapter is set.
                List<String> subjects = subjectsByCategory.get(categorySpinner.getSelectedItem().toString());
                subjectSpinner.setAdapter(AppUtils.createListAdapter(view.getContext(), subjects));
                category = categorySpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // For the "Exam Practice" category (any letter case), the first subject position
                // is sent as the "__ALL__" marker. Every other choice sends the visible subject
                // name.
                subject = (category.equalsIgnoreCase("Exam Practice") && position == 0) ? "__ALL__": subjectSpinner.getSelectedItem().toString();
                viewModel.load(category, subject);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // Both listeners are attached before the category adapter is set, so selection reports
        // that follow the adapter's arrival reach them.
        categorySpinner.setAdapter(AppUtils.createListAdapter(this, categories));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is negated, so scrolling down by 20 moves the header up by 20 until the clamp
                // in moveHeader stops it.
                moveHeader(-dy);
            }
        });

        RelativeLayout.LayoutParams lytp = (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();

        headerMargin = lytp.topMargin;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.leaderboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels only when the view model holds a non-empty request tag.
        if(viewModel.pendingRequest.length() > 0) AppController.getInstance().cancelPendingRequests(viewModel.pendingRequest);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reloads the leaderboard for the current category and subject.
        if(item.getItemId() == R.id.updateMenu) viewModel.load(category, subject);
        return super.onOptionsItemSelected(item);
    }
}
