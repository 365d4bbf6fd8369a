/*
 * Builds and shows the WAEC grade dialog: nine rows of subject and grade spinners, prefilled from
 * the profile's grades. The Okay button is handed to SubjectDialogOkListener for validation. Rows
 * are keyed "subjectbox0" to "subjectbox8" and "gradebox0" to "gradebox8", the names the OK
 * listener reads back.
 */
package app.career;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenvotro.nicev.FormBuilder;
import com.google.android.flexbox.FlexboxLayout;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ScreenScaler;

import java.util.ArrayList;
import java.util.List;

class SubjectDialogClickListener implements View.OnClickListener {
    final RecommendCoursesFragment fragment;
    final String title;
    final FlexboxLayout layout;

    SubjectDialogClickListener(RecommendCoursesFragment fragment, String title, FlexboxLayout layout) {
        this.fragment = fragment;
        this.title = title;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        FormBuilder builder = new FormBuilder(fragment.getContext());
        builder.addTextView(1.0f, "Select at least 5 subjects.", true, "");
        List<String> subjects = NumberUtils.toList(fragment.profile.oLevelGrades.keySet());
        // With no stored grades, the first row still starts on English Language.
        if (subjects.size() == 0) {
            subjects.add("English Language");
        }
        List<String> subjectOptions = new ArrayList<>(fragment.subjectChoices.getSubjects());
        // The leading empty option lets a row stay blank; blank rows are skipped when the values
        // are read back.
        subjectOptions.add(0, "");
        // Rows beyond the stored subjects start blank with grade A.
        for (int i = 0; i < 9; i++) {
            String subject = "";
            String grade = "A";
            if (i < subjects.size()) {
                subject = subjects.get(i);
                if (fragment.profile.oLevelGrades.containsKey(subject)) {
                    grade = fragment.profile.oLevelGrades.get(subject);
                }
            }
            // 70 density-independent pixels, e.g. 140 px at density 2.0.
            int width = (int)(70 * ScreenScaler.getDensity());
            fragment.styleSpinner(builder.addSpinner("Subject " + (i + 1), 0.65f, width, subjectOptions, subject, false, "subjectbox" + i), true);
            fragment.styleSpinner(builder.addSpinnerArray("Grade", 0.35f, width, GradeHelper.grades, grade, false, "gradebox" + i), false);
        }
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setNegativeButton("Cancel", null);
        // Null handler here, because the real OK handler is attached after show().
        builder.setPositiveButton("Okay", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the button only once the dialog is shown. A listener set directly on
        // the button replaces the default dismiss, so the dialog stays open until validation
        // passes. The count 9 must match the number of rows built above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SubjectDialogOkListener(this, builder, 9, "subjectbox", "gradebox", dialog));
    }
}
