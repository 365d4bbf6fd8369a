package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import app.millionaire.MillionaireGame;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;

public class GameMillionSelectActivity extends BaseActivity {
    MillionaireGame game;
    Spinner subjectSpinner;

    private void setupSpinner() {
        subjectSpinner = (Spinner) findViewById(R.id.subjects);

        ArrayAdapter<String> adapter = AppUtils.createListAdapter(this, game.subjectNames);

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                game.selectSubject(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        subjectSpinner.setAdapter(adapter);

        Button buttonPlay = (Button) findViewById(R.id.play);
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GameMillionSelectActivity.this.startMillion();
            }
        };
        buttonPlay.setOnClickListener(playListener);
    }

    private void startMillion() {
        Intent intent = new Intent(this, GameMillionActivity.class);

        intent.putExtra("subject", subjectSpinner.getSelectedItemPosition());
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "game_million_select";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_million_select);
        setupToolbar(getString(R.string.educatioal_game_title) + " / " + getString(R.string.millionaire));

        ImageView gameBanner = (ImageView) findViewById(R.id.game_banner_box);

        gameBanner.setImageResource(R.drawable.ic_money);
        game = new MillionaireGame();
        setupSpinner();
    }
}
