package app.exam.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.exam.ExamConfig;
import app.exam.ExamSection;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the subject screen: which subjects, which year (or RANDOM), how many questions, which topics.
 */
public class SubjectSelectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_select, container, false);
        LinearLayout list = view.findViewById(R.id.subject_list);
        ExamConfig config = AppState.examConfig;
        // One row per subject of the shared AppState.examConfig. Every control writes straight
        // into those ExamSection objects, with no separate save step.
        for (ExamSection subject : config.currentSet.subjects) {
            list.addView(buildRow(inflater, list, subject, config.yearLabel));
        }
        return view;
    }

    private View buildRow(LayoutInflater inflater, ViewGroup parent, final ExamSection subject, String yearLabel) {
        View row = inflater.inflate(R.layout.subject_select_item, parent, false);

        CheckBox check = row.findViewById(R.id.subject_check);
        check.setText(subject.name);
        check.setChecked(subject.selected);
        // Compulsory subjects show their selected state but cannot be toggled.
        check.setEnabled(!subject.compulsory);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                subject.selected = checked;
            }
        });

        ((TextView) row.findViewById(R.id.year_label)).setText(yearLabel);
        Spinner yearSpinner = row.findViewById(R.id.year_spinner);
        List<String> years = NumberUtils.toList(subject.modes);
        // RANDOM is appended after the listed modes, so its position equals the number of modes.
        // getModeIndex and selectMode must use this same order.
        years.add("RANDOM");
        yearSpinner.setAdapter(AppUtils.createListAdapter(getContext(), years));
        // The listener is attached after setSelection. A Spinner still reports its selection once
        // it is laid out, which only passes the same position back to selectMode.
        yearSpinner.setSelection(subject.getModeIndex());
        yearSpinner.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                subject.selectMode(position);
            }
        });

        Spinner countSpinner = row.findViewById(R.id.count_spinner);
        countSpinner.setAdapter(AppUtils.createArrayAdapter(getContext(), subject.getCountLabels()));
        countSpinner.setSelection(subject.getCountIndex());
        countSpinner.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                subject.selectCount(position);
            }
        });

        final Button topicsButton = row.findViewById(R.id.topics_button);
        // Only a null topic array hides the button. An empty array still shows it, with a total of
        // zero.
        if (subject.getTopics() == null) {
            topicsButton.setVisibility(View.GONE);
        } else {
            showTopicCount(subject, topicsButton);
            topicsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseTopics(subject, topicsButton);
                }
            });
        }
        return row;
    }

    private void showTopicCount(ExamSection subject, Button button) {
        // Passes the chosen topic count and the full topic count, for example 3 and 12.
        button.setText(getString(R.string.topics_count, subject.getTopicList().size(), subject.getTopics().length));
    }

    private void chooseTopics(final ExamSection subject, final Button button) {
        final String[] topics = subject.getTopics();
        // checked is the dialog's working copy. It reaches the subject only on OK, so Cancel
        // leaves the topic list unchanged.
        final boolean[] checked = new boolean[topics.length];
        for (int i = 0; i < topics.length; i++) {
            checked[i] = subject.getTopicList().contains(topics[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(subject.name);
        builder.setMultiChoiceItems(topics, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < topics.length; i++) {
                    // The new list keeps the order of getTopics(), not the order the boxes were
                    // ticked.
                    if (checked[i]) list.add(topics[i]);
                }
                subject.setTopicList(list);
                showTopicCount(subject, button);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Lets each spinner override only onItemSelected. A cleared selection does nothing.
     */
    private abstract static class Selection implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
