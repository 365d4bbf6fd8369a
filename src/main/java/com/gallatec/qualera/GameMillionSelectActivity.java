package com.gallatec.qualera;

import android.os.Bundle;
import android.widget.ImageView;

import com.gallatec.scholarsinfojamb.R;

// The Fame subject picker (the same quiz subjects) opening the Millionaire game, with its own title and banner
public class GameMillionSelectActivity extends GameFameSelectActivity {

    @Override
    public String getScreenName() {
        return "game_million_select";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place during the parent's setup.
        gameActivity = GameMillionActivity.class;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so this title replaces whatever the parent set.
        setTitle(getString(R.string.educatioal_game_title) + " / " + getString(R.string.millionaire));
        ((ImageView) findViewById(R.id.game_banner_box)).setImageResource(R.drawable.ic_money);
    }
}
