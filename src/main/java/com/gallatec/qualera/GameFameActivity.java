package com.gallatec.qualera;

import android.os.Bundle;

import app.games.GameSession;
import app.core.games.fame.FameFragment;

import b.i.a.n;

import com.gallatec.scholarsinfojamb.R;

public class GameFameActivity extends BaseActivity implements GameSession {
    FameFragment fragment;
    int subject = 0;

    private void startFragment() {
        fragment = new FameFragment();

        Bundle args = new Bundle();

        args.putInt("subject", subject);
        fragment.Z0(args);

        n fragmentTransaction = x().a();

        fragmentTransaction.h(true);
        fragmentTransaction.b(R.id.main_fragment, fragment, FameFragment.TAG);
        fragmentTransaction.d();
    }

    @Override
    public String getScreenName() {
        return "game_fame_main";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void configure(String subject, int years, int noQuestions, int category) {}

    @Override
    public boolean isFinished() {
        return false;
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
