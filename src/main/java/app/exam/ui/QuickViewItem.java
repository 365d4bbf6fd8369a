package app.exam.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One numbered cell of the question grid: answered, current, and after the exam right or wrong.
 */
public class QuickViewItem {
    public TextView view;
    private boolean answered, current;

    public QuickViewItem(Context context, String label) {
        view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setPadding(4, 12, 4, 12);
        refresh();
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
        refresh();
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setCurrent(boolean current) {
        this.current = current;
        refresh();
    }

    /**
     * Current outranks answered, so the selected cell stays orange even after it is answered. Only
     * the background changes, so a mark set by showMark stays.
     */
    private void refresh() {
        view.setBackgroundColor(Color.parseColor(current ? "#FF9800" : answered ? "#90CAF9" : "#EEEEEE"));
    }

    /**
     * Only the text colour and weight change, so the answered and current backgrounds still show
     * after marking.
     */
    public void showMark(boolean correct) {
        view.setTextColor(Color.parseColor(correct ? "#2E7D32" : "#C62828"));
        view.setTypeface(null, Typeface.BOLD);
    }
}
