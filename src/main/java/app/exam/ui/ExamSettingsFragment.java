package app.exam.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.exam.ExamConfig;

import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppState;
import com.qualera.gen.AppUtils;
import com.qualera.gen.NumberUtils;

import java.util.List;

/**
 * Second page of the subject screen: mode, time and shuffling.
 */
public class ExamSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_settings, container, false);
        // Settings are written straight into the shared AppState config; there is no separate save
        // step.
        final ExamConfig config = AppState.examConfig;

        Spinner modeSpinner = view.findViewById(R.id.mode_spinner);
        // A spinner position maps back through MODES[position], so the adapter must be built from
        // that same array.
        modeSpinner.setAdapter(AppUtils.createArrayAdapter(getContext(), ExamConfig.MODES));
        modeSpinner.setSelection(config.getModeIndex());
        // Spinner also reports the initial selection after layout, which writes the current mode
        // back unchanged.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                config.examMode = ExamConfig.MODES[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The list must allow insertion because of add(0, ...) below.
        final List<String> times = NumberUtils.toList(getResources().getStringArray(R.array.exam_times));
        // A stored time that is not a preset is put first, so indexOf below never returns -1 and
        // the value is not lost.
        if (!times.contains(config.examTime)) times.add(0, config.examTime);
        Spinner timeSpinner = view.findViewById(R.id.time_spinner);
        timeSpinner.setAdapter(AppUtils.createListAdapter(getContext(), times));
        timeSpinner.setSelection(times.indexOf(config.examTime));
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                config.examTime = times.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        CheckBox shuffleQuestion = view.findViewById(R.id.shuffle_question);
        // The state is set before a listener is attached, so it is not written back.
        shuffleQuestion.setChecked(config.shuffleQuestion);
        shuffleQuestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.shuffleQuestion = checked;
            }
        });

        CheckBox shuffleOption = view.findViewById(R.id.shuffle_option);
        shuffleOption.setChecked(config.shuffleOption);
        shuffleOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                config.shuffleOption = checked;
            }
        });
        return view;
    }
}
