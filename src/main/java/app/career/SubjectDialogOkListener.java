/*
 * Reads the grade dialog's rows back and keeps each distinct non-blank subject with its grade, in
 * row order. Only when at least five remain does it replace the profile's grades, redraw the chips
 * and close the dialog.
 */
package app.career;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.FormBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.qualera.gen.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SubjectDialogOkListener implements View.OnClickListener {
    final SubjectDialogClickListener listener;
    final FormBuilder builder;
    /**
     * Number of rows to read; row i uses the keys subjectPrefix + i and gradePrefix + i.
     */
    final int count;
    final String subjectPrefix;
    final String gradePrefix;
    final AlertDialog dialog;

    SubjectDialogOkListener(SubjectDialogClickListener listener, FormBuilder builder, int count, String subjectPrefix, String gradePrefix, AlertDialog dialog) {
        this.listener = listener;
        this.builder = builder;
        this.count = count;
        this.subjectPrefix = subjectPrefix;
        this.gradePrefix = gradePrefix;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        List<String> subjects = new ArrayList<>();
        Map<String, String> values = builder.collectValues();
        LinkedHashMap<String, String> entries = new LinkedHashMap<>();
        // For example, rows Mathematics/B, blank, Mathematics/C keep only "Mathematics: B",
        // because the first row wins.
        for (int i = 0; i < count; i++) {
            String subject = values.get(subjectPrefix + i);
            // skip empty rows and subjects already picked in an earlier row
            if (AppUtils.isNullOrEmpty(subject) || entries.containsKey(subject)) {
                continue;
            }
            String grade = values.get(gradePrefix + i);
            String entry = subject + ": " + grade;
            subjects.add(entry);
            entries.put(subject, grade);
        }
        // Too few subjects shows a message and keeps the dialog open, leaving the profile
        // unchanged.
        if (subjects.size() < 5) {
            Snackbar.make(listener.fragment.itemContainer, "Select at least 5 subjects.", Snackbar.LENGTH_SHORT).show();
            return;
        }
        // A LinkedHashMap keeps row order, so the next opening prefills the rows in the same
        // order.
        listener.fragment.profile.oLevelGrades = entries;
        listener.fragment.showChips(listener.layout, subjects);
        dialog.dismiss();
    }
}
