/*
 * Saves the confirmed ownership types into the profile and redraws the ownership chips. Cancelling
 * leaves both unchanged.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;

import java.util.List;

class OwnerPickerCallback implements MultiSelectDialog.SelectionCallback {
    final OwnerPickerClickListener listener;

    OwnerPickerCallback(OwnerPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        listener.fragment.profile.ownerships = selected;
        listener.fragment.showChips(listener.layout, selected);
    }

    @Override
    public void cancel() {

    }
}
