package app.exam.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exam.Paper;
import app.exam.QuestionSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of question numbers of one subject's page: tap a number to jump to that question.
 */
public class QuickViewGrid {
    private static final int COLUMNS = 10;

    private String examName;
    private ResultListener listener;
    private TextView attemptedNoBox;
    private List<QuickViewItem> items = new ArrayList<>();
    private int current = -1;

    public interface ResultListener {
        void onResult(String subject, int questionNo);
    }

    /**
     * The grid is rebuilt from scratch on every construction. set must be a Paper or a
     * QuestionSet, since anything else fails the cast. labels.length must not exceed that set's
     * question count, because both are read by the same index.
     */
    public QuickViewGrid(String examName, ResultListener listener, TextView attemptedNoBox, LinearLayout layout,
                         Object set, boolean finished, String[] labels) {
        this.examName = examName;
        this.listener = listener;
        this.attemptedNoBox = attemptedNoBox;
        layout.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            // Every COLUMNS labels start a new horizontal row. For example, 23 labels give rows of
            // 10, 10 and 3.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(layout.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(row);
            }
            // The number handed to the listener is 1-based, while the index into items is 0-based.
            final int number = i + 1;
            QuickViewItem item = new QuickViewItem(layout.getContext(), labels[i]);
            item.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickViewGrid.this.listener.onResult(QuickViewGrid.this.examName, number);
                }
            });
            // Width 0 with weight 1 splits each row's width equally among its cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(2, 2, 2, 2);
            row.addView(item.view, params);
            if (set instanceof Paper) {
                item.setAnswered(((Paper) set).getQuestions()[i].answered);
                if (finished) item.showMark(((Paper) set).getQuestions()[i].correct);
            } else {
                item.setAnswered(((QuestionSet) set).getQuestions()[i].isAnswered());
                if (finished) item.showMark(((QuestionSet) set).getQuestions()[i].isScored());
            }
            items.add(item);
        }
        // pad the last row so its cells keep the width of the others
        while (row != null && items.size() % COLUMNS != 0 && row.getChildCount() < COLUMNS) {
            // With 23 labels the last row holds 3 cells and gets 7 blank spacers. A full last row,
            // or no labels at all, gets none.
            row.addView(new View(layout.getContext()), new LinearLayout.LayoutParams(0, 1, 1));
        }
        showCount();
    }

    public void setAnswered(int index, boolean answered) {
        // A negative index means the currently selected item.
        if (index < 0) index = current;
        if (index < 0 || index >= items.size()) return;
        items.get(index).setAnswered(answered);
        showCount();
    }

    public void selectItem(int index) {
        // Only the previous selection is cleared. An out-of-range index leaves no cell highlighted
        // but is still stored as current.
        if (current >= 0 && current < items.size()) items.get(current).setCurrent(false);
        current = index;
        if (current >= 0 && current < items.size()) items.get(current).setCurrent(true);
    }

    public List getItems() {
        return items;
    }

    private void showCount() {
        int count = 0;
        for (QuickViewItem item : items) {
            if (item.isAnswered()) count++;
        }
        attemptedNoBox.setText(String.format("Answered: %s/%s", count, items.size()));
    }
}
