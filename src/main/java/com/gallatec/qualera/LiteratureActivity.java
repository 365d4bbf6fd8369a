/*
 * Lists literature books in a vertical RecyclerView. setupList copies every entry returned by
 * LiteratureStore.getBooks(), in iteration order, into a list that LiteratureAdapter displays. The
 * toolbar title goes through AppConfig.replaceTokens, which substitutes the [ExamName] token.
 */
package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.literature.LiteratureAdapter;
import app.core.literature.LiteratureStore;

import com.google.gson.internal.LinkedHashTreeMap;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;

import java.util.ArrayList;
import java.util.Map;

public class LiteratureActivity extends BaseActivity
{
    private void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        LiteratureStore store = new LiteratureStore();
        // Each entry pairs a book key with its own ordered map of string fields, as supplied by
        // the store.
        ArrayList<Map.Entry<String, LinkedHashTreeMap<String, String>>> items = new ArrayList();

        // Copied into an ArrayList because the adapter constructor takes a list rather than
        // whatever getBooks returns.
        for(Map.Entry<String, LinkedHashTreeMap<String, String>> dat: store.getBooks()) {
            items.add(dat);
        }
        recyclerView.setAdapter(new LiteratureAdapter(items, this));
    }

    @Override
    public String getScreenName() {
        return "literature";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature);
        setupToolbar(AppConfig.replaceTokens("[ExamName] Literature Books"));
        // The RecyclerView comes from the layout set just above, so setContentView must run first.
        setupList(findViewById(R.id.recyclerView));
    }
}
