/*
 * Full-screen host for MillionaireFragment. It reads the subject position from the intent extras
 * and passes it to the fragment as the "subject" argument. On first creation it adds the fragment
 * under MillionaireFragment.mainTag. After recreation it looks the restored fragment up by that
 * tag instead of adding another.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import app.millionaire.MillionaireFragment;

import androidx.fragment.app.FragmentTransaction;

import com.gallatec.scholarsinfojamb.R;

public class GameMillionActivity extends BaseActivity {
    MillionaireFragment fragment;
    /**
     * Subject position read from the intent in onCreate; it must be set before startFragment
     * copies it into the arguments.
     */
    int subject = 0;

    private void startFragment() {
        fragment = new MillionaireFragment();

        Bundle args = new Bundle();

        args.putInt("subject", subject);
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.add(R.id.main_fragment, fragment, MillionaireFragment.mainTag);
        fragmentTransaction.commit();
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
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_million_main);
        // Requires extras on the intent; getExtras() is dereferenced without a check.
        subject = getIntent().getExtras().getInt("subject");
        if (savedInstanceState == null) {
            startFragment();
        } else {
            fragment = (MillionaireFragment) getSupportFragmentManager().findFragmentByTag(MillionaireFragment.mainTag);
        }
    }
}
