package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.gallatec.scholarsinfojamb.R;

import app.exam.ExamConfig;
import app.exam.ExamSession;
import app.exam.ui.QuestionOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the running exam between the selection screens, the exam screen and its pages.
 */
public class AppState {
    // questions a user who has not activated the app may open per subject (app.quiz.Folder gives the same)
    private static final int FREE_QUESTIONS = 5;

    public static ExamSession session;
    public static ExamConfig examConfig;
    public static View prevButton, nextButton;

    /**
     * Keyed by question index, so a page rebuilt for the same index gets back its earlier option
     * list.
     */
    private static Map<Integer, List<QuestionOption>> options = new HashMap<>();

    /**
     * Call at the start of each exam so options from the previous one are not reused.
     */
    public static void start() {
        options.clear();
    }

    public static boolean hasOptions(int index) {
        return options.containsKey(index);
    }

    public static List<QuestionOption> getOptions(int index) {
        return options.get(index);
    }

    public static void saveOptions(int index, List<QuestionOption> list) {
        options.put(index, list);
    }

    public static void setToggleIcon(Context context, int drawableRes, String label) {
        // Does nothing when not given an Activity or when the layout lacks the explanation button.
        if (!(context instanceof Activity)) return;
        Button toggle = ((Activity) context).findViewById(R.id.explanation_button);
        if (toggle == null) return;
        // The drawable goes on the left side only; 0 clears the other three sides.
        toggle.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        toggle.setText(label);
    }

    public static int getFreeQuestions() {
        return FREE_QUESTIONS;
    }

    public static int getUsageCount() {
        // Reads the "total_exam_taken" preference.
        return Preferences.getInstance().getInt("total_exam_taken");
    }
}
