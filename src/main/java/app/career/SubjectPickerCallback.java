/*
 * Stores the confirmed JAMB subjects in the profile and redraws the subject chips. Cancelling
 * leaves the earlier choice in place.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;

import java.util.List;

class SubjectPickerCallback implements MultiSelectDialog.SelectionCallback {
    final SubjectPickerClickListener listener;

    SubjectPickerCallback(SubjectPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        listener.fragment.profile.utmeSubjects = selected;
        listener.fragment.showChips(listener.layout, selected);
    }

    @Override
    public void cancel() {

    }
}
