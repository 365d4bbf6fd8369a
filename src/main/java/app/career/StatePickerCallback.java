/*
 * Stores the confirmed states in the profile and redraws the state chips. Cancelling changes
 * nothing, so an earlier selection stays in place.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;

import java.util.List;

class StatePickerCallback implements MultiSelectDialog.SelectionCallback {
    final StatePickerClickListener listener;

    StatePickerCallback(StatePickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        listener.fragment.profile.states = selected;
        listener.fragment.showChips(listener.layout, selected);
    }

    @Override
    public void cancel() {

    }
}
