/*
 * Opens the state picker over the list built in bindState and preselects the profile's states. It
 * enables select-all and passes a minimum of one. StatePickerCallback applies the result.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

class StatePickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final List options;
    final FlexboxLayout layout;

    StatePickerClickListener(RecommendCoursesFragment fragment, String title, List options, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.options = options;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, options, new StatePickerCallback(this));
        dialog.setItemLabel("states");
        // With an empty profile list the dialog opens with nothing ticked, even though the row
        // reads "All States".
        dialog.setSelectedItems(fragment.profile.states);
        dialog.setSelectAllEnabled(true);
        dialog.setMinSelection(1);
        dialog.show();
    }
}
