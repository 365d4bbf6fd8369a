/*
 * Opens the competition-level picker over AdmissionChances.labels with the current level
 * preselected and an exact selection count of one. LevelPickerCallback receives the result.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

class LevelPickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    LevelPickerClickListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, NumberUtils.toList(AdmissionChances.labels), new LevelPickerCallback(this));
        dialog.setItemLabel("level");
        List<String> selection = new ArrayList<>();
        // maxLevel is one-based, so it must lie between 1 and the number of labels.
        // bindCompetition sets it to 5, which preselects labels[4].
        selection.add(AdmissionChances.labels[fragment.profile.maxLevel - 1]);
        dialog.setSelectedItems(selection);
        dialog.setSelectAllEnabled(false);
        dialog.setExactSelection(1);
        dialog.show();
    }
}
