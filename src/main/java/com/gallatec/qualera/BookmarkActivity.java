package com.gallatec.qualera;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.exam.WordListViewModel;
import app.exam.ui.BookmarkAdapter;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.db.Bookmark;

import java.util.ArrayList;

// The questions bookmarked during exams; the adapter deletes them
public class BookmarkActivity extends BaseActivity
{
    @Override
    public String getScreenName() {
        return "bookmarks";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        setupToolbar(getString(R.string.menu_bookmarks));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and the observer below fills it.
        final BookmarkAdapter adapter = new BookmarkAdapter(new ArrayList<Bookmark>(), this);
        recyclerView.setAdapter(adapter);

        WordListViewModel viewModel = ViewModelProviders.of(this).get(WordListViewModel.class);
        // Every change of the stored list replaces the shown items, including deletions made
        // through the adapter.
        viewModel.getWords().observe(this, bookmarks -> adapter.setBookmarks(bookmarks));
    }
}
