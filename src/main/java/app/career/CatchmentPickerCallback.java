/*
 * Applies the catchment state chosen in the picker dialog to the fragment's profile and redraws
 * that section's chips. An empty selection falls back to the "Ignore Catchment Area" placeholder.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;

import java.util.List;

class CatchmentPickerCallback implements MultiSelectDialog.SelectionCallback {
    final CatchmentPickerClickListener listener;

    CatchmentPickerCallback(CatchmentPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        // bindCatchment and the click listener both test for this empty string when deciding what
        // to show.
        if (selected.size() == 0) {
            listener.fragment.profile.requiredSubject = "";
            listener.fragment.showChip(listener.layout, "Ignore Catchment Area");
            return;
        }
        // Only the first item is stored, and the click listener passes a maximum of one to the
        // dialog.
        listener.fragment.profile.requiredSubject = selected.get(0);
        listener.fragment.showChips(listener.layout, selected);
    }

    @Override
    public void cancel() {

    }
}
