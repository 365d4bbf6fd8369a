package com.gallatec.qualera;

import android.os.Bundle;

import app.core.games.millionaire.MillionaireFragment;

import b.i.a.n;

import com.gallatec.scholarsinfojamb.R;

public class GameMillionActivity extends BaseActivity {
    MillionaireFragment fragment;
    int subject = 0;

    private void startFragment() {
        fragment = new MillionaireFragment();

        Bundle args = new Bundle();

        args.putInt("subject", subject);
        fragment.Z0(args);

        n fragmentTransaction = x().a();

        fragmentTransaction.h(true);
        fragmentTransaction.b(R.id.main_fragment, fragment, MillionaireFragment.mainTag);
        fragmentTransaction.d();
    }

    @Override
    public String getScreenName() {
        return "game_million_main";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hide system bars in immersive mode
        getWindow().getDecorView().setSystemUiVisibility(4102);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_million_main);
        subject = getIntent().getExtras().getInt("subject");
        startFragment();
    }
}
