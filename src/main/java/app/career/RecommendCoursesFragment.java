/*
 * Builds a course-recommendation form from sections, each tied to one part of the eligibility
 * profile that the host activity supplies. Section titles and descriptions, subject lists and
 * faculties are loaded from SchoolCatalog text in onCreateView, before any section is built. Each
 * bind method adds a section, shows the current profile values as chips, and gives the edit button
 * a listener that holds this fragment, the section title and its chip container. The recommend
 * button checks the profile, builds a CourseIndex from it on a background thread, then shows a
 * dialog if nothing matched or passes the results to the host.
 */
package app.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvotro.nicev.RoundButton;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.AppUtils;
import com.qualera.gen.BackgroundRunner;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ScreenScaler;
import app.exam.ui.ExamDialogs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecommendCoursesFragment extends Fragment {
    RecommendHost host;
    RoundButton recommendButton;
    LinearLayout itemContainer;
    /**
     * Starts empty in onCreateView, is cleared before each background run, and is then replaced by
     * the map that CourseIndex.buildIndex returns.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> recommendations;
    EligibilityRules profile;
    SubjectList subjectOptions, subjectChoices;
    /**
     * Starts as a LinkedTreeMap only so that getClass() gives Gson a target type in onCreateView.
     * It is keyed by section id, and each inner map holds "title" and "description".
     */
    Map<String, Map<String, String>> sectionTitles = new LinkedTreeMap<>();
    /**
     * Works the same way as sectionTitles: the ArrayList instance supplies Gson's target class and
     * is then replaced by the parsed list.
     */
    List<String> faculties = new ArrayList<>();

    /**
     * Wraps one value in a list, so the container ends up holding exactly that one chip.
     */
    final void showChip(FlexboxLayout container, String item) {
        List<String> scores = new ArrayList<>();
        scores.add(item);
        showChips(container, scores);
    }

    final void showChips(FlexboxLayout container, List<String> items) {
        // Clearing first means repeated calls replace the chips rather than add to them.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String item : items) {
            // Inflated with attachToRoot false and added by hand, so the cast receives the
            // TextView itself and not the container.
            TextView view = (TextView) inflater.inflate(R.layout.round_textview, container, false);
            view.setText(item);
            container.addView(view);
        }
    }

    /**
     * Each entry becomes one chip in the map's key order, for example "English Language: A".
     */
    private void showMapChips(FlexboxLayout container, Map<String, String> items) {
        List<String> scores = new ArrayList<>();
        for (String key : items.keySet()) {
            scores.add(key + ": " + items.get(key));
        }
        showChips(container, scores);
    }

    private void bindCatchment() {
        String title = sectionTitles.get("catchment").get("title");
        View view = createSection("catchment");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // A null or empty requiredSubject shows a placeholder chip and leaves the field unchanged.
        showChip(container, AppUtils.isNullOrEmpty(profile.requiredSubject) ? "Ignore Catchment Area" :profile.requiredSubject);
        button.setOnClickListener(new CatchmentPickerClickListener(this, title, container));
    }

    private void bindCompetition() {
        String title = sectionTitles.get("competition").get("title");
        View view = createSection("competition");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // Every bind resets the level to 5. The labels are indexed from zero, so level 5 reads
        // labels[4] and level 1 reads labels[0].
        profile.maxLevel = 5;
        showChip(container, AdmissionChances.labels[profile.maxLevel - 1]);
        button.setOnClickListener(new LevelPickerClickListener(this, title, container));
    }

    private void bindFaculty() {
        String title = sectionTitles.get("faculty").get("title");
        View view = createSection("faculty");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // The profile gets its own copy, so every faculty is preselected and later edits to the
        // profile list leave the loaded faculties list alone.
        profile.faculties = new ArrayList<>(faculties);
        showChips(container, profile.faculties);
        button.setOnClickListener(new FacultyPickerClickListener(this, title, container));
    }

    private void bindJamb() {
        String title = sectionTitles.get("jamb").get("title");
        View view = createSection("jamb");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // An empty list is shown as "All Subjects" but stays empty in the profile.
        if (profile.utmeSubjects.size() == 0) {
            showChip(container, "All Subjects");
        } else {
            showChips(container, profile.utmeSubjects);
        }
        button.setOnClickListener(new SubjectPickerClickListener(this, title, container));
    }

    private void bindOwner() {
        String title = sectionTitles.get("owner").get("title");
        View view = createSection("owner");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        List<String> options = NumberUtils.toList(School.OWNERSHIP_TYPES);
        // Unlike states and subjects, empty ownerships are filled with every option, so all of
        // them start selected.
        if (profile.ownerships.size() == 0) {
            profile.ownerships = options;
        }
        showChips(container, profile.ownerships);
        button.setOnClickListener(new OwnerPickerClickListener(this, title, options, container));
    }

    /**
     * Each section is appended to itemContainer, so the order of bind calls sets the order on
     * screen. The id must be a key in sectionTitles.
     */
    private View createSection(String id) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.recommend_choice_item, itemContainer, false);
        TextView title = view.findViewById(R.id.title_view);
        TextView desc = view.findViewById(R.id.desc_view);
        Map<String, String> section = sectionTitles.get(id);
        title.setText(section.get("title"));
        desc.setText(section.get("description"));
        itemContainer.addView(view);
        RoundButton button = view.findViewById(R.id.select_btn);
        ExamDialogs.styleButton(button, R.drawable.ic_edit, R.color.colorLightBlue);
        return view;
    }

    private void bindState() {
        String title = sectionTitles.get("state").get("title");
        View view = createSection("state");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // The full state list goes to the picker, while the chips show only the profile's
        // selection, or "All States" when it is empty.
        List<String> options = NumberUtils.toList(AppUtils.getStates());
        if (profile.states.size() == 0) {
            showChip(container, "All States");
        } else {
            showChips(container, profile.states);
        }
        button.setOnClickListener(new StatePickerClickListener(this, title, options, container));
    }

    private void bindWaec() {
        String title = sectionTitles.get("waec").get("title");
        View view = createSection("waec");
        RoundButton button = view.findViewById(R.id.select_btn);
        FlexboxLayout container = view.findViewById(R.id.selected_items_container);
        // English Language is set to grade A on every bind, replacing any grade already stored for
        // it.
        profile.oLevelGrades.put("English Language", "A");
        showMapChips(container, profile.oLevelGrades);
        button.setOnClickListener(new SubjectDialogClickListener(this, title, container));
    }

    /**
     * Only a WrappedInputBox whose input box is a Spinner works here. With expand set, the
     * drop-down is 60% of the screen width, for example 648 px on a 1080 px screen.
     */
    final void styleSpinner(WrappedInputBox spinner, boolean expand) {
        spinner.setAddFeedback(false);
        Spinner box = (Spinner) spinner.getInputBox();
        if (expand) {
            box.setDropDownWidth((int)(0.6 * ScreenScaler.getScreenWidth()));
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement RecommendHost, the ClassCastException is caught
            // and host stays null.
            host = (RecommendHost) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_courses_choice, container, false);
        Gson gson = new Gson();
        // sectionTitles, subjects and faculties must be loaded, and profile fetched, before the
        // bind calls below, because those calls read them.
        sectionTitles = gson.fromJson(SchoolCatalog.getCourseChoiceText(), sectionTitles.getClass());
        subjectOptions = new SubjectList(SchoolCatalog.getJambSubjectsText());
        subjectChoices = new SubjectList(SchoolCatalog.getWaecSubjectsText());
        faculties = gson.fromJson(SchoolCatalog.getFacultiesText(), faculties.getClass());
        profile = host.getProfile();
        recommendButton = view.findViewById(R.id.recommend_btn);
        recommendations = new LinkedHashMap<>();
        itemContainer = view.findViewById(R.id.item_container);
        // This call order is the order the sections appear in.
        bindWaec();
        bindJamb();
        bindFaculty();
        bindOwner();
        bindState();
        bindCatchment();
        bindCompetition();
        ExamDialogs.styleButton(recommendButton, R.drawable.ic_recommend, R.color.colorGreen);
        recommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid profile only shows its validation message, and no background work
                // starts.
                if (!profile.isValid()) {
                    Snackbar.make(itemContainer, profile.validationError(), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Disabled so that a second tap cannot start an overlapping run; onPostExecute
                // enables it again.
                recommendButton.setEnabled(false);
                new BackgroundRunner(new BackgroundRunner.TaskCallback() {
                    @Override
                    public void onPreExecute() {
                        recommendations.clear();
                    }

                    @Override
                    public void onPostExecute() {
                        // The task can finish after the fragment is detached, so it returns before
                        // touching views or the context; the button then stays disabled.
                        if (!isAdded()) return;
                        recommendButton.setEnabled(true);
                        if (recommendations.size() == 0) {
                            AppUtils.showDialog(getContext(), "No course is found that match the information provided. Consider updating your information.", getString(R.string.recommend_courses));
                        } else {
                            host.showResults(recommendations);
                        }
                    }

                    @Override
                    public void doInBackground() {
                        // Uses the same profile object the section pickers were given, so the
                        // index reflects the current selections.
                        CourseIndex builder = new CourseIndex(profile);
                        recommendations = builder.buildIndex();
                    }
                }).runInBackground();

            }
        });
        return view;
    }
}
