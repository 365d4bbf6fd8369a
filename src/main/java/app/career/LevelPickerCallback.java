/*
 * Turns the confirmed competition label back into a one-based level stored in profile.maxLevel,
 * and shows the chosen label as a chip.
 */
package app.career;

import com.zenvotro.nicev.MultiSelectDialog;
import com.qualera.gen.AppUtils;

import java.util.List;

class LevelPickerCallback implements MultiSelectDialog.SelectionCallback {
    final LevelPickerClickListener listener;

    LevelPickerCallback(LevelPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionConfirmed(List<String> selected) {
        // The level is the label's array position plus one. For example, the third label (index 2)
        // gives maxLevel 3, which matches the minus-one lookup in LevelPickerClickListener.
        listener.fragment.profile.maxLevel = 1 + AppUtils.indexOf(AdmissionChances.labels, selected.get(0));
        listener.fragment.showChips(listener.layout, selected);
    }

    @Override
    public void cancel() {

    }
}
