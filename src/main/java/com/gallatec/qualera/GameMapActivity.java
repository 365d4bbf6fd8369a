/*
 * Full-screen host for MapGameFragment. On first creation it adds the fragment with an empty
 * argument bundle under the tag "mpgm". After recreation it looks the restored fragment up by that
 * same tag rather than adding another.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.view.View;

import app.mapgame.MapGameFragment;

import androidx.fragment.app.FragmentTransaction;

import com.gallatec.scholarsinfojamb.R;

public class GameMapActivity extends BaseActivity {
    MapGameFragment mapFragment;

    private void startFragment() {
        mapFragment = new MapGameFragment();

        Bundle args = new Bundle();

        // The arguments bundle is attached even though it holds no entries.
        mapFragment.setArguments(args);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setReorderingAllowed(true);
        // This tag must match the lookup in onCreate, or the field stays null after recreation.
        fragmentTransaction.add(R.id.main_fragment, mapFragment, "mpgm");
        fragmentTransaction.commit();
    }

    @Override
    public String getScreenName() {
        return "game_map_main";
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
        setContentView(R.layout.activity_game_map_main);
        if (savedInstanceState == null) {
            startFragment();
        } else {
            mapFragment = (MapGameFragment) getSupportFragmentManager().findFragmentByTag("mpgm");
        }
    }
}
