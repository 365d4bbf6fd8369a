/*
 * Opens the JAMB subject picker over the optional subjects from subjectOptions and preselects the
 * profile's subjects. It enables select-all and passes a minimum of three. SubjectPickerCallback
 * applies the result.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;

class SubjectPickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    SubjectPickerClickListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, fragment.subjectOptions.getOptionalSubjects(), new SubjectPickerCallback(this));
        dialog.setItemLabel("subjects");
        // An empty profile list opens with nothing ticked, while the row reads "All Subjects".
        dialog.setSelectedItems(fragment.profile.utmeSubjects);
        dialog.setSelectAllEnabled(true);
        dialog.setMinSelection(3);
        dialog.show();
    }
}
