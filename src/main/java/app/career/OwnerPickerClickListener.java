/*
 * Opens the ownership picker over the option list built in bindOwner and preselects the profile's
 * ownerships. It enables select-all and passes a minimum of one. OwnerPickerCallback applies the
 * result.
 */
package app.career;

import android.view.View;

import com.zenvotro.nicev.MultiSelectDialog;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

class OwnerPickerClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    /**
     * This is the same list object that bindOwner assigns to profile.ownerships when the profile
     * has none.
     */
    final List options;
    final FlexboxLayout layout;

    OwnerPickerClickListener(RecommendCoursesFragment fragment, String title, List options, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.options = options;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        MultiSelectDialog dialog = new MultiSelectDialog(fragment.getContext(), title, options, new OwnerPickerCallback(this));
        dialog.setItemLabel("owners");
        dialog.setSelectedItems(fragment.profile.ownerships);
        dialog.setSelectAllEnabled(true);
        dialog.setMinSelection(1);
        dialog.show();
    }
}
