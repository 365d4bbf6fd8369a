/*
 * Stores the confirmed faculty selection as the profile's faculty list and redraws the faculty
 * chips from that same list.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;

import java.util.List;

class FacultyPickerCallback implements MultiSelectDialog.SelectionCallback {
    final FacultyPickerClickListener listener;

    FacultyPickerCallback(FacultyPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        listener.fragment.profile.faculties = selected;
        listener.fragment.showChips(listener.layout, selected);
    }

    /**
     * Cancelling changes neither the profile nor the chips.
     */
    @Override
    public void cancel() {

    }
}
