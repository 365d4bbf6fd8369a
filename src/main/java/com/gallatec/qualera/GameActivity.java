/*
 * Menu screen that lists three educational games as tappable cards and opens the matching game's
 * selection screen. buildGameOptions builds one card per entry from two parallel arrays of string
 * and drawable resources. Each card's click handler passes that card's string resource id to
 * openGame. openGame maps the id to an activity class.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.scholarsinfojamb.R;

public class GameActivity extends BaseActivity
{
    /**
     * Receives a game's title string resource id, not an index. An id matching none of the three
     * games returns without starting anything.
     */
    private void openGame(int gameEnum) {
        Intent intent;

        if(gameEnum == R.string.map) {
            intent = new Intent(this, GameMapSelectActivity.class);
        }
        else if(gameEnum == R.string.millionaire) {
            intent = new Intent(this, GameMillionSelectActivity.class);
        }
        else if(gameEnum == R.string.fame) {
            intent = new Intent(this, GameFameSelectActivity.class);
        }
        else {
            return;
        }
        startActivity(intent);
    }

    private void buildGameOptions() {
        final LinearLayout container = findViewById(R.id.item_container);
        // names and icons are parallel arrays, so position i in one must describe the same game as
        // position i in the other.
        final int[] names = new int[]{R.string.map, R.string.millionaire, R.string.fame};
        final int[] icons = new int[]{R.drawable.world_map, R.drawable.ic_money, R.drawable.ic_stars};
        LayoutInflater inflater = LayoutInflater.from(this);

        for(int i = 0; i < names.length; i++) {
            // The card is inflated without attaching it so it can be configured first and then
            // added explicitly below.
            View card = inflater.inflate(R.layout.game_option, container, false);
            final ImageView icon = card.findViewById(R.id.icon_box);
            final TextView title = card.findViewById(R.id.title_box);

            icon.setImageResource(icons[i]);
            title.setText(names[i]);
            container.addView(card);

            // Copies the loop index into a final local so each click listener keeps its own card's
            // position.
            final int index = i;

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    openGame(names[index]);
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        return "game";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setupToolbar(getString(R.string.educatioal_game_title));
        buildGameOptions();
    }
}
