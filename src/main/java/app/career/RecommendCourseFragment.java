/*
 * Shows the course requirements for one selected choice, faculty and course, taken from a
 * three-level map that the host activity supplies. onAttach keeps the activity as host, and
 * onCreateView inflates the layout. onCreateView then loads the map through setCourseData, which
 * picks the first key at each level, renders the results and opens the settings sheet. The sheet
 * holds three cascading spinners: a Choice change refreshes the Faculty and Course lists, a
 * Faculty change refreshes Course, and every change ends in updateResults. The three selected*
 * fields are the state shared by the listeners, the spinner refreshers and updateResults.
 */
package app.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvotro.nicev.FormLayout;
import com.zenvotro.nicev.WrappedInputBox;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gallatec.scholarsinfojamb.R;
import com.qualera.gen.NumberUtils;
import com.qualera.gen.ScreenScaler;

import app.exam.ui.SchoolAdapter;

import java.util.LinkedHashMap;
import java.util.List;

//Fragment displays the course results for a selected choice, faculty and course
public class RecommendCourseFragment extends androidx.fragment.app.Fragment
{
    RecommendHost host;
    /**
     * Nesting is choice, then faculty, then course, then the requirement list, and the map's
     * insertion order decides which keys count as first.
     */
    LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> courseMap;
    RecyclerView resultList;
    FloatingActionButton settingsButton;
    FormLayout choiceForm;
    TextView currentCourseBox;

    /**
     * These stay empty until setCourseData finds a non-empty map, and updateResults returns early
     * when they match no key.
     */
    String selectedChoice = "";
    String selectedFaculty = "";
    String selectedCourse = "";

    //set the choice map for this fragment
    public void setCourseData(LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>>> courseMap)
    {
        this.courseMap = courseMap;
        if (courseMap.size() == 0) return;

        // Every nested level needs at least one key, because iterator().next() throws
        // NoSuchElementException on an empty key set.
        selectedChoice = courseMap.keySet().iterator().next();
        selectedFaculty = courseMap.get(selectedChoice).keySet().iterator().next();
        selectedCourse = courseMap.get(selectedChoice).get(selectedFaculty).keySet().iterator().next();
    }

    private void updateResults()
    {
        // Each guard leaves the previous list and course label on screen when the current
        // selection cannot be resolved.
        if (courseMap == null || courseMap.size() == 0) return;
        if (!courseMap.containsKey(selectedChoice)) return;
        LinkedHashMap<String, LinkedHashMap<String, List<CourseRequirement>>> faculties = courseMap.get(selectedChoice);

        if (!faculties.containsKey(selectedFaculty)) return;
        if (!faculties.get(selectedFaculty).containsKey(selectedCourse)) return;

        List<CourseRequirement> courses = faculties.get(selectedFaculty).get(selectedCourse);
        currentCourseBox.setText(selectedCourse);
        // A new SchoolAdapter replaces the whole list each time, so no old rows carry over.
        RecyclerView.Adapter adapter = new SchoolAdapter(courses, getContext());
        resultList.setAdapter(adapter);
    }
    

    private void updateCourseSpinner()
    {
        // The spinner is found by the "Course" label given to addInputBox, so this only works
        // after showSettingsDialog has built choiceForm.
        Spinner spin = (Spinner) ((WrappedInputBox) choiceForm.getViews().get("Course")).getInputBox();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                NumberUtils.toList(courseMap.get(selectedChoice).get(selectedFaculty).keySet()));
        // Resetting to the first course keeps selectedCourse a key of the current faculty before
        // updateResults runs.
        selectedCourse = adapter.getItem(0);
        spin.setAdapter(adapter);
    }
    
    private void updateFacultySpinner()
    {
        Spinner spin = (Spinner) ((WrappedInputBox) choiceForm.getViews().get("Faculty")).getInputBox();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                NumberUtils.toList(courseMap.get(selectedChoice).keySet()));
        // This must run before updateCourseSpinner, which reads the course keys under the newly
        // set selectedFaculty.
        selectedFaculty = adapter.getItem(0);
        spin.setAdapter(adapter);
    }
    
    private void showSettingsDialog()
    {
        // An empty map opens no dialog at all.
        if (courseMap.size() == 0) return;
        choiceForm = new FormLayout(getContext());
        // Converts 70 density-independent pixels to pixels, so a density of 2.0 gives 140.
        int spinWidth = (int)(ScreenScaler.getDensity() * 70);
        
        // Each spinner starts on the current selection, so reopening the sheet shows the last
        // choice made.
        choiceForm.addInputBox("Choice", 1f, spinWidth, NumberUtils.toList(courseMap.keySet()), selectedChoice,
            true, "Choice", new android.widget.AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int i, long l){
                    selectedChoice = parent.getSelectedItem().toString();
                    // Faculty is refreshed before Course because the course list depends on the
                    // faculty picked here.
                    updateFacultySpinner();
                    updateCourseSpinner();
                    updateResults();
                }
                @Override public void onNothingSelected(android.widget.AdapterView<?> parent){}
            }).setAddFeedback(false);

        choiceForm.addInputBox("Faculty", 1f, spinWidth, NumberUtils.toList(courseMap.get(selectedChoice).keySet()), selectedFaculty,
            true, "Faculty", new android.widget.AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int i, long l){
                    selectedFaculty = parent.getSelectedItem().toString();
                    updateCourseSpinner();
                    updateResults();
                }
                @Override public void onNothingSelected(android.widget.AdapterView<?> parent){}
            }).setAddFeedback(false);
        
        choiceForm.addInputBox("Course", 1f, spinWidth, NumberUtils.toList(courseMap.get(selectedChoice).get(selectedFaculty).keySet()),
            selectedCourse, true, "Course", new android.widget.AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(android.widget.AdapterView<?> parent, View view, int i, long l){
                    selectedCourse = parent.getSelectedItem().toString();
                    updateResults();
                }
                @Override public void onNothingSelected(android.widget.AdapterView<?> parent){}
            }).setAddFeedback(false);

        // Each call builds a new form and dialog and replaces choiceForm, so the spinner
        // refreshers act on the most recent sheet.
        BottomSheetDialog dlg = new BottomSheetDialog(getContext());
        dlg.setCancelable(true);
        dlg.setContentView(choiceForm.getScrollView());
        dlg.show();
    }

    @Override public void onAttach(Context context)
    {
        super.onAttach(context);
        // A failed cast is only printed, which leaves host null.
        try {host = (RecommendHost)getActivity();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recommend_course_result, container, false);
        resultList = view.findViewById(R.id.recyclerView);
        settingsButton = view.findViewById(R.id.showSettingsButton);
        currentCourseBox = view.findViewById(R.id.current_course_box);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                showSettingsDialog();
            }
        });
        
        //assign a layout manager
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));

        //display the results
        setCourseData(host.getCourseMap());
        // Results are drawn for the default selection first, and then the sheet opens so the user
        // can change it.
        updateResults();
        showSettingsDialog();
        return view;
    }

}
