package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.exam.Dictionary;
import app.exam.Repository;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;

public class DictionaryActivity extends BaseActivity
{
    EditText wordBox;
    TextView wordTitle;
    TextView meaningBox;

    // Looks the typed word up in every bundled dictionary, with "did you mean" for near misses
    void lookup() {
        // The word is trimmed and upper-cased before lookup, and blank input leaves the screen as
        // it was.
        String word = wordBox.getText().toString().trim().toUpperCase();
        if(word.length() == 0) {
            return;
        }
        // Passed for formatDictionaryMeaning to fill; the title shows its content, not the typed
        // word.
        StringBuilder foundWord = new StringBuilder();
        String meaning = Repository.getDictionary().formatDictionaryMeaning(word, true, foundWord);

        // An empty meaning means no entry matched.
        if(meaning.length() == 0) {
            meaning = Dictionary.notFoundMessage(word);
        }
        wordTitle.setText(foundWord.toString());
        meaningBox.setText(meaning);
    }

    @Override
    public String getScreenName() {
        return "dictionary";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(getString(R.string.dictionary_title));
        wordBox = findViewById(R.id.word_box);
        wordTitle = findViewById(R.id.word_title);
        meaningBox = findViewById(R.id.meaning_box);

        TextView noticeBox = findViewById(R.id.notice_box);
        noticeBox.setText(AppConfig.notActivatedDictionary);
        // The notice shows only while the app is not activated.
        noticeBox.setVisibility(AppConfig.isActivated() ? View.GONE : View.VISIBLE);

        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookup();
            }
        });
    }
}
