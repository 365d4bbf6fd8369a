/*
 * Opens a multi-select dialog over the fragment's full faculty list and preselects the profile's
 * current faculties. It enables select-all and passes a minimum of one. FacultyPickerCallback
 * writes the result back.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;

class FacultyPickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    FacultyPickerClickListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, fragment.faculties, new FacultyPickerCallback(this));
        dialog.setItemLabel("faculties");
        // bindFaculty fills profile.faculties with every faculty first, so the first opening shows
        // all of them ticked.
        dialog.setSelectedItems(fragment.profile.faculties);
        dialog.setSelectAllEnabled(true);
        dialog.setMinSelection(1);
        dialog.show();
    }
}
