/*
 * Selection screen for the fame game. It shows a banner, a subject spinner filled from
 * FameGame.subjectNames and a Play button. The game is created before setupSpinner, because the
 * adapter reads its subject names. Each selection is passed to game.selectSubject. Play starts the
 * activity held in gameActivity with the selected spinner position as the "subject" extra.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import app.fame.FameGame;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;

public class GameFameSelectActivity extends BaseActivity {
    FameGame game;
    Spinner subjectSpinner;
    /**
     * Target started by Play. Because it is a protected field and not fixed in startFame, a
     * subclass can point it at another activity.
     */
    protected Class<?> gameActivity = GameFameActivity.class;

    private void setupSpinner() {
        subjectSpinner = findViewById(R.id.subjects);

        ArrayAdapter<String> adapter = AppUtils.createListAdapter(this, game.subjectNames);

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int arg2, long arg3) {
                // Keeps the game model's current subject in step with the spinner position.
                game.selectSubject(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        subjectSpinner.setAdapter(adapter);

        Button buttonPlay = findViewById(R.id.play);
        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GameFameSelectActivity.this.startFame();
            }
        };
        buttonPlay.setOnClickListener(playListener);
    }

    private void startFame() {
        Intent intent = new Intent(this, gameActivity);

        // Sends the position, not the subject name, so the receiving screen must read it as an
        // int.
        intent.putExtra("subject", subjectSpinner.getSelectedItemPosition());
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "game_fame_select";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_million_select);
        setupToolbar(getString(R.string.educatioal_game_title) + " / " + getString(R.string.fame));

        ImageView gameBanner = findViewById(R.id.game_banner_box);

        gameBanner.setImageResource(R.drawable.fame_image);
        // The game has to exist before setupSpinner, which reads game.subjectNames for the
        // adapter.
        game = new FameGame();
        setupSpinner();
    }
}
