/*
 * Opens a state picker for the catchment section. It preselects the profile's current catchment
 * value if one is set and passes the dialog a maximum of one choice. CatchmentPickerCallback
 * handles the confirmed result and reads this listener's fragment and layout fields to do so.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

class CatchmentPickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    CatchmentPickerClickListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, NumberUtils.toList(AppUtils.getStates()), new CatchmentPickerCallback(this));
        dialog.setItemLabel("state");
        // An empty or null profile value leaves this list empty, so the dialog opens with nothing
        // ticked.
        List<String> selection = new ArrayList<>();
        if (!AppUtils.isNullOrEmpty(fragment.profile.requiredSubject)) {
            selection.add(fragment.profile.requiredSubject);
        }
        dialog.setSelectedItems(selection);
        dialog.setSelectAllEnabled(false);
        dialog.setMaxSelection(1);
        dialog.show();
    }
}
