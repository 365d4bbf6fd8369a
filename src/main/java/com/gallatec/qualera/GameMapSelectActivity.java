/*
 * Lets the player pick a map location and then a game mode for it. A MapCatalog built from the
 * configured map file supplies the location names for a spinner. Each selection rebuilds a grid of
 * mode tiles for that location, placing two tiles per row wrapper. Tapping a tile starts
 * GameMapActivity with the location index and mode name as extras.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.mapgame.Dataset;
import app.mapgame.MapCatalog;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppConfig;
import com.qualera.gen.AppUtils;
import com.qualera.gen.BitmapUtils;

import java.util.List;

public class GameMapSelectActivity extends BaseActivity {
    /**
     * Catalog of locations; its names list both fills the spinner and maps spinner positions back
     * to locations.
     */
    MapCatalog mapModel;

    private void setupSpinner() {
        final Spinner spinner = findViewById(R.id.locations);
        ArrayAdapter<String> adapter = AppUtils.createListAdapter(this, mapModel.names);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int index, long arg3) {
                showLocation(index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        spinner.setAdapter(adapter);
    }

    /**
     * Rebuilds the mode grid for the location at index, whose name also keys the SVG path lookup.
     * The icon bitmap is loaded once and shared by every tile.
     */
    private void showLocation(final int index) {
        String location = mapModel.names.get(index);
        String svgPath = mapModel.getSvgPaths().get(location);
        Dataset dataset = mapModel.loadRegion(index);
        ViewGroup container = findViewById(R.id.item_container);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Bitmap cachedIcon = BitmapUtils.loadAssetBitmap(this, svgPath);
        ViewGroup rowLayout = null;

        // Clears tiles left from the previously selected location before adding the new ones.
        container.removeAllViews();
        List<String> modes = dataset.getModeNames(true);
        for (int i = 0, len = modes.size(); i < len; ++i) {
            // Two items per row
            if(i % 2 == 0) {
                rowLayout = (LinearLayout) inflater.inflate(R.layout.menu_row_wrapper, container, false);
                container.addView(rowLayout);
            }

            final View item = inflater.inflate(R.layout.game_map_component, container, false);
            final ImageView icon = item.findViewById(R.id.map_icon);
            final TextView title = item.findViewById(R.id.map_title);

            icon.setImageBitmap(cachedIcon);
            final String game = modes.get(i);

            title.setText(game);
            // index and game are captured as finals, so every tile opens its own location and
            // mode.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    GameMapSelectActivity.this.openMap(index, game);
                }
            });
            rowLayout.addView(item);
        }
    }

    private void openMap(int regionIndex, String gameMode) {
        Intent intent = new Intent(this, GameMapActivity.class);

        intent.putExtra("location_index", regionIndex);
        // The extra keys are "location_index" and "Mode", with that exact capitalization.
        intent.putExtra("Mode", gameMode);
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "game_map_select";
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_map_select);
        setupToolbar(getString(R.string.educatioal_game_title) + " / " + getString(R.string.map));
        // The catalog must exist before setupSpinner, which reads mapModel.names.
        mapModel = new MapCatalog(AppConfig.mapConfigPath, "flags", "map");
        setupSpinner();
    }
}
