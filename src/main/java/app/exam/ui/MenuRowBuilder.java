package app.exam.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.gallatec.scholarsinfojamb.R;

/**
 * Builds the feature cards of the home screen: one card per call, added to the container.
 */
public class MenuRowBuilder {

    public MenuRowBuilder() {
    }

    public View addMenuItem(ViewGroup container, String title, String description, int iconRes, int colorRes) {
        // Inflated without attaching, so the container's layout params are used, then added below.
        // The layout root must be a CardView with menu_icon, menu_title and menu_desc.
        View card = LayoutInflater.from(container.getContext()).inflate(R.layout.start_menu_item, container, false);
        ((CardView) card).setCardBackgroundColor(container.getContext().getResources().getColor(colorRes));
        ((ImageView) card.findViewById(R.id.menu_icon)).setImageResource(iconRes);
        ((TextView) card.findViewById(R.id.menu_title)).setText(title);
        ((TextView) card.findViewById(R.id.menu_desc)).setText(description);
        container.addView(card);
        // The returned card is already attached to the container.
        return card;
    }
}
